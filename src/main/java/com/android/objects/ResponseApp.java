package com.android.objects;

import java.util.ArrayList;

/**
 * The server's app-data answer. Only statuscode 1 is kept. A setting the answer leaves out stays
 * null and is not stored, so the reader's default applies.
 */
public class ResponseApp {
    public int statuscode;
    public MetaDataCategory meta_data;
    public ArrayList<MoreAppData> more_apps;
    // The newest version code of the app
    public int app_version;

    /**
     * These boxed types let an omitted setting read as null, apart from a sent 0 or false. With
     * primitives every setting would be stored.
     */
    public Long last_update_data_interval;
    public Integer clear_data_count;
    public Boolean send_daily_notification;
    public Integer daily_notification_interval;
    public Boolean check_google_rewarded_video_ad;
    public Integer add_data;
    public Long rewarded_video_ad_impressions_interval;
    public String USER_AGENT;
    public String token;
    public String admob_app_id;
    public String rewarded_video_ad_unit_id;

    // Which events the app records
    public boolean track_install;
    /**
     * Plain booleans, unlike the settings above: an omitted flag reads as false.
     */
    public boolean track_start;
    public boolean track_exit;
}
