package com.priraro.coders;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.hd.fashion.videosong.dpstatus.storyvideo.dialogs.AlertDialogHelper;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppConstants;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.LogUtil;

/**
 * Base of the splash, category, list and details screens.
 */
public class LocalBaseActivity extends AppCompatActivity {

    public Handler handler = new Handler();
    public AlertDialogHelper dialogHelper = new AlertDialogHelper();

    // Taps that come before this time are ignored
    private long actionBlockedUntil = 0;

    public AppCompatActivity getActivity() {
        return this;
    }

    public AppCompatActivity getActivityContext() {
        return this;
    }

    // Set-up hooks that every screen calls at the same points of its start; a screen that needs a
    // step there overrides one.
    public void attachActivity(Activity activity) {
    }

    public void initBaseComponents() {
    }

    public void startBaseTasks() {
    }

    public void onAppDataReady() {
    }

    /**
     * Uses uptime, so changing the wall clock neither lifts nor extends a block.
     */
    public boolean isActionAllowed() {
        return SystemClock.uptimeMillis() >= actionBlockedUntil;
    }

    /**
     * Blocks taps for millis from now; at uptime 10000 with 500 the next allowed tap is at 10500.
     */
    public void onActionBlocked(int millis) {
        actionBlockedUntil = SystemClock.uptimeMillis() + millis;
    }

    // Runs the action unless another one ran within the last AppConstants.delayMillis.
    public void performAction(Runnable action) {
        // The block is set before the action runs, so a performAction call made from inside the
        // action is ignored.
        if (isActionAllowed()) {
            onActionBlocked(AppConstants.delayMillis);
            action.run();
        }
    }

    // Downloads go to the public Pictures folder, which needs the storage permission.
    public boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    // No analytics service is named, so events go to the log with the screen's name.
    public void trackEvent(String event) {
        LogUtil.logDebug("Event", AppUtils.getContextName(this) + ": " + event);
    }

    /**
     * Joined with slashes, so a share button logs "button_action/button_click/share".
     */
    public void trackEvent(String category, String action, String label) {
        trackEvent(category + "/" + action + "/" + label);
    }

    public void trackButtonClick(String label) {
        trackEvent("button_action", "button_click", label);
    }

    public void trackAdEvent(String network, String event) {
        trackEvent("ad_action", network, event);
    }

    public void logAppEvent(String name) {
        trackEvent(name);
    }

    // The app-data answer decides whether an exit is recorded.
    public void onExitApp() {
        // Defaults to false, so nothing is recorded until the answer has set the flag.
        if (AppUtils.getBoolean(this, "track_exit", false)) {
            trackEvent("exit");
        }
    }
}
