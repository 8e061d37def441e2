/*
 * Shows the app's alerts, messages and toasts. showAlert and the four-argument showMessage both go
 * through showDialog and differ only in whether a title is set and whether back can dismiss. The
 * two-argument showMessage is only a toast. Building and showing a dialog sits inside a try block,
 * so a failure is logged instead of thrown.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.dialogs;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.LogUtil;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.ShareHelper;

public class AlertDialogHelper {

    // With finishOnOk, OK also closes the screen that showed the alert.
    public void showAlert(Context context, String title, String message, boolean finishOnOk) {
        // The alert is always cancelable, so back closes it without running the OK action and no
        // screen is finished.
        showDialog(context, title, message, true, finishOnOk);
    }

    /**
     * With cancelable false the user can leave only through OK, so finishOnOk always takes effect.
     */
    public void showMessage(Context context, String message, boolean cancelable, boolean finishOnOk) {
        showDialog(context, null, message, cancelable, finishOnOk);
    }

    /**
     * Despite sharing its name with the dialog form, this shows only a short toast.
     */
    public void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // A newer version is out: Update opens the store listing, Later only closes the dialog.
    public void showAppDialog(Context context) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.title_update)
                    .setMessage(R.string.msg_update_desc)
                    .setCancelable(true)
                    .setPositiveButton(R.string.btn_update, (dialog, which) -> ShareHelper.openPlayStoreListing(context, context.getPackageName()))
                    .setNegativeButton(R.string.btn_later, null)
                    .show();
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    private void showDialog(Context context, String title, String message, boolean cancelable, boolean finishOnOk) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (title != null) {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            builder.setCancelable(cancelable);
            builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                // Only an Activity can be finished; with any other context, OK just closes the
                // dialog.
                if (finishOnOk && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            });
            builder.show();
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }
}
