package com.android.objects;

import java.util.ArrayList;

/**
 * The categories of the app-data answer, stored as the "meta_data" preference.
 */
public class MetaDataCategory {
    /**
     * Gson leaves this null when the answer carries no such list.
     */
    public ArrayList<VideoSongStatusCategoryData> videoSongStatusCategoryDataArrayList;
}
