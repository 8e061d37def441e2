/*
 * Runs the main entry screen. On creation it may wipe the downloaded video folder and the image
 * caches, then either reuses a saved server response or schedules checkUpdateTask. That task
 * fetches a Firebase token asynchronously, and the first token result triggers requestAppData. Its
 * AppDataCallback stores the response and calls parseAppData, which fills the horizontal more-apps
 * list and the other settings. The shared handler, the saved preference keys and the
 * tokenRequested and regIdFound flags tie these steps together, and most steps cancel any pending
 * checkUpdateTask before scheduling another. The button opens the category screen once permission
 * is granted.
 */
package com.priraro.coders;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppConstants;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.LogUtil;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.ResponseParser;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.ShareHelper;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.Throttle;
import com.hd.fashion.videosong.dpstatus.storyvideo.tasks.TaskResult;
import com.loopj.android.http.RequestParams;
import com.hd.fashion.videosong.dpstatus.storyvideo.adapter.SponsorAdapter;
import com.hd.fashion.videosong.dpstatus.storyvideo.imageloader.ImageLoader;
import com.hd.fashion.videosong.dpstatus.storyvideo.drawable.ProgressDrawable;
import com.hd.fashion.videosong.dpstatus.storyvideo.json.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.videosong.dpstatus.storyvideo.validation.HttpRequest;
import com.hd.fashion.videosong.dpstatus.storyvideo.http.ResponseHandler;
import com.hd.fashion.videosong.dpstatus.storyvideo.headers.HttpHeader;
import com.hd.fashion.videosong.dpstatus.storyvideo.api.ApiConfig;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class SplashActivity extends LocalBaseActivity {
    private String logTag = getClass().getSimpleName();
    private Button videoStatusButton;
    private RecyclerView moreAppsList;
    private SponsorAdapter moreAppsAdapter;
    private Dialog progressDialog;
    private ImageLoader imageLoader;
    /**
     * Holds the client of the latest app-data request, so a new request and onDestroy can cancel
     * it.
     */
    private HttpRequest appDataClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        attachActivity(this);

        initBaseComponents();

        // When opened with the notify_open extra, which StartActivity forwards for a notification
        // launch, the event is tracked once per creation.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notifyOpen = getIntent().getExtras().getString("notify_open");
            LogUtil.logDebug(logTag, "notify_open::" + notifyOpen);
            trackEvent("notify_open");
        }

        // Runs before the image loader is fetched, so any cache reset it does comes first and the
        // adapter is built on the reset loader.
        clearOldFilesIfNeeded();
        initImageLoader();

        videoStatusButton = findViewById(R.id.img_video_song_status);
        videoStatusButton.setOnClickListener(clickListener);

        //List of More Apps
        moreAppsList = findViewById(R.id.list_more_apps);
        moreAppsList.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.HORIZONTAL, false));
        moreAppsAdapter = new SponsorAdapter(imageLoader);
        moreAppsList.setAdapter(moreAppsAdapter);
        moreAppsAdapter.setOnItemClickListener(data -> openMoreApp(data));

        //Privacy Policy
        TextView txtPrivacyPolicy = findViewById(R.id.txt_privacy_policy);
        try {
            String text = getString(R.string.privacy_policy);
            SpannableString content = new SpannableString(text);
            // Underlines the whole string, from 0 to its length; a failure only skips the styling,
            // and the click handler is still attached below.
            content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            txtPrivacyPolicy.setText(content);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        txtPrivacyPolicy.setOnClickListener(view -> openPrivacyPolicy(view));

        // The saved response is reused only when both it and the token are present.
        // clearOldFilesIfNeeded blanks the token on the first run of a new version code, which
        // forces a fresh fetch here. Otherwise checkUpdateTask runs after 100 ms; removing it
        // first keeps only one pending copy on the handler.
        if (AppUtils.getString(getActivityContext(), "last_responce_data", "").length() != 0 && AppUtils.getString(getActivityContext(), AppConstants.fcmTokenKey, "").length() != 0) {
            String lastUpdate = AppUtils.getString(getActivityContext(), "last_responce_update_date", "0");
            String currentUpdate = "" + System.currentTimeMillis();
            // The age of the cached data in milliseconds. For example, saved at
            // 1000 and read at 3601000 gives 3600000, which is not under the default interval of
            // 3600000, so a refresh is scheduled.
            long dataAgeMillis = AppUtils.parseLongDifference(lastUpdate, currentUpdate);
            LogUtil.logDebug(logTag, "last_update:" + lastUpdate);
            LogUtil.logDebug(logTag, "current_update:" + currentUpdate);
            LogUtil.logDebug(logTag, "hour_different:" + dataAgeMillis);

            // cached app data is reused while it is younger than the update interval
            if (dataAgeMillis < AppUtils.getLong(getActivityContext(), "last_update_data_interval", 3600000L) && dataAgeMillis > 0) {
                parseAppData(false);
            } else {
                handler.removeCallbacks(checkUpdateTask);
                handler.postDelayed(checkUpdateTask, 100);
            }
        } else {
            handler.removeCallbacks(checkUpdateTask);
            handler.postDelayed(checkUpdateTask, 100);
        }
    }

    /**
     * Ignores a null item. Offline it shows an alert and stops. Otherwise it records the package
     * name as an event, then opens the installed app or, if the app is not installed, its store
     * listing.
     */
    private void openMoreApp(MoreAppData moreAppData) {
        if (moreAppData != null) {
            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                dialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            trackEvent(moreAppData.package_name);
            boolean isapp_inst = AppUtils.isPackageInstalled(getActivityContext(), moreAppData.package_name);
            if (!isapp_inst) {
                ShareHelper.openPlayStoreListing(getActivityContext(), moreAppData.package_name);
            } else {
                ShareHelper.openApp(getActivityContext(), moreAppData.package_name);
            }
        }
    }

    /**
     * Opens the policy page in WebViewActivity, passing the address from resources under the
     * web_url extra; a failure to start is only logged.
     */
    private void openPrivacyPolicy(View view) {
        try {
            Intent intent = new Intent(getActivityContext(), WebViewActivity.class);
            intent.putExtra("web_url", getString(R.string.privacy_policy_url));
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Fills imageLoader before onCreate builds SponsorAdapter with it; if getInstance throws, the
     * field keeps its null default and the exception is only logged.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
            // Calls the activity's own onResume directly, outside the normal lifecycle, once the
            // loader is obtained.
            onResume();
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    //**********Click Listener********//
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.removeCallbacks(checkUpdateTask);
            setProgressVisible(false);

            if (v == videoStatusButton) {
                checkPermissionAndStart();
            }
        }
    };

    /**
     * Uses AppConstants.maxItems as the permission request code, which onRequestPermissionsResult
     * matches. With permission already granted, performAction from the base class runs
     * startStatusCategory.
     */
    public void checkPermissionAndStart() {
        if (!isPermissionGranted()) {
            requestPermission(AppConstants.maxItems);
        } else {
            performAction(() -> startStatusCategory());
        }
    }

    private void startStatusCategory() {
        Intent statusCat = new Intent(getActivityContext(), VideoStatusCategoryActivity.class);
        startActivityForResult(statusCat, 211);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Re-enters checkPermissionAndStart only when permission is now granted, which then goes
        // straight to the start branch; a denial does nothing further.
        if (requestCode == AppConstants.maxItems) {
            if (isPermissionGranted()) {
                checkPermissionAndStart();
            }
        }
    }

    //**********Service Regid ************//
    boolean regIdFound = false;
    /**
     * Removes its own pending copies first, so overlapping posts run once. Online it requests a
     * token, which leads on to the app-data request. Offline it falls back to the saved response
     * or, with none, shows the connection alert.
     */
    Runnable checkUpdateTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(checkUpdateTask);
            LogUtil.logDebug(logTag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getString(getActivityContext(), AppConstants.fcmTokenKey, ""));
            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                fetchFcmToken();
            } else {
                if (AppUtils.getString(getActivityContext(), "last_responce_data", "").length() != 0) {
                    parseAppData(false);
                } else {
                    dialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
                }
            }
        }
    };

    /**
     * Set by the first token result, so requestAppData is sent once per activity instance; the
     * retry that regIdFound allows only refreshes the saved token.
     */
    boolean tokenRequested = false;

    /**
     * On the first launch of each version code, tracked by a boolean keyed with that code and
     * defaulting to true, it deletes the video_status folder, blanks the saved token and clears
     * the image loader. On later launches it repeats the file and cache cleanup once more days
     * have passed since the last saved cleanup date than clear_data_count allows.
     */
    public void clearOldFilesIfNeeded() {
        boolean isFirstTime = AppUtils.getBoolean(getActivityContext(), AppConstants.updateVersionKeyPrefix + AppUtils.getAppVersionCode(getActivityContext()), true);
        if (isFirstTime) {
            // The flag is cleared before the work, so a failure below is not retried on the next
            // launch.
            AppUtils.saveBoolean(getActivityContext(), AppConstants.updateVersionKeyPrefix + AppUtils.getAppVersionCode(getActivityContext()), false);
            LogUtil.logDebug(logTag, "checkForUpdate");
            try {
                File dir = new File(getFilesDir().getAbsolutePath() + File.separator + "video_status");

                if (dir.exists()) {
                    if (dir.isDirectory()) {
                        File[] subFile = dir.listFiles();
                        // Deletes the direct children first, because File.delete removes a folder
                        // only when it is empty.
                        for (File sb : subFile) {
                            boolean deleted = sb.delete();
                            LogUtil.logDebug(logTag, sb.getAbsolutePath() + ">>file_delete>>" + deleted);
                        }
                    }
                    boolean deleted = dir.delete();
                    LogUtil.logDebug(logTag, "file_delete>>" + deleted);
                }
                // Blanking the token makes onCreate skip the saved response on this same launch,
                // so data is fetched again.
                AppUtils.saveString(getActivityContext(), AppConstants.fcmTokenKey, "");
                ImageLoader iLoader = ImageLoader.getInstance();
                if (iLoader != null) {
                    iLoader.clearMemoryCache();
                    iLoader.clearDiskCache();
                    iLoader.reset();
                    // The cleanup date is saved only when the image loader exists, so without it
                    // the day-based cleanup below keeps triggering.
                    AppUtils.saveString(getActivityContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception ex) {
                LogUtil.logException(ex);
            }
        } else {
            String lastUpdate = AppUtils.getString(getActivityContext(), "last_user_update", "01-01-2016");
            String currentUpdate = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
            // Both dates are rewritten from dd-MM-yyyy to yyyy-MM-dd before AppUtils.daysBetween
            // compares them.
            int dayDiffirent = AppUtils.daysBetween(AppUtils.convertDateFormat(lastUpdate, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(currentUpdate, "dd-MM-yyyy", "yyyy-MM-dd"));
            LogUtil.logDebug(logTag, "last_update:" + lastUpdate);
            LogUtil.logDebug(logTag, "current_update:" + currentUpdate);
            LogUtil.logDebug(logTag, "day_different:" + dayDiffirent);

            // For example, with the default limit of 2, a gap of 3 days clears the files and
            // caches and saves today as the new date, while a gap of 2 leaves everything as it is.
            if (dayDiffirent > AppUtils.getInt(getActivityContext(), "clear_data_count", 2)) {
                try {
                    File dir = new File(getFilesDir().getAbsolutePath() + File.separator + "video_status");

                    if (dir.exists()) {
                        if (dir.isDirectory()) {
                            File[] subFile = dir.listFiles();
                            for (File sb : subFile) {
                                boolean deleted = sb.delete();
                                LogUtil.logDebug(logTag, sb.getAbsolutePath() + ">>file_delete>>" + deleted);
                            }
                        }
                        boolean deleted = dir.delete();
                        LogUtil.logDebug(logTag, "file_delete>>" + deleted);
                    }

                    ImageLoader iLoader = ImageLoader.getInstance();
                    if (iLoader != null) {
                        iLoader.clearMemoryCache();
                        iLoader.clearDiskCache();
                        iLoader.reset();
                        AppUtils.saveString(getActivityContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                    }
                } catch (Exception ex) {
                    LogUtil.logException(ex);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 222 restarts the update check after AppConstants.delayMillis.
        if (requestCode == 222) {
            handler.removeCallbacks(checkUpdateTask);
            handler.postDelayed(checkUpdateTask, AppConstants.delayMillis);
        }
    }

    /**
     * Creates the loading dialog lazily on the first show and reuses it after that. The user
     * cannot cancel it, and it has a transparent window and a custom spinner drawable. Showing
     * skips a dialog already on screen, and hiding does nothing when no dialog was built.
     */
    private void setProgressVisible(boolean val) {
        try {
            if (val) {
                try {
                    if (progressDialog == null) {
                        progressDialog = new Dialog(getActivityContext());
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_dialog_progress);
                        progressDialog.setCancelable(false);
                        Window window = progressDialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            TextView txtMessage = window.findViewById(R.id.txt_message);
                            txtMessage.setText(getString(R.string.loading));
                            ProgressBar progress = window.findViewById(R.id.custom_progress);
                            progress.setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }
                    if (!progressDialog.isShowing()) progressDialog.show();
                } catch (Exception ex) {
                    LogUtil.logException(ex);
                }
            } else {
                try {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog.hide();
                    }
                } catch (Exception ex) {
                    LogUtil.logException(ex);
                }
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    /**
     * Token retrieval is asynchronous; its result, success or failure, arrives in
     * onFcmTokenResult.
     */
    private void fetchFcmToken() {
        FirebaseInstanceId.a().d().addOnCompleteListener(task -> onFcmTokenResult(task));
    }

    /**
     * Saves a non-empty token and marks regIdFound. If no token was found, checkUpdateTask is
     * posted again after 2000 ms and regIdFound is set anyway, so this retry happens at most once.
     * The first call, with a token found or not, sends requestAppData with whatever token is
     * saved, which may be empty.
     */
    private void onFcmTokenResult(TaskResult task) {
        if (!task.isSuccessful()) {
            if (task.getException() != null) {
                task.getException().printStackTrace();
            }
            LogUtil.logDebug(logTag, "getInstanceId failed");
        } else if (task.getResult() != null) {
            String token = ((com.google.firebase.iid.a) task.getResult()).a();
            if (token.length() != 0) {
                AppUtils.saveString(getActivityContext(), AppConstants.fcmTokenKey, token);
                LogUtil.logDebug(logTag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getString(getActivityContext(), AppConstants.fcmTokenKey, ""));
                regIdFound = true;
            }
        }

        try {
            if (!regIdFound) {
                Log.e(logTag, "RegID not find.");
                regIdFound = true;

                handler.removeCallbacks(checkUpdateTask);
                handler.postDelayed(checkUpdateTask, 2000);
            } else {
                Log.e(logTag, "RegID try completed.");
            }
            if (!tokenRequested) {
                tokenRequested = true;
                requestAppData(AppUtils.getString(getActivityContext(), AppConstants.fcmTokenKey, ""));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels any earlier request before creating a fresh client, so only the newest
     * AppDataCallback gets a response. Offline it shows the alert only when no saved response
     * exists to fall back on.
     */
    public void requestAppData(String regId) {
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            try {
                RequestParams paramas = ApiConfig.buildParams(getActivityContext());
                if (appDataClient != null) appDataClient.cancelRequests(getActivityContext(), true);
                appDataClient = new HttpRequest(true, 80, 443);
                AppUtils.configureRequest(getActivityContext(), appDataClient, false);
                appDataClient.send(getActivityContext(), ApiConfig.getAppDataUrl(), paramas, new AppDataCallback(regId));
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        } else {
            if (AppUtils.getString(getActivityContext(), "last_responce_data", "").length() == 0) {
                dialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        }
    }

    /**
     * Handles the app-data response for one request and keeps the token that request was sent
     * with.
     */
    private class AppDataCallback extends ResponseHandler {

        private String fcmToken;

        AppDataCallback(String fcmToken) {
            this.fcmToken = fcmToken;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The loading dialog appears only on a first fetch; with saved data the screen stays
            // usable while the refresh runs.
            if (AppUtils.getString(getActivityContext(), "last_responce_data", "").length() == 0) {
                setProgressVisible(true);
            }
        }

        @Override
        public void onSuccess(int statusCode, HttpHeader[] headers, byte[] response) {
            try {
                // Decodes the body with the charset name held in the lbl_utf8 resource.
                String responseStr = new String(response, getString(R.string.lbl_utf8));
                if (responseStr.length() > 0) {
                    LogUtil.logDebug(logTag, "UpdateAppData response:" + responseStr);
                    Type type = new TypeToken<ResponseApp>() {
                    }.getType();
                    ResponseApp responseApp = new JsonParser().fromJson(responseStr, type);

                    // Only a parsed response with statuscode 1 is saved and applied; any other
                    // status leaves the previous saved response in place.
                    if (responseApp != null && responseApp.statuscode == 1) {
                        // The refresh time is saved only when the request carried a token. A
                        // response fetched without one is therefore never treated as fresh by
                        // onCreate, and the next launch fetches again.
                        if (fcmToken != null && fcmToken.length() != 0) {
                            Log.e(logTag, "UpdateAppData Try Complete With Fcm Token");
                            AppUtils.saveString(getActivityContext(), "last_responce_update_date", "" + System.currentTimeMillis());
                        } else {
                            Log.e(logTag, "UpdateAppData Try Complete Without Fcm Token");
                        }
                        AppUtils.saveString(getActivityContext(), "last_responce_data", responseStr);
                        parseAppData(true);
                    }
                } else {
                    // An empty body falls back to the saved response, if there is one.
                    if (AppUtils.getString(getActivityContext(), "last_responce_data", "").length() != 0) {
                        parseAppData(false);
                    }
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            setProgressVisible(false);
        }

        @Override
        public void onFailure(int statusCode, HttpHeader[] headers, byte[] errorResponse, Throwable e) {
            LogUtil.logDebug(logTag, "error:" + e.getMessage());
            setProgressVisible(false);
            // On failure the saved response, if any, is applied so the screen still fills.
            if (AppUtils.getString(getActivityContext(), "last_responce_data", "").length() != 0) {
                parseAppData(false);
            }
        }
    }

    /**
     * One list that parseAppData refills and hands to the adapter each time.
     */
    private ArrayList<MoreAppData> moreAppDataList = new ArrayList<>();

    /**
     * With isFromResponce true it parses the more-apps and version sections from the new response;
     * with false it loads the stored version data. Either way it then parses the remaining
     * sections, updates the notification service and refreshes the list.
     */
    public void parseAppData(boolean isFromResponce) {
        try {
            LogUtil.logDebug(logTag, "parseResponceAppData:" + isFromResponce);

            if (isFromResponce) {
                ResponseParser.parseMoreApps(getActivityContext());
                ResponseParser.parseAppVersion(getActivityContext());
            } else {
                ResponseParser.loadAppVersion(getActivityContext());
            }

            ResponseParser.parseInstallTracking(getActivityContext());
            ResponseParser.parseAppProperties(getActivityContext());
            ResponseParser.parseStatusData(getActivityContext());
            ResponseParser.parseStartTracking(getActivityContext());
            ResponseParser.parseExitTracking(getActivityContext());

            AppUtils.updateNotificationService(true, getActivityContext());

            moreAppDataList.clear();
            moreAppDataList.addAll(ResponseParser.getMoreApps(getActivityContext()));

            if (moreAppDataList.size() > 0) {
                LogUtil.logDebug(logTag, "moreAppDatas:" + moreAppDataList.size());
                moreAppsAdapter.setItems(moreAppDataList);
                moreAppsList.setVisibility(View.VISIBLE);
            } else {
                moreAppsAdapter.setItems(moreAppDataList);
                // INVISIBLE rather than GONE keeps the list's space in the layout when there are
                // no apps.
                moreAppsList.setVisibility(View.INVISIBLE);
            }

            if (ResponseParser.shouldShowAppDialog(getActivityContext())) {
                // Cancelling the pending check before showing the dialog keeps a later refresh
                // from running behind it.
                handler.removeCallbacks(checkUpdateTask);
                dialogHelper.showAppDialog(getActivityContext());
            }
            onAppDataReady();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses are needed to leave. The first blocks Throttle for 3000 ms and shows a
        // toast. A second press while blocked calls onExitApp and finishes with RESULT_OK, which
        // makes StartActivity finish too.
        if (Throttle.isBlocked()) {
            onExitApp();
            setResult(RESULT_OK);
            super.onBackPressed();
        } else {
            Throttle.blockFor(3000);
            Toast.makeText(getActivityContext(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the network request, the pending check and the dialog, and detaches the list
        // adapter before the base class tears down; any failure is printed and super.onDestroy
        // still runs.
        try {
            if (appDataClient != null) appDataClient.cancelRequests(getActivityContext(), true);
            handler.removeCallbacks(checkUpdateTask);
            setProgressVisible(false);
            moreAppDataList.clear();
            moreAppsAdapter.clearItems();
            moreAppsList.removeAllViewsInLayout();
            moreAppsList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
