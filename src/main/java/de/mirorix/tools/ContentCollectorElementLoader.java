package de.mirorix.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.mirorix.alpregio.Offenburg.R;
import de.mirorix.api.ElementLoaderTask;
import de.mirorix.bundles.LoadBundle;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.objects.TourOrPoi;

import java.util.Set;

/**
 * The Class ContentCollectorElementLoader.
 */
public class ContentCollectorElementLoader implements ElementLoaderTask.ElementLoaderActivityCallbacks {

    /** The listener. */
    private IElementLoaderListener mListener;

    /** The object container. */
    private DetailListObjectContainer mObjectContainer;

    /** The context. */
    private Context mContext;

    /** The element loader task. */
    private ElementLoaderTask mElementLoaderTask;

    /**
     * Instantiates a new element loader.
     * 
     * @param context
     *            the context
     */
    public ContentCollectorElementLoader(Context context) {
        mContext = context;
        // One container belongs to this loader and is shared by every task it creates.
        mObjectContainer = new DetailListObjectContainer();
    }

    /**
     * Sets the listener.
     * 
     * @param listener
     *            the new listener
     */
    public void setListener(IElementLoaderListener listener) {
        mListener = listener;
    }

    /**
     * Load the passed elements
     * 
     * @param bundle
     *            the bundle
     */
    public void loadElements(LoadBundle bundle) {
        // Only the first call uses the bundle. Later calls build a fresh task from the previous
        // one and ignore the bundle passed in.
        if (mElementLoaderTask == null) {
            mElementLoaderTask = new ElementLoaderTask(mContext, this, mObjectContainer, bundle);
        } else {
            mElementLoaderTask = new ElementLoaderTask(mElementLoaderTask);
        }
        mElementLoaderTask.loadElements(false);
    }

    /**
     * Cancel.
     */
    public void cancel() {
        // Before the first load there is no task, so this does nothing.
        if (mElementLoaderTask != null) {
            mElementLoaderTask.cancel(true);
        }
    }

    /*
     * (non-Javadoc)
     * @see de.mirorix.api.ElementLoaderTask.ElementLoaderActivityCallbacks#onTaskPreExecute(de.mirorix.api.ElementLoaderTask)
     */
    @Override
    public void onTaskPreExecute(ElementLoaderTask task) {
        /* nothing to do */
    }

    /*
     * (non-Javadoc)
     * @see de.mirorix.api.ElementLoaderTask.ElementLoaderActivityCallbacks#onTaskUpdated(de.mirorix.api.ElementLoaderTask, boolean, java.lang.String)
     */
    @Override
    public void onTaskUpdated(ElementLoaderTask task, boolean reset, String header) {
        /* nothing to do */
    }

    /*
     * (non-Javadoc)
     * @see de.mirorix.api.ElementLoaderTask.ElementLoaderActivityCallbacks#onTaskPostExecute(de.mirorix.api.ElementLoaderTask, int[])
     */
    @Override
    public void onTaskPostExecute(ElementLoaderTask task, int[] messages) {
        // show info if an error occurred
        if (messages != null) {
            // A non-null messages array means the load failed. Entries 0 and 1 are string resource
            // ids for the title and the message, so at least two are needed.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The dialog cannot be cancelled, so the OK button is the only way out and
            // onLoadingFailed is always reported.
            builder.setTitle(messages[0]).setMessage(messages[1]).setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            if (mListener != null) {
                                mListener.onLoadingFailed();
                            }
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        } else if (mListener != null) {
            // On success, the listener gets the whole shared container, including elements from
            // earlier loads that were not cleared.
            mListener.onElementsLoaded(mObjectContainer.getElements());
        }
    }

    /**
     * The listener interface for receiving element loader events.
     */
    public interface IElementLoaderListener {

        /**
         * On elements loaded.
         * 
         * @param elements
         *            the elements
         */
        public void onElementsLoaded(Set<TourOrPoi> elements);

        /**
         * On loading failed.
         */
        public void onLoadingFailed();
    }
}
