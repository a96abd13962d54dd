package app.download.listeners;

import app.download.PackDownloader;

/**
 * A download listener that ignores every callback; subclasses override the ones they need.
 */
public class NoOpDownloadListener implements PackDownloader.DownloadListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onError(int code) {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFinished(boolean cancelled) {
    }
}
