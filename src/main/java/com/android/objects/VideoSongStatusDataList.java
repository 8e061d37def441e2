package com.android.objects;

import java.util.ArrayList;

/**
 * One page of a category's statuses. statuscode 1 carries a page, 0 means there is none.
 */
public class VideoSongStatusDataList {
    public int statuscode;
    /**
     * Gson leaves this null when the answer carries no list.
     */
    public ArrayList<VideoSongStatusData> videoSongStatusData;
}
