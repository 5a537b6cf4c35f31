package de.mirorix.framework;

/**
 * Runs work off the main thread.
 */
public final class Action {

    private Action() {
    }

    public static void executeOnThread(Runnable runnable) {
        new Thread(runnable).start();
    }
}
