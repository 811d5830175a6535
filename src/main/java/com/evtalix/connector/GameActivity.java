/*
 * Hosts the H5 game in a full-window BrowserView, starts GDSDK, and only after the SDK reports
 * success registers a session receiver and loads the game URL. The URL comes from shared
 * preferences, where the background request in GameApplication stores it, or from the bundled
 * game_url string resource when none is stored. GameApplication.startTime is shared state: it
 * tells this activity how long to wait for that request before loading. Lifecycle callbacks go to
 * both GDSDK and the view. A back press goes first to the page view, then to the SDK, then to an
 * exit dialog.
 */
package com.evtalix.connector;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gd.sdk.GDSDK;
import com.gd.sdk.listener.GamedreamerStartListener;
import com.evtalix.connector.util.H5GameLog;
import com.evtalix.connector.util.NetworkUtil;
import com.evtalix.connector.util.SharedPreferencesControl;
import com.evtalix.connector.util.SharedPreferencesControl.Config;
import com.evtalix.connector.webview.BrowserView;

public class GameActivity extends Activity implements GameReceiver.SessionListener {

    private BrowserView browserView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the platform fade-in and fade-out animations for this activity's transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // The window setup runs before setContentView: hardware acceleration, a soft keyboard that
        // starts hidden and resizes the layout when shown, and a screen kept on while the activity
        // is visible.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The view is created before the SDK starts, so the delayed load and sessionExpire find a
        // non-null view.
        browserView = new BrowserView(this);

        setContentView(browserView, layoutParams);

        // 启动 SDK
        GDSDK.gamedreamerStart(this, new GamedreamerStartListener() {
            // Called by the SDK once startup succeeds; the receiver and the page load are set up
            // only from here, so nothing is loaded before this point.
            @Override
            public void onSuccess() {

                H5GameLog.showLogI("gamedreamerStart onSuccess");

                // 注册 GameReceiver，接收 session 过期广播
                initGameReceiver();

                // 游戏地址仍在请求中时，等待剩余的超时时间再加载
                long delayedTime = 0;
                // startTime is zero once the URL request has finished, so loading starts at once;
                // otherwise it waits for the rest of the timeout. Example: 5000 ms timeout, 1200
                // ms elapsed, so the delay is 3800 ms. A negative delay runs at once.
                if (GameApplication.startTime > 0) {
                    delayedTime = NetworkUtil.TIME_OUT - (System.currentTimeMillis() - GameApplication.startTime);
                }
                H5GameLog.showLogI("GameActivity -> GameUrl delayedTime : " + delayedTime);

                // Posting through the view runs the load on the UI thread, where the view may be
                // called.
                browserView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The URL is read when the runnable runs, not when it is posted, so a URL
                        // that the request saves during the wait is the one used; an empty value
                        // falls back to the game_url resource.
                        String gameUrl = SharedPreferencesControl.getString(GameActivity.this, Config._KEY_GAME_URL, "");
                        if (TextUtils.isEmpty(gameUrl)) {
                            gameUrl = getResources().getString(R.string.game_url);
                            H5GameLog.showLogI("GameActivity -> loadUrl : getResources GameUrl : " + gameUrl);
                        } else {
                            H5GameLog.showLogI("GameActivity -> loadUrl : SharedPreferences GameUrl : " + gameUrl);
                        }
                        browserView.loadUrl(gameUrl);
                        H5GameLog.showLogI("GameActivity -> loadUrl GameUrl : " + gameUrl);
                        H5GameLog.Toast(getBaseContext(), "H5 Game Url : " + gameUrl);
                    }
                }, delayedTime);

            }

            // Called when the SDK exits during startup; finishing leads to onDestroy, which also
            // kills the process.
            @Override
            public void onExit() {
                H5GameLog.showLogE("gamedreamerStart onExit");

                finish();
            }
        });
    }

    /**
     * Each call registers a new GameReceiver with this activity as its listener; only broadcasts
     * with action com.gd.session.action reach it. It is called once, from onSuccess.
     */
    private void initGameReceiver() {

        H5GameLog.showLogI("initGameReceiver");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gd.session.action");

        GameReceiver receiver = new GameReceiver();
        receiver.setSessionListener(this);
        registerReceiver(receiver, filter);
    }

    // session 过期时通知网页
    @Override
    public void sessionExpire() {
        if (browserView != null) {
            // With the prefix "GDSDK" the loaded URL is "javascript:GDSDKSessionExpire()", which
            // calls that function in the current page.
            browserView.loadUrl("javascript:" + GameApplication.getJavascriptPrefix() +"SessionExpire()");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback forwards to GDSDK; in onResume the SDK resumes before the view,
        // and in onPause the view pauses before the SDK, so the two orders mirror each other.
        GDSDK.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GDSDK.onResume(this);
        if (browserView != null) {
            browserView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (browserView != null) {
            browserView.onPause();
        }
        GDSDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GDSDK.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The view and SDK are torn down before super.onDestroy, then the process is killed.
        // Static state such as startTime does not outlive the activity.
        if (browserView != null) {
            browserView.onDestroy();
        }
        GDSDK.onDestroy(this);
        super.onDestroy();
        Process.killProcess(Process.myPid());
    }


    /**
     * This override and the next three only call the superclass, so they keep the default Activity
     * behaviour.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {

        // A true result from browserView.goBack() means the page view used the back press, so
        // neither the SDK nor the exit dialog sees it.
        if (browserView != null && browserView.goBack()) {
            return;
        }

        // The exit dialog appears only when GDSDK.onBackPressed() returns false; OK finishes the
        // activity, and onDestroy then ends the process.
        if(!GDSDK.onBackPressed()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.game_name);
            builder.setMessage(R.string.exitgame_tip_text);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            // Cancel adds nothing to the dialog's own dismissal when a button is clicked.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.create().show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events go to the default dispatch unchanged.
        return super.dispatchTouchEvent(ev);
    }

}
