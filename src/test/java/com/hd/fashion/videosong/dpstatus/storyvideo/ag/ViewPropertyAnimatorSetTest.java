/*
 * Checks, under Robolectric, ViewPropertyAnimatorSet, which groups ViewPropertyAnimatorCompat
 * animators. Animation is driven by hand: the choreographer is paused and run() moves the main
 * looper on in 10 ms steps, so property values can be read part-way through. The first test checks
 * that the set's duration and listener reach its animators at start, that a duration, listener or
 * animator added while the set runs does not change that run, and that the listener hears one
 * start and one end for the whole set. The second test checks that addSequential delays the second
 * animator by the first one's duration.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.ag;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewPropertyAnimatorSetTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout root = new FrameLayout(activity);

    /**
     * Each view is added to root, which becomes the activity's content, so its animator runs on an
     * attached view.
     */
    private View view() {
        View view = new View(activity);
        root.addView(view);
        return view;
    }

    /**
     * Time moves in whole 10 ms steps: run(150) makes 15 steps, and a count that is not a multiple
     * of 10 rounds up, so run(155) covers 160 ms.
     */
    private static void run(int millis) {
        for (int t = 0; t < millis; t += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static class Counter extends ViewPropertyAnimatorListenerAdapter {
        int starts, ends;
        @Override public void onAnimationStart(View view) { starts++; }
        @Override public void onAnimationEnd(View view) { ends++; }
    }

    @Test
    public void setRunsItsAnimatorsTogetherAndReportsOnceForTheSet() {
        // With the choreographer paused, frames come only when the looper clock is moved on, so
        // progress follows the run() calls exactly.
        ShadowChoreographer.setPaused(true);
        activity.setContentView(root);
        View a = view(), b = view();
        ViewPropertyAnimatorCompat fade = ViewCompat.animate(a).alpha(0f);
        // slide waits 100 ms and then moves for the set's 200 ms, so it ends at 300 ms, while fade
        // ends at 200 ms.
        ViewPropertyAnimatorCompat slide = ViewCompat.animate(b).translationX(100f).setStartDelay(100);
        Counter counter = new Counter(), ignored = new Counter();
        ViewPropertyAnimatorSet set = new ViewPropertyAnimatorSet().addAnimator(fade).addAnimator(slide)
                .setDuration(200).setListener(counter);
        set.start();
        // These calls come after start; the final check on ignored's counts shows that this run's
        // listener was not replaced.
        set.setDuration(5000).setListener(ignored).addAnimator(ViewCompat.animate(view()));

        // At 150 ms fade is 150 of its 200 ms in and slide is 50 ms past its delay, so both values
        // sit between their ends.
        run(150);
        assertEquals(1, counter.starts);
        assertTrue(a.getAlpha() > 0f && a.getAlpha() < 1f && b.getTranslationX() > 0f && b.getTranslationX() < 100f);
        // At 250 ms fade is done but slide runs on until 300 ms, so the set has not yet reported
        // an end.
        run(100);
        assertEquals(0f, a.getAlpha(), 0f);
        assertEquals(0, counter.ends);
        // At 400 ms slide is past its 300 ms end.
        run(150);
        assertEquals(100f, b.getTranslationX(), 0f);
        assertEquals("1 1 0", counter.starts + " " + counter.ends + " " + (ignored.starts + ignored.ends));

        // Once ended the set starts again, with its own duration
        set.start();
        // The duration reads 200 and not 5000, so the setDuration call made during the run was not
        // kept for the next start either.
        assertEquals(200, fade.getDuration());
    }

    @Test
    public void addSequentialDelaysTheSecondByTheFirstsDuration() {
        ViewPropertyAnimatorCompat first = ViewCompat.animate(view()).setDuration(300), second = ViewCompat.animate(view());
        new ViewPropertyAnimatorSet().addSequential(first, second);
        // first lasts 300 ms, so second must wait those 300 ms before it begins.
        assertEquals(300, second.getStartDelay());
    }
}
