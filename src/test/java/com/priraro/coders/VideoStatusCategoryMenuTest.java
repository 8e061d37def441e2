/*
 * Checks the drawer items of VideoStatusCategoryActivity that show dialogs or start intents: rate
 * us, the notification on/off choice, share, feedback mail and more apps. For notifications it
 * also checks the icon and the daily alarm, and each item is tried online and offline. The
 * activity is built in a field initialiser, items are chosen by calling onNavigationItemSelected,
 * and the latest shown dialog is read back as an AlertDialog. Offline, these items are expected to
 * show the connection alert, starting no activity and writing nothing.
 */
package com.priraro.coders;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.android.alarmjobintentservice.MyAlarmReceiver;
import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoStatusCategoryMenuTest {

    /**
     * JUnit creates a new test instance per method, so each test gets its own activity; the
     * notification test replaces it to see a restart.
     */
    private VideoStatusCategoryActivity activity = Robolectric.buildActivity(VideoStatusCategoryActivity.class).setup().get();

    private AlertDialog select(int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        shadowOf(getMainLooper()).idle();
        // Items that start an intent rather than a dialog are still called through here, and their
        // callers ignore the returned dialog.
        return (AlertDialog) TestSupport.latestDialog();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private int rateCount() {
        // 99 is only the read default, so seeing it means the key was never written.
        return AppUtils.getInt(activity, "rateus_count", 99);
    }

    @Test
    public void rateUsStoresTheChoiceAndOpensTheStoreListing() {
        // Seeded with -1 to show that merely opening the dialog rewrites the count to 0.
        AppUtils.saveInt(activity, "rateus_count", -1);
        AlertDialog dialog = select(R.id.nav_rate_review);
        assertEquals(String.format(activity.getString(R.string.rate_us_title), activity.getString(R.string.app_name)), title(dialog));
        assertEquals(0, rateCount());
        // Declining keeps the 0 and opens nothing.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, rateCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(select(R.id.nav_rate_review), DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, rateCount());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void offlineRateUsShowsTheConnectionAlert() {
        TestSupport.offline();
        assertEquals(activity.getString(R.string.title_connection), title(select(R.id.nav_rate_review)));
        // Offline, the count is never written, so the 99 default comes back.
        assertEquals(99, rateCount());
    }

    @Test
    public void notificationChoiceSwitchesFlagIconAndDailyAlarm() {
        assertIcon(R.drawable.ic_notifications_black_24dp);
        AlertDialog dialog = select(R.id.nav_notifications);
        assertEquals(activity.getString(R.string.btn_notification), title(dialog));
        // By default index 1 is checked, the choice that keeps push on, and the bell icon is
        // shown.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());

        choose(dialog, 1);
        assertTrue(AppUtils.getBoolean(activity, "send_push", false));
        assertIcon(R.drawable.ic_notifications_black_24dp);
        // Choosing index 1 keeps push on and leaves exactly one alarm aimed at MyAlarmReceiver.
        assertEquals(1, dailyAlarms());

        dialog = select(R.id.nav_notifications);
        choose(dialog, 0);
        assertFalse(AppUtils.getBoolean(activity, "send_push", true));
        assertIcon(R.drawable.ic_notifications_off_black_24dp);
        // Choosing index 0 turns push off, swaps the icon and cancels that alarm; the reopened
        // dialog then checks index 0.
        assertEquals(0, dailyAlarms());
        assertEquals(0, select(R.id.nav_notifications).getListView().getCheckedItemPosition());

        // A fresh activity reads the stored choice, so the off icon survives a restart.
        activity = Robolectric.buildActivity(VideoStatusCategoryActivity.class).setup().get();
        assertIcon(R.drawable.ic_notifications_off_black_24dp);
    }

    private void choose(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // performItemClick needs a row view, so one is built from the list's own adapter for that
        // position; the dialog must close itself after the choice.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private void assertIcon(int resId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // getCreatedFromResId reports which drawable resource the menu icon was loaded from.
        assertEquals(resId, shadowOf(nav.getMenu().findItem(R.id.nav_notifications).getIcon()).getCreatedFromResId());
    }

    private long dailyAlarms() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Counts only scheduled alarms whose PendingIntent wraps an intent for MyAlarmReceiver,
        // ignoring any others.
        return shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> MyAlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .count();
    }

    // Online: the share chooser, the feedback mail aimed at the Gmail-like app, the publisher page.
    @Test
    public void shareFeedbackAndMoreAppsStartTheirIntents() {
        select(R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(ShareHelper.getAppShareText(activity), share.getStringExtra(Intent.EXTRA_TEXT));

        Intent query = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Two mail-capable resolvers are registered for the same text/plain send query, so the
        // feedback step has more than one app to pick from.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(query, app("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(query, app("com.example.mail", "com.example.mail.Compose"));
        select(R.id.nav_send);
        ShadowActivity.IntentForResult mail = shadowOf(activity).getNextStartedActivityForResult();
        // Feedback is started for a result with request code 108, addressed to support_address
        // with the app name in its subject.
        assertEquals(108, mail.requestCode);
        assertEquals(Intent.ACTION_SEND, mail.intent.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.support_address)}, mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.intent.getStringExtra(Intent.EXTRA_SUBJECT).contains(activity.getString(R.string.app_name)));
        // Of the two resolvers, the intent is pinned to the first one's compose class rather than
        // the other mail app's.
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.intent.getComponent().getClassName());

        select(R.id.nav_more_apps);
        assertEquals("market://search?q=pub:" + Uri.encode(ShareHelper.publisherName), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Builds a minimal ResolveInfo holding just a package and an activity class name.
     */
    private static ResolveInfo app(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void offlineShareFeedbackAndMoreAppsOnlyShowTheConnectionAlert() {
        TestSupport.offline();
        for (int item : Arrays.asList(R.id.nav_share, R.id.nav_send, R.id.nav_more_apps)) {
            // Counting shown dialogs before and after shows that each item adds exactly one
            // dialog, the connection alert, rather than reusing an earlier one.
            int shown = ShadowDialog.getShownDialogs().size();
            assertEquals(activity.getString(R.string.title_connection), title(select(item)));
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        }
        // Across all three items nothing was started, with or without a result.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
