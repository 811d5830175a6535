package com.evtalix.connector;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtalix.connector.util.NetworkUtil;
import com.evtalix.connector.webview.BrowserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start, not a test: Robolectric creates GameApplication as Android does, then this opens
 * GameActivity as the launcher would, runs the main looper past the wait for the game address and
 * prints the address the browser view loaded. Run it with: mvn test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Runs the main looper past TIME_OUT, so the delayed load of the bundled address has
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetworkUtil.TIME_OUT));
        // Prints null if nothing was loaded.
        System.out.println("Loaded game address: " + shadowOf(webViewOf(activity)).getLastLoadedUrl());
    }

    /** The WebView inside the activity's BrowserView. */
    public static WebView webViewOf(GameActivity activity) {
        // Assumes BrowserView is the content view's first child and the WebView is its first
        // child. Changing that layout breaks every test that uses this.
        BrowserView browserView = (BrowserView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) browserView.getChildAt(0);
    }
}
