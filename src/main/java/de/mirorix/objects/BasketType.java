package de.mirorix.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of favorite baskets. Local baskets stay on the device, the others are synced.
 */
public enum BasketType {

    MYTRACKS("mytracks", true),
    RECENT("recent", true),
    MYCONTENT("mycontent", true),
    MEMOS("memos", false),
    CUSTOM("custom", false);

    /** Prefix of the ids of custom baskets, e.g. "custom-3". */
    private static final String CUSTOM_ID_PREFIX = "custom-";

    private final String mId;
    private final boolean mLocal;

    BasketType(String id, boolean local) {
        mId = id;
        mLocal = local;
    }

    public String getId() {
        return mId;
    }

    public static boolean isCustom(String id) {
        return id != null && id.startsWith(CUSTOM_ID_PREFIX);
    }

    /** @return True if the basket with the given id is synced with the web. */
    public static boolean allowSync(String id) {
        BasketType type = getById(id);
        return type != null && !type.mLocal;
    }

    /** @return The default baskets, every type but CUSTOM. */
    public static List<BasketType> defaultBaskets() {
        List<BasketType> result = new ArrayList<>();
        for (BasketType type : values()) {
            if (type != CUSTOM) result.add(type);
        }
        return result;
    }

    /** @return The default baskets that are synced with the web. */
    public static List<BasketType> defaultWebBaskets() {
        List<BasketType> result = new ArrayList<>();
        for (BasketType type : defaultBaskets()) {
            if (!type.mLocal) result.add(type);
        }
        return result;
    }

    /** @return The type of the basket id, CUSTOM for every custom id, null for an unknown id. */
    public static BasketType getById(String id) {
        if (isCustom(id)) return CUSTOM;
        for (BasketType type : values()) {
            if (type.mId.equals(id)) return type;
        }
        return null;
    }
}
