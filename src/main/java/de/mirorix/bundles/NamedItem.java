/*
 * Builds a tree of id and name items. Each item holds an optional value and the children added to
 * it, and getChildren returns that live list itself, not a copy.
 */
package de.mirorix.bundles;

import java.util.ArrayList;
import java.util.List;

/**
 * A named item of a selection tree, with an optional value and child items.
 */
public class NamedItem {

    private final int mId;
    private final String mName;
    private final String mValue;
    private final List<NamedItem> mChildren = new ArrayList<>();

    public NamedItem(int id, String name) {
        // The two-argument form leaves the value null.
        this(id, name, null);
    }

    public NamedItem(int id, String name, String value) {
        mId = id;
        mName = name;
        mValue = value;
    }

    public void addChild(NamedItem child) {
        mChildren.add(child);
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public List<NamedItem> getChildren() {
        return mChildren;
    }
}
