package com.evtalix.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.evtalix.connector.util.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private static final String BUNDLED_URL = "https://h5login.example/tw/";

    @Test
    public void launchLoadsBundledGameUrlOnceTheWaitHasPassed() {
        WebView webView = GameStart.webViewOf(Robolectric.buildActivity(GameActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(webView).getLastLoadedUrl());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetworkUtil.TIME_OUT));
        assertEquals(BUNDLED_URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("H5 Game Url : " + BUNDLED_URL, ShadowToast.getTextOfLatestToast());
    }
}
