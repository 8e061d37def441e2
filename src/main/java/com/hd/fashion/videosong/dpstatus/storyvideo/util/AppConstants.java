package com.hd.fashion.videosong.dpstatus.storyvideo.util;

import android.app.AlarmManager;

public class AppConstants {
    // Preference keys
    public static final String fcmTokenKey = "fcm_token";
    public static final String updateVersionKeyPrefix = "is_first_time_version_";

    // These ints also serve as request codes, so they stay under 65536.
    public static final int maxItems = 20;
    public static final int delayMillis = 1000;
    public static final int retryLimit = 3;

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public static final long periodMillis = AlarmManager.INTERVAL_DAY;
}
