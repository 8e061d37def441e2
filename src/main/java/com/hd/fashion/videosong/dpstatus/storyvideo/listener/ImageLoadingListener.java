/*
 * The app's own image-load callbacks, one per stage of a load. ImageLoader.displayImage calls each
 * of them from the library's matching callback.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadingListener {

    void loadingStarted(String imageUri, View view);

    void loadingFailed(String imageUri, View view, FailReason failReason);

    void loadingComplete(String imageUri, View view, Bitmap loadedImage);

    void loadingCancelled(String imageUri, View view);
}
