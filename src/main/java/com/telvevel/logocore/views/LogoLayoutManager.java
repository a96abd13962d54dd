/*
 * Holds a linear layout manager whose horizontal scrolling stays blocked until
 * setScrollingEnabled(true) is called; only canScrollHorizontally is overridden, so vertical
 * scrolling is left to the base class.
 */
package com.telvevel.logocore.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.core2.Logger;

public class LogoLayoutManager extends LinearLayoutManager {

    /**
     * Starts false, so a new instance cannot scroll horizontally. Being public, it can also be set
     * directly, which skips the log line.
     */
    public boolean scrollingEnabled = false;

    public LogoLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);

    }

    public void setScrollingEnabled(boolean flag) {
        Logger.debug("SCROLLING", "setScrollingEnabled called: " + flag);
        scrollingEnabled = flag;
    }

    // Scrolling is only allowed while enabled and the base layout manager allows it
    @Override
    public boolean canScrollHorizontally() {
        return scrollingEnabled && super.canScrollHorizontally();
    }

}
