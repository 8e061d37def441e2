/*
 * Shows a scrolling list of video statuses for the category passed in the category_id extra, and
 * finishes at once when that extra is missing. loadList empties statusList, then fills it either
 * from the local FavouriteStore through LoadStatusListTask or from the server through
 * requestStatusPage. Server pages flow through StatusResponseHandler, which stores the raw JSON,
 * and then ParseStatusResponseTask, which appends the parsed items and decides whether paging
 * stays on. Each load copies statusList into MyApplication and reads it back before refreshAdapter
 * hands it to the adapter. The pagingEnabled flag is shared by the scroll listener, the request
 * path and both tasks.
 */
package com.priraro.coders;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.VideoSongStatusData;
import com.android.objects.VideoSongStatusDataList;
import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.adapter.VideoSongAdapter;
import com.hd.fashion.videosong.dpstatus.storyvideo.ah.FavouriteStore;
import com.hd.fashion.videosong.dpstatus.storyvideo.dialogs.AlertDialogHelper;
import com.hd.fashion.videosong.dpstatus.storyvideo.api.RequestFactory;
import com.hd.fashion.videosong.dpstatus.storyvideo.drawable.ProgressDrawable;
import com.hd.fashion.videosong.dpstatus.storyvideo.json.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.videosong.dpstatus.storyvideo.validation.HttpRequest;
import com.loopj.android.http.RequestParams;
import com.hd.fashion.videosong.dpstatus.storyvideo.http.ResponseHandler;
import com.hd.fashion.videosong.dpstatus.storyvideo.imageloader.ImageLoader;
import com.hd.fashion.videosong.dpstatus.storyvideo.headers.HttpHeader;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppConstants;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.LogUtil;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.RecyclerViewHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class VideoStatusListActivity extends LocalBaseActivity {

    private String tag = getClass().getSimpleName();

    private TextView emptyView;

    private Dialog progressDialog;

    /**
     * Set only from the category_id extra. It picks local or server loading and the empty-view
     * text, and it is forwarded to the details screen.
     */
    private String categoryId;

    private RecyclerView recyclerView;
    private VideoSongAdapter adapter;


    /**
     * The single backing list for the adapter: loadList empties it, each successful load appends
     * to it, and restoreCachedList replaces its contents with the application's copy.
     */
    private ArrayList<VideoSongStatusData> statusList = new ArrayList<>();
    private ImageLoader imageLoader;

    /**
     * Kept so that a newer page request, or onDestroy, can cancel the request still in flight.
     */
    private HttpRequest httpClient;
    /**
     * Written by onSuccess, set to null by onFailure and onDestroy, and read on a background
     * thread by ParseStatusResponseTask.
     */
    private String responseJson;
    private Type responseType;
    private VideoSongStatusDataList responseData;

    private FavouriteStore statusStore;

    /**
     * Starts false. requestStatusPage clears it before each request, and only a full page parsed
     * by ParseStatusResponseTask sets it again.
     */
    private boolean pagingEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_status_list);
        // Runs before the extras check, so statusList first holds whatever MyApplication kept;
        // loadList clears it again before loading.
        restoreCachedList(this);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        // If the extra is absent, none of the views, the adapter or the store is set up, so only
        // finish runs.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_id")) {
            categoryId = getIntent().getExtras().getString("category_id");

            LogUtil.logDebug(tag, "category_id:" + categoryId);

            statusStore = new FavouriteStore(getActivity());

            initImageLoader();

            emptyView = findViewById(R.id.txt_no_video_song_status);
            emptyView.setVisibility(View.GONE);

            recyclerView = findViewById(R.id.list_video_song_status);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Attached before any data arrives. It cannot fetch until a parsed full page turns
            // paging on.
            recyclerView.addOnScrollListener(scrollListener);

            adapter = new VideoSongAdapter(getActivity(), imageLoader);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            adapter.setOnVideoSongClickListener(item -> onItemSelected(item));


            // Only the empty-view message depends on the special ids here; loading is chosen
            // separately in loadList.
            if (categoryId != null && categoryId.equalsIgnoreCase("-777")) {
                emptyView.setText(getString(R.string.no_favourite_video_data));
            } else if (categoryId != null && categoryId.equalsIgnoreCase("-666")) {
                emptyView.setText(getString(R.string.no_download_video_data));
            } else {
                emptyView.setText(getString(R.string.no_data_found));
            }

            loadList();

            initBaseComponents();
            startBaseTasks();
        } else {
            finish();
        }
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    private void onItemSelected(VideoSongStatusData data) {
        // Null items are ignored; opening the details screen is routed through performAction.
        if (data != null) {
            performAction(() -> openDetailsActivity(data));
        }
    }

    private void openDetailsActivity(VideoSongStatusData data) {
        // The item is serialised to JSON so the details screen can rebuild it from the video_data
        // extra; request code 211 identifies the result.
        String videoJson = new JsonParser().toJson(data);
        Intent intent = new Intent(getActivity(), VideoStatusDetailsActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("video_data", videoJson);
        startActivityForResult(intent, 211);
    }

    // "-777" (favourites) and "-666" (downloads) are read locally; other categories are paged from the server
    private void loadList() {
        try {
            statusList.clear();

            if (categoryId != null && categoryId.equalsIgnoreCase("-777")) {
                new LoadStatusListTask().execute();
            } else if (categoryId != null && categoryId.equalsIgnoreCase("-666")) {
                new LoadStatusListTask().execute();
            } else {
                requestStatusPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Stores the list in MyApplication. A context whose application is not MyApplication throws
     * ClassCastException, which is logged, and nothing is stored.
     */
    public void cacheStatusList(Context context, ArrayList<VideoSongStatusData> list) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            app.setVideoStatusList(list);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * The cast comes before clear, so a failed cast leaves statusList unchanged. A failure after
     * clear, such as a null list from the application, leaves it empty.
     */
    public void restoreCachedList(Context context) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            statusList.clear();
            statusList.addAll(app.getVideoStatusList());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    private void refreshAdapter() {
        try {
            // Shows the empty view only when the list has no items, and changes visibility only
            // when it differs from the target state.
            if (statusList != null && statusList.size() > 0) {
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                if (emptyView.getVisibility() == View.GONE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            // The adapter receives the same statusList instance on every refresh.
            adapter.setItems(statusList);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    private void showProgress(boolean show) {
        try {
            if (show) {
                // The dialog is built once and reused for every later show and hide call.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        // A transparent window background leaves only the custom layout visible.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                        ((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    // Dismisses the dialog but keeps the instance for the next showProgress(true).
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }


    /**
     * Drives paging for server categories. The flag behind isPagingEnabled() is true only while
     * another page may be available.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerViewHelper helper = RecyclerViewHelper.create(recyclerView);
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = helper.getItemCount();
            // Example: 6 children on screen, the first at position 15, and 25 items in total give
            // 21 >= 20, so the next page is requested while paging is on.
            int firstVisibleItemPosition = helper.findFirstVisiblePosition();

            // Request the next page once the list is within five items of its end
            if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount - 5) && isPagingEnabled()) {
                requestStatusPage();
            }
        }
    };

    public void enablePaging() {
        pagingEnabled = true;
    }

    public void disablePaging() {
        pagingEnabled = false;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    private void requestStatusPage() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {

                // The offset is the adapter's current item count, so the first request sends "0"
                // and, after one page of 20 items, the next sends "20".
                RequestParams params = RequestFactory.createStatusRequest(getActivity(), categoryId, String.valueOf(adapter.getItemCount()));

                // Clearing the flag before sending stops further scroll events from firing
                // duplicate requests. It also makes onFinish take the parse branch.
                disablePaging();

                // Only one request is active at a time; an older one is cancelled before its
                // replacement starts.
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }

                httpClient = new HttpRequest(true, 80, 443);
                AppUtils.configureRequest(getActivity(), httpClient, true);
                httpClient.send(getActivity(), RequestFactory.getBaseUrl(), params, new StatusResponseHandler());
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        } else {
            new AlertDialogHelper().showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    private class StatusResponseHandler extends ResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody) {
            try {
                // The charset name comes from a string resource. A decoding failure is logged, and
                // responseJson is not reassigned.
                responseJson = new String(responseBody, getString(R.string.lbl_utf8));
                if (responseJson.length() > 0) {
                    LogUtil.logDebug(tag, "VideoResponceHandler response:" + responseJson);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();

            LogUtil.logDebug(tag, "onFinish:Call");

            // Paging is cleared when every request starts, so this normally parses. The other
            // branch only hides progress if paging was switched back on meanwhile.
            if (!isPagingEnabled()) {
                new ParseStatusResponseTask().execute();
            } else {
                showProgress(false);
            }
        }

        @Override
        public void onFailure(int statusCode, HttpHeader[] headers, byte[] responseBody, Throwable error) {
            try {
                // A failure logs, drops the last page's response so that onFinish does not add
                // it again, and hides progress. Paging stays off until the list is reloaded.
                LogUtil.logDebug(tag, "error:" + error.getMessage());
                responseJson = null;
                showProgress(false);
            } catch (Exception e) {
                LogUtil
                        .logException(e);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ParseStatusResponseTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.logDebug(tag, "onPreExecute:Call");
            showProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (responseJson != null && responseJson.length() > 0) {
                    // A TypeToken keeps the generic target type so the parser can build a
                    // VideoSongStatusDataList.
                    responseType = new TypeToken<VideoSongStatusDataList>() {
                    }.getType();
                    responseData = new JsonParser().fromJson(responseJson, responseType);

                    // Status 0 stops paging. Status 1 with items appends them. Any other code, a
                    // null result or an empty list falls through to the final false.
                    if (responseData != null && responseData.statuscode == 0) {
                        return false;
                    } else if (responseData != null && responseData.statuscode == 1 && responseData.videoSongStatusData != null && !responseData.videoSongStatusData.isEmpty()) {
                        statusList.addAll(responseData.videoSongStatusData);

                        // After the append, the list is copied into MyApplication and read back,
                        // so the activity and the application hold the same items.
                        cacheStatusList(getActivity(), statusList);
                        restoreCachedList(getActivity());
                        // A page of fewer than 20 items means there is nothing more to load
                        return responseData.videoSongStatusData.size() >= AppConstants.maxItems;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            LogUtil.logDebug(tag, "result:" + result);

            showProgress(false);
            refreshAdapter();

            // The flag is set from a later main-thread message posted to the list, after the
            // adapter refresh above has been queued.
            recyclerView.post(() -> applyParseResult(result));
        }

        private void applyParseResult(Boolean result) {
            if (!result) {
                disablePaging();
            } else {
                enablePaging();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling first keeps a late response from reaching the handler while the views are
        // torn down.
        try {
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }

            responseJson = null;
            responseType = null;
            responseData = null;

            // The adapter is emptied and detached so the list view holds no items after
            // destruction.
            adapter.clearItems();

            recyclerView.removeAllViewsInLayout();

            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadStatusListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (categoryId != null && categoryId.equalsIgnoreCase("-777")) {
                    // Favourites or downloads are read from the store on the background thread and
                    // appended to the already cleared list.
                    statusList.addAll(statusStore.getFavourites());
                } else if (categoryId != null && categoryId.equalsIgnoreCase("-666")) {
                    statusList.addAll(statusStore.getDownloads());
                }

                // Local results are mirrored into MyApplication the same way as server pages.
                cacheStatusList(getActivity(), statusList);
                restoreCachedList(getActivity());
            } catch (Exception e) {
                LogUtil.logException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showProgress(false);

            // Every branch refreshes and stops paging. The disablePaging call keeps the scroll
            // listener from ever requesting a server page for a local list.
            if (categoryId != null && categoryId.equalsIgnoreCase("-777")) {
                refreshAdapter();
                disablePaging();
            } else if (categoryId != null && categoryId.equalsIgnoreCase("-666")) {
                refreshAdapter();
                disablePaging();
            } else {
                refreshAdapter();
                disablePaging();
            }
        }
    }
}
