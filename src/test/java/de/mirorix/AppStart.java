/*
 * Runs the app end to end in a single test. It starts WebApiStandIn with the JSON file, points the
 * app's web setting at its URL, and builds the compass screen from the package's launch intent. It
 * then opens the collector screen for one collector and starts the collector service with the same
 * extras. Once the screen lists places, it prints each row and every menu item before stopping the
 * web server.
 */
package de.mirorix;

import static de.mirorix.TestSupport.await;
import static de.mirorix.TestSupport.menu;
import static de.mirorix.TestSupport.rows;

import android.app.Application;
import android.content.Intent;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import de.mirorix.application.Setting;
import de.mirorix.tools.CompassActivity;
import de.mirorix.tools.ContentCollectorActivity;
import de.mirorix.tools.ContentCollectorService;
import de.mirorix.web.WebApiStandIn;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's start (mvn -B test -Dtest=AppStart): runs the app in Robolectric, its host here, as a
 * phone would, with the web API's stand-in serving stubs/web/start-data.json, and prints what each
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebApiStandIn web = WebApiStandIn.start(Paths.get("stubs/web/start-data.json"));
        // This runs before any screen is built, since the screens may call the web API as they
        // start.
        Setting.web().setApiBaseUrl(web.baseUrl());
        System.out.println("Application " + app.getClass().getName() + ", web API at " + web.baseUrl());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class, launch).setup().get();
        System.out.println("\n[" + compass.getSupportActionBar().getTitle() + "] " + launch.getComponent().getClassName());

        ServiceController<ContentCollectorService> service = TestSupport.hostCollectorService();
        // The class name comes from the package manager's resolved activity, so the intent names
        // the activity as it is declared.
        Intent intent = new Intent().setClassName(app, app.getPackageManager()
                .resolveActivity(new Intent(app, ContentCollectorActivity.class), 0).activityInfo.name)
                .putExtra("collector_uri", "collectors/burgen").putExtra("collector_name", "Burgen der Ortenau");
        ContentCollectorActivity collector = Robolectric.buildActivity(ContentCollectorActivity.class, intent).setup().get();
        System.out.println("\n[" + collector.getSupportActionBar().getTitle() + "]");
        // The service's onStartCommand reads collector_uri from these copied extras, and attach
        // needs it to load the places.
        service.withIntent(new Intent(app, ContentCollectorService.class).putExtras(intent)).create().startCommand(0, 1);
        TestSupport.answerPage(collector, "");
        // Waits until the list has at least one row, so the rows printed are those of the loaded
        // places.
        await(() -> !rows(collector).isEmpty());
        for (String row : rows(collector)) System.out.println("  - " + row);
        MenuBuilder menu = menu(collector);
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are printed as well, marked, so the output shows the whole menu.
            System.out.println("  menu: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
        }
        web.stop();
    }
}
