/*
 * Checks, under Robolectric, SplashActivity against the StubServer from TestSupport.server(), or
 * with TestSupport.offline(). Each test starts a fresh splash through start(), then waits on the
 * main looper or on TestSupport.waitFor until the app data has been fetched. Shared preferences
 * hold the raw answer, its timestamp, the token and the parsed meta_data from one start to the
 * next, so tests seed them to choose between the cached path and the refresh path. Other tests
 * cover the more-apps list, the storage permission request, exit on a second back press and the
 * privacy link.
 */
package com.priraro.coders;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppConstants;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.Throttle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * A small stored answer with status 1 and one category named Cached, so a parse of this text
     * can be told apart from the server's Love and Friendship categories.
     */
    private static final String CACHED = "{\"statuscode\":1,\"meta_data\":{\"videoSongStatusCategoryDataArrayList\":[{\"id\":\"9\",\"name\":\"Cached\"}]}}";
    private final Context ctx = TestSupport.context();

    @Test
    public void splashFetchesAppDataWithTheTokenStoresAndParsesItAndShowsMoreApps() throws Exception {
        TestSupport.server();
        SplashActivity splash = start();
        RecyclerView list = loadedMoreApps(splash);
        assertEquals(2, list.getAdapter().getItemCount());
        // After a fetch the token, the fetch time, the raw answer and the parsed meta_data are all
        // stored.
        assertFalse(pref(AppConstants.fcmTokenKey).isEmpty());
        assertFalse(pref("last_responce_update_date").isEmpty());
        assertTrue(pref("last_responce_data").contains("\"statuscode\":1"));
        assertTrue(pref("meta_data").contains("\"Love\"") && pref("meta_data").contains("\"Friendship\""));
        // The fetched settings give a refresh interval of 3600000 ms, which is one hour.
        assertEquals(3600000L, AppUtils.getLong(ctx, "last_update_data_interval", 0L));
        assertTrue(AppUtils.getBoolean(ctx, "check_google_rewarded_video_ad", false));
        // The stored token must equal "token-" followed by the hex hashCode of the device id,
        // which ties it to AppUtils.getDeviceId.
        assertEquals("token-" + Integer.toHexString(AppUtils.getDeviceId(ctx).hashCode()), pref("token"));
        // The server's version matches, so no update AlertDialog is shown.
        assertFalse(TestSupport.latestDialog() instanceof AlertDialog);

        // A second start parses the stored answer again, but the install is recorded only once
        start();
        // events counts the lines logged under the Event tag that end with the suffix.
        assertEquals(1, events(": install"));
        assertEquals(2, events(": start"));
    }

    @Test
    public void cachedAnswerIsReusedInsideTheIntervalAndRefreshedAfterIt() throws Exception {
        TestSupport.server();
        // Storing the version-1 key keeps this start from counting as the first of the version,
        // which would clear the token checked below.
        AppUtils.saveBoolean(ctx, AppConstants.updateVersionKeyPrefix + 1, false);
        AppUtils.saveString(ctx, "last_responce_data", CACHED);
        AppUtils.saveString(ctx, AppConstants.fcmTokenKey, "old-token");
        // A fetch time 60 s ago is inside the one-hour interval, so the cached answer is parsed
        // and the token is left alone.
        AppUtils.saveString(ctx, "last_responce_update_date", "" + (System.currentTimeMillis() - 60000));
        start();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("old-token", pref(AppConstants.fcmTokenKey));
        assertEquals(CACHED, pref("last_responce_data"));
        assertTrue(pref("meta_data").contains("Cached"));

        // 3600001 ms ago is 1 ms past the interval, so this start fetches again and Love replaces
        // Cached.
        AppUtils.saveString(ctx, "last_responce_update_date", "" + (System.currentTimeMillis() - 3600001));
        start();
        TestSupport.waitFor(() -> pref("meta_data").contains("Love"));
        assertFalse(pref("last_responce_data").contains("Cached"));
    }

    @Test
    public void offlineShowsTheCachedAnswerOrAConnectionAlertWhoseOkClosesSplash() {
        TestSupport.offline();
        // With no connection and nothing cached, a connection alert appears.
        SplashActivity splash = start();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog alert = TestSupport.latestDialog();
        assertEquals(ctx.getString(R.string.title_connection), title(alert));
        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());

        AppUtils.saveString(ctx, "last_responce_data", CACHED);
        start();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Offline with a cached answer, no new dialog appears; the latest dialog is still the
        // first alert, and the cached categories are parsed.
        assertSame(alert, TestSupport.latestDialog());
        assertTrue(pref("meta_data").contains("Cached"));
    }

    @Test
    public void answerRulesStatusOtherThanOneMissingSettingsAndNewerVersion() throws Exception {
        StubServer server = TestSupport.server();
        // The answer's settings object is edited in place and restored in finally, so later tests
        // see the original answer.
        JsonObject settings = server.catalogue.getAsJsonObject("settings");
        JsonObject saved = settings.deepCopy();
        try {
            // With statuscode 2, nothing is stored and the dialog shown during the fetch is
            // closed.
            settings.addProperty("statuscode", 2);
            start();
            TestSupport.waitFor(() -> TestSupport.latestDialog() != null && !TestSupport.latestDialog().isShowing());
            assertEquals("", pref("last_responce_data"));
            assertEquals("", pref("meta_data"));

            settings.remove("statuscode");
            settings.remove("last_update_data_interval");
            settings.remove("clear_data_count");
            // statuscode, the interval and the clear count are removed, and server version 2 is
            // above the installed version 1. Both reads pass their expected value as the default,
            // so the missing settings may leave the keys unset or store those values.
            server.catalogue.addProperty("app_version", 2);
            start();
            TestSupport.waitFor(() -> TestSupport.latestDialog() instanceof AlertDialog);
            assertEquals(ctx.getString(R.string.title_update), title(TestSupport.latestDialog()));
            assertEquals(3600000L, AppUtils.getLong(ctx, "last_update_data_interval", 3600000L));
            assertEquals(2, AppUtils.getInt(ctx, "clear_data_count", 2));
            // The user agent is stored as the app name and version 1.0.
            assertEquals("VideoSongStatus/1.0", pref("USER_AGENT"));
        } finally {
            server.catalogue.addProperty("app_version", 1);
            settings.remove("statuscode");
            saved.entrySet().forEach(e -> settings.add(e.getKey(), e.getValue()));
        }
    }

    @Test
    public void videoFilesAreClearedOnFirstStartOfAVersionThenAfterMoreThanClearDataCountDays() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // UTC keeps the dd-MM-yyyy dates written by lastCleanupDaysAgo and the app's own day count
        // on the same calendar, whatever the host's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            File dir = new File(ctx.getFilesDir(), "video_status");
            AppUtils.saveString(ctx, AppConstants.fcmTokenKey, "old-token");
            File video = cachedVideo(dir);
            // The first start of a version removes the whole video_status folder and clears the
            // stored token.
            start();
            assertFalse(dir.exists());
            assertEquals("", pref(AppConstants.fcmTokenKey));

            AppUtils.saveString(ctx, AppConstants.fcmTokenKey, "old-token");
            cachedVideo(dir);
            // Two days since the last cleanup keeps the file, and three days removes the folder,
            // so here a cleanup needs more than two days; this cleanup leaves the token alone.
            lastCleanupDaysAgo(2);
            start();
            assertTrue(video.exists());
            lastCleanupDaysAgo(3);
            start();
            assertFalse(dir.exists());
            assertEquals("old-token", pref(AppConstants.fcmTokenKey));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tappingAMoreAppOpensItsStoreListingOrTheInstalledAppAndNeedsAConnection() throws Exception {
        TestSupport.server();
        SplashActivity splash = start();
        RecyclerView list = loadedMoreApps(splash);
        // Row 0's app is not installed, so the tap opens a VIEW intent for its store page.
        tapRow(list, 0);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.photoframes", store.getDataString());

        String pkg = "com.example.ringtones";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        // Installing the package and adding a launcher entry for it makes row 1 open the app's own
        // launcher activity instead of the store.
        pm.installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), resolve);
        tapRow(list, 1);
        assertEquals(pkg + ".Main", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        TestSupport.offline();
        // Offline, a tap starts nothing and shows the connection alert instead.
        tapRow(list, 0);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(ctx.getString(R.string.title_connection), title(TestSupport.latestDialog()));

        // A row tapped after the list changed and before it is laid out again has no position
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // notifyDataSetChanged leaves the bound holder without an adapter position until the next
        // layout, so the click has to be ignored.
        list.getAdapter().notifyDataSetChanged();
        first.findViewById(R.id.img_sponsor_apps).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void videoStatusButtonAsksForStoragePermissionThenOpensTheCategories() {
        SplashActivity splash = start();
        // The permission is not held yet, so the click asks for it, using AppConstants.maxItems as
        // the request code.
        splash.findViewById(R.id.img_video_song_status).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(AppConstants.maxItems, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity with the request
        // action, and nothing else is started after it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting the permission and delivering the result opens the category screen.
        splash.onRequestPermissionsResult(AppConstants.maxItems, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertOpened(splash, VideoStatusCategoryActivity.class);

        // The permission is already granted, so the click opens the categories at once.
        SplashActivity granted = start();
        granted.findViewById(R.id.img_video_song_status).performClick();
        assertOpened(granted, VideoStatusCategoryActivity.class);
    }

    @Test
    public void secondBackPressWithinThreeSecondsExitsWithResultOk() {
        Throttle.blockFor(0);
        TestSupport.offline();
        SplashActivity splash = start();
        splash.onBackPressed();
        // The first press only shows the exit toast.
        assertEquals(ctx.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());

        // After 3 seconds the window has passed, so the next press counts as a first press again:
        // a second toast appears and the splash stays open.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        splash.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(splash.isFinishing());

        // A press within 3 seconds of the previous one finishes the splash with RESULT_OK.
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }

    @Test
    public void privacyPolicyLinkOpensTheWebPage() {
        SplashActivity splash = start();
        splash.findViewById(R.id.txt_privacy_policy).performClick();
        Intent web = assertOpened(splash, WebViewActivity.class);
        // The page address is passed in the web_url extra.
        assertEquals(ctx.getString(R.string.privacy_policy_url), web.getStringExtra("web_url"));
    }

    private static SplashActivity start() {
        // setup() runs create, start and resume, so the splash starts its work before the test
        // goes on.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private String pref(String key) {
        return AppUtils.getString(ctx, key, "");
    }

    private static long events(String suffix) {
        return ShadowLog.getLogsForTag("Event").stream().filter(log -> log.msg.endsWith(suffix)).count();
    }

    private static String title(Dialog dialog) {
        // alertTitle is the title view of an AlertDialog; a dialog without one gives null.
        TextView title = dialog.findViewById(R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    private static Intent assertOpened(Activity from, Class<?> screen) {
        // getNextStartedActivity takes the intent off the queue, so each call uses up one started
        // activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static RecyclerView loadedMoreApps(SplashActivity splash) throws InterruptedException {
        RecyclerView list = splash.findViewById(R.id.list_more_apps);
        // Waits until the list is visible and row 1 is bound, so that both rows can be tapped.
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    private static void tapRow(RecyclerView list, int position) {
        // The click goes to the row's img_sponsor_apps view, not to the whole row.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_sponsor_apps).performClick();
    }

    private static File cachedVideo(File dir) throws Exception {
        dir.mkdirs();
        File video = new File(dir, "1001.mp4");
        assertTrue(video.createNewFile());
        return video;
    }

    private void lastCleanupDaysAgo(int days) {
        // Stores the date that lies days × 86400000 ms before now, in dd-MM-yyyy form; days = 3
        // goes back 259200000 ms.
        AppUtils.saveString(ctx, "last_user_update", AppUtils.formatDate(new Date().getTime() - days * 86400000L, "dd-MM-yyyy"));
    }
}
