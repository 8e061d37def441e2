/*
 * Checks, under Robolectric, AppUtils helpers: file name and extension from a URL, date
 * reformatting and day differences, the difference of two long numbers given as text, the
 * per-install device id, finding a saved video file, and the bounds of randomInt. As the cases
 * show, input that cannot be used gives "" or 0 instead of throwing.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.util;

import android.app.Activity;
import android.os.Environment;

import com.android.objects.VideoSongStatusData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void fileNameAndExtensionOfVideoUrls() {
        // The name is the text after the last slash, with the port ignored and inner dots kept.
        // The extension is the text after the last dot. A last part with no dot gives an empty
        // name as well as an empty extension.
        String[][] cases = {{"http://host:8080/videos/1001.mp4", "1001.mp4", "mp4"}, {"http://host/a.b.c", "a.b.c", "c"}, {"http://host/videos/clip", "", ""}};
        for (String[] c : cases) {
            assertEquals(c[1], AppUtils.getFileName(c[0]));
            assertEquals(c[2], AppUtils.getFileExtension(c[0]));
        }
    }

    // As SplashActivity compares its stored "dd-MM-yyyy" dates and timestamps
    @Test
    public void dateAndTimeDifferences() {
        // The same day is written in the other order, and text that does not parse gives "".
        assertEquals("2024-03-05", AppUtils.convertDateFormat("05-03-2024", "dd-MM-yyyy", "yyyy-MM-dd"));
        assertEquals("", AppUtils.convertDateFormat("N/A", "dd-MM-yyyy", "yyyy-MM-dd"));
        // From 5 March there are 26 days left in March plus 4 in April, which makes 30. Swapping
        // the dates gives -30, and an empty date gives 0.
        assertEquals(30, AppUtils.daysBetween("2024-03-05", "2024-04-04"));
        assertEquals(-30, AppUtils.daysBetween("2024-04-04", "2024-03-05"));
        assertEquals(0, AppUtils.daysBetween("", "2024-03-05"));
        // 250 - 100 = 150, while null, empty or non-numeric text on either side gives 0.
        assertEquals(150, AppUtils.parseLongDifference("100", "250"));
        for (String bad : new String[]{null, "", "abc"}) {
            assertEquals(0, AppUtils.parseLongDifference(bad, "250"));
            assertEquals(0, AppUtils.parseLongDifference("100", bad));
        }
    }

    @Test
    public void deviceIdIsARandomUuidKeptForTheInstall() {
        String id = AppUtils.getDeviceId(RuntimeEnvironment.getApplication());
        // A round trip through UUID.fromString matches only the canonical form, and a second call
        // returning the same id shows that it is stored.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, AppUtils.getDeviceId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void savedVideoIsFoundInPicturesExampleStudio() throws Exception {
        // The activity is built but not set up; it serves only as a context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        VideoSongStatusData video = new VideoSongStatusData();
        video.video_id = "1001";
        video.title = "Love status 1";
        assertFalse(AppUtils.isVideoExistInSDCard(activity, video));
        assertNull(AppUtils.findExistingVideoPath(video));

        // The file is expected under the public Pictures folder, named with a prefix, video_id and
        // title joined by underscores, plus .mp4.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Example Studio/Video Song Status_1001_Love status 1.mp4");
        assertTrue(saved.createNewFile());
        assertTrue(AppUtils.isVideoExistInSDCard(activity, video));
        assertEquals(saved.getAbsolutePath(), AppUtils.findExistingVideoPath(video));
    }

    @Test
    public void randomIntStaysWithinAndReachesItsBounds() {
        java.util.Set<Integer> seen = new java.util.TreeSet<>();
        for (int i = 0; i < 2000; i++) {
            // With 2000 draws between bounds of 1 and 2, both bounds must appear, and any other
            // value would show up in the sorted set's text.
            seen.add(AppUtils.randomInt(1, 2));
        }
        assertEquals("[1, 2]", seen.toString());
    }
}
