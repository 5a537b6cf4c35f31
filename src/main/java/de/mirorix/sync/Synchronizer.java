package de.mirorix.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import de.mirorix.api.WebUtils;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.Action;

import java.util.Arrays;
import java.util.List;

/**
 * Synchronizes the baskets of the basket provider with the web API.
 */
public final class Synchronizer {

    public enum SyncMode {
        /** Sends the local changes (new, modified and deleted baskets) to the web. */
        LOCAL_TO_WEB
    }

    /** A basket as the web API takes and gives it. */
    private static class WebBasket {
        String id;
        String title;
        String contentIds;
    }

    private Synchronizer() {
    }

    /** Starts a synchronization on a background thread. */
    public static void syncBaskets(SyncMode mode) {
        Action.executeOnThread(new Runnable() {
            @Override
            public void run() {
                sendLocalChanges();
            }
        });
    }

    /** One run at a time, so that no basket is sent twice. */
    private static synchronized void sendLocalChanges() {
        ContentResolver resolver = MyApplication.getAppContext().getContentResolver();
        Uri basketsUri = Uri.parse(Contract.BASKET_BASE_URI);
        Cursor cursor = resolver.query(basketsUri, Contract.Basket.PROJECTION,
                Contract.Basket.FILTER_SYNCHRONIZED, null, null);
        while (cursor.moveToNext()) {
            String localId = cursor.getString(cursor.getColumnIndexOrThrow(Contract.Basket.COLUMN_NAME_LOCAL_ID));
            String webId = cursor.getString(cursor.getColumnIndexOrThrow(Contract.Basket.COLUMN_NAME_WEB_ID));
            String syncState = cursor.getString(cursor.getColumnIndexOrThrow(Contract.Basket.COLUMN_NAME_SYNC_STATE));
            Uri basketUri = Uri.withAppendedPath(basketsUri, localId);

            if (Contract.SyncState.DELETED.equals(syncState)) {
                if (webId.isEmpty() || WebUtils.request("DELETE", "baskets/" + webId, null) != null) {
                    resolver.delete(basketUri, null, null);
                }
            } else if (Contract.SyncState.NEW.equals(syncState) || Contract.SyncState.MODIFIED.equals(syncState)) {
                List<String> sent = sentValues(cursor);
                WebBasket basket = new WebBasket();
                basket.title = sent.get(0);
                basket.contentIds = sent.get(1);
                Gson gson = new Gson();
                // A basket without a web id is created there, whatever its state.
                String answer = webId.isEmpty()
                        ? WebUtils.request("POST", "baskets", gson.toJson(basket))
                        : WebUtils.request("PUT", "baskets/" + webId, gson.toJson(basket));
                if (answer != null) {
                    ContentValues values = new ContentValues();
                    if (webId.isEmpty()) {
                        values.put(Contract.Basket.COLUMN_NAME_WEB_ID, gson.fromJson(answer, WebBasket.class).id);
                    }
                    // A change made while the basket was sent is left to the next run, which the
                    // change started; until then only the new web id is stored.
                    Cursor current = resolver.query(basketUri, Contract.Basket.PROJECTION, null, null, null);
                    if (current.moveToFirst() && sent.equals(sentValues(current))) {
                        values.put(Contract.Basket.COLUMN_NAME_SYNC_STATE, Contract.SyncState.SYNCHRONIZED);
                    }
                    current.close();
                    if (values.size() > 0) resolver.update(basketUri, values, null, null);
                }
            }
        }
        cursor.close();
    }

    /** @return The title and content ids that a sync sends of the cursor's basket, and its state. */
    private static List<String> sentValues(Cursor cursor) {
        return Arrays.asList(cursor.getString(cursor.getColumnIndexOrThrow(Contract.Basket.COLUMN_NAME_TITLE)),
                cursor.getString(cursor.getColumnIndexOrThrow(Contract.Basket.COLUMN_NAME_CONTENT_IDS)),
                cursor.getString(cursor.getColumnIndexOrThrow(Contract.Basket.COLUMN_NAME_SYNC_STATE)));
    }
}
