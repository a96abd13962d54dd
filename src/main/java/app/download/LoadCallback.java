/*
 * Relays pack download events to the screen. Every callback except onStart posts its work to the
 * activity's UI thread, where progress values update the progress dialog and finish, success or
 * error dismiss it. Success then calls the load-complete listener, and an error code becomes an
 * error dialog through PackLoader.
 */
package app.download;

import app.dialogs.ProgressDialog2;

import androidx.fragment.app.FragmentActivity;

class LoadCallback implements PackDownloader.DownloadListener {
    final FragmentActivity activity;
    final ProgressDialog2 progressDialog;
    final PackLoader.LoadCompleteListener listener;

    LoadCallback(FragmentActivity activity, ProgressDialog2 progressDialog, PackLoader.LoadCompleteListener listener) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.listener = listener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(final int progress) {
        this.activity.runOnUiThread(() -> {
            progressDialog.setProgress(progress);
        });
    }

    @Override
    public void onFinished(boolean cancelled) {
        // Dismisses whether or not the download was cancelled, since the flag is not read.
        this.activity.runOnUiThread(this.progressDialog::dismissIfShown);
    }

    @Override
    public void onSuccess() {
        this.activity.runOnUiThread(() -> {
            this.progressDialog.dismissIfShown();
            this.listener.onComplete();
        });
    }

    @Override
    public void onError(final int error) {
        final FragmentActivity current = this.activity;
        current.runOnUiThread(() -> {
            LoadCallback.this.progressDialog.dismissIfShown();
            PackLoader.showErrorDialog(current, error);
        });
    }
}
