/*
 * Forwards pack download events to MatchWaitFragment: partial progress goes to handleProgress,
 * success reports 100, and errors open the error dialog on the UI thread.
 */
package app.dialogs2;

import app.core2.Logger;
import app.download.PackDownloader;

class ShareCallback implements PackDownloader.DownloadListener {

    private final MatchWaitFragment fragment;

    ShareCallback(MatchWaitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int progress) {
        Logger.debug(MatchWaitFragment.TAG, "Progress: " + progress);
        // A 100 from onProgress is dropped, so only onSuccess delivers completion to
        // handleProgress.
        if (progress != 100) {
            fragment.handleProgress(progress);
        }
    }

    @Override
    public void onFinished(boolean showSuccess) {
    }

    @Override
    public void onSuccess() {
        fragment.handleProgress(100);
    }

    @Override
    public void onError(int error) {
        if (fragment.activity != null) {
            fragment.activity.runOnUiThread(() -> fragment.showErrorDialog(error));
        }
    }
}
