/*
 * Deletes community content by sending an HTTP DELETE for "conditions/<id>" or "tours/<id>"
 * through Action.executeOnThread, then reports to the listener on the activity's UI thread. Each
 * failure gives the same message resource.
 */
package de.mirorix.community;

import android.app.Activity;

import de.mirorix.alpregio.Offenburg.R;
import de.mirorix.api.WebUtils;
import de.mirorix.framework.Action;
import de.mirorix.objects.TourOrPoi;

/**
 * The community's content on the web API: deletes the user's conditions and tours.
 */
public final class CommunityAccess {

    /** Told on the main thread whether a deletion succeeded. */
    public interface IContentDeletionListener {
        void onContentDeleted();

        void onDeletionFailed(int messageResId);
    }

    private CommunityAccess() {
    }

    public static void deleteCondition(String id, Activity activity, IContentDeletionListener listener) {
        delete("conditions/" + id, activity, listener);
    }

    public static void deleteTour(TourOrPoi tour, Activity activity, IContentDeletionListener listener) {
        delete("tours/" + tour.getId(), activity, listener);
    }

    private static void delete(final String path, final Activity activity, final IContentDeletionListener listener) {
        Action.executeOnThread(new Runnable() {
            @Override
            public void run() {
                // WebUtils.request returns null for any status outside 2xx and for any
                // IOException, and both count as a failed deletion here.
                final boolean deleted = WebUtils.request("DELETE", path, null) != null;
                // Posting through runOnUiThread lets the listener touch views; the activity stays
                // referenced until that runnable has run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deleted) {
                            listener.onContentDeleted();
                        } else {
                            listener.onDeletionFailed(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
                        }
                    }
                });
            }
        });
    }
}
