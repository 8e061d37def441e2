/*
 * Checks, under Robolectric, FavouriteStore with the application context, where records are
 * matched by video_id and favourites and downloads are kept as separate lists. Saving an id again
 * replaces its title in place. delete and isFavourite act only on the exact id, even when the id
 * holds quotes or query text. Each record that comes back has is_favourite set to true.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.ah;

import com.android.objects.VideoSongStatusData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavouriteStoreTest {

    private final FavouriteStore store = new FavouriteStore(RuntimeEnvironment.getApplication());

    private static VideoSongStatusData video(String id, String title) {
        VideoSongStatusData video = new VideoSongStatusData();
        video.video_id = id;
        video.title = title;
        return video;
    }

    /**
     * Joins video_id, title and is_favourite for each record with spaces, so order, titles and the
     * flag are all compared in one string.
     */
    private static String summary(List<VideoSongStatusData> list) {
        return list.stream().map(v -> v.video_id + ":" + v.title + ":" + v.is_favourite).collect(Collectors.joining(" "));
    }

    @Test
    public void savingAgainUpdatesAndDeleteRemovesOnlyThatId() {
        store.saveFavourite(video("1001", "old"));
        store.saveFavourite(video("1002", "Love status 2"));
        // Saving 1001 again keeps it in first place but takes the new title, and no second row for
        // 1001 appears.
        store.saveFavourite(video("1001", "Love status 1"));
        assertEquals("1001:Love status 1:true 1002:Love status 2:true", summary(store.getFavourites()));

        // Only video_id is used to match, so a null title is enough for delete and lookup.
        store.deleteFavourite(video("1001", null));
        assertFalse(store.isFavourite(video("1001", null)));
        assertTrue(store.isFavourite(video("1002", null)));
        assertEquals("1002:Love status 2:true", summary(store.getFavourites()));
    }

    @Test
    public void idsWithQuotesOrSqlAreTakenAsValues() {
        store.saveFavourite(video("1001", "Love status 1"));
        // Each id is text that could match other rows if it were taken as query syntax; none may
        // match 1001, and deleting them must leave 1001 in place.
        for (String id : new String[]{"1001' OR '1'='1", "0 OR 1=1", "x'y"}) {
            assertFalse(id, store.isFavourite(video(id, null)));
            store.deleteFavourite(video(id, null));
        }
        assertEquals("1001:Love status 1:true", summary(store.getFavourites()));
    }

    @Test
    public void downloadsAreKeptApartFromFavourites() {
        store.saveDownload(video("2001", "old"));
        store.saveDownload(video("2001", "Friendship status 1"));
        store.saveFavourite(video("1001", "Love status 1"));
        // A download is not a favourite. Deleting an id from the other list has no effect on
        // either list, as the two summaries show.
        assertFalse(store.isFavourite(video("2001", null)));
        store.deleteFavourite(video("2001", null));
        store.deleteDownload(video("1001", null));
        assertEquals("2001:Friendship status 1:true", summary(store.getDownloads()));
        assertEquals("1001:Love status 1:true", summary(store.getFavourites()));
    }
}
