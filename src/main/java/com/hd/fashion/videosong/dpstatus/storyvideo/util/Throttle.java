package com.hd.fashion.videosong.dpstatus.storyvideo.util;

import android.os.SystemClock;

/**
 * One app-wide window: blockFor opens it and isBlocked is true until it has passed.
 */
public class Throttle {

    private static long blockedUntil = 0;

    public static boolean isBlocked() {
        // uptimeMillis pauses in deep sleep, and blockedUntil resets with the process.
        return SystemClock.uptimeMillis() < blockedUntil;
    }

    public static void blockFor(long millis) {
        // A new call replaces the current window, even with a shorter one.
        blockedUntil = SystemClock.uptimeMillis() + millis;
    }
}
