/*
 * Runs the launch flow in a Robolectric test against a StubServer. StartActivity is built, the
 * main looper is advanced so its timer can start the next screen, and the Intent it started is
 * used to build SplashActivity. The test then waits for the more-apps list to fill and prints the
 * visible texts and list sizes.
 */
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.fashion.videosong.dpstatus.storyvideo.api.ApiConfig;
import com.priraro.coders.SplashActivity;
import com.priraro.coders.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.time.Duration;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: the launcher activity, after its timer the
 * screen it opens, and that screen once the server stand-in has answered. Prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The port is read from ApiConfig.serverUrl, 8080 for its current value, so the stub
        // server listens where the app's request URLs point.
        StubServer server = new StubServer(URI.create(ApiConfig.serverUrl).getPort());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Robolectric's paused main looper runs delayed tasks only when its clock is moved, so two
        // seconds are let pass before the started Intent is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(start).getNextStartedActivity();
        SplashActivity screen = Robolectric.buildActivity(SplashActivity.class, next).setup().get();

        RecyclerView moreApps = screen.findViewById(com.hd.fashion.videosong.dpstatus.storyvideo.R.id.list_more_apps);
        // Allows up to 200 passes, each with 50 ms of real sleep and 50 ms of looper time, which
        // is about 10 seconds, because the answer arrives on another thread. The loop stops early
        // once the adapter has any row.
        for (int i = 0; i < 200 && moreApps.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    /**
     * Hidden subtrees are skipped, and a TextView with text or a RecyclerView prints one line and
     * ends the descent there.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof RecyclerView) {
            System.out.println("  list: " + ((RecyclerView) view).getAdapter().getItemCount() + " rows");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
