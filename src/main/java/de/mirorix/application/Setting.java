/*
 * Keeps every setting in one private SharedPreferences file. favorites() and web() return new,
 * stateless views on it, so each getter reads the file anew and each setter writes through
 * apply(), which saves in the background.
 */
package de.mirorix.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent app settings, grouped by topic.
 */
public final class Setting {

    private static final String PREFERENCES = "SETTINGS";

    private Setting() {
    }

    public static Favorites favorites() {
        return new Favorites();
    }

    public static Web web() {
        return new Web();
    }

    private static SharedPreferences preferences() {
        return MyApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static final class Favorites {

        private static final String KEY_CONVERTED = "favorites_converted_to_new";

        /**
         * False until setConvertedToNewFavorites(true) has been stored, so a fresh install reads
         * false.
         */
        public boolean convertedToNewFavorites() {
            return preferences().getBoolean(KEY_CONVERTED, false);
        }

        public void setConvertedToNewFavorites(boolean converted) {
            preferences().edit().putBoolean(KEY_CONVERTED, converted).apply();
        }
    }

    /** The address of the app's web API, e.g. "http://host:port" without a trailing slash. */
    public static final class Web {

        private static final String KEY_API_BASE_URL = "api_base_url";

        public String apiBaseUrl() {
            // Empty until an address is stored; WebUtils.request then builds a URL without a
            // protocol and returns null.
            return preferences().getString(KEY_API_BASE_URL, "");
        }

        public void setApiBaseUrl(String url) {
            preferences().edit().putString(KEY_API_BASE_URL, url).apply();
        }
    }
}
