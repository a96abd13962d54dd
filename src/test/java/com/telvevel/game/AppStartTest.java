/*
 * Checks under Robolectric that the application object built from the manifest is an App, and that
 * both AppContext accessors hand back that very instance.
 */
package com.telvevel.game;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.context.AppContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host creates the manifest's application class, and AppContext serves its context. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationServesItsContext() {
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // assertSame compares identity, so a wrapping or different Context from either accessor
        // fails, even if it is an App.
        assertSame(app, AppContext.getContext());
        assertSame(app, AppContext.getAppContext());
    }
}
