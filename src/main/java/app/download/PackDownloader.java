/*
 * Downloads every image of a pack, or a multiplayer image set, through a priority queue of
 * ProgressTracker entries, reporting through DownloadListener. Requests run on a single-thread
 * executor that checks the cache and free space, then schedule() starts, queues or preempts
 * entries by priority. Image callbacks feed onDownloadUpdate, which reports progress, turns error
 * counts into error codes, retries failed primary-CDN images on a second CDN, and on completion
 * starts the next highest-priority group. Completed pack ids persist as comma-separated text in a
 * downloaded_packs file. In queue entries, total holds the pack id and limit the priority.
 */
package app.download;

import app.config.AppConfig;
import app.context.SecondaryResourceIds;
import app.core.AssetIndex;
import app.core.FileUtils;
import app.core2.AppUtils;
import app.core2.Logger;
import app.core2.Strings;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Pack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PackDownloader {
    private static PackDownloader instance;
    /**
     * A single thread, so cache checks and scheduling requests run one at a time in submission
     * order, off the caller's thread.
     */
    private ExecutorService executor;
    /**
     * Pack ids as strings, loaded lazily from disk by getDownloadedPacks and null until first use.
     */
    private CopyOnWriteArrayList downloadedPacks;
    /**
     * Every scheduled entry, active or waiting; copy-on-write, so loops that remove entries while
     * iterating walk a snapshot and cannot fail.
     */
    private final CopyOnWriteArrayList queue = new CopyOnWriteArrayList();

    public PackDownloader() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static PackDownloader getInstance() {
        if (instance == null) {
            instance = new PackDownloader();
        }
        return instance;
    }

    public interface DownloadListener {
        void onStart();

        void onProgress(int progress);

        void onError(int code);

        void onSuccess();

        void onFinished(boolean cancelled);
    }

    /**
     * Returns the number of missing images and a map of url to 1 when cached or in a non-empty
     * local file, else 0. For three urls where one is in the asset index, one is on disk and one
     * is neither, it returns 1 and {a:1, b:1, c:0}.
     */
    public static Pair splitCachedImages(ArrayList urls) {
        int missing = 0;
        HashMap map = new HashMap();
        for (Object o : urls) {
            String url = (String) o;
            if (AssetIndex.getInstance().isCached(url)) {
                map.put(url, 1);
            } else if (FileUtils.isNonEmptyFile(FileUtils.toLocalImagePath(url))) {
                map.put(url, 1);
            } else {
                map.put(url, 0);
                missing++;
            }
        }
        return new Pair(Integer.valueOf(missing), map);
    }

    private synchronized CopyOnWriteArrayList getDownloadedPacks() {
        if (this.downloadedPacks == null) {
            String text = FileUtils.readFileText(AppConfig.getInstance().getBaseDir() + "/downloaded_packs");
            // isDownloaded matches whole entries of this list, so id 12 does not match an entry
            // 125.
            this.downloadedPacks = new CopyOnWriteArrayList(Arrays.asList(text.split(",")));
        }
        return this.downloadedPacks;
    }

    private void saveDownloadedPacks() {
        String joined = AppUtils.joinWithComma(getDownloadedPacks());
        FileUtils.writeFileText(AppConfig.getInstance().getBaseDir() + "/downloaded_packs", joined);
    }

    public boolean isDownloaded(int pid) {
        return getDownloadedPacks().indexOf("" + pid) > -1;
    }

    /**
     * Removes each id and writes the file once; an empty set skips the write.
     */
    public void removeDownloadedPacks(Set pids) {
        if (pids.size() > 0) {
            for (Object pid : pids) {
                int checkPID = ((Integer) pid).intValue();
                getDownloadedPacks().remove("" + checkPID);
            }
            saveDownloadedPacks();
        }
    }

    /**
     * Duplicates are ignored, and the file is rewritten only when a new id is added.
     */
    public void markDownloaded(int pid) {
        if (!isDownloaded(pid)) {
            getDownloadedPacks().add("" + pid);
            saveDownloadedPacks();
        }
    }

    /**
     * Maps the tracker's per-status error counts to an error code, checked in this order, or -1
     * when the errors so far are tolerated. One to three 502s give 103 only once the entry is
     * finished, more than three give 102 at once; any 504, 506, 501 or 505 gives its code; invalid
     * images (503) are tolerated up to four, so the fifth gives 104. Two 502s mid-download return
     * -1 and the download goes on.
     */
    private int resolveError(ProgressTracker entry) {
        if (entry.getCount(502) > 0 && entry.getCount(502) <= 3 && entry.isFinished()) {
            Logger.debug("PackDownloader", "Pack download failed. Connection timed out, try again! PID: " + entry.total);
            return 103;
        }
        if (entry.getCount(502) > 3) {
            Logger.debug("PackDownloader", "Pack download failed. Connection lost! PID: " + entry.total);
            return 102;
        }
        if (entry.getCount(504) >= 1) {
            Logger.debug("PackDownloader", "Pack download failed. Low disk space! PID: " + entry.total);
            return 105;
        }
        if (entry.getCount(506) >= 1) {
            Logger.debug("PackDownloader", "Pack download failed. Image Failed to save! PID: " + entry.total);
            return 107;
        }
        if (entry.getCount(501) >= 1) {
            Logger.debug("PackDownloader", "Pack download failed. Unknown error! PID: " + entry.total);
            return 101;
        }
        if (entry.getCount(505) >= 1) {
            Logger.debug("PackDownloader", "Pack download failed. Download cancelled! PID: " + entry.total);
            return 106;
        }
        if (entry.getCount(503) > 4) {
            Logger.debug("PackDownloader", "Pack download failed. Invalid images! PID: " + entry.total + " | Errors: " + entry.getCount(503));
            return 104;
        }
        return -1;
    }

    /**
     * Only 102 to 105 have their own text; every other code, including 101, 106 and 107, gets the
     * unknown-error message, and getErrorTitle follows the same split.
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case 102:
                return Strings.getString(SecondaryResourceIds.download_error_connection_lost_message);
            case 103:
                return Strings.getString(SecondaryResourceIds.download_error_timeout_message);
            case 104:
                return Strings.getString(SecondaryResourceIds.download_error_invalid_images_message);
            case 105:
                return Strings.getString(SecondaryResourceIds.download_error_low_disk_message);
            default:
                return Strings.getString(SecondaryResourceIds.download_error_unknown_message);
        }
    }

    public static String getErrorTitle(int code) {
        switch (code) {
            case 102:
                return Strings.getString(SecondaryResourceIds.download_error_connection_lost_title);
            case 103:
                return Strings.getString(SecondaryResourceIds.download_error_timeout_title);
            case 104:
                return Strings.getString(SecondaryResourceIds.download_error_invalid_images_title);
            case 105:
                return Strings.getString(SecondaryResourceIds.download_error_low_disk_title);
            default:
                return Strings.getString(SecondaryResourceIds.download_error_unknown_title);
        }
    }

    /**
     * Counts entries of the given priority, active or waiting.
     */
    public int countEntries(int priority) {
        int count = 0;
        Iterator it = this.queue.iterator();
        while (it.hasNext()) {
            ProgressTracker entry = (ProgressTracker) it.next();
            if (entry.limit == priority) {
                count++;
            }
        }
        return count;
    }

    /**
     * Stops and drops the pack's entry, cancels its image requests by tag and lets waiting entries
     * start; its listener gets no callback.
     */
    public synchronized void cancel(int pid) {
        ProgressTracker entry = findEntry(pid);
        if (entry != null) {
            entry.setActive(false);
            removeByPid(pid);
            PackImageDownloader.cancelByTag(pid);
            startNextGroup();
        }
    }

    /**
     * Deactivates the entries and notifies them as cancelled but leaves them in the queue, so
     * startNextGroup can restart them later; all image connections are cleared, not only theirs.
     */
    private void cancelAll(ArrayList plist) {
        Iterator it = plist.iterator();
        while (it.hasNext()) {
            ProgressTracker p = (ProgressTracker) it.next();
            p.setActive(false);
            p.listener.onFinished(true);
        }
        PackImageDownloader.clearConnections();
    }

    /**
     * Counts packs that are downloaded or have a queue entry at the given priority, where 0
     * matches any priority.
     */
    public int countMissingPacksWithFlag(ArrayList packs, int flag) {
        int miss = 0;
        for (int i = 0; i < packs.size(); i++) {
            if (isPackAvailable((Pack) packs.get(i), flag)) {
                miss++;
            }
        }
        return miss;
    }

    public int countMissingPacks(ArrayList packs) {
        return countMissingPacksWithFlag(packs, 0);
    }

    public boolean isPackAvailable(Pack pack, int flag) {
        return isDownloaded(pack.getPid()) || hasEntry(pack.getPid(), flag);
    }

    public void downloadPack(Pack pack, int priority, DownloadListener listener) {
        downloadPackWithImages(pack, priority, null, listener);
    }

    /**
     * cached may be a precomputed splitCachedImages result, which skips the cache scan. A complete
     * pack is marked and succeeds without onStart; otherwise at least 26214400 bytes (25 MiB) of
     * free storage are needed to schedule, else the listener gets error 105.
     */
    public void downloadPackWithImages(Pack pack, int priority, Pair cached, DownloadListener listener) {
        this.executor.execute(() -> {
            Pair images = cached;
            if (images == null) {
                ArrayList allImages = Game.logos.getAllPackImages(pack);
                images = splitCachedImages(allImages);
            }
            int missing = ((Integer) images.first).intValue();
            HashMap statuses = (HashMap) images.second;
            if (missing == 0) {
                markDownloaded(pack.getPid());
                listener.onSuccess();
                return;
            }
            if (FileUtils.getFreeStorageBytes() >= 26214400) {
                Logger.debug("PackDownloader", "Download Pack ID: " + pack.getPid() + " Name: " + pack.getName());
                schedule(pack.getPid(), priority, statuses, listener);
                return;
            }
            listener.onError(105);
        });
    }

    /**
     * The image set is queued under the fixed id -111 at priority 10 and is never marked
     * downloaded, so each call scans the cache again.
     */
    public void downloadMultiplayerPacks(ArrayList images, DownloadListener listener) {
        this.executor.execute(() -> {
            Pair result = splitCachedImages(images);
            int missing = ((Integer) result.first).intValue();
            HashMap statuses = (HashMap) result.second;
            if (missing == 0) {
                listener.onSuccess();
            } else if (FileUtils.getFreeStorageBytes() >= 26214400) {
                Logger.debug("PackDownloader", "Download Multiplayer Pack");
                schedule(-111, 10, statuses, listener);
            } else {
                listener.onError(105);
            }
        });
    }

    /**
     * An existing entry for the same id wins unless the new priority is higher or the id is -111,
     * and a request dropped this way gets no callback. Otherwise the old entry is removed, after
     * cancelling every active entry if it was running.
     */
    private synchronized void schedule(int pid, int priority, HashMap statuses, DownloadListener listener) {
        ProgressTracker newEntry = new ProgressTracker(pid, priority, statuses, listener);
        ProgressTracker existing = findEntry(pid);
        if (existing != null) {
            if (priority <= existing.limit && pid != -111) {
                return;
            }
            if (existing.isActive()) {
                cancelAll(getActiveEntries());
            }
            removeByPid(existing.total);
        }
        ArrayList active = getActiveEntries();
        Logger.debug("PackDownloader", "Schedule Pack Download: Queue Size: " + this.queue.size());
        Logger.debug("PackDownloader", "Total running entries: " + active.size());
        if (active.size() <= 0) {
            enqueue(newEntry);
            start(newEntry);
            return;
        }
        // The first active entry's priority is taken as the running group's priority. If a
        // background entry at 1 is running and a pack is loaded at 10, 10 is higher, so the
        // running entry is cancelled with onFinished(true) and the new one starts; a lower
        // priority waits, an equal one starts alongside.
        int maxActive = ((ProgressTracker) active.get(0)).limit;
        if (priority <= maxActive) {
            if (priority >= maxActive) {
                // A new priority-10 request replaces all queued priority-10 entries and clears
                // connections instead of running beside them.
                if (priority == 10) {
                    removeByType(10);
                    PackImageDownloader.clearConnections();
                }
                enqueue(newEntry);
                start(newEntry);
                return;
            }
            enqueue(newEntry);
            return;
        }
        cancelAll(active);
        enqueue(newEntry);
        start(newEntry);
    }

    private void enqueue(ProgressTracker entry) {
        // Entries enter inactive so getActiveEntries ignores them until start() runs.
        entry.setActive(false);
        this.queue.add(entry);
    }

    private ArrayList getActiveEntries() {
        ArrayList plist = new ArrayList();
        Iterator it = this.queue.iterator();
        while (it.hasNext()) {
            ProgressTracker p = (ProgressTracker) it.next();
            if (p.isActive()) {
                plist.add(p);
            }
        }
        return plist;
    }

    private void start(ProgressTracker entry) {
        startDownload(entry, false);
    }

    /**
     * quiet skips onStart; retry entries use it because their listener has already had onStart.
     */
    private void startDownload(final ProgressTracker entry, boolean quiet) {
        entry.setActive(true);
        if (!quiet) {
            entry.listener.onStart();
        }
        for (Map.Entry e : (Set<Map.Entry>) entry.statuses.entrySet()) {
            final String url = (String) e.getKey();
            boolean done = ((Integer) e.getValue()).intValue() == 1;
            // Each missing image is requested with the pack id as tag; its callback records 1 on
            // success or 2 on failure with the status code, then reports back.
            if (!done) {
                PackImageDownloader.downloadImage(url, entry.total,
                        (success, status) -> {
                            entry.recordStatus(url, success ? 1 : 2, status);
                            onDownloadUpdate(entry, url);
                        });
            }
            // Stops issuing requests once the entry has been deactivated, for example by a cancel
            // or by a callback that ended the download.
            if (!entry.isActive()) {
                return;
            }
        }
    }

    /**
     * Runs after each image result; results for an inactive entry are ignored, which drops
     * callbacks that arrive after a cancel or stop.
     */
    private synchronized void onDownloadUpdate(ProgressTracker entry, String url) {
        int percent;
        if (entry.isActive()) {
            percent = entry.getProgress();
            entry.listener.onProgress(percent);
            if (entry.isFinished()) {
                Logger.debug("PackDownloader", "Pack download finished:  " + entry.total);
                entry.setActive(false);
                removeByPid(entry.total);
                if (entry.hasCounts()) {
                    Logger.debug("PackDownloader", "Pack download errors occurred:  " + entry.total);
                    int error = resolveError(entry);
                    // At finish, -1 means no error resolved to a code, such as at most four
                    // invalid images, so the pack still counts as downloaded.
                    if (error == -1) {
                        Logger.debug("PackDownloader", "Pack download complete, with errors (Invalid images). PID: " + entry.total + " | Errors: " + entry.getCount(503));
                        markDownloaded(entry.total);
                        entry.listener.onSuccess();
                    } else if (shouldRetry(entry, url)) {
                        Logger.debug("PackDownloader", "Retry Download: PID: " + entry.total);
                        ProgressTracker retryEntry = createRetryEntry(entry);
                        enqueue(retryEntry);
                        Logger.debug("PackDownloader", "New entry is created and added to queue: Queue Size: " + this.queue.size());
                        // The retry entry replaces the removed one and is already running, so
                        // returning here skips startNextGroup.
                        startDownload(retryEntry, true);
                        return;
                    } else {
                        entry.listener.onError(error);
                    }
                } else {
                    markDownloaded(entry.total);
                    entry.listener.onSuccess();
                }
                Logger.debug("PackDownloader", "Queue Size after download complete:  " + this.queue.size());
                startNextGroup();
                return;
            }
            // Unfinished entries are checked too, so an error that resolves to a code stops the
            // pack early instead of waiting for every image.
            int error = resolveError(entry);
            if (error == -1) {
                return;
            }
            Logger.debug("PackDownloader", "Stop Downloading: PID: " + entry.total);
            Logger.debug("PackDownloader", "Remove pack entry from queue: Queue Size: " + this.queue.size());
            entry.setActive(false);
            removeByPid(entry.total);
            PackImageDownloader.cancelByTag(entry.total);
            if (shouldRetry(entry, url)) {
                Logger.debug("PackDownloader", "Retry Download: PID: " + entry.total);
                ProgressTracker retryEntry = createRetryEntry(entry);
                enqueue(retryEntry);
                Logger.debug("PackDownloader", "New entry is created and added to queue: Queue Size: " + this.queue.size());
                startDownload(retryEntry, true);
                return;
            }
            Logger.debug("PackDownloader", "Can not retry download: PID: " + entry.total);
            entry.listener.onError(error);
            startNextGroup();
        }
    }

    /**
     * Retries only when the failing url is on the primary CDN, a second CDN is set, and there are
     * invalid-image, unknown or 502 errors. Retry entry urls carry the second CDN prefix, so they
     * retry again only if that url still contains the primary CDN string.
     */
    private boolean shouldRetry(ProgressTracker entry, String url) {
        return url.contains(ConfigManager.getInstance().getCdnUrl()) && !TextUtils.isEmpty(ConfigManager.getInstance().getCdnUrl2()) && (entry.getCount(503) > 0 || entry.getCount(501) > 0 || entry.getCount(502) > 0);
    }

    /**
     * Copies only primary-CDN urls and swaps the prefix: substring keeps everything after the
     * primary prefix's length, so prefix A plus p/1.png becomes B plus p/1.png. Failed images (2)
     * reset to 0 so they download again, done (1) and pending (0) keep their value, and other urls
     * are dropped.
     */
    private ProgressTracker createRetryEntry(ProgressTracker entry) {
        ProgressTracker next = new ProgressTracker(entry.total, entry.limit, entry.isActive(), entry.listener);
        for (Map.Entry e : (Set<Map.Entry>) entry.statuses.entrySet()) {
            String key = (String) e.getKey();
            Integer value = (Integer) e.getValue();
            if (key.contains(ConfigManager.getInstance().getCdnUrl())) {
                String url = ConfigManager.getInstance().getCdnUrl2() + key.substring(ConfigManager.getInstance().getCdnUrl().length());
                ProgressTracker progressTracker = next;
                Integer num = Integer.valueOf(value.intValue() == 2 ? 0 : value.intValue());
                progressTracker.statuses.put(url, num);
            }
        }
        return next;
    }

    private void removeByType(int priority) {
        Iterator it = this.queue.iterator();
        while (it.hasNext()) {
            ProgressTracker entry = (ProgressTracker) it.next();
            if (entry.limit == priority) {
                this.queue.remove(entry);
            }
        }
    }

    private void removeByPid(int pid) {
        Iterator it = this.queue.iterator();
        while (it.hasNext()) {
            ProgressTracker entry = (ProgressTracker) it.next();
            if (entry.total == pid) {
                this.queue.remove(entry);
            }
        }
    }

    // Highest priority first
    private void sortQueue() {
        long s = System.currentTimeMillis();
        // On API 24 and up the list sorts in place; older versions sort a copy and write it back
        // by index, and an index past the end, if the queue shrank meanwhile, is logged and
        // skipped.
        if (this.queue.size() > 1) {
            if (Build.VERSION.SDK_INT >= 24) {
                synchronized (this.queue) {
                    this.queue.sort((Comparator<ProgressTracker>) (entry1, entry2) -> Integer.compare(entry2.limit, entry1.limit));
                }
                return;
            }
            ArrayList<ProgressTracker> todo = new ArrayList<>(this.queue);
            Collections.sort(todo, (entry1, entry2) -> Integer.compare(entry2.limit, entry1.limit));
            synchronized (this.queue) {
                for (int i = 0; i < todo.size(); i++) {
                    try {
                        this.queue.set(i, todo.get(i));
                    } catch (ArrayIndexOutOfBoundsException ie) {
                        Logger.error("PackDownloader", ie.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Starts nothing while any entry is active; otherwise every queued entry sharing the top
     * priority starts together. For a queue at priorities 1, 10, 10, sorting gives 10, 10, 1 and
     * both priority-10 entries start.
     */
    private void startNextGroup() {
        if (getActiveEntries().size() == 0 && this.queue.size() > 0) {
            sortQueue();
            ProgressTracker next = (ProgressTracker) this.queue.get(0);
            Iterator it = this.queue.iterator();
            while (it.hasNext()) {
                ProgressTracker entry = (ProgressTracker) it.next();
                if (next.limit == entry.limit) {
                    start(entry);
                }
            }
        }
    }

    public ProgressTracker findEntry(int pid) {
        return findTracker(pid, 0);
    }

    /**
     * A priority of 0 matches any priority; the first matching entry is returned, or null.
     */
    public ProgressTracker findTracker(int pid, int priority) {
        Iterator it = this.queue.iterator();
        while (it.hasNext()) {
            ProgressTracker entry = (ProgressTracker) it.next();
            if (entry.total == pid && (priority == 0 || entry.limit == priority)) {
                return entry;
            }
        }
        return null;
    }

    public boolean hasEntry(int pid, int priority) {
        return findTracker(pid, priority) != null;
    }
}
