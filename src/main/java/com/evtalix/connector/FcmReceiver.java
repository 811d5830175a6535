/*
 * Reads the RemoteMessage stored under the "remoteMessage" extra of an incoming broadcast and
 * takes no further action with it.
 */
package com.evtalix.connector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

public class FcmReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        RemoteMessage remoteMessage = (RemoteMessage) bundle.get("remoteMessage");

    }
}
