/*
 * Names the outside classes to look up, as plain fully qualified strings. They cover support
 * widgets, Gson, the async HTTP client, the image loader, ads, Firebase and others. Because they
 * are strings, a renamed or removed class is not caught at compile time.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.util;

/**
 * The outside classes that DependencyValidator looks for at start.
 */
public class LibraryClassNames {
    public static final String[] classNames = {
            "android.support.v7.app.AppCompatActivity",
            "android.support.v7.widget.RecyclerView",
            "android.support.design.widget.NavigationView",
            "com.google.gson.Gson",
            "com.loopj.android.http.AsyncHttpClient",
            "com.nostra13.universalimageloader.core.ImageLoader",
            "cn.jzvd.JzvdStd",
            "com.google.android.gms.ads.MobileAds",
            "com.google.firebase.iid.FirebaseInstanceId"
    };
}
