package de.mirorix.api;

import de.mirorix.objects.BasketType;
import de.mirorix.sync.IdSet;

import java.util.Set;

/**
 * A favorites basket as a client reads it from the basket provider.
 */
public class FavoriteBasket {

    private final String mId;
    private String mTitle;
    private final IdSet mContentIds = new IdSet();

    public FavoriteBasket(String localId) {
        mId = localId;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Set<String> getContentIds() {
        return mContentIds.getAll();
    }

    /** @param contentIds The comma separated content ids. */
    public void setContentIds(String contentIds) {
        mContentIds.clearAll();
        mContentIds.addIds(contentIds);
    }

    public boolean isOfType(BasketType type) {
        return BasketType.getById(mId) == type;
    }
}
