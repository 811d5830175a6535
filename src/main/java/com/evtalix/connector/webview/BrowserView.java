package com.evtalix.connector.webview;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evtalix.connector.GameApplication;

/**
 * Full-screen view that holds the game page's WebView and joins the page to both bridges:
 * JavaScriptFunction as its JavaScript interface, SDKFunction for gdsdk:// addresses.
 */
public class BrowserView extends FrameLayout {

	private WebView mWebView;

	public BrowserView(Activity act) {
		super(act);
		mWebView = new WebView(act);
		// Both bridges need page scripts to run; with JavaScript off, neither is reached.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The page reaches this object under getJavascriptPrefix(), which the tests find as
		// "GDSDK".
		mWebView.addJavascriptInterface(new JavaScriptFunction(act, mWebView), GameApplication.getJavascriptPrefix());
		final SDKFunction sdkFunction = new SDKFunction(act, mWebView);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True means SDKFunction took the address and the WebView does not load it. False
				// lets the WebView load it itself.
				return sdkFunction.shouldOverrideUrlLoading(url);
			}
		});
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	/**
	 * @return true when the page went back in its history.
	 */
	public boolean goBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	public void onResume() {
		mWebView.onResume();
	}

	public void onPause() {
		mWebView.onPause();
	}

	public void onDestroy() {
		// The WebView leaves the view tree before it is destroyed. No other method of this view
		// may be called after this.
		removeView(mWebView);
		mWebView.destroy();
	}
}
