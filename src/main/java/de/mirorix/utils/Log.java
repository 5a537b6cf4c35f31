/*
 * Writes debug and error messages to Android's log, tagged with the given class's simple name.
 */
package de.mirorix.utils;

/**
 * Logging tagged with the calling class's name.
 */
public final class Log {

    private Log() {
    }

    public static void d(Class<?> source, String message) {
        // A nested class is tagged without its enclosing class's name.
        android.util.Log.d(source.getSimpleName(), message);
    }

    public static void e(Class<?> source, String message) {
        android.util.Log.e(source.getSimpleName(), message);
    }
}
