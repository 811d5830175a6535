/*
 * Runs under Robolectric to check two parts of the app. The first is that a push-message broadcast
 * aimed at FcmReceiver matches the manifest and is delivered without throwing. The second is that
 * SharedPreferencesControl's put, get, remove, contains and clear agree with each other as a
 * key-value store.
 */
package com.evtalix.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evtalix.connector.util.SharedPreferencesControl;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmReceiverAndSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushMessageReachesFcmReceiver() {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClass(app, FcmReceiver.class).putExtra("remoteMessage", new RemoteMessage());
        // Without a matching registered receiver, the broadcast would reach nothing and prove
        // nothing.
        assertTrue(shadowOf(app).hasReceiverForIntent(intent));
        app.sendBroadcast(intent);
        // Idling the main looper is what delivers the broadcast; the test passes if the receiver's
        // handling does not throw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsStorePutsGetsRemovesAndClearsKeys() {
        // Clearing first keeps keys from elsewhere out of the contains checks.
        SharedPreferencesControl.clearAllKey(app);
        SharedPreferencesControl.putString(app, "a", "1");
        SharedPreferencesControl.putString(app, "b", "2");
        assertEquals("1", SharedPreferencesControl.getString(app, "a", ""));
        assertTrue(SharedPreferencesControl.removeKey(app, "a"));
        assertFalse(SharedPreferencesControl.contains(app, "a"));
        assertEquals("none", SharedPreferencesControl.getString(app, "a", "none"));
        assertTrue(SharedPreferencesControl.contains(app, "b"));
        assertTrue(SharedPreferencesControl.clearAllKey(app));
        assertFalse(SharedPreferencesControl.contains(app, "b"));
    }
}
