/*
 * Reads one string from the app's default SharedPreferences under the key "Pref_server_ads_data",
 * so callers need only a Context.
 */
package com.garlarel.man.photoeditor.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the promo-app list that SplashActivity caches, as JSON; "" when none is cached.
 */
public class ServerAdsPrefs {

    public static String getServerAdsData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("Pref_server_ads_data", "");
    }
}
