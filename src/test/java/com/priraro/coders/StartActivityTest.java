/*
 * Drives StartActivity under Robolectric, advancing the main looper's clock by hand. It checks the
 * two ways the screen opens SplashActivity: a timer and a tap on the start image. It also checks
 * that back cancels the timer, that a notification marker extra is passed on, and that a
 * debuggable app logs its dependency check. Each splash launch is read back from the activity's
 * shadow, and results are fed in through receiveResult to see when the start screen finishes.
 */
package com.priraro.coders;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.hd.fashion.videosong.dpstatus.storyvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void timerOpensSplashAndSplashsOkClosesTheStartScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(start);
        // Worked timing: 1,900 ms of virtual time starts nothing, and the next 100 ms brings the
        // total to 2,000 ms. So the timed launch fires after 1.9 s and no later than 2 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadow.getNextStartedActivity());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The launch is read as an IntentForResult because the steps below feed a result back into
        // it.
        ShadowActivity.IntentForResult launch = shadow.getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), launch.intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, launch.intent.getFlags());
        assertFalse(launch.intent.hasExtra("notify_open"));

        // A cancelled result leaves the start screen open; only RESULT_OK makes it finish.
        shadow.receiveResult(launch.intent, Activity.RESULT_CANCELED, null);
        assertFalse(start.isFinishing());
        shadow.receiveResult(launch.intent, Activity.RESULT_OK, null);
        assertTrue(start.isFinishing());
    }

    @Test
    public void tapOpensSplashOnceAndForwardsTheNotificationMarker() {
        Intent fromNotification = new Intent().putExtra("notify_open", "notify_open");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, fromNotification).setup().get();
        // The tap launches at once, before any looper time passes.
        start.findViewById(R.id.img_splash_start).performClick();

        Intent launch = shadowOf(start).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("notify_open", launch.getStringExtra("notify_open"));
        // The tap cancelled the timed launch
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds runs past the 2 s mark, so a second timed launch would show up here.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void backCancelsTheTimedLaunch() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        controller.get().onBackPressed();
        // Back is pressed well before the 2 s timer, and nothing is started in the 3 s that
        // follow.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void debuggableAppChecksItsLibrariesAtStart() {
        // The flag goes on the application's info before the activity is built, because the check
        // happens during setup.
        TestSupport.context().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("AN Validation").stream().anyMatch(log -> log.msg.equals("Dependency Success")));
    }
}
