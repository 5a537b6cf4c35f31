package de.mirorix.sync;

import java.util.Set;

/**
 * A basket as the repository keeps it: its ids, title and sync state, the content ids added to it
 * and removed from it, and the ids of its local (own) content.
 */
public class LocalBasket {

    private String mLocalId = "";
    private String mTitle = "";
    private String mWebId = "";
    private String mSyncState = Contract.SyncState.SYNCHRONIZED;
    private final IdSet mAddedContent = new IdSet();
    private final IdSet mRemovedContent = new IdSet();
    private final IdSet mLocalContent = new IdSet();

    public LocalBasket() {
    }

    public LocalBasket(String localId) {
        mLocalId = localId;
    }

    public String getLocalId() {
        return mLocalId;
    }

    public void setLocalId(String localId) {
        mLocalId = localId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getWebId() {
        return mWebId;
    }

    public void setWebId(String webId) {
        mWebId = webId;
    }

    public String getSyncState() {
        return mSyncState;
    }

    public void setSyncState(String syncState) {
        mSyncState = syncState;
    }

    /** Adds the comma separated ids; an id removed before counts as added again. */
    public void addContentIds(String ids) {
        mAddedContent.addIds(ids);
        mRemovedContent.removeIds(ids);
    }

    /** @return True if at least one of the comma separated ids was in the basket and is removed. */
    public boolean removeContentIds(String ids) {
        boolean removed = false;
        for (String id : ids.split(",")) {
            if (mAddedContent.removeIds(id)) {
                mRemovedContent.addIds(id);
                removed = true;
            }
        }
        return removed;
    }

    /** Clears the added and the removed content ids. */
    public void clearContentIds() {
        mAddedContent.clearAll();
        mRemovedContent.clearAll();
    }

    /** @return The ids of the content in the basket. */
    public Set<String> getContentIds() {
        return mAddedContent.getAll();
    }

    public String getContentIdsString() {
        return mAddedContent.getAllAsString();
    }

    public void addLocalContent(String id) {
        mLocalContent.addIds(id);
    }

    public boolean hasLocalContent() {
        return !mLocalContent.isEmpty();
    }

    public String getAddedContentString() {
        return mAddedContent.getAllAsString();
    }

    public void setAddedContentString(String ids) {
        mAddedContent.clearAll();
        mAddedContent.addIds(ids);
    }

    public String getRemovedContentString() {
        return mRemovedContent.getAllAsString();
    }

    public void setRemovedContentString(String ids) {
        mRemovedContent.clearAll();
        mRemovedContent.addIds(ids);
    }
}
