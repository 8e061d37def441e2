/*
 * Drives the video list screen under Robolectric, opening it with a category_id extra through
 * open() and reading its RecyclerView and empty-state text through list() and empty(). The server
 * tests expect pages of 20 rows that stop after a short page or a failed request. The negative ids
 * -777 and -666 list the favourite and downloaded videos saved through FavouriteStore, and a tap
 * on one of their rows starts the details screen. Each load is awaited with TestSupport.waitFor
 * before any assertion reads the list.
 */
package com.priraro.coders;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.objects.VideoSongStatusData;
import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.ah.FavouriteStore;
import com.hd.fashion.videosong.dpstatus.storyvideo.api.ApiConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoStatusListActivityTest {

    /**
     * Category 1 is expected to give 25 videos: the first request fills 20 rows, scrolling to the
     * last of them (position 19) loads the next page, and its 5 rows, fewer than 20, end paging.
     */
    @Test
    public void serverCategoryPagesBy20UntilAShortPage() throws Exception {
        TestSupport.server();
        VideoStatusListActivity screen = open("1");
        RecyclerView list = list(screen);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20);
        // rowTitles binds every row, so this checks order and content, not just the count.
        assertEquals(titles(20), rowTitles(list));
        // With rows present, the empty-state text must be hidden.
        assertEquals(View.GONE, empty(screen).getVisibility());

        list.scrollToPosition(19);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 25);
        assertEquals(titles(25), rowTitles(list));

        // An unknown category on a later screen starts empty despite the 25 the app keeps
        VideoStatusListActivity unknown = open("99");
        TestSupport.waitFor(() -> empty(unknown).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.no_data_found), empty(unknown).getText().toString());
        assertEquals(0, list(unknown).getAdapter().getItemCount());

        // After the short page, scrolling asks nothing more: offline, a request would show the alert
        TestSupport.offline();
        // Scrolling away and back to the last row is what would trigger another page request if
        // paging were still on.
        list.scrollToPosition(0);
        list.scrollToPosition(24);
        // Waiting until row 24 is laid out makes sure the scroll has been handled before the
        // dialog check runs.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(24) != null);
        // instanceof is false for null too, so this passes when no dialog was shown at all.
        assertFalse(TestSupport.latestDialog() instanceof AlertDialog);
        assertEquals(25, list.getAdapter().getItemCount());
    }

    /**
     * The first page loads normally; only the second request goes to a broken base URL, so the 20
     * rows already shown must stay and paging must turn off.
     */
    @Test
    public void failedPageRequestAddsNothingAndStopsPaging() throws Exception {
        String serverUrl = TestSupport.server().url();
        VideoStatusListActivity screen = open("1");
        RecyclerView list = list(screen);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20);

        // serverUrl is a static field, so the change reaches the open screen's next request.
        ApiConfig.serverUrl = serverUrl + "missing/";
        list.scrollToPosition(19);
        // The log line is the test's only sign that the failed answer was handled; asserting
        // earlier could pass before the request had even finished.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("VideoStatusListActivity").stream().anyMatch(log -> log.msg.equals("result:false")));
        assertEquals(20, list.getAdapter().getItemCount());
        assertFalse(screen.isPagingEnabled());
    }

    @Test
    public void offlineShowsConnectionAlertAndNoCategoryFinishes() {
        TestSupport.offline();
        open("1");
        // The cast also requires the offline alert to be an AlertDialog.
        AlertDialog alert = (AlertDialog) TestSupport.latestDialog();
        assertEquals("No connection", ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(alert.getContext().getString(R.string.msg_connection_not_available), TestSupport.dialogMessage(alert));

        // Built with no intent, so there is no category_id, and the screen is expected to finish
        // during setup.
        assertTrue(Robolectric.buildActivity(VideoStatusListActivity.class).setup().get().isFinishing());
    }

    @Test
    public void favouritesAndDownloadsListSavedVideosAndOpenDetails() throws Exception {
        FavouriteStore store = new FavouriteStore(TestSupport.context());
        store.saveFavourite(video("2001", "Friendship status 1"));
        store.saveDownload(video("1007", "Love status 7"));
        // Each case is the category id, the saved video's id and its title: -777 lists the
        // favourite, -666 the download.
        String[][] cases = {{"-777", "2001", "Friendship status 1"}, {"-666", "1007", "Love status 7"}};
        for (String[] c : cases) {
            VideoStatusListActivity screen = open(c[0]);
            RecyclerView list = list(screen);
            // Row 0 has a view holder only once the list is laid out, which the lookup below
            // needs.
            TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
            assertEquals(1, list.getAdapter().getItemCount());
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(c[2], ((TextView) row.findViewById(R.id.txt_video_song_status)).getText().toString());

            row.findViewById(R.id.lay_video_song_status).performClick();
            // The details screen must be started for a result, carrying the category id and the
            // whole video as JSON.
            ShadowActivity.IntentForResult details = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(VideoStatusDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
            assertEquals(c[0], details.intent.getStringExtra("category_id"));
            JSONObject json = new JSONObject(details.intent.getStringExtra("video_data"));
            assertEquals(c[1], json.getString("video_id"));
            // The description is the URL built by video(), so this checks that the saved record
            // comes back unchanged.
            assertEquals("https://example.com/" + c[1] + ".mp4", json.getString("description"));

            // A row tapped after the list changed and before it is laid out again has no position
            list.getAdapter().notifyDataSetChanged();
            row.findViewById(R.id.lay_video_song_status).performClick();
            // A null here means the second tap started no activity.
            assertNull(shadowOf(screen).getNextStartedActivityForResult());
        }
    }

    @Test
    public void emptyFavouritesAndDownloadsShowTheirMessages() throws Exception {
        String[][] cases = {{"-777", "No favourite video yet"}, {"-666", "No downloaded video yet"}};
        for (String[] c : cases) {
            VideoStatusListActivity screen = open(c[0]);
            // The test waits for the empty text to show before reading it.
            TestSupport.waitFor(() -> empty(screen).getVisibility() == View.VISIBLE);
            assertEquals(c[1], empty(screen).getText().toString());
            assertEquals(0, list(screen).getAdapter().getItemCount());
        }
    }

    /**
     * Robolectric's setup() takes the activity through create, start and resume, so the screen is
     * resumed and visible when this returns.
     */
    private static VideoStatusListActivity open(String categoryId) {
        Intent intent = new Intent(TestSupport.context(), VideoStatusListActivity.class).putExtra("category_id", categoryId);
        return Robolectric.buildActivity(VideoStatusListActivity.class, intent).setup().get();
    }

    private static RecyclerView list(VideoStatusListActivity screen) {
        return screen.findViewById(R.id.list_video_song_status);
    }

    private static TextView empty(VideoStatusListActivity screen) {
        return screen.findViewById(R.id.txt_no_video_song_status);
    }

    /**
     * Only id, title and description are set; the description is the video URL that the details
     * intent is later checked for.
     */
    private static VideoSongStatusData video(String id, String title) {
        VideoSongStatusData video = new VideoSongStatusData();
        video.video_id = id;
        video.title = title;
        video.description = "https://example.com/" + id + ".mp4";
        return video;
    }

    /**
     * For example, titles(3) gives Love status 1, Love status 2 and Love status 3, the titles
     * category 1's rows are expected to show in that order.
     */
    private static List<String> titles(int count) {
        List<String> titles = new ArrayList<>();
        for (int n = 1; n <= count; n++) {
            titles.add("Love status " + n);
        }
        return titles;
    }

    // Binds each of the adapter's rows in turn, as the list would while scrolling through it
    private static List<String> rowTitles(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder of view type 0 is created and rebound for every position, so every row is
        // read through that type's layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.txt_video_song_status)).getText().toString());
        }
        return titles;
    }
}
