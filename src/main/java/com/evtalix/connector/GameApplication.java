package com.evtalix.connector;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.evtalix.connector.util.FbKeystoreUtil;
import com.evtalix.connector.util.H5GameLog;
import com.evtalix.connector.util.NetworkUtil;
import com.evtalix.connector.util.SharedPreferencesControl;
import com.evtalix.connector.util.SharedPreferencesControl.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the game URL request as the process starts, so it can run while the SDK initialises.
 */
public class GameApplication extends Application {

    /**
     * Request start time in milliseconds, or zero once a response has been parsed. GameActivity
     * uses it to decide how long to wait before loading.
     */
    public static long startTime = System.currentTimeMillis();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FbKeystoreUtil.getKeyHashes(this);
        H5GameLog.setDebug(1);

        requestGameUrl(this);
    }

    private void requestGameUrl(final Context ctx) {
        startTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread because network access is not allowed on the main
                // thread. A null result keeps startTime set, so the activity waits out the full
                // timeout.
                String result = NetworkUtil.sendGetRequest(
                        System.getProperty("game.url.api", "https://h5login.example/tw/api/getgameurl"));
                if (result == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when "az" is missing; the catch then leaves startTime
                    // unchanged.
                    String gameUrl = jsonObject.getString("az");
                    if (!TextUtils.isEmpty(gameUrl)) {
                        SharedPreferencesControl.putString(ctx, Config._KEY_GAME_URL, gameUrl);
                    }
                    H5GameLog.showLogI("Load New GameUrl : " + gameUrl);
                    // 请求已完成，GameActivity 无需再等待
                    startTime = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String getJavascriptPrefix() {
        return "GDSDK";
    }
}
