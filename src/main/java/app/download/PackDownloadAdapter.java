/*
 * Turns PackDownloader's callbacks for one download into calls on the PackDownloadManager's
 * listener, tagging each call with the pack this adapter was built for. The listener is read from
 * the manager each time a callback fires, not captured when the adapter is made. A listener set or
 * cleared during a download therefore affects the next event, and events are dropped while no
 * listener is set.
 */
package app.download;

import com.telvevel.logocore.models.types.Pack;

class PackDownloadAdapter implements PackDownloader.DownloadListener {
    final Pack pack;
    final PackDownloadManager manager;

    PackDownloadAdapter(PackDownloadManager manager, Pack pack) {
        this.manager = manager;
        this.pack = pack;
    }

    @Override
    public void onProgress(int percent) {
        if (this.manager.listener != null) {
            this.manager.listener.onDownloadProgress(this.pack, percent);
        }
    }

    @Override
    public void onStart() {
        if (this.manager.listener != null) {
            this.manager.listener.onDownloadStarted(this.pack);
        }
    }

    @Override
    public void onFinished(boolean success) {
        // onFinished(success) maps to onDownloadCancelled, and onSuccess maps to the
        // listener's onDownloadCompleted.
        if (this.manager.listener != null) {
            this.manager.listener.onDownloadCancelled(this.pack, success);
        }
    }

    @Override
    public void onSuccess() {
        if (this.manager.listener != null) {
            this.manager.listener.onDownloadCompleted(this.pack);
        }
    }

    @Override
    public void onError(final int errorCode) {
        if (this.manager.listener != null) {
            this.manager.listener.onDownloadFailed(this.pack, errorCode);
        }
    }
}
