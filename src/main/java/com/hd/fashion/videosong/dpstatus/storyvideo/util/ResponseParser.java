/*
 * Splits the stored app-data answer into the preferences the app reads. Each parse method saves
 * only its own part, so the methods can run in any order once an answer is stored. The newest
 * version code also lives in a static field, set by parseAppVersion or by loadAppVersion from the
 * saved value, and shouldShowAppDialog compares it with the installed version. The tracking
 * methods only write log lines.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.util;

import android.content.Context;

import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.videosong.dpstatus.storyvideo.json.JsonParser;

import java.util.ArrayList;

/**
 * Each call reads the app-data answer that SplashActivity stored as "last_responce_data" and keeps
 * its part under the keys and types that the rest of the app reads.
 */
public class ResponseParser {

    // The newest version code, from the answer or from what an earlier answer stored
    private static int newestVersionCode = 0;

    private static ResponseApp readResponse(Context context) {
        // The answer is parsed afresh on every call, so each method sees the answer stored most
        // recently.
        return new JsonParser().parse(AppUtils.getString(context, "last_responce_data", ""), ResponseApp.class);
    }

    public static void parseStatusData(Context context) {
        ResponseApp responseApp = readResponse(context);
        // Only the categories object is saved, as JSON under "meta_data". An answer without it
        // leaves the earlier categories in place.
        if (responseApp != null && responseApp.meta_data != null) {
            AppUtils.saveString(context, "meta_data", new JsonParser().toJson(responseApp.meta_data));
        }
    }

    public static void parseAppProperties(Context context) {
        ResponseApp app = readResponse(context);
        if (app == null) {
            return;
        }
        // Each setting is saved only when present, because the boxed types let null mean absent. A
        // missing setting keeps any value that an earlier answer stored.
        if (app.last_update_data_interval != null) AppUtils.saveLong(context, "last_update_data_interval", app.last_update_data_interval);
        if (app.clear_data_count != null) AppUtils.saveInt(context, "clear_data_count", app.clear_data_count);
        if (app.send_daily_notification != null) AppUtils.saveBoolean(context, "send_daily_notification", app.send_daily_notification);
        if (app.daily_notification_interval != null) AppUtils.saveInt(context, "daily_notification_interval", app.daily_notification_interval);
        if (app.check_google_rewarded_video_ad != null) AppUtils.saveBoolean(context, "check_google_rewarded_video_ad", app.check_google_rewarded_video_ad);
        if (app.add_data != null) AppUtils.saveInt(context, "add_data", app.add_data);
        if (app.rewarded_video_ad_impressions_interval != null) AppUtils.saveLong(context, "rewarded_video_ad_impressions_interval", app.rewarded_video_ad_impressions_interval);
        if (app.USER_AGENT != null) AppUtils.saveString(context, "USER_AGENT", app.USER_AGENT);
        if (app.token != null) AppUtils.saveString(context, "token", app.token);
        if (app.admob_app_id != null) AppUtils.saveString(context, "admob_app_id", app.admob_app_id);
        if (app.rewarded_video_ad_unit_id != null) AppUtils.saveString(context, "rewarded_video_ad_unit_id", app.rewarded_video_ad_unit_id);
    }

    public static void parseMoreApps(Context context) {
        ResponseApp responseApp = readResponse(context);
        if (responseApp != null) {
            // A missing list is saved as an empty JSON array, so the old list is replaced rather
            // than kept, unlike the settings above.
            ArrayList<MoreAppData> moreApps = responseApp.more_apps != null ? responseApp.more_apps : new ArrayList<>();
            AppUtils.saveString(context, "more_apps", new JsonParser().toJson(moreApps));
        }
    }

    public static ArrayList<MoreAppData> getMoreApps(Context context) {
        ArrayList<MoreAppData> moreApps = new JsonParser().fromJson(AppUtils.getString(context, "more_apps", ""),
                new TypeToken<ArrayList<MoreAppData>>() {
                }.getType());
        // Callers always get a list, because a null parse result becomes an empty one.
        return moreApps != null ? moreApps : new ArrayList<>();
    }

    public static void parseAppVersion(Context context) {
        ResponseApp responseApp = readResponse(context);
        if (responseApp != null) {
            // app_version is a plain int, so an answer without it sets 0. Because installed
            // version codes are positive, 0 hides the update dialog.
            newestVersionCode = responseApp.app_version;
            AppUtils.saveInt(context, "app_version", newestVersionCode);
        }
    }

    public static void loadAppVersion(Context context) {
        // The static field starts at 0 in each process, so this is needed before
        // shouldShowAppDialog when parseAppVersion has not run. It reads 0 when nothing was saved.
        newestVersionCode = AppUtils.getInt(context, "app_version", 0);
    }

    public static boolean shouldShowAppDialog(Context context) {
        // For example, newest 12 against installed 10 gives true, while an equal or lower newest
        // version gives false.
        return newestVersionCode > AppUtils.getAppVersionCode(context);
    }

    // Install is recorded once per install, however many answers ask for it.
    public static void parseInstallTracking(Context context) {
        ResponseApp responseApp = readResponse(context);
        if (responseApp != null && responseApp.track_install && !AppUtils.getBoolean(context, "install_tracked", false)) {
            recordEvent(context, "install");
            AppUtils.saveBoolean(context, "install_tracked", true);
        }
    }

    public static void parseStartTracking(Context context) {
        ResponseApp responseApp = readResponse(context);
        // Unlike install, start has no flag, so it is recorded on every call while the answer asks
        // for it.
        if (responseApp != null && responseApp.track_start) {
            recordEvent(context, "start");
        }
    }

    // The exit itself is recorded by LocalBaseActivity.onExitApp when this flag is set.
    public static void parseExitTracking(Context context) {
        ResponseApp responseApp = readResponse(context);
        if (responseApp != null) {
            // The value is saved even when false, so a later answer can turn exit tracking off. A
            // missing field reads as false.
            AppUtils.saveBoolean(context, "track_exit", responseApp.track_exit);
        }
    }

    private static void recordEvent(Context context, String event) {
        LogUtil.logDebug("Event", AppUtils.getContextName(context) + ": " + event);
    }
}
