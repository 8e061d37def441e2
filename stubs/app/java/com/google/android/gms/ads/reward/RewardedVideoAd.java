// Stand-in for Google Mobile Ads' rewarded video (see MobileAds). An ad unit id loads; an empty one
// fails as an invalid request. Showing a loaded ad reports opened, started, completed, rewarded
// and closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public void setUserId(String userId) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener l = listener;
        mainHandler.post(() -> {
            if (adUnitId == null || adUnitId.length() == 0) {
                l.onRewardedVideoAdFailedToLoad(1);
            } else {
                loaded = true;
                l.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final RewardedVideoAdListener l = listener;
        mainHandler.post(() -> {
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoStarted();
            l.onRewardedVideoCompleted();
            // The reward is always 10 "minutes" here; the real reward's type and amount come from
            // the ad unit's settings.
            l.onRewarded(new RewardItem("minutes", 10));
            l.onRewardedVideoAdClosed();
        });
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        loaded = false;
    }
}
