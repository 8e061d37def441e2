/*
 * Groups several ViewPropertyAnimatorCompat animations so they share an optional duration,
 * interpolator and listener and start together. The setters and addAnimator only take effect
 * before start(). start() pushes the shared settings into each animator and launches it. One
 * internal adapter turns the per-view callbacks into a single start event and a single end event
 * for the whole set. After the end event it clears the started flag so the set can be run again.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.ag;

import android.support.annotation.RestrictTo;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ViewPropertyAnimatorSet {

    /**
     * The end callback compares its count against this list's size, so the list's size decides
     * when the set counts as finished.
     */
    final ArrayList<ViewPropertyAnimatorCompat> animators = new ArrayList<ViewPropertyAnimatorCompat>();

    /**
     * -1 means no shared duration; any value of 0 or more replaces each animator's own duration
     * when start() runs.
     */
    private long duration = -1;
    private Interpolator interpolator;
    ViewPropertyAnimatorListener listener;
    private boolean started;

    /**
     * Attached to every animator when a listener is set, this adapter reduces their callbacks to
     * one start and one end notification for the set.
     */
    private final ViewPropertyAnimatorListenerAdapter listenerAdapter = new ViewPropertyAnimatorListenerAdapter() {
        private boolean animationStarted = false;
        private int endCount = 0;

        @Override
        public void onAnimationStart(View view) {
            // Only the first animator to start triggers the set's start callback. The view is
            // passed as null because no single view stands for the set.
            if (this.animationStarted) {
                return;
            }
            this.animationStarted = true;
            if (ViewPropertyAnimatorSet.this.listener != null) {
                ViewPropertyAnimatorSet.this.listener.onAnimationStart(null);
            }
        }

        void resetAll() {
            this.endCount = 0;
            this.animationStarted = false;
            ViewPropertyAnimatorSet.this.resetStarted();
        }

        @Override
        public void onAnimationEnd(View view) {
            // With three animators, the first two ends only count up. The third makes endCount
            // equal 3, the list size, so onAnimationEnd fires once and resetAll clears the
            // counters and the started flag.
            this.endCount++;
            if (this.endCount == ViewPropertyAnimatorSet.this.animators.size()) {
                if (ViewPropertyAnimatorSet.this.listener != null) {
                    ViewPropertyAnimatorSet.this.listener.onAnimationEnd(null);
                }
                resetAll();
            }
        }
    };

    public ViewPropertyAnimatorSet addAnimator(ViewPropertyAnimatorCompat animator) {
        // Once started, new animators are ignored, so the adapter's end count still matches the
        // animators that are running.
        if (!this.started) {
            this.animators.add(animator);
        }
        return this;
    }

    /**
     * animation2 is delayed by animation1's duration as read at this call, e.g. 300 ms, so it
     * begins when the first ends; set animation1's duration before calling this.
     */
    public ViewPropertyAnimatorSet addSequential(ViewPropertyAnimatorCompat animation1, ViewPropertyAnimatorCompat animation2) {
        this.animators.add(animation1);
        animation2.setStartDelay(animation1.getDuration());
        this.animators.add(animation2);
        return this;
    }

    public void start() {
        // Calling start again while the set is running does nothing.
        if (!this.started) {
            for (ViewPropertyAnimatorCompat animator : this.animators) {
                if (this.duration >= 0) {
                    animator.setDuration(this.duration);
                }
                if (this.interpolator != null) {
                    animator.setInterpolator(this.interpolator);
                }
                // The adapter is attached only when a listener exists. Without it, nothing clears
                // started at the end, so start() stays a no-op until cancel() is called.
                if (this.listener != null) {
                    animator.setListener(this.listenerAdapter);
                }
                animator.start();
            }
            this.started = true;
        }
    }

    void resetStarted() {
        this.started = false;
    }

    /**
     * Cancels every animator and clears started, so the setters and start() take effect again.
     */
    public void cancel() {
        if (this.started) {
            for (ViewPropertyAnimatorCompat animator : this.animators) {
                animator.cancel();
            }
            this.started = false;
        }
    }

    public ViewPropertyAnimatorSet setDuration(long duration) {
        if (!this.started) {
            this.duration = duration;
        }
        return this;
    }

    public ViewPropertyAnimatorSet setInterpolator(Interpolator interpolator) {
        if (!this.started) {
            this.interpolator = interpolator;
        }
        return this;
    }

    public ViewPropertyAnimatorSet setListener(ViewPropertyAnimatorListener listener) {
        if (!this.started) {
            this.listener = listener;
        }
        return this;
    }
}
