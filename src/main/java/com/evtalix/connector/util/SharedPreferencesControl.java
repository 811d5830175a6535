/*
 * Wraps one SharedPreferences file named "QMConfig" in static helpers for reading and writing
 * strings, checking and removing keys, and clearing the file. The instance is cached in a static
 * field after the first call with a non-null context, and later calls reuse it whatever context
 * they pass. Writes use commit and block until the data has been written.
 */
package com.evtalix.connector.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesControl {

	public interface Config {

		/**
		 * Key under which the fetched game URL is stored.
		 */
		String _KEY_GAME_URL = "game_url";
	}

	 private static final String SHARED_PREFERENCES_NAME = "QMConfig";
     private static SharedPreferences SP;
     
     /**
      * Uses double-checked locking so only one instance is created. If SP is still null and the
      * context is null, this returns null and the calling helper throws NullPointerException.
      */
     private static SharedPreferences getInstance(Context context) {
    	  if (SP == null) {
    	    synchronized (SharedPreferencesControl.class) {
    	      if (SP == null && context != null) {
    	        SP = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    	      }
    	    }
    	  }
    	  return SP;
    	}
     
     public static void putString(Context context, String key, String value) {
    	  // commit() writes synchronously, so the stored URL is on disk before the request thread
    	  // sets startTime to zero.
    	  getInstance(context).edit().putString(key, value).commit();
    	}

     public static String getString(Context context, String key, String defaultValue) {
         return getInstance(context).getString(key, defaultValue);
     }

     public static boolean contains(Context context, String key) {
   	   return getInstance(context).contains(key);
   	}
     
     public static boolean removeKey(Context context, String key) {
   	   // Returns the result of commit, true once the change has been written.
   	   return getInstance(context).edit().remove(key).commit();
   	}
     
     public static boolean clearAllKey(Context context) {
   	   return getInstance(context).edit().clear().commit();
   	}
     
}
