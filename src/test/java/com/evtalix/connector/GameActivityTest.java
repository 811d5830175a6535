/*
 * Drives the app's start and GameActivity under Robolectric against a local HTTP server. When the
 * fetched reply carries an "az" address, it is stored and loaded at once; otherwise the activity
 * waits NetworkUtil.TIME_OUT and loads the bundled address. Other tests cover NetworkUtil's
 * replies, the session broadcast, the back key and the order of SDK lifecycle calls. Stored
 * settings and GDSDK.CALLS are cleared before each test, and the server is stopped after it.
 */
package com.evtalix.connector;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import com.evtalix.connector.util.NetworkUtil;
import com.evtalix.connector.util.SharedPreferencesControl;
import com.gd.sdk.GDSDK;
import com.gd.sdk.listener.GamedreamerStartListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * The address expected once the wait runs out with no fetched address.
     */
    private static final String BUNDLED_URL = "https://h5login.example/tw/";

    @Before
    public void clear() {
        // Removes a game_url saved by an earlier test, which would otherwise be loaded at once and
        // hide the wait.
        SharedPreferencesControl.clearAllKey(RuntimeEnvironment.getApplication());
        // CALLS is static and outlives each test, and the lifecycle test reads it by index.
        GDSDK.CALLS.clear();
    }

    @Test
    public void launchLoadsBundledGameUrlOnceTheWaitHasPassed() {
        WebView webView = GameStart.webViewOf(Robolectric.buildActivity(GameActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        // An idle that does not advance the clock loads nothing yet, because the load waits in a
        // delayed task.
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // Moving the main looper's clock forward by TIME_OUT milliseconds runs the delayed load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetworkUtil.TIME_OUT));
        assertEquals(BUNDLED_URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("H5 Game Url : " + BUNDLED_URL, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startLogsKeyHashAndLoadsFetchedGameUrlAtOnce() throws Exception {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        // Gives the package one signature so that FbKeystoreUtil has a certificate to hash; with
        // none it returns without logging.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        serve("{\"az\": \"https://h5login.example/play\"}");
        app.onCreate();
        // Polls at most 100 times at 50 ms each, about 5 seconds, for startTime to drop to 0,
        // which these tests treat as the sign that a fetched address arrived.
        for (int i = 0; i < 100 && GameApplication.startTime != 0; i++) {
            Thread.sleep(50);
        }
        // The first line logged under that tag must carry the Base64 SHA-1 of the one signature
        // set above.
        assertTrue(ShadowLog.getLogsForTag("FbKeystoreUtil").get(0).msg.endsWith("DKYj4oVfLHXIQq0wL+gg5BtNGX0="));
        assertEquals("https://h5login.example/play", SharedPreferencesControl.getString(app, "game_url", ""));

        WebView webView = GameStart.webViewOf(Robolectric.buildActivity(GameActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        // One idle is enough here, with no clock advance, because the stored address is loaded
        // without the wait.
        assertEquals("https://h5login.example/play", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void replyWithoutAzKeepsTheWaitAndFallsBackToBundledUrl() throws Exception {
        serve("{\"url\": \"https://h5login.example/play\"}");
        RuntimeEnvironment.getApplication().onCreate();
        // Waits up to 5 seconds for the server's reply; a reply with no az key leaves startTime
        // set, so the wait still applies.
        answered.await(5, TimeUnit.SECONDS);
        assertTrue(GameApplication.startTime > 0);

        WebView webView = GameStart.webViewOf(Robolectric.buildActivity(GameActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetworkUtil.TIME_OUT));
        assertEquals(BUNDLED_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void networkUtilReturnsBodyOnlyOn200() throws Exception {
        serve("body");
        assertEquals("body", NetworkUtil.sendGetRequest(System.getProperty("game.url.api")));
        // The server maps only the getgameurl path, so any other path gets HttpServer's 404 and
        // sendGetRequest yields null; a string that is no address also yields null.
        assertNull(NetworkUtil.sendGetRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/missing"));
        assertNull(NetworkUtil.sendGetRequest("not an address"));
    }

    @Test
    public void sessionBroadcastCallsPageSessionExpire() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        activity.sendBroadcast(new Intent("com.gd.session.action"));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast is answered by calling the page's GDSDKSessionExpire function through a
        // javascript: address.
        assertEquals("javascript:GDSDKSessionExpire()", shadowOf(GameStart.webViewOf(activity)).getLastLoadedUrl());
    }

    @Test
    public void backKeyGoesBackInHistoryThenAsksBeforeExit() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        WebView webView = GameStart.webViewOf(activity);
        shadowOf(webView).pushEntryToHistory("https://h5login.example/1");
        shadowOf(webView).pushEntryToHistory("https://h5login.example/2");
        // With two history entries, the first back press only steps back in the WebView; the
        // second press, with no earlier page left, opens the exit dialog.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("H5 Game", shadowOf(dialog).getTitle());
        assertEquals("Exit the game?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesSdkAndBrowserViewAndSdkExitFinishes() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        WebView webView = GameStart.webViewOf(controller.get());
        // Pausing, stopping and destroying after setup must give exactly six SDK calls in this
        // order, with each lifecycle step passed on once.
        controller.pause().stop().destroy();
        StringBuilder calls = new StringBuilder();
        for (Object[] call : GDSDK.CALLS) {
            calls.append(call[0]).append(' ');
        }
        assertEquals("gamedreamerStart onStart onResume onPause onStop onDestroy ", calls.toString());
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        assertTrue(shadowOf(webView).wasDestroyCalled());

        // The first activity's six calls fill indexes 0 to 5, so index 6 holds this activity's
        // gamedreamerStart record; its element 1 is the listener, and onExit on that listener must
        // finish the activity.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ((GamedreamerStartListener) GDSDK.CALLS.get(6)[1]).onExit();
        assertTrue(activity.isFinishing());
    }

    private HttpServer server;

    /** Counts down once the server has answered. */
    private final CountDownLatch answered = new CountDownLatch(1);

    /** Serves the body at the game-address setting, pointed at this machine; other paths give 404. */
    private void serve(String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tw/api/getgameurl", exchange -> {
            byte[] bytes = body.getBytes(UTF_8);
            // Sending the exact length up front keeps the body from being chunked; a length of 0
            // would make HttpServer chunk it.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            // Counted down only after the exchange is closed, so a waiter sees a finished reply.
            answered.countDown();
        });
        server.start();
        System.setProperty("game.url.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/tw/api/getgameurl");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }
}
