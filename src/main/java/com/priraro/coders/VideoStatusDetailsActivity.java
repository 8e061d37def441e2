/*
 * Shows one video status entry passed in as JSON, keeps a private cached copy for the player, and
 * offers favourite, download/delete and share actions on it. onCreate parses the "video_data"
 * extra, then either uses the cached file under files/video_status or fetches it through
 * httpRequest, writes it there, and hands the local or remote address to videoView.a. The download
 * button and the four share methods, when no saved copy exists in public storage, build a
 * VideoSongStatusQueue and call startDownload. VideoDownloadTask saves the file, and finishShare
 * then uses the queue's share_type to open a chooser dialog, send to a fixed package, or show a
 * success message. A saved file is shared through a media scan whose callback starts the intent on
 * the UI thread, while favouriteStore keeps favourite and download records that the icon methods
 * read and update.
 */
package com.priraro.coders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jzvd.JzvdStd;
import cn.jzvd.h;

import com.android.objects.AppDetails;
import com.android.objects.VideoSongStatusData;
import com.android.objects.VideoSongStatusQueue;
import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.adapter.AppListAdapter;
import com.hd.fashion.videosong.dpstatus.storyvideo.ah.FavouriteStore;
import com.hd.fashion.videosong.dpstatus.storyvideo.drawable.ProgressDrawable;
import com.hd.fashion.videosong.dpstatus.storyvideo.headers.HttpHeader;
import com.hd.fashion.videosong.dpstatus.storyvideo.validation.HttpRequest;
import com.hd.fashion.videosong.dpstatus.storyvideo.validation.ResponseCallback;
import com.hd.fashion.videosong.dpstatus.storyvideo.imageloader.ImageLoader;
import com.hd.fashion.videosong.dpstatus.storyvideo.json.JsonParser;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppConstants;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.LogUtil;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.ShareHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class VideoStatusDetailsActivity extends LocalBaseActivity {

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private String logTag = this.getClass().getSimpleName();

    private HttpRequest httpRequest;
    private ImageView downloadButton, favouriteButton;
    private JzvdStd videoView;
    private ProgressBar progressBar;
    private ImageLoader imageLoader;
    /**
     * Built lazily on the first showProgress(true) and reused for later downloads instead of being
     * rebuilt.
     */
    private Dialog progressDialog;

    /**
     * Set once in onCreate from the "video_data" extra; the click listener returns early while it
     * is null.
     */
    private VideoSongStatusData videoData;
    /**
     * Holds the last confirmation dialog so dismissDeleteDialog can close it before confirmDelete
     * builds another.
     */
    private AlertDialog deleteDialog;
    private FavouriteStore favouriteStore;
    /**
     * True only when the launching intent also carries "notify_open"; onBackPressed reads it to
     * pick the exit route.
     */
    private boolean fromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_status_details);

        attachActivity(this);

        // Set the Toolbar to act as the ActionBar for this Activity window.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The up arrow goes through onBackPressed, so it follows the same notification-aware route
        // as the system back key.
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        setupNotifications();

        // Everything below needs the "video_data" extra; without it the else branch finishes the
        // activity before any view is wired or any request starts.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("video_data")) {
            String data = getIntent().getExtras().getString("video_data");
            LogUtil.logDebug(logTag, "Video Details::" + data);

            videoData = new JsonParser().parse(data, VideoSongStatusData.class);

            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
                String notify_open = getIntent().getExtras().getString("notify_open");
                LogUtil.logDebug(logTag, "notify_open::" + notify_open);
                fromNotification = true;
                trackEvent("notify_open", "button_click", "Video Details");
            }
            LogUtil.logDebug(logTag, "is_from_notification::" + fromNotification);
            // The stored boolean makes logAppEvent fire only while "fb_mobile_level_achieved" is
            // still unset; it is saved as true first, so every later open skips the event.
            if (!AppUtils.getBoolean(getActivity(), "fb_mobile_level_achieved", false)) {
                AppUtils.saveBoolean(getActivity(), "fb_mobile_level_achieved", true);
                logAppEvent("fb_mobile_level_achieved");
            }

            // favouriteStore and imageLoader must exist before the cache branches call
            // displayImage and before the two icon updates at the end of onCreate.
            favouriteStore = new FavouriteStore(getActivity());
            initImageLoader();

            findViewById(R.id.img_share_what_app).setOnClickListener(clickListener);
            findViewById(R.id.img_share_facebook).setOnClickListener(clickListener);
            findViewById(R.id.img_share_instagram).setOnClickListener(clickListener);
            findViewById(R.id.img_share).setOnClickListener(clickListener);

            downloadButton = findViewById(R.id.img_download);
            downloadButton.setOnClickListener(clickListener);

            favouriteButton = findViewById(R.id.img_favourite);
            favouriteButton.setOnClickListener(clickListener);

            progressBar = findViewById(R.id.pg_bar_video_song_status);
            videoView = findViewById(R.id.video_view);
            videoView.ak.setVisibility(View.INVISIBLE);
            videoView.ac.setVisibility(View.INVISIBLE);
            videoView.U.setVisibility(View.INVISIBLE);
            videoView.ad.setVisibility(View.INVISIBLE);
            videoView.r.setVisibility(View.INVISIBLE);

            // The cache path is files/video_status/<file_name> in app-private storage, with the
            // name and extension derived from the video URL in videoData.description; onSuccess
            // rebuilds the same path to check the write.
            File file_dir = getFilesDir();
            final String file_name = AppUtils.getFileName(videoData.description);
            String file_extension = AppUtils.getFileExtension(videoData.description);
            String file_path = file_dir.getAbsolutePath() + File.separator + "video_status" + File.separator + file_name;

            LogUtil.logDebug(logTag, "file_dir:" + file_dir.getAbsolutePath());
            LogUtil.logDebug(logTag, "file_name:" + file_name);
            LogUtil.logDebug(logTag, "file_extension:" + file_extension);
            LogUtil.logDebug(logTag, "file_path:" + file_path);

            // A copy cached on an earlier visit goes to videoView.a as a file URL with no network
            // call; otherwise the spinner is shown and the file is fetched.
            if ((new File(file_path)).exists()) {
                LogUtil.logDebug(logTag, "file_path:Exist");
                videoView.a("file://" + "/" + file_path, "", 0);
                imageLoader.displayImage(videoData.image, videoView.ab);
            } else {
                LogUtil.logDebug(logTag, "file_path:Not Exist");
                progressBar.setVisibility(View.VISIBLE);

                httpRequest = new HttpRequest(true, 80, 443);
                AppUtils.configureRequest(getActivity(), httpRequest, false);
                // The accepted type pairs the URL's extension with a video prefix, e.g. extension
                // "mp4" gives {"video/mp4"}, and is given to the ResponseCallback.
                String[] allowedTypes = new String[] {"video/" + file_extension};
                httpRequest.get(videoData.description, new ResponseCallback(allowedTypes) {
                    @Override
                    public void onSuccess(final int statusCode, final HttpHeader[] headers, final byte[] data) {
                        try {
                            // Only the single video_status folder needs mkdir because getFilesDir
                            // already exists; if mkdir fails it is only logged, and the
                            // FileOutputStream below then throws FileNotFoundException, which is
                            // caught.
                            File file = new File(file_dir, "video_status");
                            if (!file.exists()) {
                                if (file.mkdir()) {
                                    LogUtil.logWarning("Info", "Folder succesfully created");
                                } else{
                                    LogUtil.logWarning("Info", "Failed to create folder");
                                }
                            } else {
                                LogUtil.logWarning("Info", "Folder already exists");
                            }
                            File file_save = new File(file, file_name);

                            // A failed write leaves no truncated file to be played as cached.
                            FileOutputStream fos = new FileOutputStream(file_save);
                            try {
                                fos.write(data);
                            } catch (IOException e) {
                                file_save.delete();
                                throw e;
                            } finally {
                                fos.close();
                            }
                        } catch(FileNotFoundException e) {
                            e.printStackTrace();
                        } catch(IOException e) {
                            e.printStackTrace();
                        }

                        // Same path as file_path in onCreate: a present file is handed over as a
                        // file URL, otherwise the original remote URL is used.
                        String _file_path = file_dir.getAbsolutePath() + File.separator + "video_status" + File.separator + file_name;
                        progressBar.setVisibility(View.GONE);

                        if ((new File(_file_path)).exists()) {
                            videoView.a("file://" + "/" + _file_path, "", 0);
                        } else {
                            videoView.a(videoData.description, "", 0);
                        }

                        imageLoader.displayImage(videoData.image, videoView.ab);
                    }

                    @Override
                    public void onFailure(final int statusCode, final HttpHeader[] headers, final byte[] errorResponse, final Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        videoView.a(videoData.description, "", 0);
                        imageLoader.displayImage(videoData.image, videoView.ab);
                    }
                });
            }

            // Both icons start from stored state; updateDownloadIcon also brings the download
            // record in line with whether the file is present in public storage.
            updateFavouriteIcon();
            updateDownloadIcon();

            // Base setup runs only when a video was supplied; the finish branch skips it.
            initBaseComponents();
            startBaseTasks();
        } else {
            finish();
        }
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    /**
     * On API 26 and later a low-importance channel is registered from the string resources for its
     * id and name. Every intent extra is then logged at error level, which includes the raw
     * video_data JSON.
     */
    private void setupNotifications() {
        // Create the notification channel and log any data delivered with the launching intent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channel_id = getString(R.string.default_notification_channel_id);
            String channel_name = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
        }
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);

                LogUtil.logError(logTag, "Key: " + key + " Value: " + value);
            }
        }
    }

    /**
     * The heart is filled only when favouriteStore reports the entry as a favourite; a null
     * videoData gets the outline icon.
     */
    private void updateFavouriteIcon() {
        if (videoData != null) {
            if (favouriteStore.isFavourite(videoData)) {
                favouriteButton.setImageResource(R.drawable.ic_favorite_black_24dp);
            } else {
                favouriteButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
            }
        } else {
            favouriteButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }
    }

    /**
     * Brings favouriteStore in line with storage: a present file is recorded as a download and the
     * button becomes a delete icon, an absent file drops the record and shows the download icon.
     * It runs again after each finished download or share and after each delete.
     */
    private void updateDownloadIcon() {
        if (videoData != null) {
            if (AppUtils.isVideoExistInSDCard(getActivity(), videoData)) {
                favouriteStore.saveDownload(videoData);
                downloadButton.setImageResource(R.drawable.ic_delete_black_24dp);
            } else {
                favouriteStore.deleteDownload(videoData);
                downloadButton.setImageResource(R.drawable.ic_file_download_black_24dp);
            }
        } else {
            favouriteStore.saveDownload(videoData);
            downloadButton.setImageResource(R.drawable.ic_delete_black_24dp);
        }
    }

    /**
     * Any exception from getInstance is logged and not rethrown, so onCreate continues.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * One listener serves all six buttons and dispatches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // When isActionAllowed reports false, onActionBlocked gets AppConstants.delayMillis
            // and the click is dropped; only allowed clicks reach the null check and the switch.
            boolean disableClick = !isActionAllowed();
            if (disableClick) {
                onActionBlocked(AppConstants.delayMillis);
            }
            if (disableClick) {
                return;
            }

            if (videoData == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.img_share:
                    trackEvent("share_action", "button_click", "default_share");
                    shareDefault(videoData);
                    break;

                case R.id.img_share_what_app:
                    trackEvent("share_action", "button_click", "whatsapp_share");
                    if (AppUtils.isPackageInstalled(getActivity(), "com.whatsapp")) {
                        shareWhatsApp(videoData);
                    } else {
                        dialogHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;

                case R.id.img_share_instagram:
                    trackEvent("share_action", "button_click", "instagram_share");
                    if (AppUtils.isPackageInstalled(getActivity(), "com.instagram.android")) {
                        shareInstagram(videoData);
                    } else {
                        dialogHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;

                case R.id.img_share_facebook:
                    trackEvent("share_action", "button_click", "facebook_share");
                    if (AppUtils.isPackageInstalled(getActivity(), "com.facebook.katana")) {
                        shareFacebook(videoData);
                    } else {
                        dialogHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;

                // The download button toggles: with no saved copy it queues a download, otherwise
                // it asks before deleting the saved copy.
                case R.id.img_download:
                    trackEvent("share_action", "button_click", "download");
                    if (!AppUtils.isVideoExistInSDCard(getActivity(), videoData)) {
                        queueDownloadForShare(videoData);
                    } else {
                        confirmDelete(videoData);
                    }
                    break;

                // The current state comes from favouriteStore, not from videoData.is_favourite;
                // the flag is rewritten to the new state before the store call and the icon
                // change.
                case R.id.img_favourite:
                    if (favouriteStore.isFavourite(videoData)) {
                        videoData.is_favourite = false;

                        favouriteStore.deleteFavourite(videoData);
                        favouriteButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    } else {
                        videoData.is_favourite = true;

                        favouriteStore.saveFavourite(videoData);
                        favouriteButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                    }
                    break;
            }
        }
    };

    /**
     * h.a() runs on every pause and again on destroy; any exception it throws only prints a trace.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            h.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (httpRequest != null)
                httpRequest.cancelRequests(getActivity(), true);
            h.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * show(true) builds the no-title, non-cancelable loading dialog once, with a transparent
     * background and a ProgressDrawable spinner, then shows it unless it is already showing;
     * show(false) closes it but keeps the instance. Any exception is logged, not thrown.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        TextView txt_message = window.findViewById(R.id.txt_message);
                        txt_message.setText(R.string.loading);

                        ProgressBar pbWaiting = window.findViewById(R.id.custom_progress);
                        pbWaiting.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing())
                    progressDialog.show();
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            try {
                LogUtil.logException(e);
            } catch (Exception e1) {
                LogUtil.logException(e1);
            }
        }
    }

    /**
     * share_type 0 marks a plain download, which finishShare turns into the success message. The
     * task starts only with network available and a non-empty path from getSaveDirectoryPath.
     */
    private void queueDownloadForShare(VideoSongStatusData videoData) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
            return;
        }
        VideoSongStatusQueue queue = new VideoSongStatusQueue();
        queue.videoSongStatusData = videoData;
        queue.share_type = 0;

        try {
            String folderPath = AppUtils.getSaveDirectoryPath(getActivity(), true);
            if (folderPath != null && folderPath.length() != 0) {
                startDownload(queue);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Each share method follows this pattern: no network shows an alert; a missing saved copy
     * queues a download whose share_type (2 here) tells finishShare where to send it afterwards;
     * an existing copy is shared at once.
     */
    public void shareDefault(VideoSongStatusData videoData) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
            return;
        }
        // With no saved copy, one tap downloads and then opens the chooser, with no second tap
        // needed.
        if (!AppUtils.isVideoExistInSDCard(getActivity(), videoData)) {
            VideoSongStatusQueue queue = new VideoSongStatusQueue();
            queue.videoSongStatusData = videoData;
            queue.share_type = 2;

            try {
                String folderPath = AppUtils.getSaveDirectoryPath(getActivity(), true);
                if (folderPath != null && folderPath.length() != 0) {
                    startDownload(queue);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        } else {
            String savedPath = AppUtils.findExistingVideoPath(videoData);
            if (savedPath != null && savedPath.length() > 0) {
                showShareChooser(getActivity(), savedPath);
            }
        }
    }

    /**
     * share_type 3 maps to the same package in finishShare, so sharing continues once the download
     * completes.
     */
    public void shareWhatsApp(VideoSongStatusData videoData) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
            return;
        }
        if (!AppUtils.isVideoExistInSDCard(getActivity(), videoData)) {
            VideoSongStatusQueue queue = new VideoSongStatusQueue();
            queue.videoSongStatusData = videoData;
            queue.share_type = 3;

            try {
                String folderPath = AppUtils.getSaveDirectoryPath(getActivity(), true);
                if (folderPath != null && folderPath.length() != 0) {
                    startDownload(queue);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        } else {
            String savedPath = AppUtils.findExistingVideoPath(videoData);
            if (savedPath != null && savedPath.length() > 0) {
                shareToPackage(getActivity(), savedPath, "com.whatsapp");
            }
        }
    }

    /**
     * share_type 4 maps to the same package in finishShare.
     */
    public void shareInstagram(VideoSongStatusData videoData) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
            return;
        }
        if (!AppUtils.isVideoExistInSDCard(getActivity(), videoData)) {
            VideoSongStatusQueue queue = new VideoSongStatusQueue();
            queue.videoSongStatusData = videoData;
            queue.share_type = 4;

            try {
                String folderPath = AppUtils.getSaveDirectoryPath(getActivity(), true);
                if (folderPath != null && folderPath.length() != 0) {
                    startDownload(queue);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        } else {
            String savedPath = AppUtils.findExistingVideoPath(videoData);
            if (savedPath != null && savedPath.length() > 0) {
                shareToPackage(getActivity(), savedPath, "com.instagram.android");
            }
        }
    }

    /**
     * share_type 5 maps to the same package in finishShare.
     */
    public void shareFacebook(VideoSongStatusData videoData) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
            return;
        }
        if (!AppUtils.isVideoExistInSDCard(getActivity(), videoData)) {
            VideoSongStatusQueue queue = new VideoSongStatusQueue();
            queue.videoSongStatusData = videoData;
            queue.share_type = 5;

            try {
                String folderPath = AppUtils.getSaveDirectoryPath(getActivity(), true);
                if (folderPath != null && folderPath.length() != 0) {
                    startDownload(queue);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        } else {
            String savedPath = AppUtils.findExistingVideoPath(videoData);
            if (savedPath != null && savedPath.length() > 0) {
                shareToPackage(getActivity(), savedPath, "com.facebook.katana");
            }
        }
    }

    /**
     * onPreExecute shows the loading dialog on the UI thread, doInBackground downloads off it, and
     * onPostExecute passes the returned path, or null on any failure, to showDownloadResult.
     */
    @SuppressLint("StaticFieldLeak")
    private class VideoDownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Every saved file gets this extension, whatever extension the source URL has.
         */
        private String extension = "mp4";
        private String fileName = "";
        private VideoSongStatusQueue queue;

        VideoDownloadTask(VideoSongStatusQueue _queue) {
            this.queue = _queue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(true);
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadVideoFile(params);
        }

        @Override
        protected void onPostExecute(final String result) {
            showDownloadResult(result);
        }

        protected String downloadVideoFile(String... params) {
            String sdcardPath = null;
            try {
                // For example, video_id 42 and title "Rain" give "Video Song Status_42_Rain",
                // saved as "Video Song Status_42_Rain.mp4".
                fileName = "Video Song Status_" + queue.videoSongStatusData.video_id + "_" +
                        queue.videoSongStatusData.title;

                String rootDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                // The target is "Example Studio" under the public Pictures directory; if it cannot
                // be created, a folder of that name at the external storage root is tried, and if
                // that also fails null is returned.
                File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Example Studio");

                boolean success = true;
                if(!rootDir.exists()) {
                    success = rootDir.mkdirs();

                    if(!success) {
                        LogUtil.logDebug("saveVideo", rootDir + " not success");
                        rootDir = new File(rootDirPath, "Example Studio");
                        if(!rootDir.exists())
                            success = rootDir.mkdirs();
                        else
                            success = true;
                    }
                }

                if(!success)
                    return sdcardPath;

                // The title comes from the parsed JSON, so separators or ".." in it could resolve
                // outside rootDir; the canonical prefix with a trailing separator rejects that,
                // and also a sibling such as "Example Studio2".
                File file = new File(rootDir, "" + fileName + "." + extension);
                String rootCanonicalPath = rootDir.getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(rootCanonicalPath)) {
                    LogUtil.logDebug("saveVideo", "invalid file name: " + fileName);
                    return sdcardPath;
                }

                // This download uses a plain HttpURLConnection rather than httpRequest; an HTTP
                // error status makes getInputStream throw, and the outer catch logs it and returns
                // null.
                URL url = new URL(queue.videoSongStatusData.description);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                InputStream is = c.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);

                // A download that fails partway leaves no partial file to be taken for a saved video.
                boolean complete = false;
                try {
                    byte[] buffer = new byte[1024];
                    int len1;
                    // Copies until read returns -1; a 2500-byte body, for example, needs at least
                    // three writes (1024, 1024, 452), since read may return fewer bytes.
                    while ((len1 = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len1);
                    }
                    complete = true;
                } finally {
                    fos.close();
                    is.close();
                    c.disconnect();
                    if (!complete) {
                        file.delete();
                    }
                }

                // Reached only after a complete copy; the file is announced through
                // notifyFileAdded and its absolute path becomes the result.
                AppUtils.notifyFileAdded(getActivity(), file);

                sdcardPath = file.getAbsolutePath();
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            return sdcardPath;
        }

        /**
         * Runs on the UI thread. A non-empty path whose file exists continues to finishShare; a
         * path whose file is gone goes through deleteDownloadedFile with a not-found message; null
         * or empty shows the save-failed message.
         */
        protected void showDownloadResult(String result) {
            super.onPostExecute(result);

            try {
                showProgress(false);

                if (result != null && result.length() != 0) {
                    LogUtil.logDebug(logTag, "video_path:" + result);
                    LogUtil.logDebug(logTag, "Video has been download successfully.");
                    File savedImage = new File(result);
                    if (savedImage.exists()) {
                        finishShare(queue);
                    } else {
                        AppUtils.deleteDownloadedFile(getActivity(), savedImage);
                        dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_video_found));
                    }
                } else {
                    dialogHelper.showMessage(getActivity(), getString(R.string.msg_failed_to_save_video));
                }
            } catch (Exception e) {
                dialogHelper.showMessage(getActivity(), getString(R.string.msg_failed_to_save_video));
                LogUtil.logException(e);
            }
        }
    }

    /**
     * Each call makes a new task because an AsyncTask instance can execute only once; no params
     * are passed, and downloadVideoFile does not read them.
     */
    public void startDownload(VideoSongStatusQueue queue) {
        new VideoDownloadTask(queue).execute();
    }

    /**
     * The path is looked up again through findExistingVideoPath rather than taken from the task
     * result. share_type picks the target, e.g. 2 opens showShareChooser, 4 sends to the package
     * used by shareInstagram, and 0 or any other value shows the downloaded message. If no saved
     * path is found, nothing runs, not even the icon refresh.
     */
    public void finishShare(VideoSongStatusQueue queue) {
        String savedPath = AppUtils.findExistingVideoPath(queue.videoSongStatusData);
        if (savedPath != null && savedPath.length() > 0) {
            LogUtil.logDebug("sdcardPath", savedPath);
            File savedImage = new File(savedPath);
            AppUtils.notifyFileAdded(getActivity(), savedImage);

            if (queue.share_type == 2) {
                showShareChooser(getActivity(), savedPath);
            } else if (queue.share_type == 3) {
                shareToPackage(getActivity(), savedPath, "com.whatsapp");
            } else if (queue.share_type == 4) {
                shareToPackage(getActivity(), savedPath, "com.instagram.android");
            } else if (queue.share_type == 5) {
                shareToPackage(getActivity(), savedPath, "com.facebook.katana");
            } else {
                dialogHelper.showMessage(getActivity(), getString(R.string.msg_video_downloaded_successfully));
            }

            updateDownloadIcon();
        }
    }

    /**
     * The extension runs from the last dot, e.g. ".../Video Song Status_42_Rain.mp4" gives ".mp4",
     * then "mp4", then type "video/mp4". This intent is only used to list matching apps; the
     * picked app is reached through shareToPackage.
     */
    public void showShareChooser(final Activity activity, final String picUri) {
        String extension = picUri.substring(picUri.lastIndexOf("."));
        extension = extension.replace(".", "");
        Log.e(logTag, "picUri extension : " + extension);

        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(picUri)));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        shareIntent.setType("video/" + extension);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final PackageManager pm = activity.getPackageManager();
        final ArrayList<AppDetails> list = new ArrayList<AppDetails>();
        // Each resolved activity supplies a package name, a label (cast to String) and an icon for
        // one row.
        List<ResolveInfo> launchables = pm.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < launchables.size(); i++) {
            AppDetails appDetails = new AppDetails();
            appDetails.packagename = launchables.get(i).activityInfo.packageName;
            appDetails.app_name = (String) launchables.get(i).loadLabel(activity.getPackageManager());
            appDetails.drawable = launchables.get(i).loadIcon(activity.getPackageManager());
            list.add(appDetails);
        }

        final Dialog dialog = new Dialog(activity);
        final Window window = dialog.getWindow();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // If getWindow returns null, nothing below runs and the dialog is never shown.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.list_default_share_apps);
            TextView txt_title = window.findViewById(R.id.dialogtitle);
            txt_title.setText(R.string.lbl_share_image_via);

            RecyclerView recycler = window.findViewById(R.id.list_share_apps);
            // vertical list of apps
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            //set item animator to DefaultAnimator
            recycler.setItemAnimator(new DefaultItemAnimator());
            recycler.setHasFixedSize(true);
            AppListAdapter recyclerAdp = new AppListAdapter();
            recycler.setAdapter(recyclerAdp);
            recyclerAdp.setApps(list);
            // A tap on a row shares to that row's package and then dismisses the dialog.
            recyclerAdp.setOnItemClickListener((app) -> {
                shareToChosenApp(activity, picUri, dialog, app);
            });
            // On dismiss, the app list, adapter data and recycler views are cleared.
            dialog.setOnDismissListener((dialogInterface) -> clearShareChooser(list, recyclerAdp, recycler, dialogInterface));
            dialog.show();
            // The window is resized after show to 90% of the screen on each side, e.g. 1080 x 1920
            // pixels gives 972 x 1728, with the cast truncating fractions.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidth = displaymetrics.widthPixels;
            int screenHeight = displaymetrics.heightPixels;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = (int) (screenWidth * 0.9f);
            lp.height = (int) (screenHeight * 0.9f);
            window.setAttributes(lp);
        }
    }

    private void shareToChosenApp(Activity activity, String picUri, Dialog dialog, AppDetails app) {
        shareToPackage(activity, picUri, app.packagename);
        dialog.dismiss();
    }

    /**
     * Static, so it keeps no reference to the activity; any failure only prints a trace.
     */
    private static void clearShareChooser(ArrayList<AppDetails> list, AppListAdapter recyclerAdp, RecyclerView recycler, DialogInterface dialogInterface) {
        try {
            list.clear();
            recyclerAdp.clearApps();
            recycler.removeAllViews();
            recycler.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs network even for the local file; without it the connection alert shows and nothing is
     * shared. The scan and launch are passed to performAction.
     */
    public void shareToPackage(final Activity activity, final String picUri, final String app_packagename) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
            return;
        }

        performAction(() -> scanVideoForShare(picUri, activity, app_packagename));
    }

    /**
     * Only a regular file is scanned, so a missing path does nothing. The scanner's callback then
     * supplies the Uri used in the share intent.
     */
    private void scanVideoForShare(String picUri, Activity activity, String app_packagename) {
        try {
            File file = new File(picUri);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(activity,
                        new String[]{file.toString()},
                        null,
                        (path, uri) -> onVideoScanned(activity, app_packagename, path, uri));
            }
        } catch (Exception e) {
            LogUtil.logException(e);
            dialogHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_video));
        }
    }

    /**
     * The scan callback is not guaranteed to run on the main thread, so the intent is started
     * through runOnUiThread.
     */
    private void onVideoScanned(Activity activity, String app_packagename, String path, Uri uri) {
        try {
            activity.runOnUiThread(() -> launchShareIntent(uri, path, app_packagename, activity));
        } catch (Exception e) {
            LogUtil.logException(e);
            dialogHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_video));
        }
    }

    /**
     * picUri is the Uri from the scanner; path is its file path, and the MIME extension comes from
     * path as in showShareChooser.
     */
    private void launchShareIntent(Uri picUri, String path, String app_packagename, Activity activity) {
        LogUtil.logDebug(logTag, "picUri : " + picUri);

        String extension = path.substring(path.lastIndexOf("."));
        extension = extension.replace(".", "");
        LogUtil.logDebug(logTag, "picUri extension : " + extension);

        // The value "set_wallpaper" is read as an action, not a package: it opens an attach-data
        // chooser, or a plain view intent for the same data and type when nothing resolves the
        // chooser.
        if (app_packagename != null && app_packagename.length() != 0 &&
                app_packagename.equalsIgnoreCase("set_wallpaper")) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(picUri, "video/" + extension);
            intent.putExtra("mimeType", "video/" + extension);
            Intent createChooser = Intent.createChooser(intent, "Set as:");

            PackageManager packageManager = getPackageManager();
            boolean flag = true;
            if (packageManager.queryIntentActivities(createChooser, PackageManager.MATCH_DEFAULT_ONLY).size() <= 0) {
                flag = false;
            }
            if (flag) {
                activity.startActivityForResult(createChooser, AppConstants.retryLimit);
            } else {
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.setDataAndType(picUri, "video/" + extension);
                activity.startActivityForResult(intent2, AppConstants.retryLimit);
            }
        } else {
            try {
                // For any non-null package except the one named in this condition (compared
                // ignoring case), the app share text is copied to the clipboard and a
                // caption-copied message is shown; clipboard failures are only logged.
                if (app_packagename != null &&
                        !app_packagename.equalsIgnoreCase("com.whatsapp")) {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(
                            activity.getString(R.string.app_name),
                            ShareHelper.getAppShareText(activity));
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    dialogHelper.showMessage(activity, activity.getString(R.string.msg_caption_copied));
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }

            // The send intent carries the scanner Uri, share text and MIME type, with read
            // permission granted and setPackage limiting it to that one app; a null or empty
            // package falls back to a view intent.
            if (app_packagename != null && app_packagename.length() != 0) {
                Intent andImageIntent = new Intent(android.content.Intent.ACTION_SEND);
                andImageIntent.putExtra(android.content.Intent.EXTRA_STREAM, picUri);
                andImageIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        ShareHelper.getAppShareText(activity));
                andImageIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                andImageIntent.setType("video/" + extension);
                andImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //Target the chosen app:
                andImageIntent.setPackage(app_packagename);
                activity.startActivityForResult(andImageIntent, AppConstants.retryLimit);
            } else {
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.setDataAndType(picUri, "video/" + extension);
                activity.startActivityForResult(intent2, AppConstants.retryLimit);
            }
        }
    }

    /**
     * Dismisses only if showing, then cancels and clears the field so the next confirmDelete
     * starts fresh.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing())
                    deleteDialog.dismiss();
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Any earlier dialog is closed first, so deleteDialog always refers to the newest one. The
     * button colours are set after show because AlertDialog creates its buttons then, and
     * getButton returns null before that.
     */
    public void confirmDelete(final VideoSongStatusData videoData) {
        try {
            dismissDeleteDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_video_delete);
            builder.setMessage(R.string.msg_video_delete);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_del,
                    (dialog, which) -> deleteVideo(videoData, dialog, which));
            builder.setNegativeButton(R.string.btn_cancel,
                    VideoStatusDetailsActivity::dismissDialog);

            deleteDialog = builder.create();
            deleteDialog.show();
            deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Deletes only while AppUtils still reports the file present, then updateDownloadIcon switches
     * the button back to download and drops the download record.
     */
    private void deleteVideo(VideoSongStatusData videoData,
                             DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (AppUtils.isVideoExistInSDCard(getActivity(), videoData)) {
                String savedPath = AppUtils.findExistingVideoPath(videoData);
                if (savedPath != null && savedPath.length() > 0) {
                    File savedImage = new File(savedPath);
                    AppUtils.deleteDownloadedFile(getActivity(), savedImage);
                }
                updateDownloadIcon();
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * The negative button only dismisses; a failure is logged.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When h.b() returns true, the back press is consumed and nothing else runs.
        if (h.b()) {
            return;
        }

        // A notification launch goes back through SplashActivity, started with CLEAR_TOP and
        // SINGLE_TOP, and this activity finishes; any other launch uses the normal back stack.
        if (fromNotification) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
