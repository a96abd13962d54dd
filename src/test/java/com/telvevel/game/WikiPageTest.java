package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.context.ResourceIds;

import com.telvevel.logocore.models.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The wiki page (WikiActivity) opened from Settings ▸ Privacy policy: the title, no logo image,
 * and the page loaded in its web view.
 */
@RunWith(RobolectricTestRunner.class)
public class WikiPageTest {

    @Test
    public void privacyPolicyOpensTheWikiPage() throws Exception {
        AppLauncher.start();
        AppLauncher.click(AppLauncher.find("settings_button"));
        AppLauncher.settle(1000);
        AppLauncher.click(AppLauncher.find("privacyPolicyButton"));
        AppLauncher.settle(1000);

        Activity wiki = AppLauncher.top();
        assertEquals("WikiActivity", wiki.getClass().getSimpleName());
        assertEquals("Privacy Policy", ((TextView) wiki.findViewById(ResourceIds.wikiTitle)).getText().toString());
        assertEquals(View.GONE, wiki.findViewById(ResourceIds.wikiLogo).getVisibility());
        WebView page = wiki.findViewById(ResourceIds.wikiWebView);
        assertEquals(ConfigManager.getInstance().getPrivacyPolicyUrl(), shadowOf(page).getLastLoadedUrl());
    }
}
