/*
 * Reads fixed app settings from the resources at each call, through the context MyApplication
 * holds, so MyApplication.onCreate must have run first.
 */
package de.mirorix.application;

import de.mirorix.alpregio.Offenburg.R;

/**
 * App settings, read from the resources.
 */
public final class AppProperties {

    private AppProperties() {
    }

    public static boolean canEditFavoriteBaskets() {
        return MyApplication.getAppContext().getResources().getBoolean(R.bool.can_edit_favorite_baskets);
    }

    public static String getContentCollectorSubject() {
        return MyApplication.getStringValue(R.string.content_collector_subject);
    }

    public static String getAltitudeCollectorSubject() {
        return MyApplication.getStringValue(R.string.altitude_collector_subject);
    }
}
