/*
 * Holds the constants that clients and BasketContentProvider share: the authority and base URI,
 * MIME types, column names, the selection and sort tokens the provider compares against, and the
 * sync state strings stored with baskets.
 */
package de.mirorix.sync;

import android.provider.BaseColumns;

public class Contract {

    public static final String AUTHORITY = "de.mirorix.alpregio.Offenburg.basketcontentprovider";
    public static final String BASKET_BASE_URI = "content://" + AUTHORITY + "/" + Basket.TABLE_NAME;
    /**
     * Appending the table name gives the dir type for the list URI and the item type for single
     * baskets and their action URIs.
     */
    private static final String DIR  = "vnd.android.cursor.dir/vnd." + AUTHORITY + ".";
    private static final String ITEM = "vnd.android.cursor.item/vnd." + AUTHORITY + ".";

    private Contract() {
        // Private constructor for non-instantiation
    }

    /**
     * Although it implements BaseColumns, _ID is not in PROJECTION, and a query asking for it gets
     * null.
     */
    public static abstract class Basket implements BaseColumns {

        // Table selection
        public static final String TABLE_NAME = "basket";
        // Mime type
        public static final String DIR_TYPE = DIR + TABLE_NAME;
        public static final String ITEM_TYPE = ITEM + TABLE_NAME;
        // Columns
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_CONTENT_IDS = "content_ids";
        public static final String COLUMN_NAME_LOCAL_ID = "local_id";
        public static final String COLUMN_NAME_WEB_ID = "web_id";
        public static final String COLUMN_NAME_SYNC_STATE = "sync_state";
        // Projection
        public static final String[] PROJECTION = {
                COLUMN_NAME_TITLE,
                COLUMN_NAME_LOCAL_ID,
                COLUMN_NAME_WEB_ID,
                COLUMN_NAME_CONTENT_IDS,
                COLUMN_NAME_SYNC_STATE,
        };
        // Filters & Sort order
        public static final String SORT_ORDER_ALPHABETIC = "alphabetic";
        public static final String FILTER_CUSTOM_TYPES = "custom_types";
        /**
         * Deleting with this selection resets the synchronized baskets.
         */
        public static final String FILTER_SYNCHRONIZED = "synchronized";
        /**
         * Compared as a literal string, not parsed as SQL; the type ids come only through
         * selectionArgs.
         */
        public static final String FILTER_BY_TYPES = "types = ?";

    }

    public static abstract class SyncState {

        /**
         * Stored as each basket's sync state string; the provider's synchronized reset writes NEW,
         * SYNCHRONIZED and MODIFIED.
         */
        public static final String NEW = "new";
        public static final String SYNCHRONIZED = "synchronized";
        public static final String MODIFIED = "modified";
        public static final String DELETED = "deleted";
        public static final String IMMUTABLE = "immutable";

    }

}
