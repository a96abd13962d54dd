package contentserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.config.AppConfig;
import app.core2.ApiUrls;
import app.db.DatabaseHolder;
import app.sync.LogosSynchronizer;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.viewModels.AnswersViewModel;
import com.telvevel.logocore.models.viewModels.CategoriesViewModel;
import com.telvevel.logocore.models.viewModels.DailyPuzzleViewModel;
import com.telvevel.logocore.models.viewModels.LanguagesViewModel;
import com.telvevel.logocore.models.viewModels.LogosViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesStatsViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesViewModel;
import com.telvevel.logocore.models.viewModels.PacksViewModel;
import com.telvevel.logocore.models.viewModels.UserLevelsViewModel;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the content server stand-in on a free port, points the app's server
 * settings at it, and waits for the app's asynchronous work while running the main looper.
 */
public final class StandIn {

    /**
     * Static helpers only, with no instances.
     */
    private StandIn() {
    }

    /** Starts the stand-in and points the API and CDN settings at it. */
    public static ContentServer start() throws IOException {
        // Port 0 lets the system pick a free port.
        ContentServer server = ContentServer.start(0);
        ConfigManager.getInstance().setString("api_base_url", server.getBaseUrl());
        ConfigManager.getInstance().setString("cdn_url", server.getCdnUrl());
        ApiUrls.initUrls();
        return server;
    }

    /** Opens the database and builds the content view models as Game.init does. */
    public static void initModels() throws Exception {
        DatabaseHolder.init(RuntimeEnvironment.getApplication());
        // The image and pack-list paths lie in the app's own directories, not at the file system root.
        AppConfig.getInstance().init(RuntimeEnvironment.getApplication());
        Game.packTypesViewModel = new PackTypesViewModel();
        Game.packTypesStatsViewModel = new PackTypesStatsViewModel();
        Game.cat_types = new CategoriesViewModel();
        Game.languages = new LanguagesViewModel();
        Game.user_levels = new UserLevelsViewModel();
        Game.packs = new PacksViewModel();
        Game.logos = new LogosViewModel();
        Game.answers = new AnswersViewModel();
        Game.daily_puzzle = new DailyPuzzleViewModel();
        // Runs after every model is set on Game.
        Game.packs.init();
    }

    /** Runs a content sync through the app and waits until the condition holds. */
    public static void syncContent(BooleanSupplier done) {
        new LogosSynchronizer(RuntimeEnvironment.getApplication()).start();
        await(done);
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void await(BooleanSupplier done) {
        // A wall-clock deadline of 15 seconds, since the awaited work runs on real threads.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idle runs the work posted to the main looper; the sleep gives background threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        // One last pass runs work posted as the condition turned true, before the caller's
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
