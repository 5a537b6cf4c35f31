package de.mirorix.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import net.sourceforge.jtpl.Template;

/**
 * Access to the app's assets.
 */
public final class AssetUtils {

    /** Where a web view finds the assets, after "file://". */
    private static final String ASSET_PATH = "/android_asset/";

    private AssetUtils() {
    }

    /** @return The asset's path for a "file://" URL, or null if the asset does not exist. */
    public static String getUrl(Context context, String file) {
        try {
            context.getAssets().open(file).close();
            return ASSET_PATH + file;
        } catch (IOException e) {
            return null;
        }
    }

    /** @param url The asset's path as getUrl gives it. */
    public static Template loadTemplate(Context context, String url) {
        try (InputStream in = context.getAssets().open(url.substring(ASSET_PATH.length()))) {
            return new Template(readText(in));
        } catch (IOException e) {
            throw new IllegalStateException("Template " + url + " can't be read", e);
        }
    }

    /** @return All text of the stream, read as UTF-8. */
    public static String readText(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
