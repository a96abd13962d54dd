/*
 * Makes sure a pack's images are local before continuing. If none are missing the listener runs at
 * once; otherwise, when the network is available, a progress dialog is shown and the pack is
 * downloaded at priority 10, with LoadCallback carrying results back to the dialog and listener.
 */
package app.download;

import app.context.SecondaryResourceIds;
import app.core2.AppUtils;
import app.core2.CrashReporter;
import app.dialogs.AchievementDialogs;
import app.dialogs.ProgressDialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Pack;

import java.util.ArrayList;

public abstract class PackLoader {
    public interface LoadCompleteListener {
        void onComplete();
    }

    public static void loadPack(final FragmentActivity activity, final Pack pack, final LoadCompleteListener listener) {
        CrashReporter.log2("PacksFragment", "loadPack");
        ArrayList allImages = Game.logos.getAllPackImages(pack);
        final Pair splitCachedImages = PackDownloader.splitCachedImages(allImages);
        if (((Integer) splitCachedImages.first).intValue() == 0) {
            listener.onComplete();
        } else if (activity != null) {
            AppUtils.runIfNetworkAvailable(activity, () -> {
                final ProgressDialog2 dialog = AchievementDialogs.showProgress(activity.getSupportFragmentManager());
                // Passes the split already computed so the downloader skips a second cache scan.
                PackDownloader.getInstance().downloadPackWithImages(pack, 10, splitCachedImages, new LoadCallback(activity, dialog, listener));
            });
        }
    }

    static void showErrorDialog(Activity activity, int errorCode) {
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }
        // Not cancelable, so it closes only through the OK button.
        new AlertDialog.Builder(activity).setTitle(PackDownloader.getErrorTitle(errorCode)).setMessage(PackDownloader.getErrorMessage(errorCode)).setCancelable(false).setNeutralButton(SecondaryResourceIds.ok, (dialog, which) -> {
            dialog.dismiss();
        }).create().show();
    }
}
