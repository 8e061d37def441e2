/*
 * Extends the universal image loader with a lazily created process-wide instance. It adds a
 * displayImage overload that takes the app's own ImageLoadingListener and forwards each of the
 * four library callbacks to the matching method. reset maps to the library's stop.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.hd.fashion.videosong.dpstatus.storyvideo.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * The app's one image loader, set up in MyApplication.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    /**
     * The field is volatile, so a thread that sees it non-null also sees the fully built object,
     * which the double check in getInstance relies on.
     */
    private static volatile ImageLoader instance;

    public static ImageLoader getInstance() {
        // The first check skips the lock once the instance exists, and the second check inside the
        // lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Each library callback goes straight to listener, so callers must pass a listener.
     */
    public void displayImage(String uri, ImageView imageView, final ImageLoadingListener listener) {
        // This inner call takes the library's own overload, chosen by the listener type, so it
        // does not recurse into this method.
        displayImage(uri, imageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.loadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.loadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.loadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.loadingCancelled(imageUri, view);
            }
        });
    }

    // Stops the loads in progress after the caches were cleared; the next displayImage starts anew.
    public void reset() {
        stop();
    }
}
