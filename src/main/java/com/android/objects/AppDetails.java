package com.android.objects;

import android.graphics.drawable.Drawable;

/**
 * An installed app that can take a shared video.
 */
public class AppDetails {
    /**
     * The package the shared video is sent to.
     */
    public String packagename;
    public String app_name;
    public Drawable drawable;
}
