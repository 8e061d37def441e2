/*
 * Shows a start screen and, after 2000 ms or on a tap on its image, opens SplashActivity with the
 * CLEAR_TOP and SINGLE_TOP flags, forwarding the notify_open extra when the launch came from one.
 * It creates the default notification channel on Android O and later and logs every launch extra.
 * The launch runnable is removed before each post and on back or destroy, so at most one is queued
 * and none fires after leaving. Dependencies are validated on each resume, and the screen finishes
 * when SplashActivity returns RESULT_OK for request 9824.
 */
package com.priraro.coders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppConstants;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.DependencyValidator;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.LogUtil;

public class StartActivity extends AppCompatActivity {
    private String logTag = getClass().getSimpleName();
    public Handler handler = new Handler();
    /**
     * Set when the launch intent holds notify_open, so both launch paths pass it on to
     * SplashActivity.
     */
    boolean openedFromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notifyOpen = getIntent().getExtras().getString("notify_open");
            LogUtil.logDebug(logTag, "notify_open::" + notifyOpen);
            openedFromNotification = true;
        }

        setupNotificationChannel();

        handler.removeCallbacks(launchSplashRunnable);
        handler.postDelayed(launchSplashRunnable, 2000);

        findViewById(R.id.img_splash_start).setOnClickListener(view -> launchSplash(view));
    }

    private void launchSplash(View view) {
        // A tap cancels the timed launch first, so SplashActivity starts only once.
        handler.removeCallbacks(launchSplashRunnable);
        Intent intent = new Intent(getActivityInstance(), SplashActivity.class);
        if (openedFromNotification) {
            intent.putExtra("notify_open", "notify_open");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 9824);
    }

    Runnable launchSplashRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(launchSplashRunnable);

            Intent intent = new Intent(getActivityInstance(), SplashActivity.class);
            if (openedFromNotification) {
                intent.putExtra("notify_open", "notify_open");
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);
        }
    };

    private void setupNotificationChannel() {
        // The channel uses low importance; before Android O there are no channels to create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        // Logs each extra of the launch intent, such as notification data.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                LogUtil.logError(logTag, "Key: " + key + " Value: " + value);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DependencyValidator.validateDependencies(this);
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(launchSplashRunnable);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(launchSplashRunnable);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.logError(logTag, "onUserLeaveHint onNewIntent");
        handler.removeCallbacks(launchSplashRunnable);
        // A new intent to this instance restarts the launch countdown with
        // AppConstants.delayMillis instead of 2000 ms.
        handler.postDelayed(launchSplashRunnable, AppConstants.delayMillis);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SplashActivity returns RESULT_OK when the user exits with its back button, so this
        // screen closes too instead of showing again.
        if (requestCode == 9824 && resultCode == RESULT_OK) {
            finish();
        }
    }

    public AppCompatActivity getActivityInstance() {
        return this;
    }
}
