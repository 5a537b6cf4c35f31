package de.mirorix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.google.gson.Gson;

import de.mirorix.activities.WebViewActivity;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Setting;
import de.mirorix.community.UserData;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.tools.ContentCollectorActivity;
import de.mirorix.tools.ContentCollectorService;
import de.mirorix.web.WebApiStandIn;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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

    /**
     * Robolectric, the host, runs no service by itself: this registers the collector service's
     * binder for the screen's bindService; the caller creates and starts it as the system would.
     */
    public static ServiceController<ContentCollectorService> hostCollectorService() {
        ContentCollectorService.IsRunning = false;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<ContentCollectorService> service = Robolectric.buildService(ContentCollectorService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ContentCollectorService.class), service.get().onBind(null));
        return service;
    }

    /**
     * Opens the page the screen started and answers it as its user would: null presses back, ""
     * presses the page's OK, else the form is sent with the given JSON (single quotes for double).
     *
     * @return The intent of the page.
     */
    public static Intent answerPage(ContentCollectorActivity screen, String answer) {
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebViewActivity.PageInterface js = (WebViewActivity.PageInterface) shadowOf(webView)
                .getJavascriptInterface(WebViewActivity.JAVASCRIPT_INTERFACE_NAME);
        System.out.println("\n[" + page.getSupportActionBar().getTitle() + "] page " + webView.getUrl());
        if (answer == null) {
            page.onBackPressed();
        } else if (answer.isEmpty()) {
            js.close();
        } else {
            js.submit(answer.replace('\'', '"'));
        }
        assertTrue(page.isFinishing());
        shadowOf(screen).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return intent;
    }

    /** @return The rows the collector's list shows, collected ones marked. */
    public static List<String> rows(ContentCollectorActivity screen) {
        ListView list = screen.getFragment(DetailListFragment.class).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            CheckedTextView row = (CheckedTextView) list.getAdapter().getView(i, null, list);
            rows.add(row.getText() + (row.isChecked() ? " (gesammelt)" : ""));
        }
        return rows;
    }

    /** The device reports the given GPS location. */
    public static void goTo(double latitude, double longitude) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        await(() -> true);
    }

    /** @return The options menu as the action bar gets it. */
    public static MenuBuilder menu(ContentCollectorActivity screen) {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Forgets the favorites manager of an earlier test, as a new start of the app would. */
    public static void newAppStart() throws Exception {
        Field manager = FavoritesAccess.class.getDeclaredField("favoritesManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }
}
