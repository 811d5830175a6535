package com.evtalix.connector.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Logs the key hash that Facebook asks for: the Base64 of the SHA-1 of each signing certificate.
 * It logs through Log itself, as it runs before H5GameLog's debug is turned on.
 */
public class FbKeystoreUtil {

	/**
	 * Tag for Log directly; H5GameLog output would be dropped this early.
	 */
	private final static String TAG = "FbKeystoreUtil";

	public static void getKeyHashes(Context context) {
		try {
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// an unsigned package (as under Robolectric) has none
			if (signatures == null) {
				return;
			}
			for (Signature signature : signatures) {
				// "SHA" is the Java standard alias for SHA-1. A new digest per signature keeps one
				// certificate's bytes out of the next one's hash.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// NO_WRAP keeps the 28-character Base64 of the 20-byte digest on one line, with no
				// trailing newline.
				Log.i(TAG, "KeyHash : " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
			// Failures are only logged, so a missing package or digest never stops the caller.
			Log.e(TAG, "KeyHash Error(" + e.toString() + ")");
		}
	}
}
