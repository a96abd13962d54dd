package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.AbsListView;

import app.core2.ApiUrls;
import app.download.PackDownloadBgHelper;

import com.telvevel.logocore.models.Game;

import contentserver.ContentServer;
import contentserver.StandIn;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A logo shared to WhatsApp carries its image as a content URI and the address of the
 * app-link page, which the content server serves and which points to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinkPageTest {

    @Test
    public void sharedLogoLinksToThePageOfTheApp() throws Exception {
        // The server starts before the app and is stopped in the finally block, whatever the
        // assertions do.
        ContentServer content = StandIn.start();
        try {
            AppLauncher.start();
            // Pack 4's logos must be loaded before the pack is tapped; otherwise the grid below
            // would have no first logo to open.
            StandIn.await(() -> Game.logos != null && Game.logos.getPackLogosArray(4).size() > 0);
            PlayJobsTest.tap("play_button");
            PlayJobsTest.tap("Brands");
            PlayJobsTest.tap("Pack 4");
            AppLauncher.settleUntil(() -> AppLauncher.find("logosGrid") != null); // its images download
            AppLauncher.click(((AbsListView) AppLauncher.find("logosGrid")).getChildAt(0));
            AppLauncher.settle(1500);
            PlayJobsTest.tap("shareButton");
            // This is cleared just before the WhatsApp tap, so the wait below ends on this share's
            // intent and not on one left from earlier.
            AppLauncher.outside = null;
            PlayJobsTest.tap("shareWhatsAppButton");
            AppLauncher.settleUntil(() -> AppLauncher.outside != null); // once the image is loaded

            Intent share = AppLauncher.outside;
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("com.whatsapp", share.getPackage());
            String text = share.getStringExtra(Intent.EXTRA_TEXT);
            // The message ends with a space and then the app-link address, so the address is its
            // last word.
            assertTrue(text, text.endsWith(" " + ApiUrls.appLinksUrl));
            // The logo's cached image goes along, through the app's file provider.
            Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", image.getScheme());
            // Querying the URI through the resolver shows the file provider serves it. A SIZE
            // above 0 means the image file is not empty. The try block closes the cursor.
            try (Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(image, null, null, null, null)) {
                assertTrue(file.moveToFirst());
                assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
            }
            String page;
            try (InputStream in = new URL(ApiUrls.appLinksUrl).openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The page must name this app's package in its al:android:package meta tag, which
            // links the page to the app.
            assertTrue(page, page.contains("<meta property=\"al:android:package\" content=\""
                    + RuntimeEnvironment.getApplication().getPackageName() + "\">"));
        } finally {
            AppLauncher.close();
            content.stop();
            // The packs list pre-downloaded a pack: a later test's list may do so at once again.
            Field last = PackDownloadBgHelper.class.getDeclaredField("lastDownloadTime");
            last.setAccessible(true);
            // The field is static, so null is passed as the instance. A last time of 0 lets the
            // next pre-download run at once.
            last.setLong(null, 0);
        }
    }
}
