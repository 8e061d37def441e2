/*
 * Tests VideoStatusDetailsActivity against the local test server. It covers fetching the video
 * into the app's files and playing it, falling back to streaming, and the favourite toggle. It
 * also covers saving to the public Pictures folder, deleting after a confirm, sharing through a
 * chooser dialog or straight to an installed app, and what back does. Each test opens the screen
 * with a video serialised into the video_data extra, whose video URL rides in the description
 * field. Background work is awaited with TestSupport.waitFor, and a media scanner shadow answers
 * scans at once so saves that wait on one can finish.
 */
package com.priraro.coders;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.VideoSongStatusData;
import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.ah.FavouriteStore;
import com.hd.fashion.videosong.dpstatus.storyvideo.json.JsonParser;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.ShareHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import cn.jzvd.JzvdStd;
import cn.jzvd.h;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering the shadow on the class applies it to every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoStatusDetailsActivityTest.ScanningShadow.class)
public class VideoStatusDetailsActivityTest {

    // Calls the scan listener, as the device's media scanner would.
    @Implements(MediaScannerConnection.class)
    public static class ScanningShadow {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            if (callback != null) {
                // Only the first path is reported, with a file Uri built from it; a null listener
                // is skipped.
                callback.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
            }
        }
    }

    private String server;
    /**
     * Reads the same favourites and downloads the screen writes, through the application context.
     */
    private final FavouriteStore store = new FavouriteStore(TestSupport.context());
    /**
     * The expected public save path: a folder under Pictures, and a file name built from a fixed
     * prefix, the video id 1001 and the title.
     */
    private final File saved = new File(new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "Example Studio"), "Video Song Status_1001_Love status 1.mp4");

    @Before
    public void setUp() throws Exception {
        // Starts the shared server on first use and points the app's API base at it before any
        // screen is opened.
        server = TestSupport.server().url();
        h.a();
    }

    private VideoSongStatusData video(String videoUrl) {
        VideoSongStatusData video = new VideoSongStatusData();
        video.video_id = "1001";
        video.title = "Love status 1";
        video.image = server + "thumbs/1001.png";
        // The video's address is carried in description, while image points at a thumbnail on the
        // server.
        video.description = videoUrl;
        return video;
    }

    private VideoStatusDetailsActivity open(String videoUrl, String notifyOpen) {
        Intent intent = new Intent().putExtra("video_data", new JsonParser().toJson(video(videoUrl)));
        if (notifyOpen != null) {
            // notify_open marks a launch from a notification, which changes what back does.
            intent.putExtra("notify_open", notifyOpen);
        }
        return Robolectric.buildActivity(VideoStatusDetailsActivity.class, intent).setup().get();
    }

    private VideoStatusDetailsActivity open() {
        return open(server + "videos/1001.mp4", null);
    }

    private static JzvdStd player(VideoStatusDetailsActivity activity) {
        return activity.findViewById(R.id.video_view);
    }

    private static void tap(VideoStatusDetailsActivity activity, int id) {
        // Advances the clock a second before each click, so consecutive taps are never back to
        // back; the one direct click further down relies on skipping this.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    private static int icon(VideoStatusDetailsActivity activity, int id) {
        // Returns the drawable resource the icon was created from, which is how toggle states are
        // read.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fetchesTheVideoIntoTheAppsFilesAndPlaysItFromThere() throws Exception {
        VideoStatusDetailsActivity activity = open();
        File file = new File(activity.getFilesDir(), "video_status/1001.mp4");
        // The fetch runs in the background, so the test polls until the player has a URL.
        TestSupport.waitFor(() -> player(activity).url != null);
        assertTrue(file.length() > 0);
        assertEquals("file:///" + file.getAbsolutePath(), player(activity).url);
        assertEquals(View.GONE, activity.findViewById(R.id.pg_bar_video_song_status).getVisibility());
    }

    @Test
    public void playsAFetchedFileAtOnceAndStreamsWhenTheFetchFails() throws Exception {
        File file = new File(TestSupport.context().getFilesDir(), "video_status/1001.mp4");
        file.getParentFile().mkdirs();
        // With a one-byte copy already in place, the player has its file URL straight after setup,
        // with no waiting.
        Files.write(file.toPath(), new byte[]{7});
        VideoStatusDetailsActivity activity = open();
        assertEquals("file:///" + file.getAbsolutePath(), player(activity).url);
        assertEquals(View.GONE, activity.findViewById(R.id.pg_bar_video_song_status).getVisibility());

        String missing = server + "videos/9999.mp4";
        // videos/9999.mp4 is not on the server, so the fetch fails and the player is given the
        // remote URL to stream.
        VideoStatusDetailsActivity failed = open(missing, null);
        TestSupport.waitFor(() -> player(failed).url != null);
        assertEquals(missing, player(failed).url);
        assertEquals(View.GONE, failed.findViewById(R.id.pg_bar_video_song_status).getVisibility());
        // An answer that is not a video is not saved as one
        String image = server + "thumbs/1001.png";
        VideoStatusDetailsActivity notVideo = open(image, null);
        TestSupport.waitFor(() -> player(notVideo).url != null);
        assertEquals(image, player(notVideo).url);
        // The thumbnail answer is streamed from its URL, and no copy of it lands in video_status.
        assertFalse(new File(file.getParentFile(), "1001.png").exists());
    }

    @Test
    public void favouriteTogglesTheStoredFavouriteAndItsIcon() {
        VideoStatusDetailsActivity activity = open();
        assertEquals(R.drawable.ic_favorite_border_black_24dp, icon(activity, R.id.img_favourite));
        tap(activity, R.id.img_favourite);
        assertEquals(R.drawable.ic_favorite_black_24dp, icon(activity, R.id.img_favourite));
        assertEquals("Love status 1", store.getFavourites().get(0).title);
        // The lookup copy has no video URL yet is still found, so matching does not depend on
        // description.
        assertTrue(store.isFavourite(video(null)));
        // Reopened, the screen shows it as a favourite
        assertEquals(R.drawable.ic_favorite_black_24dp, icon(open(), R.id.img_favourite));

        tap(activity, R.id.img_favourite);
        assertEquals(R.drawable.ic_favorite_border_black_24dp, icon(activity, R.id.img_favourite));
        assertFalse(store.isFavourite(video(null)));
        // Removing the favourite empties the store again.
        assertTrue(store.getFavourites().isEmpty());
    }

    @Test
    public void downloadSavesToThePublicFolderAndDeleteAsksFirst() throws Exception {
        // Storage permission is granted first, since the save goes to shared external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoStatusDetailsActivity activity = open();
        assertEquals(R.drawable.ic_file_download_black_24dp, icon(activity, R.id.img_download));
        tap(activity, R.id.img_download);
        // Saving finishes in the background, and the icon turning into the delete icon marks
        // completion.
        TestSupport.waitFor(() -> icon(activity, R.id.img_download) == R.drawable.ic_delete_black_24dp);
        assertTrue(saved.length() > 0);
        assertEquals("1001", store.getDownloads().get(0).video_id);
        assertEquals(activity.getString(R.string.msg_video_downloaded_successfully), ShadowToast.getTextOfLatestToast());

        tap(activity, R.id.img_download);
        // Once downloaded, the same button asks before deleting.
        AlertDialog confirm = (AlertDialog) TestSupport.latestDialog();
        assertEquals(activity.getString(R.string.title_video_delete),
                ((TextView) confirm.findViewById(R.id.alertTitle)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Cancelling keeps the file.
        assertTrue(saved.exists());
        tap(activity, R.id.img_download);
        ((AlertDialog) TestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming deletes the file, drops the download record and restores the download icon.
        assertFalse(saved.exists());
        assertTrue(store.getDownloads().isEmpty());
        assertEquals(R.drawable.ic_file_download_black_24dp, icon(activity, R.id.img_download));
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndOfflineShowsTheConnectionAlert() throws Exception {
        VideoStatusDetailsActivity activity = open(server + "videos/9999.mp4", null);
        tap(activity, R.id.img_download);
        String failed = activity.getString(R.string.msg_failed_to_save_video);
        // The download fails in the background, so the failure toast is polled; nothing is left at
        // the save path.
        TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saved.exists());
        assertEquals(R.drawable.ic_file_download_black_24dp, icon(activity, R.id.img_download));

        TestSupport.offline();
        tap(activity, R.id.img_download);
        // Offline, the tap shows the connection message in a dialog rather than a toast.
        assertEquals(activity.getString(R.string.msg_connection_not_available),
                TestSupport.dialogMessage(TestSupport.latestDialog()));
    }

    @Test
    public void shareOffersTheAppsThatTakeVideosAndSharesToTheChosenOne() throws Exception {
        saved.getParentFile().mkdirs();
        // A three-byte file is put at the save path first, so the share can point at it straight
        // away.
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = "Players";
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.players";
        info.activityInfo.name = "Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.players";
        shadowOf(TestSupport.context().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4"), info);
        VideoStatusDetailsActivity activity = open();
        tap(activity, R.id.img_share);

        Dialog chooser = TestSupport.latestDialog();
        assertEquals(activity.getString(R.string.lbl_share_image_via),
                ((TextView) chooser.findViewById(R.id.dialogtitle)).getText().toString());
        RecyclerView list = chooser.findViewById(R.id.list_share_apps);
        // The dialog's list is measured and laid out by hand at 480×800 so its view holders exist
        // to be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Players", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        // Tapping the row sends the saved file's Uri to that package and dismisses the chooser.
        row.performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.players", share.getPackage());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(chooser.isShowing());
    }

    @Test
    public void appSharesNeedTheAppInstalled() {
        VideoStatusDetailsActivity activity = open();
        for (int id : new int[]{R.id.img_share_what_app, R.id.img_share_instagram, R.id.img_share_facebook}) {
            // Toasts are reset each round, so a toast from the previous button cannot satisfy the
            // check.
            ShadowToast.reset();
            tap(activity, id);
            assertEquals(activity.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        }
        // No app was started and no download happened.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(saved.exists());
    }

    @Test
    public void installedAppsGetTheVideoAndAllButWhatsAppTheCopiedCaption() throws Exception {
        for (String pkg : new String[]{"com.whatsapp", "com.instagram.android"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = pkg;
            // Two packages are installed here, and the Facebook button is not exercised.
            shadowOf(TestSupport.context().getPackageManager()).installPackage(app);
        }
        VideoStatusDetailsActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Not yet downloaded: WhatsApp gets it after the download
        tap(activity, R.id.img_share_what_app);
        // The launch waits on the download, and peek leaves it queued for the get call just below.
        TestSupport.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult whatsApp = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, whatsApp.intent.getAction());
        assertEquals("com.whatsapp", whatsApp.intent.getPackage());
        assertEquals("video/mp4", whatsApp.intent.getType());
        assertEquals(Uri.fromFile(saved), whatsApp.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The first app gets the stream with nothing put on the clipboard.
        assertFalse(clipboard.hasPrimaryClip());

        tap(activity, R.id.img_share_instagram);
        Intent instagram = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(Uri.fromFile(saved), instagram.getParcelableExtra(Intent.EXTRA_STREAM));
        // The second app also gets the saved file, and the app share text is copied as a caption
        // with a toast saying so.
        assertEquals(ShareHelper.getAppShareText(activity), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.msg_caption_copied), ShadowToast.getTextOfLatestToast());
        // A second share within the guard is ignored
        activity.findViewById(R.id.img_share_instagram).performClick();
        // The click above skips tap()'s one-second idle, so it lands inside the guard and nothing
        // new starts.
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void backFromANotificationReturnsToSplash() {
        VideoStatusDetailsActivity activity = open(server + "videos/1001.mp4", "notify_open");
        activity.onBackPressed();
        // Back after a notification launch reopens SplashActivity with CLEAR_TOP and SINGLE_TOP,
        // then finishes.
        ShadowActivity.IntentForResult splash = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), splash.intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, splash.intent.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOpenedNormallyFinishesUnlessThePlayerIsFullScreen() throws Exception {
        VideoStatusDetailsActivity activity = open();
        TestSupport.waitFor(() -> player(activity).url != null);
        // With the player's screen field set to 1, the first back press is consumed without
        // finishing; the second finishes the screen and starts nothing.
        player(activity).screen = 1;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
