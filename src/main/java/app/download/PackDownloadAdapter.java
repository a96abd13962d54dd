package app.download;

import com.telvevel.logocore.models.types.Pack;

/**
 * Forwards downloader events to the manager's current listener, adding the pack; each event is
 * silently dropped while no listener is set.
 */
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
            this.manager.listener.onProgress(this.pack, percent);
        }
    }

    @Override
    public void onStart() {
        if (this.manager.listener != null) {
            this.manager.listener.onStarted(this.pack);
        }
    }

    @Override
    public void onFinished(boolean success) {
        // onFinished(success) maps to onLockChanged, and onSuccess maps to the listener's
        // onFinished.
        if (this.manager.listener != null) {
            this.manager.listener.onLockChanged(this.pack, success);
        }
    }

    @Override
    public void onSuccess() {
        if (this.manager.listener != null) {
            this.manager.listener.onFinished(this.pack);
        }
    }

    @Override
    public void onError(final int errorCode) {
        if (this.manager.listener != null) {
            this.manager.listener.onError(this.pack, errorCode);
        }
    }
}
