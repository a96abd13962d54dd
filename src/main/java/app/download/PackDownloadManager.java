/*
 * Decides whether a pack may be downloaded and, if so, starts it through PackDownloader, reporting
 * progress and outcomes to one shared listener. startDownload reports an already downloaded pack
 * as completed at once. For a locked pack it enforces the configured manual-download limit and
 * requires the locked packs in the list for the pack's tid to be fetched in list order. Only then
 * does it log an analytics event and hand the download to PackDownloader, which runs only when the
 * network is available.
 */
package app.download;

import android.app.Activity;

import app.analytics.Analytics;
import app.context.SecondaryResourceIds;
import app.core.Toaster;
import app.core2.AppUtils;
import app.core2.Strings;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Pack;

import java.util.ArrayList;

public class PackDownloadManager {
    private static PackDownloadManager instance;
    PackDownloadListener listener;

    /**
     * Lazily creates the single shared manager on first call.
     */
    public static PackDownloadManager getInstance() {
        if (instance == null) {
            instance = new PackDownloadManager();
        }
        return instance;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setListener(PackDownloadListener listener) {
        this.listener = listener;
    }

    public void startDownload(final Activity activity, final Pack pack) {
        // A null activity ends the request with no toast and no listener callback.
        if (activity == null) {
            return;
        }

        PackDownloader downloader = PackDownloader.getInstance();
        // An already downloaded pack goes straight to onDownloadCompleted; no onDownloadStarted or
        // progress events are sent for it.
        if (downloader.isDownloaded(pack.getPid())) {
            if (this.listener != null) {
                this.listener.onDownloadCompleted(pack);
            }
            return;
        }

        if (pack.isLocked()) {
            Pack pip = null;

            ArrayList<Pack> packList = Game.packs.getPacksListForDownload(pack.getTid()).second;

            PackDownloader packDownloader = PackDownloader.getInstance();
            // Refuses the locked pack once the count of missing packs in the list reaches the
            // configured limit. For example, with a limit of 3 and 3 packs counted missing, the
            // toast is shown and nothing downloads.
            if (packDownloader.countMissingPacksWithFlag(packList, 5) >= ConfigManager.getInstance().getPackManualDownloadLimit()) {
                Toaster.showMessage(activity, Strings.getString(SecondaryResourceIds.manual_download_limit_reached));
                return;
            }

            // Locked packs are downloaded in list order: find the first one still missing
            for (Pack pack2 : packList) {
                if (pack2.isLocked() && !PackDownloader.getInstance().isPackAvailable(pack2, 5)) {
                    pip = pack2;
                    break;
                }
            }

            // Compares by pack id: the list holds other instances after any model reload.
            if (pip != null && pack.getPid() != pip.getPid()) {
                String message = Strings.getString(SecondaryResourceIds.download_previous_pack_first);
                message = message.replace("[pack_name]", pip.getName());
                Toaster.showMessage(activity, message);
                return;
            }
        }

        Analytics.logEvent(activity, "offline_mode_download");
        // The adapter binds this manager and the pack, so every downloader callback reaches
        // whichever listener is set when it fires.
        AppUtils.runIfNetworkAvailable(activity, () -> PackDownloader.getInstance().downloadPack(pack, 5, new PackDownloadAdapter(PackDownloadManager.this, pack)));
    }

    public interface PackDownloadListener {
        void onDownloadStarted(Pack pack);

        void onDownloadCompleted(Pack pack);

        void onDownloadProgress(Pack pack, int progressPercent);

        void onDownloadCancelled(Pack pack, boolean downloaded);

        void onDownloadFailed(Pack pack, int errorCode);
    }
}
