/*
 * Tests custom and default baskets through FavoritesBasketClient, the basket content provider
 * behind Contract, and BasketRepository, and then the background sync that runs once a user is
 * signed in. rows() reads the provider through the ContentResolver, and row() selects a single
 * basket by appending its id to the path. Custom baskets get ids custom-N, counted up from 1. The
 * sync tests poll with await until the provider rows, the repository and the server's baskets all
 * agree.
 */
package de.mirorix.sync;

import static de.mirorix.TestSupport.await;
import static de.mirorix.TestSupport.element;
import static de.mirorix.TestSupport.signIn;
import static de.mirorix.TestSupport.startWeb;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.mirorix.api.FavoriteBasket;
import de.mirorix.api.FavoritesBasketClient;
import de.mirorix.api.OAApiV1;
import de.mirorix.api.OAApiV2;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.web.WebApiStandIn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasketsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final FavoritesBasketClient client = new FavoritesBasketClient(app);
    private WebApiStandIn web;

    @After
    public void stopWeb() {
        if (web != null) web.stop();
    }

    private static List<String> ids(List<FavoriteBasket> baskets) {
        List<String> ids = new ArrayList<>();
        for (FavoriteBasket basket : baskets) ids.add(basket.getId());
        return ids;
    }

    /** @return The provider's rows for the selection, each as "local_id|title|web_id|content_ids|sync_state". */
    private List<String> rows(String path, String selection) {
        // In the projection the title comes first and the local id second, so the two are swapped
        // here to build the documented row format.
        Cursor cursor = app.getContentResolver().query(Uri.parse(Contract.BASKET_BASE_URI + path),
                Contract.Basket.PROJECTION, selection, null, null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(1) + "|" + cursor.getString(0) + "|" + cursor.getString(2) + "|"
                    + cursor.getString(3) + "|" + cursor.getString(4));
        }
        cursor.close();
        return rows;
    }

    private String row(String basketId) {
        // Yields null when the provider has no row for the id, as for a deleted or unknown basket.
        List<String> rows = rows("/" + basketId, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void listsDefaultAndCustomBasketsWithCustomOnesByTitleAndNoDeletedOnes() {
        // The custom titles sort case-insensitively: alm (custom-2), Mühle (custom-3), Zugspitze
        // (custom-1). A plain char comparison would put "alm" last, because 'a' comes after 'Z'.
        client.addCustomBasket("Zugspitze");
        client.addCustomBasket("alm");
        client.addCustomBasket("Mühle");
        // Berg becomes custom-4; once deleted, it is missing from every list and getBasket returns
        // null for it.
        String deleted = client.addCustomBasket("Berg").getId();
        assertTrue(client.deleteCustomBasket(deleted));

        // The four default baskets always come first in this fixed order, followed by the custom
        // ones by title.
        assertEquals(asList("mytracks", "recent", "mycontent", "memos", "custom-2", "custom-3", "custom-1"),
                ids(client.getAllBaskets()));
        assertEquals(asList("custom-2", "custom-3", "custom-1"), ids(client.getCustomBaskets()));
        assertEquals(asList("memos", "custom-2", "custom-3", "custom-1"),
                ids(client.getBasketsFromTypes(asList(BasketType.MEMOS, BasketType.CUSTOM))));
        assertNull(client.getBasket(deleted));
        assertNull(client.getBasket("custom-99"));
    }

    @Test
    public void createsRenamesAndReadsCustomBaskets() {
        FavoriteBasket basket = client.addCustomBasket("Wandern");
        assertEquals("custom-1", basket.getId());
        assertEquals("Wandern", basket.getTitle());
        // A blank title creates no basket, returns null and uses up no id, so the count stays at
        // 1.
        assertNull(client.addCustomBasket("  "));
        assertEquals(1, client.getCustomBaskets().size());

        assertTrue(client.renameBasket("custom-1", "Bergtouren"));
        assertEquals("Bergtouren", client.getBasket("custom-1").getTitle());
        // Default baskets such as memos can't be renamed or deleted; both calls return false.
        assertFalse(client.renameBasket("memos", "Andere"));
        assertFalse(client.deleteCustomBasket("memos"));
    }

    @Test
    public void addedContentIsStoredFromTheCacheAndFromTheWeb() throws Exception {
        web = startWeb("{'tours': [{'id': 't2', 'title': 'Vom Web', 'type': 'tour'}]}");
        // t1 exists only in the local cache and t2 only on the web server, so both sources must
        // feed the basket's content. The web load runs in the background, hence the await.
        OAApiV1.instance(app).cacheDetailedGsonToInternalStorage("t1", element("t1", "tour"));
        String id = client.addCustomBasket("Touren").getId();

        assertTrue(client.addToBasket(id, new HashSet<>(asList("t1", "t2"))));

        assertEquals(new HashSet<>(asList("t1", "t2")), client.getBasket(id).getContentIds());
        await(() -> OAApiV2.instance(app).loadBasketContent(id).size() == 2);
        Set<String> titles = new HashSet<>();
        for (TourOrPoi top : OAApiV2.instance(app).loadBasketContent(id)) titles.add(top.getTitle());
        assertEquals(new HashSet<>(asList("Titel t1", "Vom Web")), titles);
    }

    @Test
    public void removesContentAndClearsIt() {
        OAApiV1.instance(app).cacheDetailedGsonToInternalStorage("t1", element("t1", "tour"));
        OAApiV1.instance(app).cacheDetailedGsonToInternalStorage("t2", element("t2", "tour"));
        // addToBasket also takes ids as one comma-separated string.
        client.addToBasket("memos", "t1,t2");

        // Removing an id that is not in the basket returns false and changes nothing.
        assertFalse(client.removeFromBasket("memos", "t3"));
        assertTrue(client.removeFromBasket("memos", "t1"));
        assertEquals(new HashSet<>(asList("t2")), client.getBasket("memos").getContentIds());
        assertEquals(1, OAApiV2.instance(app).loadBasketContent("memos").size());

        client.clearContent("memos");
        assertTrue(client.getBasket("memos").getContentIds().isEmpty());
        assertTrue(OAApiV2.instance(app).loadBasketContent("memos").isEmpty());
    }

    @Test
    public void resetAfterSignOutFollowsTheRulesOfEachBasketKind() {
        // Sets up one case of each kind: an empty custom basket, a custom basket with its own
        // content that is marked synchronized with a web id, memos holding t1, and mycontent
        // holding t2.
        String empty = client.addCustomBasket("Leer").getId();
        String withOwnContent = client.addCustomBasket("Eigene").getId();
        Set<TourOrPoi> ownContent = new HashSet<>();
        ownContent.add(element("r1", "routingTour"));
        OAApiV2.instance(app).storeBasketContent(withOwnContent, ownContent);
        ContentValues synced = new ContentValues();
        synced.put("web_id", "web-7");
        synced.put("sync_state", "synchronized");
        app.getContentResolver().update(Uri.parse(Contract.BASKET_BASE_URI + "/" + withOwnContent), synced, null, null);
        client.addToBasket("memos", "t1");
        client.addToBasket("mycontent", "t2");

        // Expected rows after the reset: the empty custom basket is removed; the custom basket
        // with its own content keeps its title but loses its web id and content and goes back to
        // "new"; memos is emptied and marked "modified"; mycontent keeps t2 and is "immutable".
        assertTrue(client.clearSynchronizedBaskets());

        assertNull(row(empty));
        assertEquals(withOwnContent + "|Eigene|||new", row(withOwnContent));
        assertEquals("memos||||modified", row("memos"));
        assertEquals("mycontent|||t2|immutable", row("mycontent"));
    }

    @Test
    public void providerFiltersSelectBaskets() {
        client.addCustomBasket("Eigene");
        // The synchronized filter yields two rows here. A free selection string matches nothing,
        // even though a basket titled Eigene exists.
        assertEquals(2, rows("", Contract.Basket.FILTER_SYNCHRONIZED).size());
        assertTrue(rows("", "title = 'Eigene'").isEmpty());

        Uri baskets = Uri.parse(Contract.BASKET_BASE_URI);
        app.getContentResolver().delete(baskets, null, null); // resets nothing
        Cursor all = app.getContentResolver().query(baskets, null, null, null, null);
        // All five rows remain, and the last one is the custom basket after the four defaults.
        assertTrue(all.moveToLast());
        assertEquals(5, all.getCount());
        assertEquals("Eigene", all.getString(all.getColumnIndex(Contract.Basket.COLUMN_NAME_TITLE)));
        all.close();
    }

    @Test
    public void repositoryKeepsDefinitionsAndCountsCustomIdsUntilClearAll() {
        BasketRepository repository = new BasketRepository(app);
        LocalBasket basket = new LocalBasket();
        basket.setTitle("Titel");
        basket.setWebId("web-3");
        basket.setSyncState("modified");
        basket.addContentIds("a,b");

        // Title, web id, sync state and added ids are read back unchanged; the removed ids come
        // back as an empty string.
        assertEquals("custom-1", repository.addNewBasket(basket));
        LocalBasket read = repository.getBasket("custom-1");
        assertEquals("Titel|web-3|modified|a,b|", read.getTitle() + "|" + read.getWebId() + "|"
                + read.getSyncState() + "|" + read.getAddedContentString() + "|" + read.getRemovedContentString());
        assertEquals("custom-2", repository.addNewBasket(new LocalBasket()));

        // clearAll also resets the id counter, so the next new basket is custom-1 again.
        repository.clearAll();
        assertTrue(repository.getCustomBaskets().isEmpty());
        assertNull(repository.getBasket("custom-1"));
        assertEquals("custom-1", repository.addNewBasket(new LocalBasket()));
    }

    /**
     * True only when every custom-type row in the provider is synchronized and both the provider
     * and the repository hold exactly count custom baskets.
     */
    private boolean allSynchronized(int count) {
        List<String> rows = rows("", Contract.Basket.FILTER_CUSTOM_TYPES);
        for (String row : rows) {
            if (!row.endsWith("|synchronized")) return false;
        }
        // A basket deleted locally leaves its definition first, then the kept ids.
        return rows.size() == count && new BasketRepository(app).getCustomBaskets().size() == count;
    }

    @Test
    public void syncSendsLocalChangesWhileSignedIn() throws Exception {
        web = startWeb("{}");
        client.addCustomBasket("Offline");
        // Gives the sync time to run; with no one signed in, nothing may reach the server.
        Thread.sleep(300);
        assertTrue(web.baskets().isEmpty());

        // After sign-in, the offline basket is sent along with the two new ones, so three baskets
        // must end up synchronized.
        signIn("wanderer");
        String renamed = client.addCustomBasket("Alt").getId();
        String deleted = client.addCustomBasket("Weg").getId();
        await(() -> allSynchronized(3));
        client.renameBasket(renamed, "Neu");
        client.deleteCustomBasket(deleted);

        await(() -> web.baskets().size() == 2 && allSynchronized(2));
        assertNull(row(deleted));
        // The renamed basket keeps its local id, has the new title, a web id of the form
        // web-<digit>, no content, and is synchronized.
        assertTrue(row(renamed).matches(renamed + "\\|Neu\\|web-\\d\\|\\|synchronized"));
        Set<String> titles = new HashSet<>();
        for (String webId : web.baskets().keySet()) titles.add(web.baskets().get(webId).get("title").getAsString());
        assertEquals(new HashSet<>(asList("Offline", "Neu")), titles);
    }

    @Test
    public void syncSendsWhatChangesWhileABasketIsSent() throws Exception {
        web = startWeb("{}");
        signIn("wanderer");
        // The content is added and the second basket created and deleted straight after sign-in,
        // while the first send may still be running. The server must end up with one basket
        // holding w-9, and the deleted one must leave no row.
        String filled = client.addCustomBasket("Neu").getId();
        client.addToBasket(filled, "w-9");
        String deleted = client.addCustomBasket("Weg").getId();
        client.deleteCustomBasket(deleted);

        await(() -> web.baskets().size() == 1 && allSynchronized(1));
        assertEquals("w-9", web.baskets().values().iterator().next().get("contentIds").getAsString());
        assertTrue(row(filled).endsWith("|w-9|synchronized"));
        assertNull(row(deleted));
    }
}
