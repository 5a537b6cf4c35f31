package de.mirorix.sync;

import android.content.Context;

import de.mirorix.api.OAApiV1;
import de.mirorix.api.OAApiV2;
import de.mirorix.api.WebUtils;
import de.mirorix.framework.Action;
import de.mirorix.framework.UserSetting;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A basket repository with {@link LocalBasket} objects stored in
 * the user settings.
 */
public class BasketRepository extends UserSetting {

    /**
     * One definition key per basket id, for example "basket_definition_custom-3".
     */
    private static final String KEY_BASKET_DEFINITION = "basket_definition_%s";
    private static final String KEY_CUSTOM_BASKET_IDS = "custom_basket_ids";
    private static final String KEY_CUSTOM_BASKET_NEXT_ID = "custom_basket_next_id";
    private static final String BASKET_PREFERENCES = "BASKET_PREFERENCES";
    private OAApiV2 mApiV2;
    private OAApiV1 mApiV1;

    public BasketRepository(final Context context) {
        super(context, BASKET_PREFERENCES);
        mApiV1 = OAApiV1.instance(context);
        mApiV2 = OAApiV2.instance(context);
    }

    /**
     * @return A set of all baskets (custom and default baskets)
     */
    public Set<String> getAllBaskets() {
        // Add custom baskets
        Set<String> result = getCustomBaskets();
        // Add default baskets
        for (BasketType type : BasketType.defaultBaskets()) {
            result.add(type.getId());
        }
        return result;
    }

    /**
     * @return A set of all custom baskets.
     */
    public Set<String> getCustomBaskets() {
        return getStringSet(KEY_CUSTOM_BASKET_IDS, new HashSet<String>());
    }

    /**
     * Queries a basket by its basketId and returns a corresponding
     * basket object.
     *
     * @param basketId The identifier of the custom or default basket.
     * @return  A {@link LocalBasket} object for the given basket id or null
     *          if no basket was found.
     */
    public LocalBasket getBasket(final String basketId) {

        // A non-custom id without a stored definition gets one built from a fresh LocalBasket.
        // Only a custom id without a definition returns null.
        Set<String> basketDefinition = getStringSet(format(KEY_BASKET_DEFINITION, basketId), null);

        if (basketDefinition == null && !BasketType.isCustom(basketId)) {
            // Create definition for default baskets
            basketDefinition = createDefinition(new LocalBasket(basketId));
        }

        LocalBasket basket = createBasket(basketId, basketDefinition);

        if (basket != null) {
            // Stored content is merged in: own content counts as local content, everything else as
            // content ids.
            for (TourOrPoi topContent : mApiV2.loadBasketContent(basketId)) {
                if (topContent.isOwnContent())
                    basket.addLocalContent(topContent.getId());
                else
                    basket.addContentIds(topContent.getId());
            }
        }

        return basket;
    }

    /**
     * Creates a custom basket by the given basket argument.
     *
     * Note: The given basket's local id is always overwritten by a new custom id.
     *
     * @param basket The basket definition
     * @return The local basket id.
     */
    public String addNewBasket(final LocalBasket basket) {
        // The counter moves on before anything is stored, so ids are not handed out twice until
        // clearAll resets it.
        String basketId = getNextCustomBasketId();

        Set<String> customBasketIds = getCustomBaskets();

        customBasketIds.add(basketId);

        setCustomBaskets(customBasketIds);

        basket.setLocalId(basketId);

        return updateBasket(basket);
    }

    /**
     * Clears the entire storage.
     */
    public void clearAll() {
        // Default baskets lose their definitions and stored content as well. The counter restarts,
        // so the next custom id is "custom-1".
        Set<String> allBasketIds = getAllBaskets();
        for (String basketId : allBasketIds) {
            deleteBasketEntries(basketId);
        }

        setCustomBaskets(new HashSet<String>());
        setLong(KEY_CUSTOM_BASKET_NEXT_ID, 1L);
    }

    /**
     * Deletes a custom basket by its basketId.
     *
     * @param basketId The basket id of the custom basket.
     * @return True if deleted, false otherwise.
     */
    public boolean deleteCustomBasket(String basketId) {

        // Entries are deleted even when the id is not custom. The return value only tells whether
        // the id was in the custom set.
        deleteBasketEntries(basketId);

        Set<String> customBasketIds = getCustomBaskets();

        boolean removed = customBasketIds.remove(basketId);

        setCustomBaskets(customBasketIds);

        return removed;
    }

    /**
     * Adds the given content identifiers to the basket for the given basket id.
     *
     * @param basketId The basket id.
     * @param contentIds The ids of the content to add.
     * @return  True on success.
     */
    public boolean addContent(final String basketId, final String contentIds) {
        LocalBasket basket = getBasket(basketId);

        // A custom id without a definition leads to a new custom basket under a freshly assigned
        // id, not under basketId. This method always returns true.
        if (basket == null) {
            basket = new LocalBasket();
            basket.addContentIds(contentIds);
            addNewBasket(basket);
        } else {
            basket.addContentIds(contentIds);
            updateBasket(basket);
        }

        return true;
    }

    /**
     * Removes all added or removed content from the given basket.
     *
     * @param basketId The basket id.
     * @return  True on success.
     */
    public boolean removeAllContent(final String basketId) {
        boolean result = false;

        LocalBasket basket = getBasket(basketId);

        if (basket != null) {
            basket.clearContentIds();
            updateBasket(basket);

            result = true;
        }

        return result;
    }

    /**
     * Removes the comma separated content ids from the basket with the given id.
     *
     * @param basketId The basket id.
     * @param contentIds The content ids to remove.
     * @return True on success.
     */
    public boolean removeContent(final String basketId, final String contentIds) {
        boolean result = false;

        LocalBasket basket = getBasket(basketId);

        // Storage is written only when at least one id was actually removed.
        if (basket != null && basket.removeContentIds(contentIds)) {
            updateBasket(basket);

            result = true;
        }

        return result;
    }

    /**
     * Update a custom or default basket definition by the properties of the
     * given basket object.
     *
     * @param basket The basket.
     * @return The related basket id.
     */
    public String updateBasket(LocalBasket basket) {

        // The definition is written first, then the stored content is brought in line with it.
        setStringSet(
                format(KEY_BASKET_DEFINITION, basket.getLocalId()),
                createDefinition(basket));

        updateContent(basket);

        return basket.getLocalId();
    }

    /**
     * Gets the next basket id for custom baskets and increments the
     * next basket id counter.
     */
    private String getNextCustomBasketId() {
        // For example, a counter at 3 returns "custom-3" and stores 4. A missing counter starts at
        // 1.
        long nextId = getLong(KEY_CUSTOM_BASKET_NEXT_ID, 1L);
        setLong(KEY_CUSTOM_BASKET_NEXT_ID, nextId + 1);

        return format("custom-%d", nextId);
    }

    /**
     * Writes the given basket ids into the user settings.
     *
     * @param ids A set of custom basket ids.
     */
    private void setCustomBaskets(Set<String> ids) {
        setStringSet(KEY_CUSTOM_BASKET_IDS, ids);
    }

    /**
     * Deletes the basket definition and the stored basket content.
     */
    private void deleteBasketEntries(String basketId) {
        // Afterwards getBasket returns null for a custom id, but rebuilds a default definition for
        // a default id.
        setStringSet(format(KEY_BASKET_DEFINITION, basketId), null);
        mApiV2.deleteBasketContent(basketId);
    }

    /**
     * Creates a basket object by a string set definition
     * retrieved from the user settings.
     *
     * @param basketId The id of the basket referred by the basket definition.
     * @param basketDefinition The basket definition.
     * @return The basket or null if the basket definition is null.
     */
    private static LocalBasket createBasket(String basketId, Set<String> basketDefinition) {
        LocalBasket result;

        if (basketDefinition == null) {
            result = null;
        } else {
            result = new LocalBasket();
            result.setLocalId(basketId);

            for (String value : basketDefinition) {
                // The first character tags the field, and unknown tags are ignored. Entries are
                // never empty because createDefinition always prefixes a tag.
                char identifierChar = value.charAt(0);
                switch (identifierChar) {
                    case '0':
                        result.setWebId(value.substring(1));
                        break;
                    case '1':
                        result.setTitle(value.substring(1));
                        break;
                    case '2':
                        result.setSyncState(value.substring(1));
                        break;
                    case '3':
                        result.setAddedContentString(value.substring(1));
                        break;
                    case '4':
                        result.setRemovedContentString(value.substring(1));
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Creates a set of strings with a one character identifier at the first
     * position of each string entry.
     *
     * @param basket The basket object storing the values.
     * @return A set containing all stored values of the basket.
     */
    private static Set<String> createDefinition(LocalBasket basket) {
        Set<String> result = new HashSet<>();
        // The tag keeps equal values apart in the set. A web id "x" and a title "x" become "0x"
        // and "1x".
        result.add('0' + basket.getWebId());
        result.add('1' + basket.getTitle());
        result.add('2' + basket.getSyncState());
        result.add('3' + basket.getAddedContentString());
        result.add('4' + basket.getRemovedContentString());
        return result;
    }

    /**
     * Helpers for C-style string formatting.
     */
    private static String format(String string, Object... args) {
        // A fixed locale keeps keys and ids independent of the device locale.
        return String.format(Locale.GERMAN, string, args);
    }

    /**
     * Adds and removes the content of the basket object to the basket with the given
     * basket id.
     *
     * @param newBasket The basket holding new and removed content.
     */
    private void updateContent(LocalBasket newBasket) {

        // Rebuilds the stored content. Own content and entries whose id is still in the basket are
        // kept, so removed ids drop out. Missing ids come from the detail cache, and whatever is
        // still missing is fetched from the web on another thread.
        Set<TourOrPoi> newContent = new HashSet<>();

        // Filter local content and the current ids base
        Set<TourOrPoi> oldContent = mApiV2.loadBasketContent(newBasket.getLocalId());

        // Filters content and preserves web and local content
        for (TourOrPoi top : oldContent) {
            // Own content is kept even if its id is not among the basket's content ids.
            if(top.isOwnContent() || newBasket.getContentIds().contains(top.getId())) {
                newContent.add(top);
            }
        }

        // Queue of content to load from cache
        List<String> cacheQueue = new ArrayList<>();

        // Search for uncached content
        for (String id : newBasket.getContentIds()) {

            // Search for content id in new content
            boolean found = false;
            for(TourOrPoi top : newContent) {
                if(top.getId().equals(id)) {
                    found = true;
                    break;
                }
            }

            if(!found) {
                cacheQueue.add(id);
            }
        }

        // Tries to load new content from cache
        List<String> loadFromWebIds = new ArrayList<>();

        for(String topId : cacheQueue) {
            try {
                TourOrPoi top = mApiV1.receiveDetailedGsonFromInternalStorage(topId);
                if(top != null) {
                    newContent.add(top);
                } else {
                    loadFromWebIds.add(topId);
                }
            } catch(Exception ignore) {
                loadFromWebIds.add(topId);
            }
        }

        // Stored before the web fetch starts, so cached items are visible at once and web items
        // are added later.
        mApiV2.storeBasketContent(newBasket.getLocalId(), newContent);

        // Load content from web
        if(loadFromWebIds.size() > 0) {

            final String basketId = newBasket.getLocalId();
            // The background thread gets its own copy of the ids.
            final List<String> webIds = new ArrayList<>(loadFromWebIds);

            Action.executeOnThread(new Runnable() {
                @Override
                public void run() {
                    loadWebContent(basketId, webIds);
                }
            });

        }

    }

    private void loadWebContent(String basketId, List<String> webIds) {

        Set<TourOrPoi> newTops = new HashSet<>();

        String[] idCollection = WebUtils.requestifyIdCollection(webIds);

        // A null id collection means nothing is fetched. Batches that return null are skipped.
        if(idCollection == null) return;

        // Fetch detailed information from server
        for (String idCol : idCollection) {

            Set<DetailedTourOrPoi> detailedTourOrPois = mApiV1.receiveDetailedTourOrPoisFromWeb(idCol);

            if (detailedTourOrPois != null) {
                newTops.addAll(detailedTourOrPois);
            }
        }

        // Merges into the content stored at this moment, not an earlier snapshot, so content
        // written in the meantime is kept, and only what is still in the basket is added.
        LocalBasket basket = getBasket(basketId);
        Set<TourOrPoi> previousContent = mApiV2.loadBasketContent(basketId);
        for (TourOrPoi top : newTops) {
            if (basket != null && basket.getContentIds().contains(top.getId())) previousContent.add(top);
        }
        mApiV2.storeBasketContent(basketId, previousContent);

    }
}
