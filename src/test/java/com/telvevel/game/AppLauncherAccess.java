/*
 * Forwards each call unchanged to AppLauncher's package-private static of the same name, so tests
 * in other packages drive the same app. State lives in AppLauncher's shared activity stack, so
 * start must run before top or leave, which read that stack's last entry.
 */
package com.telvevel.game;

import android.app.Activity;
import android.view.View;

/** Opens AppLauncher's package-private helpers to job tests in other packages. */
public final class AppLauncherAccess {

    private AppLauncherAccess() {
    }

    public static Activity start() throws Exception {
        return AppLauncher.start();
    }

    public static Activity start(android.content.Intent intent) throws Exception {
        return AppLauncher.start(intent);
    }

    public static View find(String key) {
        return AppLauncher.find(key);
    }

    public static void settle(long millis) throws Exception {
        AppLauncher.settle(millis);
    }

    public static void printScreen() {
        AppLauncher.printScreen();
    }

    public static Activity top() {
        return AppLauncher.top();
    }

    public static void signInWithFacebook(String button) throws Exception {
        AppLauncher.signInWithFacebook(button);
    }

    /**
     * The activity is paused and stopped but stays on the stack, so top still returns it.
     */
    public static void leave() throws Exception {
        AppLauncher.leave();
    }
}
