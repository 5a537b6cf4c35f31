package de.mirorix.api;

import android.app.Activity;
import android.content.Context;

import de.mirorix.alpregio.Offenburg.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.Setting;
import de.mirorix.bundles.NamedItem;
import de.mirorix.community.CommunityAccess;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides access to the favorites and basket management. It uses the favorites manager,
 * the internal storage and the api as data providers and storage
 * 
 */
public final class FavoritesAccess {

	/** A listener to implement to be notified on deletion completion **/
	public static interface IDeleteElementsListener {
		/** Called, when the elements could be deleted successfully **/
		public void onElementsDeleted();

		/** Called, when any of the elements could not be deleted **/
		public void onDeletionFailed(int messageResId);
	}

	/** the currently active favorites manager instance. **/
	private static FavoritesManager favoritesManager;

	/** Retrieves the singleton instance of the favorites manager. **/
	public static FavoritesManager getManager(Context context) {
		// The first call builds the manager and runs the one-time conversion. Later calls return
		// that same instance and ignore their context.
		if (favoritesManager == null) {
			favoritesManager = new FavoritesManager(context);
			//convert old merkzettel if necessary
			if (!Setting.favorites().convertedToNewFavorites()) {
				// The flag is set after this call whether or not the conversion managed to store
				// anything, so a failed store is not retried on a later start.
				convertToNewFavorites(context, favoritesManager);
				Setting.favorites().setConvertedToNewFavorites(true);
			}
		}

		return favoritesManager;
	}

	/** Updates a given elements information in all available baskets except my tracks and recent **/
	public static void updateInFavorites(Context context, DetailedTourOrPoi tourOrPoi) {
		FavoritesManager manager = FavoritesAccess.getManager(context);
		for (FavoriteBasket basket : manager.getAllBaskets()) {
			// Only tourOrPoi is updated. My tracks and recent baskets keep the data they were
			// filled with.
			if (!basket.isOfType(BasketType.MYTRACKS) && !basket.isOfType(BasketType.RECENT)) {
				manager.updateInBasket(basket.getId(), tourOrPoi);
			}
		}
	}

	/** Adds a newly planned route to internal storage and my content **/
	public static void addPlannedRoute(Context context, DetailedTourOrPoi route) {
		FavoritesManager manager = FavoritesAccess.getManager(context);
		manager.addToMyContent(route);
		OAApiV1.instance(context).cacheDetailedGsonToInternalStorage(route.getId(), route);
	}

	/**
	 * Retrieves the Item tree for moving or copying tours or points
	 * 
	 * @param sourceBasketId
	 *            the current source basket which must not appear in the list.
	 * @return a tree containing the available moving/copying targets.
	 */
	public static NamedItem getBasketsToSelect(final Context context, final String sourceBasketId) {
		NamedItem basketSelectionTree = new NamedItem(0, "root");
		FavoritesManager manager = FavoritesAccess.getManager(context);
		for (FavoriteBasket basket : manager.getVisibleFavoriteBaskets()) {
			String basketId = basket.getId();
			// The source basket, recent and my content are never offered as targets. Only visible
			// baskets are considered at all.
			if (!basketId.equals(sourceBasketId) && !basket.isOfType(BasketType.RECENT)
					&& !basket.isOfType(BasketType.MYCONTENT)) {
				// Existing baskets get id -1 and carry their basket id. The "new list" entry below
				// gets id 1 and no basket id.
				basketSelectionTree.addChild(new NamedItem(-1, basket.getTitle(), basketId));
			}
		}
		if (AppProperties.canEditFavoriteBaskets()) {
			basketSelectionTree.addChild(new NamedItem(1, context.getString(R.string.Neue_Liste) + " ..."));
		}
		return basketSelectionTree;
	}

	/**
	 * Copies the given elements to the target basket
	 */
	public static void copyElements(final Context context, final List<TourOrPoi> elements,
			final String targetBasketId) {
		FavoritesManager manager = FavoritesAccess.getManager(context);
		manager.addToBasket(elements, targetBasketId);
	}

	/**
	 * Moves the given elements to the target basket
	 */
	public static boolean moveElements(final Context context, final List<TourOrPoi> elements,
			final String sourceBasketId, final String targetBasketId) {
		FavoritesManager manager = FavoritesAccess.getManager(context);
		// Elements are added to the target before they leave the source. The return value reflects
		// only the removal.
		manager.addToBasket(elements, targetBasketId);
		return manager.removeFromBasket(elements, sourceBasketId);
	}

	/**
	 * Removes the given elements from the given basket
	 */
	public static void removeElements(final Context context, final List<TourOrPoi> elements,
			final String sourceBasketId, final IDeleteElementsListener resultListener) {
		FavoritesManager manager = FavoritesAccess.getManager(context);
		boolean result = manager.removeFromBasket(elements, sourceBasketId);
		if (resultListener != null) {
			if (result) {
				resultListener.onElementsDeleted();
			} else {
				resultListener.onDeletionFailed(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
			}
		}
	}

	/**
	 * Deletes the given elements completely from web and local storage dependent on their type and
	 * removes them from all baskets
	 */
	public static void deleteElements(final Activity activity, final List<TourOrPoi> elements,
			final IDeleteElementsListener resultListener) {
		// The result listener fires only once the callback count reaches elements.size(). An empty
		// list therefore never reports. Every element produces one callback.
		CommunityAccess.IContentDeletionListener deletionListener = createDeletionListener(
				elements.size(), resultListener);

		// Now delete the possible elements.
		for (TourOrPoi element : elements) {
			if (element.isOfType(DetailedTourOrPoiType.gpxtrack)) {
				// Local-only types report success at once. Conditions and tours report through
				// CommunityAccess when the remote call ends.
				OAApiV1.instance(activity).removeFromMyTracks(element.generateFilename());
				deletionListener.onContentDeleted();
			} else if (element.isOfType(DetailedTourOrPoiType.routingTour)) {
				OAApiV1.instance(activity).removeDetailedGsonFromInternalStorage(element.getId());
				deletionListener.onContentDeleted();
			} else if (element.isOfType(DetailedTourOrPoiType.condition)) {
				CommunityAccess.deleteCondition(element.getId(), activity, deletionListener);
			} else if (element.isOfType(DetailedTourOrPoiType.tour)) {
				CommunityAccess.deleteTour(element, activity, deletionListener);
			} else {
				// Other types live only in the baskets, which they leave below.
				deletionListener.onContentDeleted();
			}
			FavoritesManager manager = FavoritesAccess.getManager(activity);
			// Removal from the baskets does not wait for, or depend on, the deletion result.
			manager.removeFromAllBaskets(element);

		}
	}

	/** Moves the old 'merkzettel' entries into the memos basket, planned routes into my content **/
	private static void convertToNewFavorites(Context context, FavoritesManager manager) {
		List<TourOrPoi> oldFavs = OAApiV1.instance(context).recieveMerkzettelListElements();
		Log.e(FavoritesAccess.class, "Loaded old favorites 'merkzettel': size = " + oldFavs.size());
		if (oldFavs.size() > 0) {
			List<TourOrPoi> mycontent = new ArrayList<TourOrPoi>();
			Iterator<TourOrPoi> iterator = oldFavs.iterator();
			// Routing tours are taken out of oldFavs. For example, 5 old entries with 2 routing
			// tours put 2 into my content and 3 into memos.
			while (iterator.hasNext()) {
				TourOrPoi t = iterator.next();
				if (t.isOfType(DetailedTourOrPoiType.routingTour)) {
					mycontent.add(t);
					iterator.remove();
				}
			}
			Map<String, Set<TourOrPoi>> favorites = new HashMap<String, Set<TourOrPoi>>();
			String myContentBasketId = BasketType.MYCONTENT.getId();
			// The map is new, so this is always true and both baskets are always loaded from
			// storage.
			boolean tempAddedMyContent = !favorites.containsKey(myContentBasketId);
			if (tempAddedMyContent) {
				favorites.put(myContentBasketId, manager.loadFavorites(myContentBasketId));
			}
			favorites.get(myContentBasketId).addAll(mycontent);
			String memoBasketId = BasketType.MEMOS.getId();
			boolean tempAddedMemos = !favorites.containsKey(memoBasketId);
			if (tempAddedMemos) {
				favorites.put(memoBasketId, manager.loadFavorites(memoBasketId));
			}
			favorites.get(memoBasketId).addAll(oldFavs);
			// The && short-circuits: memos are stored only if my content was stored.
			if (manager.storeFavorites(myContentBasketId, favorites.get(myContentBasketId))
					&& manager.storeFavorites(memoBasketId, favorites.get(memoBasketId))) {
				Log.e(FavoritesAccess.class, "Loaded old favorites: added " + oldFavs.size()
						+ " to memo and " + mycontent.size() + " to mycontent");
				// This only clears the local map. Stored data is unaffected.
				if (tempAddedMemos) {
					favorites.remove(memoBasketId);
				}
				if (tempAddedMyContent) {
					favorites.remove(myContentBasketId);
				}
			}
		}
	}

	/**
	 * creates a deletion listener which is notified when an element is deleted and notifies the
	 * result listener after a certain amount of elements has been processed
	 */
	private static CommunityAccess.IContentDeletionListener createDeletionListener(final int toDeleteCount,
			final IDeleteElementsListener resultListener) {
		return new CommunityAccess.IContentDeletionListener() {
			int mToDeleteCount = toDeleteCount;
			int mDeletionCount = 0;
			int mFailedDeletionCount = 0;
			final IDeleteElementsListener mResultListener = resultListener;

			@Override
			public void onDeletionFailed(final int messageRessourceId) {
				// The message id of the failure is dropped. The result listener always gets the
				// generic failure message.
				mFailedDeletionCount++;
				checkProgress();
			}

			@Override
			public void onContentDeleted() {
				mDeletionCount++;
				checkProgress();
			}

			private void checkProgress() {
				// The check uses >=, so any callback after the total is reached calls the result
				// listener again. Example: with 3 elements, 2 successes and 1 failure,
				// onDeletionFailed fires on the third callback.
				if ((mDeletionCount + mFailedDeletionCount) >= mToDeleteCount
						&& resultListener != null) {
					if (mFailedDeletionCount == 0) {
						mResultListener.onElementsDeleted();
					} else {
						mResultListener
								.onDeletionFailed(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
					}
				}
			}
		};
	}

}
