package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import offers.OffersManager;

/**
 * The main screen's side drawer. Back closes it first; the offers manager feeds its panel.
 */
public class DrawerController {
    private final Activity activity;
    private OffersManager offersManager;

    public DrawerController(Activity activity) {
        this.activity = activity;
    }

    public void setOffersManager(OffersManager offersManager) {
        this.offersManager = offersManager;
    }

    /** Closes the drawer if it is open; returns whether it was. */
    public boolean closeIfOpen() {
        // The tree is searched on every call, so a drawer added after construction is still found.
        DrawerLayout drawer = findDrawer(activity.findViewById(android.R.id.content));
        // Only the start-side drawer is checked. An open end drawer is left open and false is
        // returned.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            // Returning true tells the caller the back press was used to close the drawer.
            return true;
        }
        return false;
    }

    public void release() {
        // Only the offers manager reference is dropped. The drawer itself is not touched.
        offersManager = null;
    }

    /** The first DrawerLayout in the view tree, or null when the screen has none. */
    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout drawer = findDrawer(group.getChildAt(i));
                if (drawer != null) {
                    return drawer;
                }
            }
        }
        return null;
    }
}
