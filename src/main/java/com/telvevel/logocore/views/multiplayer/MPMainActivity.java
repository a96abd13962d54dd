package com.telvevel.logocore.views.multiplayer;

import app.context.R;
import app.context.ResourceIds;
import app.matches.MPPlayFragment;
import app.ui.BaseActivity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Main activity of the stand-alone multiplayer mode (SplashActivity opens it instead of
 * MainActivity). It hosts MPPlayFragment as its root; BaseActivity gives it the helpers the
 * multiplayer screens reach through the activity. singleTop in the manifest, so notification taps
 * arrive through onNewIntent.
 */
public class MPMainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp_main);
        // Background work runs in order, so this comes after BaseActivity's initialization.
        runInBackground(() -> runOnUiThread(this::showPlayFragment));
    }

    /** Adds the play screen as the root, unless a restored one is already there. */
    private void showPlayFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!isFinishing() && fragmentManager.findFragmentByTag(MPPlayFragment.TAG) == null) {
            openPlayScreen(MPPlayFragment.newInstance());
        }
    }

    /**
     * Replaces the root with a play screen that starts a match (random, rematch or invite), as
     * MainFragment does in the normal mode.
     */
    public void openPlayScreen(Fragment playFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceIds.fragment_container, playFragment, MPPlayFragment.TAG)
                .commitAllowingStateLoss();
    }
}
