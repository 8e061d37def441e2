package com.android.objects;

/**
 * One video status as the server sends it and the favourites and downloads tables keep it.
 * description holds the video's URL.
 */
public class VideoSongStatusData {
    public String video_id;
    public String title;
    public String image;
    public String short_description;
    public String description;
    public int viewed;
    public int downloaded;
    /**
     * Gson leaves this false when the answer omits it.
     */
    public boolean is_favourite;
}
