// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: a rewarded video that
// loads and, when shown, reports its events to its listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }

    /**
     * This stub gives a new ad, with its own listener, on each call; the real call returns one
     * shared instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
