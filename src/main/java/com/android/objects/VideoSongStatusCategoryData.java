/*
 * One status category from the app-data answer: its id, name and image.
 */
package com.android.objects;

public class VideoSongStatusCategoryData {
    public String id;
    public String name;
    public String image;
}
