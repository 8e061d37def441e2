package com.priraro.coders;

import android.app.Application;
import android.media.MediaScannerConnection;

import com.android.objects.VideoSongStatusData;
import com.hd.fashion.videosong.dpstatus.storyvideo.imageloader.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds state shared by all screens and sets up the image loader before any screen starts.
 */
public class MyApplication extends Application {

    // The status list that the list screen keeps across screens
    private ArrayList<VideoSongStatusData> videoStatusList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Must run before any screen loads an image, and onCreate runs before every activity.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
    }

    public ArrayList<VideoSongStatusData> getVideoStatusList() {
        return videoStatusList;
    }

    // A copy is kept, so the caller may clear its own list and refill it from here.
    public void setVideoStatusList(ArrayList<VideoSongStatusData> list) {
        videoStatusList = new ArrayList<>(list);
    }

    // The media scanner adds a file that exists and drops one that is gone, so the device's media
    // library follows the download folder.
    public void onFileAdded(File file) {
        scanFile(file);
    }

    public void onFileDeleted(File file) {
        scanFile(file);
    }

    private void scanFile(File file) {
        // With no MIME types the scanner goes by the file extension; with no callback nothing
        // reports when the scan ends.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
    }
}
