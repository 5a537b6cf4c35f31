/*
 * Wraps ContentResolver calls against the basket content provider, addressing baskets through
 * Contract URIs and reading rows back into FavoriteBasket objects through
 * extractBasketsFromCursor. Write methods record a sync state with each change and most then call
 * notifyChange, which requests a network sync when a user is logged in. Membership changes are
 * encoded in the URI path as /add/ or /remove/ segments rather than in the values. The constructor
 * also registers an observer on the whole provider authority that starts a local-to-web basket
 * sync on any change while logged in.
 */
package de.mirorix.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import de.mirorix.community.UserData;
import de.mirorix.objects.BasketType;
import de.mirorix.sync.Contract;
import de.mirorix.sync.Synchronizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * client for custom baskets and favorites stored by the basket content provider
 *
 */
public class FavoritesBasketClient {

    /**
     * Shared by every query and update in this class and by the observer registration made in the
     * constructor.
     */
    private ContentResolver mContentResolver;

    public FavoritesBasketClient(Context ctx) {
        mContentResolver = ctx.getContentResolver();
        Uri observedUri = Uri.parse("content://" + Contract.AUTHORITY);
        // Passing true for notifyForDescendants lets the observer receive changes on any nested
        // URI under the authority, such as a basket's /add/ path.
        mContentResolver.registerContentObserver(observedUri, true, new BasketContentObserver());
    }

    public List<FavoriteBasket> getAllBaskets() {
        Uri uri = Uri.parse(Contract.BASKET_BASE_URI);
        // No selection, so baskets of every type are returned, minus rows the extraction step
        // skips as deleted.
        Cursor cursor = mContentResolver.query(uri, Contract.Basket.PROJECTION, null, null, Contract.Basket.SORT_ORDER_ALPHABETIC);
        return extractBasketsFromCursor(cursor);
    }

    public List<FavoriteBasket> getCustomBaskets() {
        Uri uri = Uri.parse(Contract.BASKET_BASE_URI);
        Cursor cursor = mContentResolver.query(uri, Contract.Basket.PROJECTION, Contract.Basket.FILTER_CUSTOM_TYPES, null, Contract.Basket.SORT_ORDER_ALPHABETIC);
        return extractBasketsFromCursor(cursor);
    }

    public List<FavoriteBasket> getBasketsFromTypes(List<BasketType> basketTypes) {
        // One selection argument per basket type id, in list order; an empty list gives an empty
        // argument array.
        String[] selectionArgs = new String[basketTypes.size()];
        for (int i = 0; i < basketTypes.size(); i++) {
            selectionArgs[i] = basketTypes.get(i).getId();
        }
        Uri uri = Uri.parse(Contract.BASKET_BASE_URI);
        Cursor cursor = mContentResolver.query(uri, Contract.Basket.PROJECTION, Contract.Basket.FILTER_BY_TYPES, selectionArgs, Contract.Basket.SORT_ORDER_ALPHABETIC);
        return extractBasketsFromCursor(cursor);
    }

    /*
     * may return null, when there is no such basket
     */
    public FavoriteBasket getBasket(String basketId) {
        Uri uri = Uri.parse(Contract.BASKET_BASE_URI + "/" + basketId);
        Cursor cursor = mContentResolver.query(uri, Contract.Basket.PROJECTION, null, null, null);
        List<FavoriteBasket> baskets = extractBasketsFromCursor(cursor);
        // The basket id is a path segment, so at most the first row is used; no row, or only a
        // DELETED row, gives null.
        return baskets.size() > 0 ? baskets.get(0) : null;

    }

    /**
     * creates a new custom basket in the local database for synchronization.
     * Returns null for an empty title.
     */
    public FavoriteBasket addCustomBasket(String title) {
        // Whitespace-only titles such as "  " are rejected here before any insert.
        if (title == null || title.trim().length() == 0) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(Contract.Basket.COLUMN_NAME_TITLE, title);
        // NEW marks the basket as created locally and not yet synchronized.
        values.put(Contract.Basket.COLUMN_NAME_SYNC_STATE, Contract.SyncState.NEW);
        Uri uri = Uri.parse(Contract.BASKET_BASE_URI);
        Uri createdBasketUri = mContentResolver.insert(uri, values);
        notifyChange(createdBasketUri);
        // Re-queries the inserted row so the returned basket carries the local id the provider
        // assigned.
        Cursor cursor = mContentResolver.query(createdBasketUri, Contract.Basket.PROJECTION, null, null, null);
        List<FavoriteBasket> baskets = extractBasketsFromCursor(cursor);
        return baskets.size() > 0 ? baskets.get(0) : null;
    }

    /**
     * renames a custom basket.
     */
    public boolean renameBasket(String basketId, String newTitle) {
        boolean result = false;
        // Only custom basket ids can be renamed; other ids return false without touching the
        // provider.
        if (BasketType.isCustom(basketId)) {
            Uri uri = Uri.parse(Contract.BASKET_BASE_URI + "/" + basketId);
            ContentValues values = new ContentValues();
            values.put(Contract.Basket.COLUMN_NAME_TITLE, newTitle);
            values.put(Contract.Basket.COLUMN_NAME_SYNC_STATE, Contract.SyncState.MODIFIED);
            int affected = mContentResolver.update(uri, values, null, null);
            // Notifies only when a row changed; an unknown id affects zero rows and returns false.
            if (affected > 0) {
                notifyChange(uri);
                result = true;
            }
        }
        return result;
    }

    /**
     * marks an existing basket for deletion. The basket will not be deleted
     * instantly in order to allow synchronization
     */
    public boolean deleteCustomBasket(String basketId) {
        boolean result = false;
        if (BasketType.isCustom(basketId)) {
            Uri uri = Uri.parse(Contract.BASKET_BASE_URI + "/" + basketId);
            ContentValues values = new ContentValues();
            // Soft delete: only the sync state changes, and extractBasketsFromCursor hides DELETED
            // rows, so the basket vanishes from every list while its row stays for
            // synchronization.
            values.put(Contract.Basket.COLUMN_NAME_SYNC_STATE, Contract.SyncState.DELETED);
            int affected = mContentResolver.update(uri, values, null, null);
            if (affected > 0) {
                notifyChange(uri);
                result = true;
            }
        }
        return result;

    }

    /**
     * Deletes all baskets that are created from synchronization
     */
    public boolean clearSynchronizedBaskets() {
        boolean result = false;
        Uri uri = Uri.parse(Contract.BASKET_BASE_URI);
        // Returns true only if at least one row matched the synchronized filter and was removed.
        int affected = mContentResolver.delete(uri, Contract.Basket.FILTER_SYNCHRONIZED, null);
        if (affected > 0) {
            notifyChange(uri);
            result = true;
        }
        return result;
    }

    /**
     * adds content ids to an existing basket.
     *
     * @param contentIds a set of content ids to add
     */
    public boolean addToBasket(String basketId, Set<String> contentIds) {
        // Joins the ids into one comma-separated path segment, e.g. {"a","b"} becomes .../add/a,b,
        // in the set's iteration order.
        return addToBasket(basketId, TextUtils.join(",", contentIds));
    }

    public boolean addToBasket(String basketId, String contentIds) {
        boolean result = false;
        Uri uri = Uri.parse(Contract.BASKET_BASE_URI + "/" + basketId
                + "/add/" + contentIds);
        ContentValues values = new ContentValues();
        // Baskets whose id allows sync are marked MODIFIED; all others are marked IMMUTABLE.
        values.put(Contract.Basket.COLUMN_NAME_SYNC_STATE, BasketType.allowSync(basketId) ? Contract.SyncState.MODIFIED : Contract.SyncState.IMMUTABLE);
        int affected = mContentResolver.update(uri, values, null, null);
        if (affected > 0) {
            notifyChange(uri);
            result = true;
        }
        return result;
    }

    /**
     * removes content ids from an existing basket.
     *
     * @param contentIds a set of content ids to remove
     */
    public boolean removeFromBasket(String basketId, Set<String> contentIds) {
        return removeFromBasket(basketId, TextUtils.join(",", contentIds));
    }

    public boolean removeFromBasket(String basketId, String contentIds) {
        boolean result = false;
        ContentValues values = new ContentValues();
        // Unlike adding, the state here is MODIFIED whatever the basket type.
        values.put(Contract.Basket.COLUMN_NAME_SYNC_STATE, Contract.SyncState.MODIFIED);
        Uri uri = Uri.parse(Contract.BASKET_BASE_URI + "/" + basketId
                + "/remove/" + contentIds);
        // Returns true when the provider reports any affected row; this method makes no
        // notifyChange call.
        int affected = mContentResolver.update(uri, values, null, null);
        if (affected > 0) {
            result = true;
        }
        return result;
    }

    public void clearContent(String basketId) {
        ContentValues values = new ContentValues();
        values.put(Contract.Basket.COLUMN_NAME_SYNC_STATE, Contract.SyncState.MODIFIED);
        // The /remove path carries no id list, and the update count is ignored, so callers get no
        // success signal.
        Uri uri = Uri.parse(Contract.BASKET_BASE_URI + "/" + basketId
                + "/remove");
        mContentResolver.update(uri, values, null, null);
    }

    private List<FavoriteBasket> extractBasketsFromCursor(Cursor cursor) {
        List<FavoriteBasket> baskets = new ArrayList<>();
        // iterate over result set and create list, skipping baskets marked as deleted
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String localId = cursor.getString(cursor.getColumnIndexOrThrow(Contract.Basket.COLUMN_NAME_LOCAL_ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(Contract.Basket.COLUMN_NAME_TITLE));
                String contentIds = cursor.getString(cursor.getColumnIndexOrThrow(Contract.Basket.COLUMN_NAME_CONTENT_IDS));
                String syncState = cursor.getString(cursor.getColumnIndexOrThrow(Contract.Basket.COLUMN_NAME_SYNC_STATE));
                // Skipping DELETED rows here is what makes deleteCustomBasket's soft delete hide
                // baskets from every query method.
                if (!syncState.equals(Contract.SyncState.DELETED)) {
                    FavoriteBasket basket = new FavoriteBasket(localId);
                    basket.setTitle(title);
                    basket.setContentIds(contentIds);
                    baskets.add(basket);
                }
            } while (cursor.moveToNext());
        }

        // The cursor is closed after reading, so callers never own it.
        if (cursor != null) {
            cursor.close();
        }
        return baskets;
    }

    /**
     * notifies about the changed data; requests a sync to network when a user
     * is logged in.
     */
    private void notifyChange(Uri uri) {
        // A null observer argument means all registered observers, including this client's own,
        // are notified; the third argument asks for a network sync only when logged in.
        mContentResolver.notifyChange(uri, null, UserData.userLoggedIn());
    }

    /**
     * receives changes from the basket provider and triggers a synchronization
     * when a user is logged in
     */
    private class BasketContentObserver extends ContentObserver {

        public BasketContentObserver() {
            // With no Handler, onChange is called directly instead of being posted to a looper
            // thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Forwards the older single-argument callback so both callback forms behave alike.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The URI is ignored: any change under the authority, including those this client
            // makes, triggers a LOCAL_TO_WEB sync when a user is logged in.
            if (UserData.userLoggedIn()) {
                Synchronizer.syncBaskets(Synchronizer.SyncMode.LOCAL_TO_WEB);
            }
        }
    }

}
