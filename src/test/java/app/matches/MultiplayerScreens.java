package app.matches;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core2.AppState;
import app.ui.MainFragment;

import com.telvevel.game.AppLauncherAccess;

/** Test helper for the multiplayer job tests: opens the lobby and waits for screens. */
final class MultiplayerScreens {

    /**
     * Static helpers only; never instantiated.
     */
    private MultiplayerScreens() {
    }

    /** Starts the app, unlocks multiplayer and opens its lobby; returns the activity. */
    static FragmentActivity openLobby() throws Exception {
        FragmentActivity activity = (FragmentActivity) AppLauncherAccess.start();
        AppState.setMultiplayerUnlocked(true);
        ((MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment")).updateMultiplayerButton();
        AppLauncherAccess.find("sister_app_btn").performClick();
        // winsText is shown only once the lobby is up.
        waitFor("winsText");
        return activity;
    }

    /** Runs the app until a view with that id or text is shown (at most 30 s); null if never. */
    static View waitFor(String key) throws Exception {
        // 60 rounds of 500 ms cap the wait at 30 s.
        for (int i = 0; i < 60 && AppLauncherAccess.find(key) == null; i++) {
            AppLauncherAccess.settle(500);
        }
        if (AppLauncherAccess.find(key) == null) {
            AppLauncherAccess.printScreen(); // what shows instead
        }
        return AppLauncherAccess.find(key);
    }

    /** The text of the shown view with that id. */
    static String text(String id) {
        View view = AppLauncherAccess.find(id);
        // Null when the view is not shown. A view that is not a TextView throws
        // ClassCastException.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Runs the app until the view's text is {@code expected} (at most 30 s); returns the text. */
    static String waitForText(String id, String expected) throws Exception {
        // Called on expected, so a missing view (null text) just keeps waiting.
        for (int i = 0; i < 60 && !expected.equals(text(id)); i++) {
            AppLauncherAccess.settle(500);
        }
        return text(id);
    }

    /** Taps the first row of the shown list with that id, once it has rows. */
    static void tapFirstRow(String listId) throws Exception {
        ViewGroup list = (ViewGroup) waitFor(listId);
        // Rows appear only after the adapter binds; waits up to 5 s.
        for (int i = 0; i < 20 && list.getChildCount() == 0; i++) {
            AppLauncherAccess.settle(250);
        }
        list.getChildAt(0).performClick();
    }

    /** Pulls the lobby's list down, as a finger does, so it reloads. */
    static void pullToRefresh() throws Exception {
        // Reads SwipeRefreshLayout's private listener field by reflection and calls onRefresh
        // directly. This runs the same reload as a pull gesture without simulating touches, and
        // depends on the field keeping that name.
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(AppLauncherAccess.find("swipeRefresh"))).onRefresh();
        // Gives the reload a second to fetch and rebind.
        AppLauncherAccess.settle(1000);
    }
}
