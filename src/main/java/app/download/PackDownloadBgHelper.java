/*
 * Starts pack downloads at background priority 1, throttled so a new background download begins at
 * most once every ten minutes and only while no priority-1 entry is queued. A pack is picked first
 * from the pending list, then from the available list. The throttle timestamp is static state set
 * only when PackDownloader reports that a download actually started.
 */
package app.download;

import app.config.AppConfig;
import app.core2.AppUtils;
import app.core2.Logger;
import app.download.listeners.NoOpDownloadListener;

import android.util.Pair;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Pack;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class PackDownloadBgHelper {
    private static long lastDownloadTime = 0;

    public static void downloadNextInBackground() {
        long passed = System.currentTimeMillis() - lastDownloadTime;
        // 600000 ms is ten minutes. With the initial timestamp of 0 the first call passes; if the
        // last start was 4 minutes ago, passed is 240000 and timeLeft 360000, so it logs 360
        // seconds and returns.
        long timeLeft = 600000 - passed;
        if (timeLeft > 0) {
            Logger.debug("PackDownloadBGHelper", "Time left to download next pack: " + (timeLeft / 1000) + " seconds");
            return;
        }
        // Counts queued priority-1 entries whether active or waiting, so this method adds nothing
        // while any priority-1 entry is queued.
        int downloads = PackDownloader.getInstance().countEntries(1);
        if (downloads >= 1) {
            Logger.debug("PackDownloadBGHelper", "Pack concurrent download limit reached!");
            return;
        }
        Pack pack = findPackToDownload();
        if (pack == null) {
            Logger.debug("PackDownloadBGHelper", "No pack found to download in background!");
        } else {
            downloadInBackground(pack, new NoOpDownloadListener() {
                @Override
                public void onStart() {
                    // Set in onStart rather than after the call, because a pack that is already
                    // complete, or a request the scheduler drops, never calls onStart and so does
                    // not reset the throttle.
                    PackDownloadBgHelper.lastDownloadTime = System.currentTimeMillis();
                }
            });
        }
    }

    public static void download(Pack pack) {
        downloadInBackground(pack, new NoOpDownloadListener());
    }

    public static void downloadInBackground(Pack pack, PackDownloader.DownloadListener listener) {
        Logger.debug("PackDownloadBGHelper", "DownloadInBackground: Pack ID: " + pack.getPid() + " Name: " + pack.getName());
        // Without a network the request is only logged and the listener is never called.
        if (!AppUtils.isNetworkAvailable()) {
            Logger.debug("PackDownloadBGHelper", "Network not available!");
        } else {
            PackDownloader.getInstance().downloadPack(pack, 1, listener);
        }
    }

    private static Pack findPackToDownload() {
        Pack pack;
        Pair packLists = Game.packs.getPacksListForDownload();
        ArrayList<Pack> packsPending = (ArrayList) packLists.first;
        ArrayList<Pack> packsAvailable = (ArrayList) packLists.second;
        Iterator<Pack> it = packsPending.iterator();
        while (true) {
            if (it.hasNext()) {
                pack = it.next();
                if (!PackDownloader.getInstance().isDownloaded(pack.getPid())) {
                    break;
                }
            } else {
                pack = null;
                break;
            }
        }
        if (pack == null) {
            int limit = AppConfig.getInstance().hasManualPackLimit() ? ConfigManager.getInstance().getPackManualDownloadLimit() : 3;
            // countMissingPacks counts available packs that are already downloaded or have a queue
            // entry; with the default limit of 3 and two such packs, 2 < 3, so the first available
            // pack not yet downloaded is picked.
            if (PackDownloader.getInstance().countMissingPacks(packsAvailable) < limit) {
                Iterator<Pack> it2 = packsAvailable.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    Pack pack2 = it2.next();
                    if (!PackDownloader.getInstance().isDownloaded(pack2.getPid())) {
                        pack = pack2;
                        break;
                    }
                }
            }
        }
        return pack;
    }
}
