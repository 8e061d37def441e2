/*
 * Shows a drawer screen listing video status categories parsed from JSON cached in preferences,
 * and opens a list screen for a chosen category or for reserved favourites and downloads ids. The
 * drawer also drives a rewarded video ad flow, a notification on/off chooser, a rate dialog, cache
 * clearing, app sharing, a feedback email and a publisher page. onCreate fills the categories list
 * through loadMetaData before handing it to the adapter. The alertDialog field is shared by three
 * dialogs, and each opener closes the previous one through dismissAlert. The rewardedAd field is
 * created on demand, shown once loaded, and released after a completed video or on destroy.
 */
package com.priraro.coders;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.MetaDataCategory;
import com.android.objects.VideoSongStatusCategoryData;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.config.AdConfig;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.LogUtil;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.ShareHelper;
import com.hd.fashion.videosong.dpstatus.storyvideo.drawable.ProgressDrawable;
import com.hd.fashion.videosong.dpstatus.storyvideo.json.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.videosong.dpstatus.storyvideo.adapter.VideoSongCategoryAdapter;
import com.hd.fashion.videosong.dpstatus.storyvideo.imageloader.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoStatusCategoryActivity extends LocalBaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag taken from the runtime class's simple name; every debug line in this activity uses
     * it.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Filled once by loadMetaData and given to the adapter; never reassigned, only cleared in
     * onDestroy.
     */
    private ArrayList<VideoSongStatusCategoryData> categories = new ArrayList<>();
    /**
     * The parsed metadata, its Gson type and the raw JSON are kept only until onDestroy sets them
     * to null.
     */
    private MetaDataCategory metaData;
    private Type metaType;
    private String metaJson;

    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private VideoSongCategoryAdapter adapter;

    /**
     * Built lazily on the first showProgress(true) and reused afterwards rather than recreated.
     */
    private Dialog progressDialog;
    /**
     * Holds whichever alert is open: the rewarded-ad prompt, the notification chooser or the rate
     * dialog. dismissAlert closes it before another is created.
     */
    private AlertDialog alertDialog;

    /**
     * Null until loadRewardedAd runs, and set back to null after a completed video so the next
     * Watch now loads a fresh ad.
     */
    private RewardedVideoAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_status_category);
        attachActivity(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Synced after the listener is added so the toolbar's drawer icon matches the drawer's
        // current state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The icon follows the stored "send_push" flag, which defaults to true, so a fresh install
        // shows the notifications-on icon.
        if (AppUtils.getBoolean(getActivity(), "send_push", true)) {
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.getMenu().findItem(R.id.nav_notifications).setIcon(R.drawable.ic_notifications_black_24dp);
        }
        else {
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.getMenu().findItem(R.id.nav_notifications).setIcon(R.drawable.ic_notifications_off_black_24dp);
        }

        // The rewarded-ad entry is visible only with a network, the
        // "check_google_rewarded_video_ad" flag set, a non-empty ad unit id, and "add_data"
        // neither 0 nor 3. With the default "add_data" of 1 that last test passes, so the flag and
        // the unit id decide.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (AppUtils.getBoolean(getActivity(), "check_google_rewarded_video_ad", false) && new AdConfig().getRewardedVideoAdUnitId(getActivity()).length() != 0 && AppUtils.getInt(getActivity(),"add_data", 1) !=3 && AppUtils.getInt(getActivity(),"add_data", 1) !=0) {
                navigationView.setNavigationItemSelectedListener(this);
                navigationView.getMenu().findItem(R.id.nav_video_ad).setVisible(true);
            }
            else {
                navigationView.setNavigationItemSelectedListener(this);
                navigationView.getMenu().findItem(R.id.nav_video_ad).setVisible(false);
            }
        }
        else {
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.getMenu().findItem(R.id.nav_video_ad).setVisible(false);
        }

        initImageLoader();

        // Must run before adapter.setItems below; otherwise the adapter receives an empty list and
        // the empty message is shown.
        loadMetaData();

        TextView txtMessage = findViewById(R.id.txt_no_video_song_status);
        // Hidden first and then shown below only when no categories were loaded. For example, an
        // empty "meta_data" preference leaves categories empty and makes this message visible.
        txtMessage.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.list_status_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new VideoSongCategoryAdapter(getActivity(), imageLoader);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        adapter.setItems(categories);

        if (categories != null && categories.size() > 0) {
            if (txtMessage.getVisibility() == View.VISIBLE) {
                txtMessage.setVisibility(View.GONE);
            }
        } else {
            if (txtMessage.getVisibility() == View.GONE) {
                txtMessage.setVisibility(View.VISIBLE);
            }
        }

        // Every row click goes through openCategory, which drops items without an id.
        adapter.setOnCategoryClickListener((videoSongStatusCategoryData) -> openCategory(videoSongStatusCategoryData));

        initBaseComponents();

        startBaseTasks();
    }

    private void openCategory(VideoSongStatusCategoryData videoSongStatusCategoryData) {
        // Null items and items with a null id are ignored, so a malformed category from the JSON
        // cannot open the list screen. The Intent is wrapped in a lambda handed to performAction,
        // so it is built only if performAction invokes it.
        if (videoSongStatusCategoryData != null && videoSongStatusCategoryData.id != null) {
            LogUtil.logDebug(tag, "videoSongStatusCategoryData.id:" + videoSongStatusCategoryData.id);
            trackEvent("category_action", "button_click", videoSongStatusCategoryData.name);
            performAction(() -> openStatusList(videoSongStatusCategoryData));
        }
    }

    private void openStatusList(VideoSongStatusCategoryData videoSongStatusCategoryData) {
        Intent intent = new Intent(getActivity(), VideoStatusListActivity.class);
        // The list screen receives only the id string. Real categories supply it from the JSON;
        // favourites and downloads supply the reserved values set in openFavourites and
        // openDownloads.
        intent.putExtra("category_id", videoSongStatusCategoryData.id);
        startActivityForResult(intent, 211);
    }

    /**
     * If getInstance throws, imageLoader stays null and the adapter is built with null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    private void loadMetaData() {

        // Defaults to an empty string, which skips parsing and leaves categories empty.
        metaJson = AppUtils.getString(getActivity(), "meta_data", "");

        if (metaJson != null && metaJson.length() > 0) {
            LogUtil.logDebug(tag, "response:" + metaJson);
            // An anonymous TypeToken subclass keeps the generic type available at runtime so the
            // parser can build a MetaDataCategory.
            metaType = new TypeToken<MetaDataCategory>() {
            }.getType();
            JsonParser jsonParser = new JsonParser();
            metaData = jsonParser.fromJson(metaJson, metaType);
            // Only a non-empty list is appended; a null parse result or a missing list leaves
            // categories unchanged. addAll appends, so a second call would duplicate every entry;
            // onCreate calls this once.
            if (metaData != null && metaData.videoSongStatusCategoryDataArrayList != null && !metaData.videoSongStatusCategoryDataArrayList.isEmpty()) {
                LogUtil.logDebug(tag, "videoSongStatusCategoryDataArrayList:" + metaData.videoSongStatusCategoryDataArrayList.size());
                categories.addAll(metaData.videoSongStatusCategoryDataArrayList);
            }
        }
    }

    /**
     * Shows or hides a non-cancelable spinner dialog. The dialog is created on the first show and
     * kept, so a later show reuses it. Hiding cancels and hides it but keeps the instance. Any
     * exception is only logged.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window dWindow = progressDialog.getWindow();
                    if (dWindow != null) {
                        // A transparent window background leaves only the custom layout visible,
                        // without the default dialog frame.
                        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                        dWindow.setBackgroundDrawable(colorDrawable);
                        TextView textView = dWindow.findViewById(R.id.txt_message);
                        textView.setText(getString(R.string.loading));
                        ProgressBar progressBar = dWindow.findViewById(R.id.custom_progress);
                        ProgressDrawable progressDrawable = new ProgressDrawable();
                        progressBar.setIndeterminateDrawable(progressDrawable);
                    }
                }
                // Guards against calling show on a dialog that is already visible when loads
                // overlap.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_download) {
            openDownloads();
        }
        else if (id == R.id.nav_favourite) {
            openFavourites();
        }
        else if (id == R.id.nav_video_ad) {
            showRewardedAd();
        }
        else if (id == R.id.nav_clear_cache) {
            clearCache();
        }
        else if (id == R.id.nav_rate_review) {
            rateUs();
        }
        else if (id == R.id.nav_notifications) {
            showNotificationDialog();
        }
        else if (id == R.id.nav_share) {
            shareApp();
        }
        else if (id == R.id.nav_send) {
            sendFeedback();
        }
        else if (id == R.id.nav_more_apps) {
            moreApps();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reuses the category path with a synthetic category instead of a row from the JSON, so
     * logging and tracking record the favourites title as the category name.
     */
    public void openFavourites() {

        // Favourites are listed under a reserved category id
        VideoSongStatusCategoryData videoSongStatusCategoryData = new VideoSongStatusCategoryData();
        videoSongStatusCategoryData.id = "-777";
        videoSongStatusCategoryData.name = getString(R.string.title_favourite);

        LogUtil.logDebug(tag, "videoSongStatusCategoryData.id:" + videoSongStatusCategoryData.id);
        trackEvent("category_action", "button_click", videoSongStatusCategoryData.name);
        performAction(() -> openFavouriteList(videoSongStatusCategoryData));
    }

    /**
     * Builds the same Intent as openStatusList; only the id differs, coming from openFavourites.
     */
    private void openFavouriteList(VideoSongStatusCategoryData videoSongStatusCategoryData) {
        Intent intent = new Intent(getActivity(), VideoStatusListActivity.class);
        intent.putExtra("category_id", videoSongStatusCategoryData.id);
        startActivityForResult(intent, 211);
    }

    /**
     * Mirrors openFavourites with the downloads id and title.
     */
    public void openDownloads() {

        // Downloads are listed under a reserved category id
        VideoSongStatusCategoryData videoSongStatusCategoryData = new VideoSongStatusCategoryData();
        videoSongStatusCategoryData.id = "-666";
        videoSongStatusCategoryData.name = getString(R.string.title_downloads);

        LogUtil.logDebug(tag, "videoSongStatusCategoryData.id:" + videoSongStatusCategoryData.id);
        trackEvent("category_action", "button_click", videoSongStatusCategoryData.name);
        performAction(() -> openDownloadList(videoSongStatusCategoryData));
    }

    /**
     * Same Intent shape as openStatusList, fed the downloads id.
     */
    private void openDownloadList(VideoSongStatusCategoryData videoSongStatusCategoryData) {
        Intent intent = new Intent(getActivity(), VideoStatusListActivity.class);
        intent.putExtra("category_id", videoSongStatusCategoryData.id);
        startActivityForResult(intent, 211);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The first back press closes an open drawer; only a press with the drawer closed leaves
        // the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dismisses the tracked alert if it is showing, then cancels it and drops the reference. A
     * repeat call with a null field does nothing. Errors are logged.
     */
    private void dismissAlert() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    public void showRewardedAd() {
        try {
            dismissAlert();
            // The sum of the two preferences is treated as milliseconds and converted to whole
            // minutes for the message. For example, an interval of 600000 and a temp of 0 show
            // "10". After one completed video the temp becomes 600000, so the next prompt shows
            // "20". TimeUnit truncates, so 90000 shows "1".
            long adTotalImpressions = AppUtils.getLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0) +
                    AppUtils.getLong(getActivity(), "rewarded_video_ad_impressions_interval", 0);
            long adTotalMinutes = TimeUnit.MILLISECONDS.toMinutes(adTotalImpressions);
            String messageText = String.format(getString(R.string.msg_view_video_desc), "" + adTotalMinutes);
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            // The string resource goes through Html.fromHtml, so markup in it is rendered rather
            // than shown as text.
            adb.setMessage(Html.fromHtml(messageText));
            adb.setCancelable(true);
            adb.setPositiveButton(R.string.btn_watch_now, (dialog, which) -> onWatchNowClicked(dialog, which));
            adb.setNegativeButton(R.string.btn_cancel, (dialog, which) -> dismissDialog(dialog, which));
            alertDialog = adb.create();
            alertDialog.show();
            // Button colours are set after show(), because AlertDialog returns its buttons only
            // once the dialog has been shown.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    /**
     * A loaded ad plays at once. Otherwise loadRewardedAd shows the spinner and plays the ad from
     * onRewardedVideoAdLoaded, so the user needs only one tap.
     */
    private void onWatchNowClicked(DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (isRewardedAdLoaded()) {
                rewardedAd.show();
            }
            else {
                loadRewardedAd();
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    /**
     * Static because it touches only the dialog passed in; the cancel button just closes the
     * prompt.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    public void loadRewardedAd() {
        // The spinner is hidden by the loaded and the failed-to-load callbacks below.
        showProgress(true);
        // The SDK is initialised only when an app id is configured; an empty id skips initialize.
        if (new AdConfig().getAdMobAppId(getActivity()).length() != 0) {
            MobileAds.initialize(getActivity(), new AdConfig().getAdMobAppId(getActivity()));
        }
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedAd.setUserId(AppUtils.getDeviceId(getActivity()));
        // A new listener is attached on every call, replacing the one set by an earlier load.
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLeftApplication() {
                LogUtil.logDebug(tag, "onRewardedVideoAdLeftApplication");
                trackAdEvent("Admob", "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                LogUtil.logDebug(tag, "onRewardedVideoAdClosed");
                trackAdEvent("Admob", "onRewardedVideoAdClosed");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                showProgress(false);
                LogUtil.logDebug(tag, "onRewardedVideoAdFailedToLoad AdError:" + i);
                trackAdEvent("Admob", "onRewardedVideoAdFailedToLoad");
                dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_video_desc), true, false);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                showProgress(false);
                LogUtil.logDebug(tag, "onRewardedVideoAdLoaded");
                trackAdEvent("Admob", "onRewardedVideoAdLoaded");
                if (isRewardedAdLoaded()) {
                    rewardedAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                LogUtil.logDebug(tag, "onRewardedVideoAdOpened");
                trackAdEvent("Admob", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoCompleted() {
                LogUtil.logDebug(tag, "onRewardedVideoCompleted");
                long adTotalImpressions = AppUtils.getLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0) +
                        AppUtils.getLong(getActivity(), "rewarded_video_ad_impressions_interval", 0);
                AppUtils.saveLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", adTotalImpressions);
                AppUtils.saveLong(getActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
                if (rewardedAd != null) {
                    rewardedAd.destroy(getActivity());
                    rewardedAd = null;
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                LogUtil.logDebug(tag, "onRewardedVideoStarted");
                trackAdEvent("Admob", "onRewardedVideoStarted");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                LogUtil.logDebug(tag, " onRewardedVideo! getType: " + rewardItem.getType() + " getAmount: " + rewardItem.getAmount());
                trackAdEvent("Admob", "onRewarded");
            }
        });

        // Skips loadAd when this instance already holds a loaded ad.
        if (!rewardedAd.isLoaded()) {
            rewardedAd.loadAd(new AdConfig().getRewardedVideoAdUnitId(getActivity()), buildAdRequest());
        }
    }

    public boolean isRewardedAdLoaded() {
        return (rewardedAd != null && rewardedAd.isLoaded());
    }

    private AdRequest buildAdRequest() {
        // Network extras cap the AdMob content rating at "G", and the request is explicitly not
        // tagged as child-directed.
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).tagForChildDirectedTreatment(false).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the ad so its playback follows the activity lifecycle.
        if (rewardedAd != null) {
            rewardedAd.resume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause to the ad for the same reason.
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }
    }

    private void showNotificationDialog() {
        try {
            dismissAlert();
            int currentFreq;
            // Preselects index 1 when push is enabled and 0 when disabled, matching the mapping in
            // onNotificationChoice.
            boolean canServiceRun = AppUtils.getBoolean(getActivity(), "send_push", true);
            if (canServiceRun) {
                currentFreq = 1;
            } else {
                currentFreq = 0;
            }
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setTitle(R.string.btn_notification);
            adb.setCancelable(true);
            adb.setSingleChoiceItems(R.array.freq_notification, currentFreq, (dialog, which) -> onNotificationChoice(dialog, which));
            alertDialog = adb.create();
            alertDialog.show();
        }
        catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    private void onNotificationChoice(DialogInterface dialog, int which) {
        // Index 0 turns push off and any other index turns it on. Each branch saves the flag,
        // updates the notification service and swaps the drawer icon to match onCreate's choice. A
        // single-choice click does not close the dialog by itself, so dismissAlert closes it at
        // the end.
        if (which == 0) {
            AppUtils.saveBoolean(getActivity(), "send_push", false);
            AppUtils.updateNotificationService(false, getActivity());
            final NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.getMenu().findItem(R.id.nav_notifications).setIcon(R.drawable.ic_notifications_off_black_24dp);
        }
        else {
            AppUtils.saveBoolean(getActivity(), "send_push", true);
            AppUtils.updateNotificationService(true, getActivity());
            final NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.getMenu().findItem(R.id.nav_notifications).setIcon(R.drawable.ic_notifications_black_24dp);
        }
        dismissAlert();
    }

    public void rateUs() {
        try {
            // Rating needs a network; offline, a connection alert is shown instead.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                showRateDialog();
            }
            else {
                dialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    public void showRateDialog() {
        try {
            dismissAlert();
            // The counter is reset to 0 whenever the dialog opens; only the Rate us button writes
            // -1.
            AppUtils.saveInt(getActivity(), "rateus_count", 0);
            String titleText = String.format(getString(R.string.rate_us_title), "" + getString(R.string.app_name));
            String messageText = String.format(getString(R.string.rate_us_desc), "" + getString(R.string.app_name));
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setTitle(titleText);
            adb.setMessage(messageText);
            adb.setCancelable(true);
            // Each button and each close path is handled by a separate method below so the counter
            // rules stay in one place.
            adb.setPositiveButton(R.string.btn_rate_us, (dialog, which) -> onRateUs(dialog, which));
            adb.setNegativeButton(R.string.btn_remind_later, (dialog, which) -> onRemindLater(dialog, which));
            adb.setOnDismissListener(dialog -> onRateDismiss(dialog));
            adb.setOnCancelListener(dialog -> onRateCancel(dialog));
            alertDialog = adb.create();
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    private void onRateUs(DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            trackButtonClick(getString(R.string.btn_rate_us));
            // -1 records that the user went to the store listing; the dismiss and cancel handlers
            // leave this value alone.
            AppUtils.saveInt(getActivity(), "rateus_count", -1);
            ShareHelper.openPlayStoreListing(getActivity(), getPackageName());
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    private void onRemindLater(DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            trackButtonClick(getString(R.string.btn_remind_later));
            // Remind later resets the counter to 0.
            AppUtils.saveInt(getActivity(), "rateus_count", 0);
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    private void onRateDismiss(DialogInterface dialog) {
        // The dismiss listener also fires after either button, because buttons dismiss the dialog.
        // This check keeps the -1 written by onRateUs instead of overwriting it with 0.
        if (AppUtils.getInt(getActivity(), "rateus_count", 0) != -1) {
            AppUtils.saveInt(getActivity(), "rateus_count", 0);
        }
    }

    private void onRateCancel(DialogInterface dialog) {
        // A back press or an outside tap cancels the dialog; the same rule keeps -1 and resets any
        // other value to 0.
        if (AppUtils.getInt(getActivity(), "rateus_count", 0) != -1) {
            AppUtils.saveInt(getActivity(), "rateus_count", 0);
        }
    }

    public void clearCache() {
        try {
            // Deletes the direct children of files/video_status, then the folder itself. Deleting
            // a non-empty subfolder returns false and leaves it, so the outer delete also fails;
            // results are only logged.
            File videoFile = new File(getFilesDir().getAbsolutePath()
                    + File.separator + "video_status");
            if (videoFile.exists()) {
                if (videoFile.isDirectory()) {
                    for (File child : videoFile.listFiles()) {
                        boolean isDeleted = child.delete();
                        LogUtil.logDebug(tag, child.getAbsolutePath() + ">>file_delete>>" + isDeleted);
                    }
                }
                boolean isDeleted = videoFile.delete();
                LogUtil.logDebug(tag, "file_delete>>" + isDeleted);
            }
            // Clears the image loader's memory and disk caches and resets it, then stores today's
            // day-month-year string under "last_user_update".
            ImageLoader lImageLoader = ImageLoader.getInstance();
            if (lImageLoader != null) {
                lImageLoader.clearMemoryCache();
                lImageLoader.clearDiskCache();
                lImageLoader.reset();
                String datePattern = "dd-MM-yyyy";
                String lastUpdateTime = AppUtils.formatDate(new Date().getTime(), datePattern);
                AppUtils.saveString(getApplicationContext(), "last_user_update", lastUpdateTime);
            }
            // The toast appears even when file deletes returned false, but not when an exception
            // skipped the rest of the method.
            dialogHelper.showToast(getActivity(), getString(R.string.msg_cache_cleared));
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    private void moreApps() {
        try {
            // Requires a network before tracking the click and opening the publisher page.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                trackButtonClick(getString(R.string.btn_more_apps));
                ShareHelper.openPublisherPage(getActivity());
            }
            else {
                dialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    public void shareApp() {
        try {
            // Same network gate as moreApps before sharing the app.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                trackButtonClick(getString(R.string.btn_share_app));
                ShareHelper.shareApp(getActivity());
            }
            else {
                dialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        }
        catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    public void sendFeedback() {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                trackButtonClick(getString(R.string.btn_feedback));
                // The subject combines the publisher name, the app name and a fixed store phrase.
                // The recipient comes from the support address resource.
                String subject = "Feedback for " + ShareHelper.publisherName + " " + getString(R.string.app_name) + " downloaded from ";
                subject += "Google Play Store";
                Intent sendEmail = new Intent(Intent.ACTION_SEND);
                sendEmail.setType("text/plain");
                sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
                sendEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(sendEmail, 0);
                // Prefer a Gmail client when one is installed
                ResolveInfo best = null;
                // Keeps the last match whose package ends in ".gm" or whose activity name contains
                // "gmail". With no match the intent stays implicit and the system picks a handler.
                // If nothing can handle it, startActivityForResult throws
                // ActivityNotFoundException, which the catch below logs.
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                        best = info;
                    }
                }
                if (best != null) {
                    sendEmail.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                }
                startActivityForResult(sendEmail, 108);
            }
            else {
                dialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        }
        catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Hides the spinner, destroys the ad, drops the metadata and empties both the list and
            // the adapter before detaching it. Errors are printed, and super.onDestroy still runs
            // after the try.
            showProgress(false);
            if (rewardedAd != null) {
                rewardedAd.destroy(this);
            }
            metaJson = null;
            metaType = null;
            metaData = null;
            categories.clear();
            adapter.clearItems();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
