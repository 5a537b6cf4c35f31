/*
 * Runs ContentCollectorActivity against a web server holding two places of the "burgen" collector,
 * with a hosted ContentCollectorService. setUp starts the server, registers the service binder and
 * builds the screen with its collector extras; the screen then opens the intro page. The tests
 * cover the intro, places sorted by distance, collecting by GPS position, the raffle form and its
 * mail intent, keeping state across a recreated or a new screen, the load-failure dialog, and the
 * altitude mail. Helpers from TestSupport answer the web pages, read the list rows and build the
 * menu.
 */
package de.mirorix.tools;

import static de.mirorix.TestSupport.answerPage;
import static de.mirorix.TestSupport.await;
import static de.mirorix.TestSupport.goTo;
import static de.mirorix.TestSupport.hostCollectorService;
import static de.mirorix.TestSupport.menu;
import static de.mirorix.TestSupport.rows;
import static de.mirorix.TestSupport.startWeb;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;

import de.mirorix.alpregio.Offenburg.R;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.web.WebApiStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentCollectorTest {

    private static final String INTRO = "file:///android_asset/collector_intro.html";
    private final Application app = RuntimeEnvironment.getApplication();
    private WebApiStandIn web;
    private ServiceController<ContentCollectorService> service;
    private ActivityController<ContentCollectorActivity> controller;
    private ContentCollectorActivity screen;

    @Before
    public void setUp() throws Exception {
        web = startWeb("{'collectors': {'burgen': ["
                + "{'id': 'p1', 'title': 'Burg Ortenberg', 'latitude': 48.4518, 'longitude': 7.9712},"
                + "{'id': 'p2', 'title': 'Schloss Staufenberg', 'latitude': 48.4842, 'longitude': 8.0245}]}}");
        // This must run before the screen is built, so that its bindService finds the service
        // binder.
        service = hostCollectorService();
        Intent intent = new Intent(app, ContentCollectorActivity.class)
                .putExtra("collector_uri", "collectors/burgen").putExtra("collector_name", "Burgen");
        controller = Robolectric.buildActivity(ContentCollectorActivity.class, intent).setup();
        screen = controller.get();
    }

    @After
    public void stopWeb() {
        web.stop();
    }

    /** Closes the intro; the host runs the service that the screen then starts and binds to. */
    private void startCollecting() {
        // The service gets the screen's own extras, as a real start would give it, and is then
        // created and started with start id 1.
        service.withIntent(new Intent(app, ContentCollectorService.class).putExtras(screen.getIntent())).create()
                .startCommand(0, 1);
        // The screen first opens the intro page, and "" presses its OK button. Only after that
        // does the screen start the service with the collector uri.
        assertEquals(INTRO, answerPage(screen, "").getStringExtra("url"));
        assertEquals("collectors/burgen", shadowOf(app).getNextStartedService().getStringExtra("collector_uri"));
    }

    @Test
    public void collectingPlacesLeadsToTheRaffleMail() throws Exception {
        assertEquals("Burgen", screen.getSupportActionBar().getTitle());
        // The device sits near Schloss Staufenberg, so that place comes first in the list.
        goTo(48.49, 8.03);
        List<Runnable> loads = new ArrayList<>();
        // Holds the background load in a list instead of running it, so the screen can be
        // recreated while the load is pending and the load run afterwards.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        startCollecting();
        await(() -> loads.size() == 1);
        screen = controller.recreate().get(); // turned while its places load
        loads.get(0).run();
        await(() -> rows(screen).size() == 2);
        assertEquals(asList("Schloss Staufenberg", "Burg Ortenberg"), rows(screen));
        assertFalse(menu(screen).findItem(R.id.enter_raffle_menu_item).isVisible());

        // Near Burg Ortenberg, that place is collected and moves to the top, as the nearer one.
        goTo(48.4519, 7.9713);
        screen.getFragment(DetailListFragment.class).getListView().performItemClick(null, 1, 1); // collects nothing
        assertEquals(asList("Burg Ortenberg (gesammelt)", "Schloss Staufenberg"), rows(screen));
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());
        goTo(48.4842, 8.0245);
        assertEquals(asList("Schloss Staufenberg (gesammelt)", "Burg Ortenberg (gesammelt)"), rows(screen));
        // The raffle menu item only shows once every place is collected.
        assertTrue(menu(screen).findItem(R.id.enter_raffle_menu_item).isVisible());

        String answer = "{'firstname': 'Anna', 'lastname': 'Berger', 'email': 'anna@example.org',"
                + " 'country': 'Deutschland', 'newsletter': true, 'teilnahmebedingungen': true}";
        Intent form = answerPage(screen, answer);
        // The form page is sent its field names in this order.
        assertEquals("[firstname, lastname, email, country, newsletter, teilnahmebedingungen]", names(form));
        Intent mail = shadowOf(screen).getNextStartedActivity();
        // Reaching the goal again must not open the sendmail page a second time; it appears
        // exactly once among the started pages.
        screen.onGoalReached();
        List<String> pages = new ArrayList<>();
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            pages.add(started.getStringExtra("url"));
        }
        assertEquals(1, Collections.frequency(pages, "file:///android_asset/collector_sendmail.html"));

        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("sammler@example.org", mail.getData().getSchemeSpecificPart());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String expected : asList("Vorname: Anna", "Nachname: Berger", "Land: Deutschland", "Newsletter: Ja",
                "Schloss Staufenberg", "Burg Ortenberg", "Teilnahmebedingungen und möchte gerne den Newsletter erhalten.")) {
            assertTrue(expected, text.contains(expected));
        }
        // No template placeholder may be left in the mail text.
        assertFalse(text, text.contains("{%"));

        shadowOf(app).checkActivities(true); // no app sends mail
        screen.onOptionsItemSelected(menu(screen).findItem(R.id.enter_raffle_menu_item));
        answerPage(screen, answer);
        // With activity checking on, starting the mail intent fails, and the screen shows the
        // generic failure toast.
        assertEquals("Der Vorgang konnte nicht durchgeführt werden.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the field names from the htmlElementsList parcelable list inside the extractorKeys
     * bundle of the form intent.
     */
    private static String names(Intent form) {
        List<String> names = new ArrayList<>();
        for (de.mirorix.bundles.HtmlElement element : form.getBundleExtra("extractorKeys")
                .<de.mirorix.bundles.HtmlElement>getParcelableArrayList("htmlElementsList")) {
            names.add(element.getName());
        }
        return names.toString();
    }

    @Test
    public void aScreenThatWasLeftIsToldNothingAndTheNextOneGetsTheState() throws Exception {
        startCollecting();
        await(() -> rows(screen).size() == 2);
        // The old screen is destroyed and the service unbound before both places are reached, so
        // the old screen must start no page.
        controller.pause().stop().destroy();
        service.unbind();
        goTo(48.4518, 7.9712);
        goTo(48.4842, 8.0245);
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());

        // A new screen with the same intent binds again and gets the collected state from the
        // still-running service.
        screen = Robolectric.buildActivity(ContentCollectorActivity.class, screen.getIntent()).setup().get();
        await(() -> rows(screen).size() == 2);
        assertEquals(asList("Schloss Staufenberg (gesammelt)", "Burg Ortenberg (gesammelt)"), rows(screen));
        assertTrue(menu(screen).findItem(R.id.enter_raffle_menu_item).isVisible());
    }

    @Test
    public void backOnTheIntroClosesTheScreen() {
        assertEquals(INTRO, answerPage(screen, null).getStringExtra("url"));
        assertTrue(screen.isFinishing());
        // Backing out of the intro starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void failedLoadShowsADialogWhoseOkStopsCollecting() throws Exception {
        web.stop();
        // The new server has no burgen collector, so loading the places fails.
        startWeb("{'collectors': {}}");
        startCollecting();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Die Inhalte konnten nicht geladen werden.", shadowOf(dialog).getMessage().toString());
        // The service keeps running while the dialog is open and only stops itself after OK is
        // pressed.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void altitudeMailHoldsTheAltitudeAndTheUsersData() {
        Intent data = new Intent().putExtra("firstname", "Max").putExtra("lastname", "Huber")
                .putExtra("email", "max@example.org").putExtra("country", "Österreich");

        // The 1250 altitude appears in the text, and with no newsletter extra given the mail says
        // "Newsletter: Nein".
        Intent mail = CollectorEmailCreator.createAltitudeCollectorMailIntent(data, 1250);

        assertEquals("hoehenmeter@example.org", mail.getData().getSchemeSpecificPart());
        assertEquals("Teilnahme am Gewinnspiel Höhenmeter", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String expected : asList("Gesammelte Höhenmeter: 1250", "Vorname: Max", "Land: Österreich",
                "Newsletter: Nein", "Ich akzeptiere die Teilnahmebedingungen.")) {
            assertTrue(expected, text.contains(expected));
        }
    }
}
