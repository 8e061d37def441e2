/*
 * Checks the web page screen under Robolectric: it loads the URL from its web_url extra, steps
 * back through the page history before closing, shows the connection alert instead of loading when
 * offline, and finishes when started without a URL.
 */
package com.priraro.coders;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.hd.fashion.videosong.dpstatus.storyvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Opens the screen with the given URL in its web_url extra and takes it to the resumed state.
     */
    private WebViewActivity start(String url) {
        Intent intent = new Intent(TestSupport.context(), WebViewActivity.class).putExtra("web_url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheGivenPageAndBackStepsThroughItsHistoryBeforeClosing() throws Exception {
        String url = TestSupport.server().url() + "privacy.html";
        WebViewActivity activity = start(url);
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // The shadow's canGoBack flag picks the branch: with history, back must call goBack once
        // and keep the screen open.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        // Without history, the goBack count stays at 1 and back finishes the screen.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheConnectionAlertInsteadAndOkClosesTheScreen() {
        TestSupport.offline();
        WebViewActivity activity = start(TestSupport.context().getString(R.string.privacy_policy_url));
        // While offline, no URL is loaded into the view.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        AlertDialog alert = (AlertDialog) TestSupport.latestDialog();
        assertEquals(activity.getString(R.string.title_connection), ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        assertFalse(activity.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main looper before checking that the screen
        // finished.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesAtOnceWithoutAUrl() {
        assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());
    }
}
