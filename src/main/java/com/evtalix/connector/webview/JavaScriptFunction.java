/*
 * Lets JavaScript running in a WebView drive the GDSDK game SDK and hands each SDK result back to
 * the page as a JavaScript call. Every bridge method first parses any JSON arguments with the
 * shared Gson, then posts the SDK call to the WebView's thread. Listener factories turn each
 * callback into a `javascript:` URL that names a page function and carries its arguments. That URL
 * is loaded through postHandle, so the page only ever hears back on the WebView's thread.
 */
package com.evtalix.connector.webview;

import android.app.Activity;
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
import com.gd.sdk.share.GDShareFacebookContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtalix.connector.GameApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JavaScript Callable function
 * 可以通过javascript调用的方法,<br/>
 * SDK 回调结果通过 javascript: URL 回传给页面
 */
public class JavaScriptFunction {

	// web view
	private Activity mAct;
	/**
	 * Every SDK call receives mAct, while mWebView is both the posting target and the page that
	 * receives the results.
	 */
	private WebView mWebView;

	/**
	 * Loading a URL with this scheme makes the WebView run the rest of the string as script in the
	 * current page, instead of navigating.
	 */
	private final String HEAD_JAVASCRIPT = "javascript:";
	/**
	 * Read once per instance and placed before every callback name, so the page's handlers must
	 * carry this prefix. For a prefix P, a logout reaches the page as
	 * `PGamedreamerMemberListenerOnLogout()`.
	 */
	private final String SDK_PREFIX = GameApplication.getJavascriptPrefix();
	private final Gson gson = new Gson();

	/**
	 * Package-private, so the object is built and registered with the WebView inside this package.
	 * It keeps the activity for the lifetime of the bridge.
	 */
	JavaScriptFunction(Activity act, WebView webView) {
		mAct = act;
		mWebView = webView;
	}

	@JavascriptInterface
	public void gamedreamerLogin() {
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				GDSDK.gamedreamerLogin(mAct, getGamedreamerLoginListener());
			}
		});
	}

	private GamedreamerLoginListener getGamedreamerLoginListener() {
		return new GamedreamerLoginListener() {

			@Override
			public void onLogin(final User user, final Server server) {
				postHandle(new Runnable() {

					@Override
					public void run() {
						// Gson output is a valid JavaScript literal, so the page receives objects
						// rather than strings, e.g.
						// `javascript:PGamedreamerLoginListenerOnLogin({...}, {...})`. A null user
						// or server is written as `null`.
						mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerLoginListenerOnLogin(" + gson.toJson(user, User.class) + ", " + gson.toJson(server, Server.class) + ")");
					}
				});
			}
		};
	}

	@JavascriptInterface
	public void gamedreamerCheckServer(String paramsJson) {
		// Parsing runs on the bridge thread before posting. Malformed JSON therefore throws back
		// to the JavaScript caller and the SDK is never called.
		final HashMap<String, String> params = gson.fromJson(paramsJson, new TypeToken<HashMap<String, String>>() {}.getType());
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				GDSDK.gamedreamerCheckServer(mAct, params, getGamedreamerCheckServerListener());
			}
		});
	}

	private GamedreamerCheckServerListener getGamedreamerCheckServerListener() {
		return new GamedreamerCheckServerListener() {
			@Override
			public void onCheckServer(final Server server) {
				postHandle(new Runnable() {

					@Override
					public void run() {
						mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerCheckServerListenerOnCheckServer(" + gson.toJson(server, Server.class) + ")");
					}
				});
			}
		};
	}

	@JavascriptInterface
	public void gamedreamerNewRoleName(final String roleId, final String roleName) {
		// Both strings come straight from the page and reach the SDK unchanged.
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				GDSDK.gamedreamerNewRoleName(mAct, roleId, roleName);
			}
		});
	}

	@JavascriptInterface
	public void gamedreamerSaveRoleName(final String roleId, final String roleName, final String roleLevel) {
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				GDSDK.gamedreamerSaveRoleName(mAct, roleId, roleName, roleLevel);
			}
		});
	}

	@JavascriptInterface
	public void gamedreamerStartGameForEventRecorded() {
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				GDSDK.gamedreamerStartGameForEventRecorded(mAct);
			}
		});
	}

	@JavascriptInterface
	public void gamedreamerMemberCenter() {
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				GDSDK.gamedreamerMemberCenter(mAct, getGamedreamerMemberListener());
			}
		});
	}

	private GamedreamerMemberListener getGamedreamerMemberListener() {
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
	public void gamedreamerPay(String paramsJson) {
		// Uses the same string-to-string parsing as gamedreamerCheckServer. Every value must be a
		// JSON string, or Gson fails while building the map.
		final HashMap<String, String> params = gson.fromJson(paramsJson, new TypeToken<HashMap<String, String>>() {}.getType());
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				GDSDK.gamedreamerPay(mAct, params, getGamedreamerPayListener());
			}
		});
	}

	@JavascriptInterface
	public void gamedreamerSinglePay(String paramsJson) {
		final HashMap<String, String> params = gson.fromJson(paramsJson, new TypeToken<HashMap<String, String>>() {}.getType());
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				// Shares the pay listener with gamedreamerPay, so the page cannot tell from the
				// callback which of the two started a payment.
				GDSDK.gamedreamerSinglePay(mAct, params, getGamedreamerPayListener());
			}
		});
	}

	private GamedreamerPayListener getGamedreamerPayListener() {
		return new GamedreamerPayListener() {
			@Override
			public void onPayResult(final boolean isSuccess, final int point) {
				postHandle(new Runnable() {

					@Override
					public void run() {
						// Primitive arguments are joined in as plain text. A success with 100
						// points becomes `...GamedreamerPayListenerOnPayResult(true,100)`.
						mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerPayListenerOnPayResult(" + isSuccess + "," + point + ")");
					}
				});
			}
		};
	}

	@JavascriptInterface
	public void gamedreamerEvent(final String eventType, String paramsJson) {
		// With Object as the value type, Gson turns JSON numbers into Double, so `{"level":5}`
		// reaches the SDK as 5.0.
		final Map<String, Object> mapEvent = gson.fromJson(paramsJson, new TypeToken<Map<String, Object>>() {}.getType());
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				GDSDK.gamedreamerEvent(mAct, eventType, mapEvent);
			}
		});
	}

	@JavascriptInterface
	public void gamedreamerCs(String paramsJson) {
		final HashMap<String, String> params = gson.fromJson(paramsJson, new TypeToken<HashMap<String, String>>() {}.getType());
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				// The SDK returns a builder-style object, which is given the parsed params and
				// then shown.
				GDSDK.gamedreamerCs(mAct).setParams(params).show();
			}
		});
	}

	@JavascriptInterface
	public void gamedreamerFacebookShare(final String contentJson) {
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				// Unlike the other JSON methods, this one parses inside the posted runnable, so a
				// bad contentJson fails on the UI thread.
				GDSDK.gamedreamerFacebookShare(mAct, gson.fromJson(contentJson, GDShareFacebookContent.class), getGamedreamerFacebookShareListener());
			}
		});
	}

	@JavascriptInterface
	public void gamedreamerFacebookShareImage(String imageJson) {
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				// imageJson is never read, and the SDK receives null as the image argument.
				GDSDK.gamedreamerFacebookShareImage(mAct, null, getGamedreamerFacebookShareListener());
			}
		});
	}

	/**
	 * A single listener shape serves both share methods, and only the integer result code is
	 * forwarded to the page.
	 */
	private GamedreamerFacebookShareListener getGamedreamerFacebookShareListener() {
		return new GamedreamerFacebookShareListener() {

			@Override
			public void onFacebookShare(final int code) {
				postHandle(new Runnable() {

					@Override
					public void run() {
						mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerFacebookShareListenerOnFacebookShare(" + code + ")");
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
			}
		});
	}

	@JavascriptInterface
	public void gamedreamerCheckPurchase() {
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				GDSDK.gamedreamerCheckPurchase(mAct);
			}
		});
	}

	@JavascriptInterface
	public void facebookGetFriList(String modeName) {
		// valueOf needs the exact enum constant name. An unknown or differently cased name throws
		// IllegalArgumentException on the bridge thread, and nothing is posted.
		final GDGetFBFriendsMode gdGetFBFriendsMode = GDGetFBFriendsMode.valueOf(modeName);
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				GDSDK.facebookGetFriList(mAct, gdGetFBFriendsMode, getGamedreamerFacebookGetInvitableFriListener());
			}
		});
	}

	private GamedreamerFacebookGetInvitableFriListener getGamedreamerFacebookGetInvitableFriListener() {
		return new GamedreamerFacebookGetInvitableFriListener() {

			@Override
			public void onResult(List<GDFBFriend> list) {
				// The list is serialised on whatever thread the SDK uses for the callback. Only
				// the finished string is captured by the runnable.
				final String listJson = gson.toJson(list, new TypeToken<List<GDFBFriend>>() {}.getType());
				postHandle(new Runnable() {

					@Override
					public void run() {
						mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerFacebookGetInvitableFriListenerOnResult(" + listJson + ")");
					}
				});
			}
		};
	}

	@JavascriptInterface
	public void gamedreamerFacebookInviteWithFriends(final String contentJson) {
		final GDFacebookInviteFrisContent gdFacebookInviteFrisContent = gson.fromJson(contentJson, GDFacebookInviteFrisContent.class);
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				GDSDK.gamedreamerFacebookInviteWithFriends(mAct, gdFacebookInviteFrisContent, getGamedreamerFacebookInviteFriendsListener());
			}
		});
	}

	private GamedreamerFacebookInviteFriendsListener getGamedreamerFacebookInviteFriendsListener() {
		return new GamedreamerFacebookInviteFriendsListener() {

			@Override
			public void onFaceBookInviteFriendResult(GDFaceBookInviteFrisResult result) {
				// As with the friend list, the result is turned into JSON before posting, so the
				// runnable carries a plain string.
				final String gdFaceBookInviteFrisResultJson = gson.toJson(result, GDFaceBookInviteFrisResult.class);
				postHandle(new Runnable() {

					@Override
					public void run() {
						mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "GamedreamerFacebookInviteFriendsListenerOnFaceBookInviteFriendResult(" + gdFaceBookInviteFrisResultJson + ")");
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
				// The message is passed to the SDK as plain text and is not parsed as JSON.
				GDSDK.gamedreamerLineShare(mAct, message);
			}
		});
	}

	/**
	 * Every result goes through here because loadUrl must run on the WebView's thread. Runnables
	 * run in the order they were posted, and a null runnable is ignored.
	 */
	private void postHandle(Runnable runnable) {
		if (null != runnable)
			mWebView.post(runnable);
	}
}
