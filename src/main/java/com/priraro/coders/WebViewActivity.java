/*
 * Opens the address passed in the web_url extra inside a WebView, and finishes at once if that
 * extra is missing. PageLoadClient shows the progress bar while a page loads and hides it when
 * loading ends. Back steps through the WebView's history before leaving. Returning from request
 * 222 schedules reloadRunnable on the shared handler, and onDestroy removes that callback before
 * the WebView is destroyed.
 */
package com.priraro.coders;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.dialogs.AlertDialogHelper;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppConstants;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.LogUtil;

public class WebViewActivity extends AppCompatActivity {

    private String tag = getClass().getSimpleName();

    private String url;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Posts the delayed reload; the same instance is used to schedule and to remove
     * reloadRunnable.
     */
    public Handler handler = new Handler();

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        // Without web_url nothing is configured and the activity finishes.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("web_url")) {
            url = getIntent().getExtras().getString("web_url");

            progressBar = findViewById(R.id.progressBar);

            webView = findViewById(R.id.webview);
            // JavaScript, image loading, and content and file access are enabled before the first
            // load.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new PageLoadClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(true);

            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            LogUtil.logDebug(tag, "web_url:" + url);
            // With no network the page is not loaded and an alert is shown instead.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                webView.loadUrl(url);
            } else {
                new AlertDialogHelper().showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }

        } else {
            finish();
        }
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first moves through the WebView's own history and leaves the activity only when
        // there is none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // A pending reload is removed first so it cannot run against a destroyed WebView.
        handler.removeCallbacks(reloadRunnable);
        if (webView != null) {
            try {
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reload the page a second after returning from request 222
        if (requestCode == 222) {
            // Removing before posting keeps at most one reload pending, even after repeated
            // results.
            handler.removeCallbacks(reloadRunnable);
            handler.postDelayed(reloadRunnable, AppConstants.delayMillis);
        }
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    Runnable reloadRunnable = new Runnable() {

        @Override
        public void run() {
            // This reloads the address from the intent, not whatever page the user has navigated
            // to since.
            handler.removeCallbacks(reloadRunnable);
            webView.loadUrl(url);
        }
    };

    private class PageLoadClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favIcon) {
            // The bar is shown on each page start, including redirects and back navigation, and
            // hidden in onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favIcon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);

            LogUtil.logDebug(tag, "onPageFinished url:" + url);
        }
    }
}
