package de.mirorix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import de.mirorix.api.FavoritesAccess;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Setting;
import de.mirorix.community.UserData;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.web.WebApiStandIn;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

/** What the tests share: the web API's stand-in, waiting for background work, test data. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in with the given data (single quotes for double ones) and points the app at it. */
    public static WebApiStandIn startWeb(String data) throws Exception {
        Path file = Files.createTempFile("web-data", ".json");
        Files.writeString(file, data.replace('\'', '"'));
        WebApiStandIn web = WebApiStandIn.start(file);
        Setting.web().setApiBaseUrl(web.baseUrl());
        return web;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.call());
    }

    public static void signIn(String userName) {
        MyApplication.getAppContext().getSharedPreferences(UserData.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(UserData.KEY_USER_NAME, userName).commit();
    }

    public static DetailedTourOrPoi element(String id, String type) {
        return new Gson().fromJson("{'id':'" + id + "','title':'Titel " + id + "','type':'" + type + "'}",
                DetailedTourOrPoi.class);
    }

    /** Forgets the favorites manager of an earlier test, as a new start of the app would. */
    public static void newAppStart() throws Exception {
        Field manager = FavoritesAccess.class.getDeclaredField("favoritesManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }
}
