package de.mirorix.application;

import android.app.Application;
import android.content.Context;

/**
 * The application class; gives code without a context access to the app context and its strings.
 */
public class MyApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static String getStringValue(int resId) {
        return sContext.getString(resId);
    }
}
