/*
 * Exercises VideoStatusCategoryActivity. It covers the category list built from JSON saved in
 * preferences, and the row taps and drawer items that open VideoStatusListActivity for a result.
 * It also covers the rules that show or hide the rewarded-video drawer item, what watching or
 * failing to load that ad writes, and clearing the cached videos. Preferences are written before
 * start() builds the screen, since the activity reads them while being set up. Drawer items are
 * driven by calling onNavigationItemSelected directly and then idling the looper. Each launch is
 * checked by its class, its request code and its category_id extra.
 */
package com.priraro.coders;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.objects.MetaDataCategory;
import com.android.objects.VideoSongStatusCategoryData;
import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.json.JsonParser;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoStatusCategoryActivityTest {

    /**
     * The application context is used both to seed preferences before a screen starts and to read
     * what the screen wrote.
     */
    private final Context context = TestSupport.context();

    private VideoStatusCategoryActivity start() {
        // setup() runs create, start and resume; the extra idle then runs anything those callbacks
        // posted to the main thread.
        VideoStatusCategoryActivity activity = Robolectric.buildActivity(VideoStatusCategoryActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static NavigationView nav(VideoStatusCategoryActivity activity) {
        return activity.findViewById(R.id.nav_view);
    }

    private static void select(VideoStatusCategoryActivity activity, int itemId) {
        // Calls the listener with the real menu item instead of clicking the drawer, so an item is
        // selected whether or not it is visible.
        activity.onNavigationItemSelected(nav(activity).getMenu().findItem(itemId));
        shadowOf(getMainLooper()).idle();
    }

    private static VideoSongStatusCategoryData category(String id, String name) {
        VideoSongStatusCategoryData data = new VideoSongStatusCategoryData();
        data.id = id;
        data.name = name;
        return data;
    }

    private static String launchedCategory(VideoStatusCategoryActivity activity) {
        ShadowActivity.IntentForResult launch = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoStatusListActivity.class.getName(), launch.intent.getComponent().getClassName());
        // Every category launch asserted in this class uses request code 211.
        assertEquals(211, launch.requestCode);
        return launch.intent.getStringExtra("category_id");
    }

    private void enableVideoAd() {
        AppUtils.saveBoolean(context, "check_google_rewarded_video_ad", true);
        AppUtils.saveString(context, "rewarded_video_ad_unit_id", "unit-1");
    }

    @Test
    public void storedCategoriesAreListedAndATapOpensTheirStatusList() {
        MetaDataCategory meta = new MetaDataCategory();
        meta.videoSongStatusCategoryDataArrayList = new ArrayList<>();
        meta.videoSongStatusCategoryDataArrayList.add(category("1", "Love"));
        meta.videoSongStatusCategoryDataArrayList.add(category("2", "Friendship"));
        meta.videoSongStatusCategoryDataArrayList.add(category(null, "Broken"));
        // Serialised with the app's own JsonParser, so it matches the format read back from
        // meta_data; the third category has a null id.
        AppUtils.saveString(context, "meta_data", new JsonParser().toJson(meta));

        VideoStatusCategoryActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.list_status_category);
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_video_song_status).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        String[] names = {"Love", "Friendship", "Broken"};
        for (int i = 0; i < 3; i++) {
            // Rows are read through their view holders, which relies on all three having been laid
            // out.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) row.findViewById(R.id.txt_video_song_status_category)).getText().toString());
        }

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.lay_video_song_status_category).performClick();
        // The second row (index 1) carries id 2, so the launch's category_id is "2".
        assertEquals("2", launchedCategory(activity));

        // Letting two seconds pass before the next tap keeps this check about the row's null id,
        // not about the time since the last launch.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.lay_video_song_status_category).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A row tapped after the list changed and before it is laid out again has no position
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        list.getAdapter().notifyDataSetChanged();
        first.findViewById(R.id.lay_video_song_status_category).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void withoutStoredCategoriesTheEmptyMessageShows() {
        VideoStatusCategoryActivity activity = start();
        // With nothing saved under meta_data, the adapter is empty and the empty-state text shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_video_song_status).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list_status_category)).getAdapter().getItemCount());
    }

    @Test
    public void drawerOpensDownloadsAndFavouritesUnderReservedIds() {
        VideoStatusCategoryActivity activity = start();
        // Menu.size counts hidden items too, so nine is the full drawer whatever is visible.
        assertEquals(9, nav(activity).getMenu().size());

        select(activity, R.id.nav_download);
        // Downloads and favourites reuse the category launch, with the fixed ids -666 and -777 in
        // place of a real category id.
        assertEquals("-666", launchedCategory(activity));
        // Two seconds pass between the two selections, as between row taps above.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        select(activity, R.id.nav_favourite);
        assertEquals("-777", launchedCategory(activity));
    }

    @Test
    public void videoAdItemShowsOnlyWhenOnlineEnabledWithAUnitAndAdsAllowed() {
        enableVideoAd();
        // Each start() builds a fresh activity that reads the preferences as they stand, and the
        // steps accumulate. The flag and unit set shows the item, and add_data 3 hides it.
        // add_data 1 with the unit id blanked still hides it, and a restored unit hides it once
        // the device is offline.
        assertTrue(nav(start()).getMenu().findItem(R.id.nav_video_ad).isVisible());

        AppUtils.saveInt(context, "add_data", 3);
        assertFalse(nav(start()).getMenu().findItem(R.id.nav_video_ad).isVisible());

        AppUtils.saveInt(context, "add_data", 1);
        AppUtils.saveString(context, "rewarded_video_ad_unit_id", "");
        assertFalse(nav(start()).getMenu().findItem(R.id.nav_video_ad).isVisible());

        enableVideoAd();
        TestSupport.offline();
        assertFalse(nav(start()).getMenu().findItem(R.id.nav_video_ad).isVisible());
    }

    @Test
    public void watchingTheVideoAdAddsTheIntervalToTheAdFreeTime() {
        enableVideoAd();
        // Worked numbers: 1,200,000 ms already stored plus an interval of 600,000 ms gives
        // 1,800,000 ms, or 30 minutes. That is the figure the prompt names and the value stored
        // after the positive button.
        AppUtils.saveLong(context, "rewarded_video_ad_impressions_interval_temp", 1_200_000L);
        AppUtils.saveLong(context, "rewarded_video_ad_impressions_interval", 600_000L);
        VideoStatusCategoryActivity activity = start();

        select(activity, R.id.nav_video_ad);
        Dialog prompt = TestSupport.latestDialog();
        assertTrue(TestSupport.dialogMessage(prompt).contains("30 minutes"));
        // Captured before the click, so the stored load time can be bounded on both sides.
        long before = System.currentTimeMillis();
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(1_800_000L, AppUtils.getLong(context, "rewarded_video_ad_impressions_interval_temp", 0));
        long stamp = AppUtils.getLong(context, "rewarded_video_ad_previous_load_add_timemills", 0);
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
        // Granting the reward also dismisses the prompt.
        assertFalse(prompt.isShowing());
    }

    @Test
    public void aVideoAdThatFailsToLoadSaysNoVideoIsAvailable() {
        // No ad settings are saved before this screen starts; selecting the item directly still
        // brings up the prompt.
        VideoStatusCategoryActivity activity = start();
        select(activity, R.id.nav_video_ad);
        Dialog prompt = TestSupport.latestDialog();
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        Dialog message = TestSupport.latestDialog();
        // A second, different dialog replaces the prompt, and the interval stays at its unset
        // default of 0.
        assertNotSame(prompt, message);
        assertEquals(activity.getString(R.string.msg_no_video_desc), TestSupport.dialogMessage(message));
        assertEquals(0, AppUtils.getLong(context, "rewarded_video_ad_impressions_interval_temp", 0));
    }

    @Test
    public void clearCacheDeletesTheVideosAndStampsTheDay() throws Exception {
        File dir = new File(context.getFilesDir(), "video_status");
        assertTrue(dir.mkdirs());
        // Two files inside video_status make the cache folder non-empty before clearing.
        assertTrue(new File(dir, "1001.mp4").createNewFile());
        assertTrue(new File(dir, "2003.mp4").createNewFile());

        select(start(), R.id.nav_clear_cache);
        // Clearing removes the folder itself, not just its files, and stamps last_user_update with
        // today's date in dd-MM-yyyy form.
        assertFalse(dir.exists());
        assertEquals(context.getString(R.string.msg_cache_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()),
                AppUtils.getString(context, "last_user_update", ""));
    }
}
