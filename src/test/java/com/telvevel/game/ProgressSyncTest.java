package com.telvevel.game;

import app.core.GuestSessionManager;
import app.core2.AppEvent;
import app.core2.EventBus;

import contentserver.ContentServer;
import contentserver.StandIn;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J129: the login at start sends the player's progress to the server and applies its answer. */
@RunWith(RobolectricTestRunner.class)
public class ProgressSyncTest {

    private ContentServer server;

    @After
    public void tearDown() throws Exception {
        EventBus.unregister(this);
        server.stop();
        AppLauncher.resetConfig();
    }

    @Test
    public void startsLoginSavesTheProgress() throws Exception {
        server = StandIn.start();
        AtomicBoolean synced = new AtomicBoolean();
        EventBus.register(this, AppEvent.class, event -> synced.compareAndSet(false, event == AppEvent.USER_SYNC_COMPLETED));
        AppLauncher.start();
        StandIn.await(GuestSessionManager::isGuestLoggedIn);
        StandIn.await(synced::get);
    }
}
