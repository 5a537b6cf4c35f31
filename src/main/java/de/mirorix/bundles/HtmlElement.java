/*
 * Pairs a field name with a value type and carries the pair across Parcels, so lists of them can
 * travel in intent bundles to WebViewActivity, whose submit converts each JSON field by this type.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named field of an HTML page whose value is handed back to the app, as a String or a boolean.
 */
public class HtmlElement implements Parcelable {

    public enum ElementType {
        STRING, BOOL
    }

    private final String mName;
    private final ElementType mType;

    public HtmlElement(String name, ElementType type) {
        mName = name;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public ElementType getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the name and then the enum constant's name; createFromParcel reads them back in
        // the same order, so the two methods must change together.
        dest.writeString(mName);
        dest.writeString(mType.name());
    }

    public static final Parcelable.Creator<HtmlElement> CREATOR = new Parcelable.Creator<HtmlElement>() {
        @Override
        public HtmlElement createFromParcel(Parcel source) {
            // valueOf throws if the string is not the name of an ElementType constant.
            return new HtmlElement(source.readString(), ElementType.valueOf(source.readString()));
        }

        @Override
        public HtmlElement[] newArray(int size) {
            return new HtmlElement[size];
        }
    };
}
