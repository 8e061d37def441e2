package com.hd.fashion.videosong.dpstatus.storyvideo.config;

import android.content.Context;

import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;

/**
 * The ad ids that the app-data answer gave and the names of the headers that the app sends.
 */
public class AdConfig {

    /**
     * Both ids are written by ResponseParser.parseAppProperties and read as empty until an answer
     * has carried them.
     */
    public String getRewardedVideoAdUnitId(Context context) {
        return AppUtils.getString(context, "rewarded_video_ad_unit_id", "");
    }

    public String getAdMobAppId(Context context) {
        return AppUtils.getString(context, "admob_app_id", "");
    }

    /**
     * Each name here is the header the server receives, so renaming one changes the request on the
     * wire.
     */
    public String tokenKey() {
        return "X-App-Token";
    }

    public String extraHeaderKey() {
        return "X-App-Client";
    }

    public String extraHeaderValue() {
        return "android";
    }

    public String packageNameKey() {
        return "X-App-Package";
    }

    public String deviceIdKey() {
        return "X-Device-Id";
    }

    public String flagKey() {
        return "X-App-Flag";
    }
}
