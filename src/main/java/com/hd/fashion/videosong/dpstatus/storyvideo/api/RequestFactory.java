/*
 * Builds the request for one page of a category's statuses. The parameters carry the category, the
 * page offset and the device id, and getBaseUrl gives the "video_status" address under
 * ApiConfig.serverUrl.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.api;

import android.content.Context;

import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;
import com.loopj.android.http.RequestParams;

public class RequestFactory {

    // Asks for the page of a category's statuses that starts at offset.
    public static RequestParams createStatusRequest(Context context, String categoryId, String offset) {
        RequestParams params = new RequestParams();
        params.put("category_id", categoryId);
        params.put("offset", offset);
        params.put("device_id", AppUtils.getDeviceId(context));
        return params;
    }

    public static String getBaseUrl() {
        return ApiConfig.serverUrl + "video_status";
    }
}
