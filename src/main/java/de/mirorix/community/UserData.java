package de.mirorix.community;

import android.content.Context;
import android.text.TextUtils;

import de.mirorix.application.MyApplication;

/**
 * The signed-in user, as the sign-in service stores it.
 */
public final class UserData {

    public static final String PREFERENCES = "USER_DATA";
    /** The name of the signed-in user; absent or empty when nobody is signed in. */
    public static final String KEY_USER_NAME = "user_name";

    private UserData() {
    }

    public static boolean userLoggedIn() {
        return !TextUtils.isEmpty(MyApplication.getAppContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_USER_NAME, null));
    }
}
