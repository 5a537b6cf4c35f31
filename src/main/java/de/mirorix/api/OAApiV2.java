package de.mirorix.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.mirorix.objects.TourOrPoi;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's second API: the stored content of each basket, kept in the internal storage.
 */
public class OAApiV2 {

    private static final String BASKET_CONTENT_DIR = "baskets";
    /** Web content arrives on other threads, so reads and writes take turns. */
    private static final Object LOCK = new Object();

    private final Context mContext;
    private final Gson mGson = new Gson();

    private OAApiV2(Context context) {
        mContext = context;
    }

    public static OAApiV2 instance(Context context) {
        return new OAApiV2(context.getApplicationContext());
    }

    /** @return A new set with the basket's stored content, empty when nothing is stored. */
    public Set<TourOrPoi> loadBasketContent(String basketId) {
        synchronized (LOCK) {
            String json = OAApiV1.readText(contentFile(basketId));
            if (json == null) return new HashSet<>();
            return mGson.fromJson(json, new TypeToken<HashSet<TourOrPoi>>() { }.getType());
        }
    }

    public void storeBasketContent(String basketId, Set<TourOrPoi> content) {
        synchronized (LOCK) {
            OAApiV1.writeText(contentFile(basketId), mGson.toJson(content));
        }
    }

    public void deleteBasketContent(String basketId) {
        synchronized (LOCK) {
            contentFile(basketId).delete();
        }
    }

    private File contentFile(String basketId) {
        return new File(OAApiV1.directory(mContext, BASKET_CONTENT_DIR), basketId + ".json");
    }
}
