package de.mirorix.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.AssetUtils;
import de.mirorix.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The app's first API: the detail cache, my tracks and the old favorites list in the internal
 * storage, and the details of tours and points from the web API.
 */
public class OAApiV1 {

    private static final String DETAIL_CACHE_DIR = "details";
    private static final String MY_TRACKS_DIR = "mytracks";
    /** The favorites list ("Merkzettel") that earlier versions of the app kept. */
    private static final String MERKZETTEL_FILE = "merkzettel.json";

    private final Context mContext;
    private final Gson mGson = new Gson();

    private OAApiV1(Context context) {
        mContext = context;
    }

    public static OAApiV1 instance(Context context) {
        return new OAApiV1(context.getApplicationContext());
    }

    public void cacheDetailedGsonToInternalStorage(String id, DetailedTourOrPoi tourOrPoi) {
        writeText(cacheFile(id), mGson.toJson(tourOrPoi));
    }

    /** @return The cached element, or null if it is not cached. */
    public TourOrPoi receiveDetailedGsonFromInternalStorage(String id) {
        String json = readText(cacheFile(id));
        return json == null ? null : mGson.fromJson(json, DetailedTourOrPoi.class);
    }

    public void removeDetailedGsonFromInternalStorage(String id) {
        cacheFile(id).delete();
    }

    /** Deletes the GPX file of a track from my tracks. */
    public void removeFromMyTracks(String filename) {
        new File(directory(mContext, MY_TRACKS_DIR), filename).delete();
    }

    /** @return The old favorites list, empty when there is none. */
    public List<TourOrPoi> recieveMerkzettelListElements() {
        String json = readText(new File(mContext.getFilesDir(), MERKZETTEL_FILE));
        if (json == null) return new ArrayList<>();
        return mGson.fromJson(json, new TypeToken<ArrayList<TourOrPoi>>() { }.getType());
    }

    /**
     * Fetches the details of the given elements from the web API. Must not run on the main thread.
     *
     * @param ids The comma separated ids.
     * @return The elements the web API knows, or null if the call failed.
     */
    public Set<DetailedTourOrPoi> receiveDetailedTourOrPoisFromWeb(String ids) {
        try {
            String json = WebUtils.request("GET", "details?ids=" + URLEncoder.encode(ids, "UTF-8"), null);
            return json == null ? null
                    : mGson.<Set<DetailedTourOrPoi>>fromJson(json, new TypeToken<Set<DetailedTourOrPoi>>() { }.getType());
        } catch (IOException e) {
            return null;
        }
    }

    private File cacheFile(String id) {
        return new File(directory(mContext, DETAIL_CACHE_DIR), id + ".json");
    }

    static File directory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** @return The file's text, or null if it does not exist. */
    static String readText(File file) {
        if (!file.exists()) return null;
        try (InputStream in = new FileInputStream(file)) {
            return AssetUtils.readText(in);
        } catch (IOException e) {
            Log.e(OAApiV1.class, "reading " + file + " failed: " + e);
            return null;
        }
    }

    static void writeText(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(OAApiV1.class, "writing " + file + " failed: " + e);
        }
    }
}
