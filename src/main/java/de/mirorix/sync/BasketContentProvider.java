/*
 * Exposes the baskets held by BasketRepository through Android's ContentProvider interface,
 * routing each content URI by its path shape in the static UriMatcher. query reads one basket or a
 * filtered list into an in-memory MatrixCursor, insert creates a custom basket, delete removes one
 * custom basket or resets the synchronized ones, and update edits a basket's fields or its content
 * ids. Basket and content ids come from path segments via getParams. Every handler delegates
 * storage to the single repository created in onCreate, so onCreate must run before any other
 * call. Unknown URIs raise a RuntimeException.
 */
package de.mirorix.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import de.mirorix.comparators.StringAlphabetComparator;
import de.mirorix.objects.BasketType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class BasketContentProvider extends ContentProvider {

    /**
     * The codes are registered once in the static block below; a path matching none returns
     * NO_MATCH (-1), which sends every public method to its default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Identifier for baskets of Uri:
     * basket
     */
    private static final int BASKETS = 1;
    /**
     * Identifier for single basket of Uri:
     * basket/basket_id
     */
    private static final int BASKET_IDENTIFIER = 2;
    /**
     * Identifier action of Uri:
     * basket/basket_id/add/content_ids
     */
    private static final int BASKET_ADD_CONTENT = 3;
    /**
     * Identifier action of Uri:
     * basket/basket_id/remove/content_ids
     */
    private static final int BASKET_REMOVE_CONTENT = 4;
    /**
     * Identifier action of Uri:
     * basket/basket_id/remove
     */
    private static final int BASKET_REMOVE_ALL_CONTENT = 5;

    static {
        uriMatcher.addURI(Contract.AUTHORITY, "basket", BASKETS);
        // Each * matches exactly one path segment, so patterns differ by segment count:
        // 'basket/custom-1' hits this one, while 'basket/custom-1/remove' hits
        // BASKET_REMOVE_ALL_CONTENT.
        uriMatcher.addURI(Contract.AUTHORITY, "basket/*", BASKET_IDENTIFIER);
        uriMatcher.addURI(Contract.AUTHORITY, "basket/*/add/*", BASKET_ADD_CONTENT);
        uriMatcher.addURI(Contract.AUTHORITY, "basket/*/remove/*", BASKET_REMOVE_CONTENT);
        uriMatcher.addURI(Contract.AUTHORITY, "basket/*/remove", BASKET_REMOVE_ALL_CONTENT);
    }

    private BasketRepository mBaskets;

    @Override
    public boolean onCreate() {
        // Every other method relies on mBaskets, so they depend on this having run first;
        // returning true reports a successful start.
        mBaskets = new BasketRepository(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        // A null projection asks for all columns.
        if (projection == null) projection = Contract.Basket.PROJECTION;

        // Only the list and single-basket URIs can be queried; the add and remove action URIs fall
        // to the default branch and throw.
        switch (uriMatcher.match(uri)) {
            case BASKETS:
                cursor = getBaskets(projection, selection, selectionArgs, sortOrder);
                break;
            case BASKET_IDENTIFIER:
                Pair<String, String> parameters = getParams(uri);
                // The basket id is path segment 1; an unknown id yields an empty cursor rather
                // than null.
                cursor = getBasketWithIdentifier(projection, parameters.first);
                break;
            default:
                throw new RuntimeException("URI not supported by content provider.");
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        switch (uriMatcher.match(uri)) {
            case BASKETS:
                type = Contract.Basket.DIR_TYPE;
                break;
            case BASKET_IDENTIFIER:
            // The action URIs still address one basket, so they report the item type.
            case BASKET_ADD_CONTENT:
            case BASKET_REMOVE_CONTENT:
            case BASKET_REMOVE_ALL_CONTENT:
                type = Contract.Basket.ITEM_TYPE;
                break;
            default:
                throw new RuntimeException("URI not supported by content provider.");
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        switch (uriMatcher.match(uri)) {
            case BASKETS:
                // Only the list URI creates; the returned URI appends the new id, for example
                // BASKET_BASE_URI + "/custom-1".
                String basketId = createBasket(contentValues);
                return Uri.parse(Contract.BASKET_BASE_URI + "/" + basketId);
            default:
                throw new RuntimeException("URI not supported by content provider.");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result;

        switch (uriMatcher.match(uri)) {
            case BASKETS:
                // selectionArgs are ignored here; the selection string alone decides what happens.
                result = deleteBaskets(selection);
                break;
            case BASKET_IDENTIFIER:
                Pair<String, String> parameters = getParams(uri);
                // Gives 1 only if the id was in the custom basket set, so default basket ids give
                // 0.
                result = deleteBasket(parameters.first);
                break;
            default:
                throw new RuntimeException("URI not supported by content provider.");
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        boolean result;

        // For basket/custom-1/add/12,15 this gives first 'custom-1' and second '12,15'; a path
        // with no segment 3 gives an empty second value.
        Pair<String, String> parameters = getParams(uri);

        switch (uriMatcher.match(uri)) {
            case BASKET_IDENTIFIER:
                result = updateBasket(parameters.first, values);
                break;
            case BASKET_ADD_CONTENT:
                result = addContent(parameters.first, parameters.second, values);
                break;
            case BASKET_REMOVE_CONTENT:
                result = removeContent(parameters.first, parameters.second, values);
                break;
            case BASKET_REMOVE_ALL_CONTENT:
                result = removeAllContent(parameters.first, values);
                break;
            default:
                throw new RuntimeException("URI not supported by content provider.");
        }

        // The handler's boolean becomes a row count of 1 or 0.
        return result ? 1 : 0;
    }

    private Cursor getBaskets(String[] projection, String selection, String[] selection_args, String sort_order) {

        // Set when all custom baskets must be appended after the selected ones.
        boolean forceIncludeCustomTypes = false;

        // Get baskets by filter
        List<String> basketIds = new ArrayList<>();

        // A null selection, FILTER_CUSTOM_TYPES and FILTER_SYNCHRONIZED all include custom
        // baskets; FILTER_CUSTOM_TYPES collects no other ids, so it returns only custom baskets.
        if (selection == null || selection.equals(Contract.Basket.FILTER_CUSTOM_TYPES)
                              || selection.equals(Contract.Basket.FILTER_SYNCHRONIZED)) {
            forceIncludeCustomTypes = true;
        }

        if (selection == null) {
            for (BasketType type : BasketType.defaultBaskets())
                basketIds.add(type.getId());
        } else if (selection.equals(Contract.Basket.FILTER_SYNCHRONIZED)) {
            for (BasketType type : BasketType.defaultWebBaskets())
                basketIds.add(type.getId());
        } else if (selection.equals(Contract.Basket.FILTER_BY_TYPES) && selection_args != null) {
            for (int i = 0; i < selection_args.length; i++) {
                String arg = selection_args[i];
                if (BasketType.CUSTOM.getId().equals(arg))
                    forceIncludeCustomTypes = true;
                else
                    basketIds.add(arg);
            }
        }

        // Load baskets for returned basketIds
        List<LocalBasket> baskets = new ArrayList<>();
        for (String id : basketIds) {
            // Ids the repository cannot resolve are skipped, so the cursor may have fewer rows
            // than requested ids.
            LocalBasket basket = mBaskets.getBasket(id);
            if (basket != null) baskets.add(basket);
        }
        // Custom baskets always follow the selected ones, and the sort order applies only among
        // them.
        if (forceIncludeCustomTypes) baskets.addAll(getCustomBaskets(sort_order));

        MatrixCursor baskets_cursor = new MatrixCursor(projection);

        for (LocalBasket basket : baskets) {
            baskets_cursor.addRow(createBasketRow(projection, basket));
        }

        return baskets_cursor;
    }

    private List<LocalBasket> getCustomBaskets(String sortOrder) {


        List<LocalBasket> result = new ArrayList<>();

        for (String basketId : mBaskets.getCustomBaskets()) {
            LocalBasket basket = mBaskets.getBasket(basketId);
            if(basket != null) result.add(basket);
        }

        // Without the alphabetic order, baskets keep the iteration order of the id set the
        // repository returns.
        if(Contract.Basket.SORT_ORDER_ALPHABETIC.equals(sortOrder)) {
            Collections.sort(result, new Comparator<LocalBasket>() {
                @Override
                public int compare(LocalBasket lhs, LocalBasket rhs) {
                    return new StringAlphabetComparator().compare(lhs.getTitle(), rhs.getTitle());
                }
            });
        }

        return result;
    }

    private Cursor getBasketWithIdentifier(String[] projection, String identifier) {

        MatrixCursor basketCursor = new MatrixCursor(projection);

        // The identifier is checked against all known ids, so an unknown id gives an empty cursor;
        // at most one row is added because the ids form a set.
        for (String basketId : mBaskets.getAllBaskets()) {
            if (basketId.equals(identifier))
                basketCursor.addRow(createBasketRow(projection, mBaskets.getBasket(basketId)));
        }

        return basketCursor;
    }

    private String createBasket(ContentValues contentValues) {
        // Only the keys present in the values are copied; the local id is never taken from them
        // but assigned by addNewBasket.
        LocalBasket basket = new LocalBasket();

        if (contentValues.containsKey(Contract.Basket.COLUMN_NAME_TITLE)) {
            basket.setTitle(contentValues.getAsString(Contract.Basket.COLUMN_NAME_TITLE));
        }

        if (contentValues.containsKey(Contract.Basket.COLUMN_NAME_WEB_ID)) {
            basket.setWebId(contentValues.getAsString(Contract.Basket.COLUMN_NAME_WEB_ID));
        }

        if (contentValues.containsKey(Contract.Basket.COLUMN_NAME_CONTENT_IDS)) {
            basket.addContentIds(contentValues.getAsString(Contract.Basket.COLUMN_NAME_CONTENT_IDS));
        }

        if (contentValues.containsKey(Contract.Basket.COLUMN_NAME_SYNC_STATE)) {
            basket.setSyncState(contentValues.getAsString(Contract.Basket.COLUMN_NAME_SYNC_STATE));
        }

        return mBaskets.addNewBasket(basket);
    }

    private boolean addContent(String basketId, String contentIds, ContentValues updateValues) {
        boolean result;

        // The content change is saved first, and updateBasket then reloads the basket and applies
        // the other values, so a content_ids key in updateValues replaces the ids just added. The
        // repository creates a new custom basket when the id is unknown.
        if (mBaskets.addContent(basketId, contentIds)) {
            updateBasket(basketId, updateValues);

            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private boolean removeContent(String basketId, String contentIds, ContentValues updateValues) {
        boolean result;

        // False when the basket is missing or no given id was removed; in that case updateValues
        // are not applied.
        if (mBaskets.removeContent(basketId, contentIds)) {
            updateBasket(basketId, updateValues);

            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private boolean removeAllContent(String basketId, ContentValues updateValues) {
        boolean result;

        // A missing basket gives false and leaves the values unapplied.
        if (mBaskets.removeAllContent(basketId)) {
            updateBasket(basketId, updateValues);

            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private boolean updateBasket(String basketId, ContentValues updateValues) {
        boolean result = false;

        // Reloading here picks up content changes that the add and remove handlers saved just
        // before.
        LocalBasket basket = mBaskets.getBasket(basketId);

        // A missing basket writes nothing and returns false.
        if (basket != null) {

            if (updateValues.containsKey(Contract.Basket.COLUMN_NAME_TITLE)) {
                basket.setTitle(updateValues.getAsString(Contract.Basket.COLUMN_NAME_TITLE));
            }

            if (updateValues.containsKey(Contract.Basket.COLUMN_NAME_WEB_ID)) {
                basket.setWebId(updateValues.getAsString(Contract.Basket.COLUMN_NAME_WEB_ID));
            }

            // Content ids are replaced, not merged: sending '5,6' to a basket holding 1 and 2
            // leaves only 5 and 6.
            if (updateValues.containsKey(Contract.Basket.COLUMN_NAME_CONTENT_IDS)) {
                basket.clearContentIds();
                basket.addContentIds(updateValues.getAsString(Contract.Basket.COLUMN_NAME_CONTENT_IDS));
            }

            if (updateValues.containsKey(Contract.Basket.COLUMN_NAME_SYNC_STATE)) {
                basket.setSyncState(updateValues.getAsString(Contract.Basket.COLUMN_NAME_SYNC_STATE));
            }

            mBaskets.updateBasket(basket);

            result = true;
        }

        return result;
    }

    /**
     * Only the FILTER_SYNCHRONIZED selection changes anything. The return value is always the number of
     * all known basket ids, not the number changed.
     */
    private int deleteBaskets(String selection) {

        // The ids are read once before the loop, so the returned count still includes custom
        // baskets deleted below.
        Set<String> allIds = mBaskets.getAllBaskets();

        if (Contract.Basket.FILTER_SYNCHRONIZED.equals(selection)) {
            for (String basketId : allIds) {

                BasketType basketType = BasketType.getById(basketId);

                LocalBasket basket = mBaskets.getBasket(basketId);

                if (basket == null) continue;

                // These three default baskets are left untouched by the reset.
                if (basketType.equals(BasketType.MYCONTENT) || basketType.equals(BasketType.MYTRACKS) || basketType.equals(BasketType.RECENT)) {
                    continue;
                }

                basket.clearContentIds();

                basket.setSyncState(Contract.SyncState.SYNCHRONIZED);

                boolean isCustomBasket = basketType.equals(BasketType.CUSTOM);

                // A custom basket with no local content is deleted outright. One with local
                // content is kept but marked NEW with an empty web id, while default baskets
                // become MODIFIED.
                if (isCustomBasket && !basket.hasLocalContent()) {
                    mBaskets.deleteCustomBasket(basketId);
                    continue;
                }

                if (isCustomBasket) {
                    basket.setWebId("");
                    basket.setSyncState(Contract.SyncState.NEW);
                } else {
                    basket.setSyncState(Contract.SyncState.MODIFIED);
                }

                mBaskets.updateBasket(basket);
            }
        }

        return allIds.size();
    }

    private int deleteBasket(String basketId) {
        return mBaskets.deleteCustomBasket(basketId) ? 1 : 0;
    }

    private Object[] createBasketRow(String[] projection, LocalBasket basket) {

        // Values are placed in projection order; a column not matched here, such as _ID, stays
        // null.
        Object[] row = new Object[projection.length];

        String column_name;

        for (int i = 0; i < projection.length; i++) {

            column_name = projection[i];

            if (column_name.equals(Contract.Basket.COLUMN_NAME_TITLE)) {
                row[i] = basket.getTitle();
            } else if (column_name.equals(Contract.Basket.COLUMN_NAME_LOCAL_ID)) {
                row[i] = basket.getLocalId();
            } else if (column_name.equals(Contract.Basket.COLUMN_NAME_WEB_ID)) {
                row[i] = basket.getWebId();
            } else if (column_name.equals(Contract.Basket.COLUMN_NAME_CONTENT_IDS)) {
                row[i] = basket.getContentIdsString();
            } else if (column_name.equals(Contract.Basket.COLUMN_NAME_SYNC_STATE)) {
                row[i] = basket.getSyncState();
            }
        }

        return row;
    }

    /**
     * @param uri is expected to be of form /{0}/{1}/{2}/{3}
     * @return {1, 3}
     */
    private static Pair<String, String> getParams(final Uri uri) {

        final List<String> pathSegments = uri.getPathSegments();

        String parameter1 = "";
        String parameter2 = "";

        // Missing segments stay empty strings, so for the list URI 'basket' both values are empty.
        if (pathSegments.size() > 1) parameter1 = pathSegments.get(1);

        if (pathSegments.size() > 3) parameter2 = pathSegments.get(3);

        return new Pair<>(parameter1, parameter2);
    }

}
