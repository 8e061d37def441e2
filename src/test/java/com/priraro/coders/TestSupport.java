package com.priraro.coders;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.hd.fashion.videosong.dpstatus.storyvideo.api.ApiConfig;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The server stand-in, waiting for background work, and reading the dialogs that screens show. */
class TestSupport {

    private static StubServer server;

    // Starts the server stand-in once and points the app at it.
    static StubServer server() throws IOException {
        if (server == null) {
            server = new StubServer(0);
        }
        // Set on every call, not only the first, so every test points the app at the same server.
        ApiConfig.serverUrl = server.url();
        return server;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    // Lets background threads and the main looper (and its clock) run until the condition holds.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 400 rounds of 20 ms, which is about 8 s of real time and 8 s of
        // looper time, before failing.
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep gives background threads time to work, and the idle runs their posted
            // results and moves the looper clock forward.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        fail("condition not met in time");
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both network types cleared, the app's connection checks report offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogMessage(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Returns null when the dialog has no standard message view, such as a custom layout.
        return message == null ? null : message.getText().toString();
    }
}
