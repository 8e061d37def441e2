/*
 * Opens store pages and the share screen. Store pages try the market scheme first and fall back to
 * the web page through openStore. openApp launches an installed package, or else opens its store
 * listing. shareApp sends a plain-text chooser whose text names the app and links to its listing.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hd.fashion.videosong.dpstatus.storyvideo.R;

public class ShareHelper {

    /**
     * This static field can be changed, and publisher links use whatever value it holds at call
     * time, URL-encoded. For example, a space becomes %20.
     */
    public static String publisherName = "Example Studio";

    public static void openPlayStoreListing(Context context, String packageName) {
        openStore(context, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void openPublisherPage(Context context) {
        openStore(context, "market://search?q=pub:" + Uri.encode(publisherName),
                "https://play.google.com/store/apps/developer?id=" + Uri.encode(publisherName));
    }

    // The web listing is the fallback when no store app takes the market link.
    private static void openStore(Context context, String storeUrl, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
        } catch (ActivityNotFoundException ex) {
            // Only a missing handler for the market link causes the fallback. Other exceptions,
            // and a missing handler for the web link, propagate to the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    public static void openApp(Context context, String packageName) {
        // The launch Intent is null when the package is not installed or has no launcher activity,
        // and the user is then sent to its listing instead.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            openPlayStoreListing(context, packageName);
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getAppShareText(context));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.btn_share_app)));
    }

    public static String getAppShareText(Context context) {
        // Fills the share_app_text resource with two format arguments in order: the app name, then
        // the web listing link for this package.
        return context.getString(R.string.share_app_text, context.getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }
}
