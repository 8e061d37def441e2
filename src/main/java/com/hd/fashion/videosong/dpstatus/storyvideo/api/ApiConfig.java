package com.hd.fashion.videosong.dpstatus.storyvideo.api;

import android.content.Context;

import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppConstants;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;
import com.loopj.android.http.RequestParams;

public class ApiConfig {

    // The address of the app's server, ending in "/". It points at this machine, where the server
    // stand-in in stubs/server answers.
    public static String serverUrl = "http://localhost:8080/";

    // What the server needs to know of this install
    public static RequestParams buildParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        params.put("version_code", String.valueOf(AppUtils.getAppVersionCode(context)));
        params.put("device_id", AppUtils.getDeviceId(context));
        // Sent as empty until a token has been stored under fcmTokenKey.
        params.put("fcm_token", AppUtils.getString(context, AppConstants.fcmTokenKey, ""));
        return params;
    }

    public static String getAppDataUrl() {
        return serverUrl + "app_data";
    }
}
