/*
 * Runs the startup initializer before the base application context finishes its own creation.
 */
package com.telvevel.game;

import app.context.AppContext;

public class App extends AppContext {

    @Override
    public void onCreate() {
        app.startup.StartupInitializer.init();
        super.onCreate();
    }
}
