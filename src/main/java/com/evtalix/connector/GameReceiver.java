/*
 * Passes broadcasts whose action equals "com.gd.session.action", compared ignoring case, to the
 * SessionListener. Nothing happens until setSessionListener has been called, and a later call
 * replaces the earlier listener.
 */
package com.evtalix.connector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GameReceiver extends BroadcastReceiver {

    private SessionListener sessionListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("com.gd.session.action")) {
            if (sessionListener != null) {
                sessionListener.sessionExpire();
            }
        }
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public interface SessionListener {
        void sessionExpire();
    }
}
