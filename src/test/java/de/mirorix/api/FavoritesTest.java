/*
 * Tests FavoritesAccess and the basket store: converting old favorites, updating stored copies,
 * the basket selection tree, and copying, moving, removing and deleting elements. The manager
 * lives in a static field, so @Before clears it before each test and every test starts as a fresh
 * app start. The listener turns each callback into a string in results, so a test compares the
 * exact sequence of outcomes. Deletion also reaches the web server started by startWeb and reports
 * later, so that test polls with await.
 */
package de.mirorix.api;

import static de.mirorix.TestSupport.await;
import static de.mirorix.TestSupport.element;
import static de.mirorix.TestSupport.startWeb;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;

import de.mirorix.TestSupport;
import de.mirorix.alpregio.Offenburg.R;
import de.mirorix.application.Setting;
import de.mirorix.bundles.NamedItem;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.web.WebApiStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    /**
     * Records each callback in order. A failure is logged as "failed true" only when the message
     * is the generic could-not-complete string; any other message id gives "failed false".
     */
    private final FavoritesAccess.IDeleteElementsListener listener = new FavoritesAccess.IDeleteElementsListener() {
        @Override
        public void onElementsDeleted() {
            results.add("deleted");
        }

        @Override
        public void onDeletionFailed(int messageResId) {
            results.add("failed " + (messageResId == R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_));
        }
    };

    /**
     * Clears the static manager so that baskets converted or filled in an earlier test in the same
     * process are not seen here.
     */
    @Before
    public void newAppStart() throws Exception {
        TestSupport.newAppStart();
    }

    /**
     * Gathers titles into a set, so the assertions ignore order and duplicates.
     */
    private Set<String> titles(String basketId) {
        Set<String> titles = new HashSet<>();
        for (TourOrPoi top : FavoritesAccess.getManager(app).loadFavorites(basketId)) titles.add(top.getTitle());
        return titles;
    }

    /**
     * Writes the old list as JSON to merkzettel.json in the app's files directory; the next
     * getManager call reads and converts it, as the first test shows.
     */
    private void writeOldFavorites(TourOrPoi... elements) throws Exception {
        Files.writeString(new File(app.getFilesDir(), "merkzettel.json").toPath(), new Gson().toJson(asList(elements)));
    }

    @Test
    public void firstUseConvertsTheOldFavoritesOnce() throws Exception {
        // Checks that the old list is split by type: routingTour goes to mycontent, while tour and
        // condition go to memos.
        writeOldFavorites(element("r1", "routingTour"), element("t1", "tour"), element("c1", "condition"));

        FavoritesAccess.getManager(app);

        assertEquals(new HashSet<>(asList("Titel r1")), titles("mycontent"));
        assertEquals(new HashSet<>(asList("Titel t1", "Titel c1")), titles("memos"));
        assertTrue(Setting.favorites().convertedToNewFavorites());

        // Even with a new old file and a restarted manager, the stored conversion flag keeps t2
        // out, so memos still holds 2 titles.
        writeOldFavorites(element("t2", "tour"));
        TestSupport.newAppStart();
        FavoritesAccess.getManager(app);
        assertEquals(2, titles("memos").size());
    }

    @Test
    public void updatesTheStoredCopyExceptInMyTracksAndRecent() {
        FavoritesAccess.copyElements(app, asList((TourOrPoi) element("t1", "tour")), "memos");
        FavoritesAccess.copyElements(app, asList((TourOrPoi) element("t1", "tour")), "recent");

        // Only the copy in memos takes the new title "Neu"; the copy in recent keeps "Titel t1".
        FavoritesAccess.updateInFavorites(app,
                new Gson().fromJson("{'id':'t1','title':'Neu','type':'tour'}", DetailedTourOrPoi.class));

        assertEquals(new HashSet<>(asList("Neu")), titles("memos"));
        assertEquals(new HashSet<>(asList("Titel t1")), titles("recent"));
    }

    @Test
    public void plannedRouteGoesToMyContentAndTheCache() {
        FavoritesAccess.addPlannedRoute(app, element("r1", "routingTour"));

        assertEquals(new HashSet<>(asList("Titel r1")), titles("mycontent"));
        // A planned route is also cached in OAApiV1 internal storage, where it can be read back by
        // its id.
        assertEquals("Titel r1", OAApiV1.instance(app).receiveDetailedGsonFromInternalStorage("r1").getTitle());
    }

    @Test
    public void selectionTreeLeavesOutSourceRecentAndMyContent() {
        FavoritesBasketClient client = new FavoritesBasketClient(app);
        String source = client.addCustomBasket("Quelle").getId();
        String target = client.addCustomBasket("Ziel").getId();

        List<String> children = new ArrayList<>();
        for (NamedItem item : FavoritesAccess.getBasketsToSelect(app, source).getChildren()) {
            children.add(item.getId() + " " + item.getName() + " " + item.getValue());
        }

        // Each child reads "id name value". The list leaves out the source, recent and mycontent,
        // and ends with the "Neue Liste ..." entry, which has id 1 and a null value.
        assertEquals(asList("-1 Meine Tracks mytracks", "-1 Merkzettel memos", "-1 Ziel " + target, "1 Neue Liste ... null"), children);
    }

    @Test
    public void copiesAndMovesElementsBetweenBaskets() {
        String target = new FavoritesBasketClient(app).addCustomBasket("Ziel").getId();
        List<TourOrPoi> elements = asList((TourOrPoi) element("t1", "tour"), element("r1", "routingTour"));
        FavoritesAccess.copyElements(app, elements, "memos");

        assertTrue(FavoritesAccess.moveElements(app, elements, "memos", target));

        assertEquals(new HashSet<>(asList("Titel t1", "Titel r1")), titles(target));
        assertTrue(titles("memos").isEmpty());
        // Index 4 is the first custom basket, because the four default baskets come first in
        // getAllBaskets.
        assertEquals(new HashSet<>(asList("t1", "r1")), FavoritesAccess.getManager(app).getAllBaskets().get(4).getContentIds());
    }

    @Test
    public void removeTellsTheListenerOfSuccessOrFailure() {
        List<TourOrPoi> elements = asList((TourOrPoi) element("t1", "tour"));
        FavoritesAccess.copyElements(app, elements, "memos");

        FavoritesAccess.removeElements(app, elements, "memos", listener);
        // The second removal finds nothing left in memos, so the listener gets the generic failure
        // message.
        FavoritesAccess.removeElements(app, elements, "memos", listener);

        assertEquals(asList("deleted", "failed true"), results);
        assertTrue(titles("memos").isEmpty());
    }

    @Test
    public void deleteRemovesElementsEverywhereAndReportsOnce() throws Exception {
        // The server holds tour-1 and cond-1, so the deletion must remove them there too, as
        // web.holds later confirms.
        WebApiStandIn web = startWeb("{'tours': [{'id': 'tour-1'}], 'conditions': [{'id': 'cond-1'}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TourOrPoi track = element("track-1", "gpxtrack");
        // The track's GPX file sits in the mytracks directory under generateFilename(); the
        // deletion must remove that file.
        File gpx = new File(OAApiV1.directory(app, "mytracks"), track.generateFilename());
        Files.writeString(gpx.toPath(), "<gpx/>");
        FavoritesAccess.copyElements(app, asList(track), "mytracks");
        FavoritesAccess.addPlannedRoute(app, element("route-1", "routingTour"));
        List<TourOrPoi> memos = asList((TourOrPoi) element("tour-1", "tour"), element("cond-1", "condition"),
                element("poi-1", "poi"));
        FavoritesAccess.copyElements(app, memos, "memos");

        // A single call covers a track, a planned route and memos of three types; the listener
        // must fire exactly once, with "deleted".
        FavoritesAccess.deleteElements(activity, asList(track, element("route-1", "routingTour"),
                memos.get(0), memos.get(1), memos.get(2)), listener);

        await(() -> !results.isEmpty());
        assertEquals(asList("deleted"), results);
        assertFalse(gpx.exists());
        assertNull(OAApiV1.instance(app).receiveDetailedGsonFromInternalStorage("route-1"));
        assertFalse(web.holds("tour-1") || web.holds("cond-1"));
        for (String basket : asList("mytracks", "mycontent", "memos")) assertTrue(titles(basket).isEmpty());

        results.clear();
        // Deleting tour-1 again after it is gone reports the generic failure.
        FavoritesAccess.deleteElements(activity, asList((TourOrPoi) element("tour-1", "tour")), listener);
        await(() -> !results.isEmpty());
        assertEquals(asList("failed true"), results);
        web.stop();
    }
}
