package de.mirorix.api;

import de.mirorix.alpregio.Offenburg.R;
import de.mirorix.application.MyApplication;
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

    /** @return The stored title; a default basket has none and is named by its type. */
    public String getTitle() {
        BasketType type = BasketType.getById(mId);
        if (type == BasketType.MYTRACKS) return MyApplication.getStringValue(R.string.Meine_Tracks);
        if (type == BasketType.RECENT) return MyApplication.getStringValue(R.string.Zuletzt_angesehen);
        if (type == BasketType.MYCONTENT) return MyApplication.getStringValue(R.string.Meine_Inhalte);
        if (type == BasketType.MEMOS) return MyApplication.getStringValue(R.string.Merkzettel);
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
