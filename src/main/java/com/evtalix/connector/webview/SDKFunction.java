/*
 * Turns commands from a web page into GDSDK calls and sends each result back to the page as a
 * JavaScript call. Commands arrive in two ways: as URLs whose scheme equals the lower-cased
 * JavaScript prefix, which shouldOverrideUrlLoading splits into an authority name and query
 * parameters, or as direct calls to the methods marked @JavascriptInterface. Either way, each
 * bridge method posts its SDK call to the WebView's queue. A listener built for that call then
 * posts a javascript: URL that invokes a page function named SDK_PREFIX plus the callback name,
 * with results serialized by the shared Gson instance. consoleLog mirrors progress to both the
 * Android log and the page's H5GameLog function.
 */
package com.evtalix.connector.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.gd.sdk.GDSDK;
import com.gd.sdk.dto.GDFBFriend;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.invite.GDFaceBookInviteFrisResult;
import com.gd.sdk.invite.GDFacebookInviteFrisContent;
import com.gd.sdk.invite.GDGetFBFriendsMode;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerFacebookGetInvitableFriListener;
import com.gd.sdk.listener.GamedreamerFacebookInviteFriendsListener;
import com.gd.sdk.listener.GamedreamerFacebookShareListener;
import com.gd.sdk.listener.GamedreamerLoginListener;
import com.gd.sdk.listener.GamedreamerMemberListener;
import com.gd.sdk.listener.GamedreamerPayListener;
import com.gd.sdk.listener.GamedreamerServerListListener;
import com.gd.sdk.share.GDShareFacebookContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtalix.connector.GameApplication;
import com.evtalix.connector.util.H5GameLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridges calls from the web page to the GD SDK and reports the results back to JavaScript.
 *
 */
public class SDKFunction {
    /**
     * Activity handed to every GDSDK call; set once in the constructor.
     */
    private Activity mAct;
    /**
     * The one WebView used both as the posting target that moves work onto its thread and as the
     * channel for every javascript: callback.
     */
    private WebView mWebView;

    /**
     * Prefix that makes loadUrl run the rest of the string as script instead of navigating.
     */
    private final String HEAD_JAVASCRIPT = "javascript:";
    private final String SDK_PREFIX = GameApplication.getJavascriptPrefix();
	/**
	 * Shared by all listeners to turn SDK objects into JSON text that is inlined as JavaScript
	 * literals, and by consoleLog to quote messages.
	 */
	private final Gson gson = new Gson();

    /**
     * Package-private, so only code in this package builds the bridge; both arguments are kept for
     * the life of the object.
     */
    SDKFunction(final Activity activity, final WebView webView) {
        this.mAct = activity;
        this.mWebView = webView;
    }

    /**
     * Returns true when the URL was taken as a bridge command and false when it should be treated
     * as an ordinary navigation. The dispatch is reached only by URLs that start with the
     * lower-cased prefix, parse to exactly that scheme and have a non-empty authority. After that
     * the method returns true even for unknown commands or when a command fails its own checks.
     */
    boolean shouldOverrideUrlLoading(String url) {

        if(TextUtils.isEmpty(url)) return false;
        // A cheap string test before parsing; the URL itself is not lower-cased, so its scheme
        // must already be written in lower case to pass.
        if(!url.startsWith(SDK_PREFIX.toLowerCase())) return false;

        Uri uri = Uri.parse(url);
        if(uri == null) return false;

        String scheme = uri.getScheme();
        if(!SDK_PREFIX.toLowerCase().equals(scheme)) return false;

        String authority = uri.getAuthority();
        if(authority == null || TextUtils.isEmpty(authority)) return false;
        H5GameLog.showLogD("shouldOverrideUrlLoading ->  uri.getScheme():" + scheme +
            " uri.getAuthority():" + authority);


        // Declared before the switch because all case labels share one scope in Java.
        String newMainUrl;
        String bitmapBase64;
        switch (authority){

            case "replaceMainUrl":
                consoleLog("executed replaceMainUrl");
                String newMainUrlBase64 = uri.getQueryParameter("newMainUrlBase64");
                // The page sends the new address Base64-encoded so its own slashes and query
                // characters survive inside this URL's query string; surrounding whitespace is
                // trimmed before the scheme check.
                newMainUrl = new String(Base64.decode(newMainUrlBase64, Base64.DEFAULT)).trim();
                consoleLog("newMainUrl -> " + newMainUrl);

                if(checkLink(newMainUrl)){
                    mWebView.loadUrl(newMainUrl);
                    consoleLog("loadUrl -> " + newMainUrl);
                }else{
                    consoleLog("replaceMainUrl checkLink failed");
                }
                break;
            case "sessionExpire":
                // Relays the session-expired signal straight back to the page's SessionExpire
                // function without calling the SDK.
                mWebView.loadUrl(HEAD_JAVASCRIPT + GameApplication.getJavascriptPrefix() + "SessionExpire()");
                break;
            case "gamedreamerLogin":
                gamedreamerLogin();
                break;
            case "gamedreamerServerList":
                gamedreamerServerList();
                break;
            case "gamedreamerCheckServer":
                gamedreamerCheckServer(uri.getQueryParameter("serverCode"));
                break;
            case "gamedreamerStartGameForEventRecorded":
                gamedreamerStartGameForEventRecorded();
                break;
            case "gamedreamerNewRoleName":
                gamedreamerNewRoleName(uri.getQueryParameter("roleId"), uri.getQueryParameter("roleName"));
                break;
            case "gamedreamerSaveRoleName":
                gamedreamerSaveRoleName(uri.getQueryParameter("roleId"), uri.getQueryParameter("roleName")
                    , uri.getQueryParameter("level"));
                break;
            case "gamedreamerMemberCenter": gamedreamerMemberCenter(); break;
            case "gamedreamerPay": gamedreamerPay(uri.getQueryParameter("level")); break;
            case "gamedreamerSinglePay": gamedreamerSinglePay(uri.getQueryParameter("proItemid"));break;
            case "gamedreamerEvent":
                // Only af_key is forwarded as event data, and only when it is present and
                // non-empty; otherwise the event is sent with an empty map.
                Map<String, Object> mapEvent = new HashMap<>();
                String af_key = uri.getQueryParameter("af_key");
                if(af_key != null && !TextUtils.isEmpty(af_key)){ mapEvent.put("af_key", af_key); }
                gamedreamerEvent(uri.getQueryParameter("eventType"), mapEvent); break;
            case "gamedreamerCs":
                gamedreamerCs(uri.getQueryParameter("serverCode")); break;
            case "gamedreamerFacebookShare":
                String linkUrlBase64 = uri.getQueryParameter("linkUrlBase64");
                // The link is always Base64-decoded. The image address is optional and stays null
                // when its parameter is absent, which gamedreamerFacebookShare then treats as no
                // image.
                String linkUrl = new String(Base64.decode(linkUrlBase64, Base64.DEFAULT));

                String imageUrlBase64 = uri.getQueryParameter("imageUrlBase64");
                String imageUrl= imageUrlBase64 == null ? null : new String(Base64.decode(imageUrlBase64, Base64.DEFAULT));

                gamedreamerFacebookShare(linkUrl, uri.getQueryParameter("title"), uri.getQueryParameter("description"), imageUrl);
                break;
            case "gamedreamerFacebookShareImage":
                bitmapBase64 = uri.getQueryParameter("bitmapBase64");
                // An absent or empty parameter skips the share without a message, while a decoding
                // exception is caught and reported to the page instead of escaping to the caller.
                if(!TextUtils.isEmpty(bitmapBase64)){
                    try{
                        byte[] bitmapBytes = Base64.decode(bitmapBase64, Base64.DEFAULT);
                        // decodeByteArray returns null rather than throwing when the bytes are not
                        // an image.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                        gamedreamerFacebookShareImage(bitmap);
                    }catch (Exception ignore){
                        consoleLog("gamedreamerFacebookShareImage -> bitmapBase64:ERROR");

                    }
                }
                break;
            case "gamedreamerLogout": gamedreamerLogout(); break;
            case "gamedreamerCheckPurchase": gamedreamerCheckPurchase(); break;
            case "facebookGetFriList": facebookGetFriList(uri.getQueryParameter("mode")); break;
            case "gamedreamerFacebookInviteWithFriends": gamedreamerFacebookInviteWithFriends(uri.getQueryParameter("json")); break;
            case "gamedreamerLineShare":
                gamedreamerLineShare(uri.getQueryParameter("message"));
                break;
            // Unknown commands are logged but still count as handled through the return below.
            default: consoleLog("!!! The call interface failed. Please check!"); break;

        }
        return true;
	}

    /**
     * Each bridge method follows the same shape. JavaScript interface calls arrive on a thread
     * other than the UI thread, so the method posts its SDK call onto the WebView's queue and logs
     * after that call returns. Login results come later through the listener.
     */
    @JavascriptInterface
    public void gamedreamerLogin() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                GDSDK.gamedreamerLogin(mAct, getGamedreamerLoginListener());
                consoleLog("executed GDSDK.gamedreamerLogin");
            }
        });
    }

    /**
     * Builds a fresh listener per login call; on login it passes the user and server to the page
     * as two JSON object arguments.
     */
    private GamedreamerLoginListener getGamedreamerLoginListener(){
        return new GamedreamerLoginListener() {
            @Override
            public void onLogin(final User user, final Server server) {
                // Logged before posting, so this runs on whatever thread the SDK delivers the
                // callback on.
                H5GameLog.showLogD("gamedreamerLogin onLogin -> " + user.toString() + server.toString());
                // The callback is posted because loadUrl has to run on the WebView's thread, and
                // nothing here assumes which thread the SDK calls back on.
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        // Gson output is valid JavaScript object syntax, so it is inlined directly
                        // as arguments, giving a call like ...OnLogin({...}, {...}).
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerLoginListenerOnLogin("+
                            gson.toJson(user, User.class) + ", " + gson.toJson(server, Server.class) +")");
                    }
                });

            }
        };
    }

    @JavascriptInterface
    public void gamedreamerServerList() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                GDSDK.gamedreamerServerList(mAct, getGamedreamerServerListListener());
                consoleLog("executed GDSDK.gamedreamerServerList");
            }
        });
    }

    private GamedreamerServerListListener getGamedreamerServerListListener(){
        return new GamedreamerServerListListener() {
            @Override
            public void onServerList(final Server server) {
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        // Sends the chosen server to the page as a single JSON argument.
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerServerListOnServerList(" +
                            gson.toJson(server, Server.class) + ")");
                    }
                });
            }
        };
    }

    @JavascriptInterface
    public void gamedreamerCheckServer(final String serverCode) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
				// serverCode is put into the map as received, including null; only gamedreamerCs
				// checks for empty.
				HashMap<String, String> map = new HashMap<>();
				map.put("serverCode", serverCode);
				GDSDK.gamedreamerCheckServer(mAct, map, getGamedreamerCheckServerListener());
				consoleLog("executed GDSDK.gamedreamerCheckServer");
            }
        });
    }

    private GamedreamerCheckServerListener getGamedreamerCheckServerListener(){
        return new GamedreamerCheckServerListener(){
            @Override
            public void onCheckServer(final Server server) {
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerCheckServerListenerOnCheckServer(" +
                            gson.toJson(server, Server.class) + ")");
                    }
                });
            }
        };
    }

    @JavascriptInterface
    public void gamedreamerStartGameForEventRecorded() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                GDSDK.gamedreamerStartGameForEventRecorded(mAct);
                consoleLog("executed GDSDK.gamedreamerStartGameForEventRecorded");
            }
        });
    }

    @JavascriptInterface
    public void gamedreamerNewRoleName(final String roleId, final String roleName) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
				GDSDK.gamedreamerNewRoleName(mAct, roleId, roleName);
				consoleLog("executed GDSDK.gamedreamerNewRoleName");
            }
        });
    }

    @JavascriptInterface
    public void gamedreamerSaveRoleName(final String roleId, final String roleName, final String roleLevel) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
				// roleLevel comes from the level query parameter in URL dispatch.
				GDSDK.gamedreamerSaveRoleName(mAct, roleId, roleName, roleLevel);
				consoleLog("executed GDSDK.gamedreamerSaveRoleName");
            }
        });
    }

    @JavascriptInterface
    public void gamedreamerMemberCenter() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
				GDSDK.gamedreamerMemberCenter(mAct, getGamedreamerMemberListener());
				consoleLog("executed GDSDK.gamedreamerMemberCenter");
            }
        });
    }

    /**
     * The member listener only reports logout, which the page receives as a call with no
     * arguments.
     */
    private GamedreamerMemberListener getGamedreamerMemberListener(){
        return new GamedreamerMemberListener() {
            @Override
            public void onLogout() {
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerMemberListenerOnLogout()");
                    }
                });
            }
        };
    }

    @JavascriptInterface
    public void gamedreamerPay(final String roleLevel) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
				// The SDK takes pay options as a string map; only the level key is set.
				HashMap<String, String> payParams = new HashMap<>();
				payParams.put("level", roleLevel);
				GDSDK.gamedreamerPay(mAct, payParams, getGamedreamerPayListener());
				consoleLog("executed GDSDK.gamedreamerPay" + " roleLevel:" + roleLevel);
            }
        });
    }

    @JavascriptInterface
    public void gamedreamerSinglePay(final String proItemId) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
				HashMap<String, String> params = new HashMap<>();
				// The key is spelled proItemid, matching the query parameter that the URL dispatch
				// reads.
				params.put("proItemid", proItemId);
				GDSDK.gamedreamerSinglePay(mAct, params, getGamedreamerPayListener());
				consoleLog("executed GDSDK.gamedreamerSinglePay" + " proItemId:" + proItemId);
            }
        });
    }

    /**
     * Shared by gamedreamerPay and gamedreamerSinglePay, so the callback does not say which one
     * produced the result. The page receives the flag and point count as plain literals, for
     * example ...OnPayResult(true,100).
     */
    private GamedreamerPayListener getGamedreamerPayListener(){
        return new GamedreamerPayListener() {
            @Override
            public void onPayResult(final boolean isSuccess, final int point) {
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerPayListenerOnPayResult(" +
                            isSuccess + "," + point + ")");
                    }
                });
            }
        };
    }

    @JavascriptInterface
	public void gamedreamerEvent(final String eventType, final Map<String, Object> mapEvent) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
				GDSDK.gamedreamerEvent(mAct, eventType, mapEvent);
				consoleLog("executed GDSDK.gamedreamerEvent");
            }
        });
    }

    @JavascriptInterface
    public void gamedreamerCs(final String serverCode) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
				HashMap<String, String> params = new HashMap<>();
                // The server code is added only when non-empty, so the SDK gets an empty map when
                // none was sent.
                if(!TextUtils.isEmpty(serverCode)) {
                    params.put("serverCode", serverCode);
                }
				GDSDK.gamedreamerCs(mAct).setParams(params).show();
				consoleLog("executed GDSDK.gamedreamerCs");
            }
        });
    }

    @JavascriptInterface
    public void gamedreamerFacebookShare(final String linkUrl, final String title, final String description, final String imageUrl) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
				GDShareFacebookContent gdShareFacebookContent = new GDShareFacebookContent();
				gdShareFacebookContent.setLinkUrl(linkUrl);
				// Title, description and image are set only when non-empty, while the link is
				// always set.
				if(!TextUtils.isEmpty(title)) { gdShareFacebookContent.setTitle(title); }
				if(!TextUtils.isEmpty(description)) { gdShareFacebookContent.setDescription(description); }
				if(!TextUtils.isEmpty(imageUrl)) { gdShareFacebookContent.setImageURL(imageUrl); }
				GDSDK.gamedreamerFacebookShare(mAct, gdShareFacebookContent, getGamedreamerFacebookShareListener());
				consoleLog("executed GDSDK.gamedreamerFacebookShare");
            }
        });
    }

    @JavascriptInterface
    public void gamedreamerFacebookShareImage(final Bitmap bitmap) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
				GDSDK.gamedreamerFacebookShareImage(mAct, bitmap, getGamedreamerFacebookShareListener());
				consoleLog("executed GDSDK.gamedreamerFacebookShareImage");
            }
        });
    }

    /**
     * Shared by the link share and the image share; the page gets only the integer result code.
     */
    private GamedreamerFacebookShareListener getGamedreamerFacebookShareListener(){
        return new GamedreamerFacebookShareListener(){
            @Override
            public void onFacebookShare(final int code) {
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerFacebookShareListenerOnFacebookShare("
                            + code + ")");
                    }
                });
            }
        };
    }

    @JavascriptInterface
    public void gamedreamerLogout() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
				GDSDK.gamedreamerLogout(mAct);
				consoleLog("executed GDSDK.gamedreamerLogout");
            }
        });
    }

    @JavascriptInterface
    public void gamedreamerCheckPurchase() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                GDSDK.gamedreamerCheckPurchase(mAct);
                consoleLog("executed GDSDK.gamedreamerCheckPurchase");
            }
        });
    }

    /*
    *   mode is the name of a GDGetFBFriendsMode constant.
    * */
    @JavascriptInterface
    public void facebookGetFriList(String mode){
		// The mode name is converted before posting, so an unknown name makes Enum.valueOf throw
		// IllegalArgumentException on the calling thread rather than inside the posted task.
		final GDGetFBFriendsMode gdGetFBFriendsMode = GDGetFBFriendsMode.valueOf(mode);
		mWebView.post(new Runnable() {
            @Override
            public void run() {
				GDSDK.facebookGetFriList(mAct, gdGetFBFriendsMode, getGamedreamerFacebookGetInvitableFriListener());
				consoleLog("executed GDSDK.facebookGetFriList");
            }
        });
    }

    private GamedreamerFacebookGetInvitableFriListener getGamedreamerFacebookGetInvitableFriListener(){
        return new GamedreamerFacebookGetInvitableFriListener() {
            @Override
            public void onResult(List<GDFBFriend> list) {
                // The TypeToken keeps the element type so Gson writes each entry as a GDFBFriend.
                // The list becomes JSON array text here, before posting, so the posted task holds
                // only that text.
                final String listJson = gson.toJson(list, new TypeToken<List<GDFBFriend>>(){}.getType());
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerFacebookGetInvitableFriListenerOnResult(" +
                            listJson + ")");
                    }
                });
            }
        };
    }

    @JavascriptInterface
    public void gamedreamerFacebookInviteWithFriends(String json) {
        // Parsed before posting. Gson leaves fields absent from the JSON at their default values
        // and returns null for empty input.
        final GDFacebookInviteFrisContent gdFacebookInviteFrisContent = gson.fromJson(json, GDFacebookInviteFrisContent.class);

		mWebView.post(new Runnable() {
            @Override
            public void run() {
				GDSDK.gamedreamerFacebookInviteWithFriends(mAct, gdFacebookInviteFrisContent, getGamedreamerFacebookInviteFriendsListener());
				consoleLog("executed GDSDK.gamedreamerFacebookInviteWithFriends");
            }
        });
    }

    private GamedreamerFacebookInviteFriendsListener getGamedreamerFacebookInviteFriendsListener(){
        return new GamedreamerFacebookInviteFriendsListener(){
            @Override
            public void onFaceBookInviteFriendResult(GDFaceBookInviteFrisResult result) {
                // Serialized on the callback thread, so the posted task captures only the JSON
                // text.
                final String gdFaceBookInviteFrisResultJson = gson.toJson(result, GDFaceBookInviteFrisResult.class);
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerFacebookInviteFriendsListenerOnFaceBookInviteFriendResult(" +
                            gdFaceBookInviteFrisResultJson + ")");
                    }
                });
            }
        };
    }

    @JavascriptInterface
    public void gamedreamerLineShare(final String message) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
				// The message is passed through as the query string gave it, with no Base64 step,
				// unlike the share links.
				GDSDK.gamedreamerLineShare(mAct, message);
				consoleLog("executed GDSDK.gamedreamerLineShare");
            }
        });
    }

    /***
     * Log out with consoleLog.
     *
     * @param message The message you want to output with consolelog.
     */
    private void consoleLog(String message) {
        // Writes to the Android log first, then calls the page's H5GameLog with the message as a
        // JSON string literal. Because it calls loadUrl directly, it is used only from
        // shouldOverrideUrlLoading and from tasks posted to the WebView.
        H5GameLog.showLogD(message);
        // pass the message as a quoted JSON string so it cannot break out of the JS call
        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "H5GameLog(" + gson.toJson(message) + ")");
    }

    /**
     * Check the link to avoid loading bad url.
     *
     * @param link
     * @return true: OK; false: ERROR.
     */
    private boolean checkLink(String link){
        if(TextUtils.isEmpty(link)){
            return false;
        } else{
            return link.indexOf("https://") == 0 || link.indexOf("http://") == 0;
        }
    }

    /**
     * Posts the runnable to the WebView's message queue.
     *
     * @param runnable
     */
    private void postHandle(Runnable runnable){
        // A null runnable is ignored rather than posted.
        if(runnable != null) mWebView.post(runnable);
    }

}
