package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Pair;

import app.auth.SharedHttpClient;
import app.core.FileUtils;
import app.download.listeners.NoOpDownloadListener;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Pack;

import contentserver.ContentServer;
import contentserver.StandIn;

import okhttp3.ConnectionPool;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A pack download fetches each image of the pack from the CDN and marks the pack downloaded; a
 * few missing images are allowed, more are fetched again from the second CDN when there is one.
 */
@RunWith(RobolectricTestRunner.class)
public class PackDownloadTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.initModels();
        // The device has room for packs (the downloader needs 25 MiB free).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        StandIn.syncContent(() -> Game.packs.getPack(4) != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Downloads the pack and returns the error code reported, or 0 on success. */
    private int download(Pack pack) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        int[] result = {-1};
        PackDownloader.getInstance().downloadPack(pack, 5, new NoOpDownloadListener() {
            @Override
            public void onError(int code) {
                result[0] = code;
                done.countDown();
            }

            @Override
            public void onSuccess() {
                result[0] = 0;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void downloadFetchesEveryImageAndMarksThePack() throws Exception {
        Pack pack = Game.packs.getPack(4);
        ArrayList<String> images = Game.logos.getAllPackImages(pack);
        assertTrue(images.size() >= 6);
        assertEquals(0, download(pack));
        for (String url : images) {
            assertTrue(url, FileUtils.isNonEmptyFile(FileUtils.toLocalImagePath(url)));
        }
        assertTrue(PackDownloader.getInstance().isDownloaded(4));
    }

    @Test
    public void missingImagesAreToleratedUpToFourThenRetried() throws Exception {
        ArrayList<String> few = Game.logos.getAllPackImages(Game.packs.getPack(6));
        for (String url : few.subList(0, 4)) {
            server.catalogue().dropImage(url.substring(url.lastIndexOf('/') + 1));
        }
        assertEquals(0, download(Game.packs.getPack(6)));
        assertTrue(PackDownloader.getInstance().isDownloaded(6));
        ConnectionPool pool = SharedHttpClient.getClient().connectionPool();
        assertEquals("the 404 answers were closed", pool.connectionCount(), pool.idleConnectionCount());

        for (String url : Game.logos.getAllPackImages(Game.packs.getPack(5))) {
            server.catalogue().dropImage(url.substring(url.lastIndexOf('/') + 1));
        }
        assertEquals(104, download(Game.packs.getPack(5)));
        assertFalse(PackDownloader.getInstance().isDownloaded(5));

        // With a second CDN set, the images the first one failed are fetched again from it.
        ContentServer second = ContentServer.start(0);
        try {
            ConfigManager.getInstance().setString("cdn_url2", second.getCdnUrl());
            assertEquals(0, download(Game.packs.getPack(5)));
            assertTrue(PackDownloader.getInstance().isDownloaded(5));
        } finally {
            second.stop();
            ConfigManager.getInstance().setString("cdn_url2", "");
        }
    }

    /** Cancelling the running pack starts the pack that waits behind it at a lower priority. */
    @Test
    public void cancellingTheRunningPackStartsTheWaitingOne() throws Exception {
        // Pack 4's one image comes from a server that never answers, so pack 4 keeps running.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            HashMap<String, Integer> statuses = new HashMap<>();
            statuses.put("http://127.0.0.1:" + silent.getLocalPort() + "/a.png", 0);
            PackDownloader.getInstance().downloadPackWithImages(Game.packs.getPack(4), 5, new Pair(1, statuses), new NoOpDownloadListener());
            CountDownLatch done = new CountDownLatch(1);
            PackDownloader.getInstance().downloadPack(Game.packs.getPack(6), 1, new NoOpDownloadListener() {
                @Override
                public void onSuccess() {
                    done.countDown();
                }
            });
            for (int i = 0; i < 100 && !PackDownloader.getInstance().hasEntry(6, 1); i++) {
                Thread.sleep(50);
            }
            assertTrue(PackDownloader.getInstance().hasEntry(6, 1));
            PackDownloader.getInstance().cancel(4);
            // Well within the 15 s read timeout that would end pack 4 by itself.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertTrue(PackDownloader.getInstance().isDownloaded(6));
        }
    }
}
