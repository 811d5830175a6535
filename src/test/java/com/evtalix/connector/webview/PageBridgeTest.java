package com.evtalix.connector.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.evtalix.connector.GameActivity;
import com.evtalix.connector.GameStart;
import com.gd.sdk.GDSDK;
import com.gd.sdk.dto.GDFBFriend;
import com.gd.sdk.dto.Server;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

/**
 * Plays the page: calls the JavaScript interface and the WebViewClient that BrowserView set on the
 * WebView of GameActivity, started as the app starts, and reads what came back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {

    private WebView webView;

    @Before
    public void start() {
        // Both lists are static and shared by every test, so they are emptied first; lastCall
        // reads the newest entry, and the friend list answers with FRIENDS.
        GDSDK.CALLS.clear();
        GDSDK.FRIENDS.clear();
        webView = GameStart.webViewOf(Robolectric.buildActivity(GameActivity.class).setup().get());
    }

    /** Calls the page's JavaScript interface; returns the last address loaded since. */
    private String page(Consumer<JavaScriptFunction> call) {
        // Looks the bridge up under the name GDSDK, so the test relies on that being the name
        // BrowserView registers through GameApplication.getJavascriptPrefix().
        call.accept((JavaScriptFunction) shadowOf(webView).getJavascriptInterface("GDSDK"));
        return answer();
    }

    /** Hands a gdsdk:// address to the WebViewClient; returns the last address loaded since. */
    private String gdsdk(String address) {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, address));
        return answer();
    }

    private String answer() {
        // Any answer posted to the main looper runs during the idle; a call that loads nothing
        // leaves the previous address as the result.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The last call the SDK received, as JSON: its name, then its arguments. */
    private static String lastCall() {
        // Gson writes the recorded Object[] as a JSON array and maps as objects, so a pay call
        // with level 3 reads ["gamedreamerPay",{"level":"3"}].
        return new Gson().toJson(GDSDK.CALLS.get(GDSDK.CALLS.size() - 1));
    }

    private static String log(String message) {
        return "javascript:GDSDKH5GameLog(\"" + message + "\")";
    }

    @Test
    public void login() {
        // GDSDK answers login with its static user and server, which this test expects to reach
        // the page as {} each.
        String onLogin = "javascript:GDSDKGamedreamerLoginListenerOnLogin({}, {})";
        assertEquals(onLogin, page(p -> p.gamedreamerLogin()));
        assertEquals(onLogin, gdsdk("gdsdk://gamedreamerLogin"));
        assertEquals("[\"gamedreamerLogin\"]", lastCall());
    }

    @Test
    public void serverCheckAndList() {
        // The JSON string from the page becomes the parameter map, and GDSDK echoes its serverCode
        // back as a Server.
        assertEquals("javascript:GDSDKGamedreamerCheckServerListenerOnCheckServer({\"serverCode\":\"s1\"})",
                page(p -> p.gamedreamerCheckServer("{\"serverCode\":\"s1\"}")));
        // By address, the query string supplies the same map, so serverCode=s2 comes back as s2.
        assertEquals("javascript:GDSDKGamedreamerCheckServerListenerOnCheckServer({\"serverCode\":\"s2\"})",
                gdsdk("gdsdk://gamedreamerCheckServer?serverCode=s2"));
        // The server list answers with GDSDK.server itself; the field is reset to Server(null) at
        // the end because it is static and login also answers with it.
        GDSDK.server = new Server("s3");
        assertEquals("javascript:GDSDKGamedreamerServerListOnServerList({\"serverCode\":\"s3\"})",
                gdsdk("gdsdk://gamedreamerServerList"));
        GDSDK.server = new Server(null);
    }

    @Test
    public void roleNames() {
        page(p -> p.gamedreamerNewRoleName("r1", "Ann"));
        assertEquals("[\"gamedreamerNewRoleName\",\"r1\",\"Ann\"]", lastCall());
        page(p -> p.gamedreamerSaveRoleName("r1", "Ann", "2"));
        assertEquals("[\"gamedreamerSaveRoleName\",\"r1\",\"Ann\",\"2\"]", lastCall());
        // The roleId and roleName query parameters are mapped onto the positional arguments; GDSDK
        // gives no answer, so the bridge logs that the call was executed.
        assertEquals(log("executed GDSDK.gamedreamerNewRoleName"), gdsdk("gdsdk://gamedreamerNewRoleName?roleId=r2&roleName=Bo"));
        assertEquals("[\"gamedreamerNewRoleName\",\"r2\",\"Bo\"]", lastCall());
        gdsdk("gdsdk://gamedreamerSaveRoleName?roleId=r2&roleName=Bo&level=5");
        assertEquals("[\"gamedreamerSaveRoleName\",\"r2\",\"Bo\",\"5\"]", lastCall());
    }

    @Test
    public void startGameEvent() {
        page(p -> p.gamedreamerStartGameForEventRecorded());
        assertEquals("[\"gamedreamerStartGameForEventRecorded\"]", lastCall());
        assertEquals(log("executed GDSDK.gamedreamerStartGameForEventRecorded"), gdsdk("gdsdk://gamedreamerStartGameForEventRecorded"));
    }

    @Test
    public void memberCentreAnswersLogout() {
        String onLogout = "javascript:GDSDKGamedreamerMemberListenerOnLogout()";
        assertEquals(onLogout, page(p -> p.gamedreamerMemberCenter()));
        assertEquals(onLogout, gdsdk("gdsdk://gamedreamerMemberCenter"));
    }

    @Test
    public void payAnswersUnpaid() {
        String unpaid = "javascript:GDSDKGamedreamerPayListenerOnPayResult(false,0)";
        assertEquals(unpaid, page(p -> p.gamedreamerPay("{\"level\":\"3\"}")));
        assertEquals("[\"gamedreamerPay\",{\"level\":\"3\"}]", lastCall());
        assertEquals(unpaid, gdsdk("gdsdk://gamedreamerPay?level=4"));
        assertEquals("[\"gamedreamerPay\",{\"level\":\"4\"}]", lastCall());
    }

    @Test
    public void singlePayAnswersUnpaid() {
        String unpaid = "javascript:GDSDKGamedreamerPayListenerOnPayResult(false,0)";
        assertEquals(unpaid, page(p -> p.gamedreamerSinglePay("{\"proItemid\":\"p1\"}")));
        assertEquals("[\"gamedreamerSinglePay\",{\"proItemid\":\"p1\"}]", lastCall());
        assertEquals(unpaid, gdsdk("gdsdk://gamedreamerSinglePay?proItemid=p2"));
        assertEquals("[\"gamedreamerSinglePay\",{\"proItemid\":\"p2\"}]", lastCall());
    }

    @Test
    public void event() {
        page(p -> p.gamedreamerEvent("login", "{\"af_key\":\"k1\",\"n\":3}"));
        // The number 3 in the page's JSON reaches GDSDK as a floating-point value, hence 3.0; by
        // address, every parameter stays a string.
        assertEquals("[\"gamedreamerEvent\",\"login\",{\"af_key\":\"k1\",\"n\":3.0}]", lastCall());
        assertEquals(log("executed GDSDK.gamedreamerEvent"), gdsdk("gdsdk://gamedreamerEvent?eventType=pay&af_key=k2"));
        // eventType is taken out of the query as the event name, and the remaining parameters form
        // the map.
        assertEquals("[\"gamedreamerEvent\",\"pay\",{\"af_key\":\"k2\"}]", lastCall());
    }

    @Test
    public void customerServiceGetsServerCode() {
        page(p -> p.gamedreamerCs("{\"serverCode\":\"s1\"}"));
        // GDSDK records gamedreamerCs only in CustomerService.show, so this entry shows that the
        // bridge both set the params and called show.
        assertEquals("[\"gamedreamerCs\",{\"serverCode\":\"s1\"}]", lastCall());
        assertEquals(log("executed GDSDK.gamedreamerCs"), gdsdk("gdsdk://gamedreamerCs?serverCode=s2"));
        assertEquals("[\"gamedreamerCs\",{\"serverCode\":\"s2\"}]", lastCall());
    }

    @Test
    public void facebookShare() {
        String shared = "javascript:GDSDKGamedreamerFacebookShareListenerOnFacebookShare(1)";
        assertEquals(shared, page(p -> p.gamedreamerFacebookShare("{\"linkUrl\":\"https://h5login.example/a\"}")));
        assertEquals("[\"gamedreamerFacebookShare\",{\"linkUrl\":\"https://h5login.example/a\"}]", lastCall());
        // The Base64 parameters are expected to arrive decoded as linkUrl and imageURL, next to
        // the plain title.
        assertEquals(shared, gdsdk("gdsdk://gamedreamerFacebookShare?title=T&linkUrlBase64=aHR0cHM6Ly9oNWxvZ2luLmV4YW1wbGUvc2hhcmU="
                + "&imageUrlBase64=aHR0cHM6Ly9oNWxvZ2luLmV4YW1wbGUvaS5wbmc="));
        assertEquals("[\"gamedreamerFacebookShare\",{\"linkUrl\":\"https://h5login.example/share\",\"title\":\"T\","
                + "\"imageURL\":\"https://h5login.example/i.png\"}]", lastCall());
        // Parameters left out of the address do not appear in the recorded content.
        assertEquals(shared, gdsdk("gdsdk://gamedreamerFacebookShare?linkUrlBase64=aHR0cHM6Ly9oNWxvZ2luLmV4YW1wbGUvc2hhcmU="));
        assertEquals("[\"gamedreamerFacebookShare\",{\"linkUrl\":\"https://h5login.example/share\"}]", lastCall());
    }

    @Test
    public void facebookShareImage() {
        // GDSDK answers 0 when no bitmap reached it, as here with {} from the page.
        assertEquals("javascript:GDSDKGamedreamerFacebookShareListenerOnFacebookShare(0)",
                page(p -> p.gamedreamerFacebookShareImage("{}")));
        // A Base64 bitmap whose plus sign is URL-encoded as %2B is decoded and shared, giving 1.
        assertEquals("javascript:GDSDKGamedreamerFacebookShareListenerOnFacebookShare(1)", gdsdk("gdsdk://gamedreamerFacebookShareImage"
                + "?bitmapBase64=iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK%2BkcQAAAABJRU5ErkJggg=="));
        assertEquals(log("gamedreamerFacebookShareImage -\\u003e bitmapBase64:ERROR"),
                gdsdk("gdsdk://gamedreamerFacebookShareImage?bitmapBase64==x"));
    }

    @Test
    public void facebookFriendList() {
        // One empty friend makes the answer [{}]; GDSDK hands back a copy of FRIENDS.
        GDSDK.FRIENDS.add(new GDFBFriend());
        String friends = "javascript:GDSDKGamedreamerFacebookGetInvitableFriListenerOnResult([{}])";
        assertEquals(friends, page(p -> p.facebookGetFriList("INVITABLE_FRIENDS")));
        assertEquals("[\"facebookGetFriList\",\"INVITABLE_FRIENDS\"]", lastCall());
        // The mode arrives as a string and is recorded by its enum name, INVITABLE_FRIENDS or
        // GAME_FRIENDS.
        assertEquals(friends, gdsdk("gdsdk://facebookGetFriList?mode=GAME_FRIENDS"));
        assertEquals("[\"facebookGetFriList\",\"GAME_FRIENDS\"]", lastCall());
    }

    @Test
    public void facebookInvite() {
        String result = "javascript:GDSDKGamedreamerFacebookInviteFriendsListenerOnFaceBookInviteFriendResult({})";
        assertEquals(result, page(p -> p.gamedreamerFacebookInviteWithFriends("{}")));
        assertEquals(result, gdsdk("gdsdk://gamedreamerFacebookInviteWithFriends?json=%7B%7D"));
        assertEquals("gamedreamerFacebookInviteWithFriends", GDSDK.CALLS.get(GDSDK.CALLS.size() - 1)[0]);
    }

    @Test
    public void lineShare() {
        page(p -> p.gamedreamerLineShare("hi"));
        assertEquals("[\"gamedreamerLineShare\",\"hi\"]", lastCall());
        assertEquals(log("executed GDSDK.gamedreamerLineShare"), gdsdk("gdsdk://gamedreamerLineShare?message=hello"));
        assertEquals("[\"gamedreamerLineShare\",\"hello\"]", lastCall());
    }

    @Test
    public void logout() {
        page(p -> p.gamedreamerLogout());
        assertEquals("[\"gamedreamerLogout\"]", lastCall());
        // Logout gives no answer, so by address only the executed log comes back.
        assertEquals(log("executed GDSDK.gamedreamerLogout"), gdsdk("gdsdk://gamedreamerLogout"));
    }

    @Test
    public void checkPurchase() {
        page(p -> p.gamedreamerCheckPurchase());
        assertEquals("[\"gamedreamerCheckPurchase\"]", lastCall());
        assertEquals(log("executed GDSDK.gamedreamerCheckPurchase"), gdsdk("gdsdk://gamedreamerCheckPurchase"));
    }

    @Test
    public void replaceMainUrlLoadsOnlyHttpAddresses() {
        // An https address decoded from newMainUrlBase64 is accepted, and the bridge's last load
        // is a log line naming it.
        assertEquals(log("loadUrl -\\u003e https://h5login.example/next"),
                gdsdk("gdsdk://replaceMainUrl?newMainUrlBase64=aHR0cHM6Ly9oNWxvZ2luLmV4YW1wbGUvbmV4dA=="));
        // As the test's name says, this value is not an http address, so checkLink rejects it and
        // only the failure is logged.
        assertEquals(log("replaceMainUrl checkLink failed"),
                gdsdk("gdsdk://replaceMainUrl?newMainUrlBase64=amF2YXNjcmlwdDphbGVydCgxKQ=="));
    }

    @Test
    public void sessionExpireUnknownNameAndOtherSchemes() {
        assertEquals("javascript:GDSDKSessionExpire()", gdsdk("gdsdk://sessionExpire"));
        // A name the bridge does not know is reported through the log rather than ignored.
        assertEquals(log("!!! The call interface failed. Please check!"), gdsdk("gdsdk://noSuchCall"));
        // An address with any other scheme returns false, which leaves the WebView to load it as
        // usual.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://h5login.example/"));
    }
}
