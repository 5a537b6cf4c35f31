package de.mirorix.sync;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Object representing a set of content ids or basket ids.
 *
 * The ids itself are stored as a set. A string value is returned
 * with the content ids or basket ids separated by commas.
 */
public class IdSet {

    private Set<String> mIds;

    /**
     * Creates a new IdSet.
     */
    public IdSet() {
        mIds = new HashSet<>();
    }

    /**
     * @return True if the id set is empty.
     */
    public boolean isEmpty() {
        return mIds.isEmpty();
    }

    /**
     * Gets all ids of the object as set of strings.
     *
     * @return All id elements as set.
     */
    public Set<String> getAll() {
        // Returns the backing set itself, so changes to it change this IdSet.
        return mIds;
    }

    /**
     * Gets all elements of the id set as string separated by commas.
     *
     * @return  A string with all content or basket ids separated by commas.
     */
    public String getAllAsString() {
        // The order of the joined string follows the set's iteration order, not the insertion
        // order.
        return TextUtils.join(",", mIds);
    }

    /**
     * Adds one or more ids to the list.
     *
     * @param ids A single or comma separated list of ids
     * @return True if at least one id could be parsed.
     */
    public boolean addIds(String ids) {

        boolean result = false;

        String[] idArray = new String[0];

        if (ids != null) {
            // Ids are trimmed, blanks are dropped and duplicates collapse. For example, " 12,
            // ,34,12" adds "12" and "34".
            idArray = ids.split(",");
        }

        for (String id : idArray) {
            if (id != null && !id.trim().equals("")) {
                mIds.add(id.trim());
                result = true;
            }
        }

        return result;
    }

    /**
     * Removes one or more ids from the list.
     *
     * @param ids A single or comma separated list of ids
     * @return True if at least one id has been removed successfully.
     */
    public boolean removeIds(String ids) {

        boolean removed = false;

        String[] idArray = new String[0];

        if (ids != null) {
            idArray = ids.split(",");
        }

        // Ids are trimmed as in addIds, so " 12" removes "12".
        for (String id : idArray) {
            if (mIds.remove(id.trim())) removed = true;
        }

        return removed;
    }

    public void clearAll() {
        mIds.clear();
    }

}
