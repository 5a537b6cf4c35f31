package de.mirorix.api;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.mirorix.alpregio.Offenburg.R;
import de.mirorix.bundles.LoadBundle;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.objects.TourOrPoi;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Loads the elements a LoadBundle names from the web API into a container, off the main thread,
 * and tells its callbacks on the main thread.
 */
public class ElementLoaderTask extends AsyncTask<Void, Void, Set<TourOrPoi>> {

    public interface ElementLoaderActivityCallbacks {
        void onTaskPreExecute(ElementLoaderTask task);

        void onTaskUpdated(ElementLoaderTask task, boolean reset, String header);

        /** @param messages Null on success, else the title and message resource ids of the error. */
        void onTaskPostExecute(ElementLoaderTask task, int[] messages);
    }

    private final ElementLoaderActivityCallbacks mCallbacks;
    private final DetailListObjectContainer mContainer;
    private final LoadBundle mBundle;
    private boolean mReset;

    public ElementLoaderTask(Context context, ElementLoaderActivityCallbacks callbacks,
            DetailListObjectContainer container, LoadBundle bundle) {
        mCallbacks = callbacks;
        mContainer = container;
        mBundle = bundle;
    }

    /** A new task that loads what the previous one loaded, into the same container. */
    public ElementLoaderTask(ElementLoaderTask previous) {
        this(null, previous.mCallbacks, previous.mContainer, previous.mBundle);
    }

    /** @param reset True to empty the container before the loaded elements are added. */
    public void loadElements(boolean reset) {
        mReset = reset;
        execute();
    }

    @Override
    protected void onPreExecute() {
        mCallbacks.onTaskPreExecute(this);
    }

    @Override
    protected Set<TourOrPoi> doInBackground(Void... params) {
        String json = WebUtils.request("GET", mBundle.getUri(), null);
        return json == null ? null
                : new Gson().<Set<TourOrPoi>>fromJson(json, new TypeToken<LinkedHashSet<TourOrPoi>>() { }.getType());
    }

    @Override
    protected void onPostExecute(Set<TourOrPoi> elements) {
        if (elements == null) {
            mCallbacks.onTaskPostExecute(this, new int[] { R.string.Fehler, R.string.Die_Inhalte_konnten_nicht_geladen_werden_ });
            return;
        }
        if (mReset) mContainer.clearElements();
        mContainer.addPublishedOrOwn(elements);
        mCallbacks.onTaskUpdated(this, mReset, null);
        mCallbacks.onTaskPostExecute(this, null);
    }
}
