package de.mirorix.api;

import android.content.Context;
import android.text.TextUtils;

import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Manages the favorite baskets and their elements: the baskets and their content ids through the
 * basket provider, so that changes are notified and synced, the elements in the stored basket
 * content.
 */
public class FavoritesManager {

    private final FavoritesBasketClient mClient;
    private final OAApiV2 mApiV2;

    public FavoritesManager(Context context) {
        mClient = new FavoritesBasketClient(context);
        mApiV2 = OAApiV2.instance(context);
    }

    public List<FavoriteBasket> getAllBaskets() {
        return mClient.getAllBaskets();
    }

    /** @return The baskets the app shows: every basket that is not deleted. */
    public List<FavoriteBasket> getVisibleFavoriteBaskets() {
        return getAllBaskets();
    }

    /** Replaces the stored copy of the element in the basket, if the basket holds it. */
    public void updateInBasket(String basketId, DetailedTourOrPoi tourOrPoi) {
        Set<TourOrPoi> content = loadFavorites(basketId);
        if (content.remove(tourOrPoi)) {
            content.add(tourOrPoi);
            mApiV2.storeBasketContent(basketId, content);
        }
    }

    public void addToMyContent(DetailedTourOrPoi tourOrPoi) {
        List<TourOrPoi> elements = new ArrayList<>();
        elements.add(tourOrPoi);
        addToBasket(elements, BasketType.MYCONTENT.getId());
    }

    public void addToBasket(List<TourOrPoi> elements, String basketId) {
        Set<TourOrPoi> content = loadFavorites(basketId);
        content.removeAll(elements);
        content.addAll(elements);
        storeFavorites(basketId, content);
    }

    /** @return True if at least one of the elements was in the basket. */
    public boolean removeFromBasket(List<TourOrPoi> elements, String basketId) {
        // Own content stays in the stored content until it is removed here.
        Set<TourOrPoi> content = loadFavorites(basketId);
        boolean removedContent = content.removeAll(elements);
        if (removedContent) mApiV2.storeBasketContent(basketId, content);
        boolean removedIds = mClient.removeFromBasket(basketId, joinIds(elements));
        return removedContent || removedIds;
    }

    public void removeFromAllBaskets(TourOrPoi tourOrPoi) {
        List<TourOrPoi> elements = new ArrayList<>();
        elements.add(tourOrPoi);
        for (FavoriteBasket basket : getAllBaskets()) {
            removeFromBasket(elements, basket.getId());
        }
    }

    /** @return A new set with the stored elements of the basket. */
    public Set<TourOrPoi> loadFavorites(String basketId) {
        return mApiV2.loadBasketContent(basketId);
    }

    /** Stores the elements as the basket's content and adds their ids to the basket. */
    public boolean storeFavorites(String basketId, Set<TourOrPoi> elements) {
        mApiV2.storeBasketContent(basketId, elements);
        return elements.isEmpty() || mClient.addToBasket(basketId, joinIds(elements));
    }

    private static String joinIds(Collection<TourOrPoi> elements) {
        List<String> ids = new ArrayList<>();
        for (TourOrPoi element : elements) {
            ids.add(element.getId());
        }
        return TextUtils.join(",", ids);
    }
}
