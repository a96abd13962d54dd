/*
 * Wipes the player's progress after two confirmations, either locally or through the server first.
 * resetAccount checks connectivity for signed-in users and chains both confirmation dialogs.
 * resetAccountWithDevice shows a spinner, obtains device info with the advertising id, then picks
 * a server reset for signed-in or guest users or a local reset otherwise. The chosen Observable
 * runs on the io scheduler and reports on the main thread to ResetCallback, which restarts the app
 * or shows an error. The server path posts the auth token and device JSON, and runs the local
 * reset only after the request emits a response.
 */
package app.core;

import app.core2.ApiUrls;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.Logger;
import app.core2.Strings;
import app.context.SecondaryResourceIds;
import app.auth.RetrofitFactory;
import app.dialogs.AchievementDialogs;
import offers.OffersManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.network.NetworkService;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.user.User;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Resets the user's game data on the device and, when an account is
 * logged in, on the server as well.
 */
public abstract class GameResetHelper {
    /**
     * Only contexts that implement AchievementDetectorHolder supply a detector; others return
     * null, and the local reset then skips reinitialising it.
     */
    private static AchievementDetector getResettable(Context context) {
        if (context instanceof AchievementDetector.AchievementDetectorHolder) {
            return ((AchievementDetector.AchievementDetectorHolder) context).getDetector();
        } else {
            return null;
        }
    }

    /**
     * Tolerates a null or already closed dialog; ResetCallback calls it too.
     */
    static void dismissDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Signed-in and guest sessions both go through the server path.
     */
    private static boolean canResetAccount() {
        return (LoginPresenter.isSignedIn() || GuestSessionManager.isGuestLoggedIn());
    }

    public static void resetAccount(FragmentActivity activity, io.reactivex.disposables.CompositeDisposable compositeDisposable) {

        // Only signed-in users are stopped here. An offline guest passes both confirmations and is
        // caught by the network check in resetAccountWithDevice.
        if (LoginPresenter.isSignedIn() && !AppUtils.isNetworkAvailable()) {
            AchievementDialogs.showNoNetworkDialog(activity.getSupportFragmentManager());
        } else {
            // confirm twice
            AchievementDialogs.showResetConfirmation(activity.getSupportFragmentManager(),
                    () -> AchievementDialogs.showResetFinalConfirmation(activity.getSupportFragmentManager(),
                            () ->  resetAccountWithDevice(activity, compositeDisposable)));
        }
    }

    private static void resetAccountWithDevice(final Activity activity, io.reactivex.disposables.CompositeDisposable compositeDisposable) {
        // The spinner is shown before the asynchronous device lookup, so every path from here must
        // dismiss it: the offline branch does so directly, and the others do it through
        // ResetCallback.
        final ProgressDialog dialog = showProgressDialog(activity);
        DeviceInfo.getInstanceWithAdvertisingId(deviceInfo -> {
            io.reactivex.Observable observable;
            if (canResetAccount()) {
                if (AppUtils.isNetworkAvailable()) {
                    observable = createServerReset(activity, deviceInfo);
                } else {
                    Toaster.showMessage(activity,
                            Strings.getString(SecondaryResourceIds.network_required_message));
                    dismissDialog(dialog);
                    return;
                }
            } else {
                observable = createLocalReset(activity);
            }

            // The subscription joins the caller's CompositeDisposable, so disposing that container
            // also disposes this subscription.
            compositeDisposable.add((io.reactivex.disposables.Disposable) observable
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(new ResetCallback(dialog, activity)));
        });
    }

    /**
     * Clears game data, user data, offer preferences and match results, plus multiple-choice
     * progress and stats when that mode is on, then every pack type's usage count, and
     * reinitialises the detector. The work starts only on subscription and emits no items: it
     * completes, or records the exception and signals onError.
     */
    public static io.reactivex.Observable createLocalReset(Context cxt) {
        return io.reactivex.Observable.create(emitter -> {
            Logger.debug("GameResetHelper", "resetUserAccountFromDevice called!");
            try {
                GameData gameData = GameData.getInstance();
                User user = User.getInstance();

                gameData.reset();
                user.reset();
                OffersManager.clearPreferences(cxt);
                AppState.clearUserData();
                AppState.clearMatchResults();
                if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                    AppState.clearMultipleChoiceProgress();
                    AppState.clearMultipleChoiceStats();
                }

                // reset all usage count
                LinkedHashMap<Integer, PackType> type_list = Game.packTypesViewModel.getTypeList();
                // Resets one usage counter per pack type, keyed by its tid.
                for (Integer k : type_list.keySet()) {
                    AppState.resetTypeUsageCount(type_list.get(k).getTid());
                }

                final AchievementDetector detector = getResettable(cxt);
                if (detector != null) {
                    detector.init();
                }
                emitter.onComplete();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                emitter.onError(e);
            }
        });
    }

    private static io.reactivex.Observable createServerReset(final Context cxt,
                                                final DeviceInfo deviceInfo) {
        // The request body is {"authToken": ..., "device": {...}}, with the device info nested as
        // a JSON object.
        Map map = new ArrayMap();
        map.put("authToken", AppState.getAuthToken());

        map.put("device", deviceInfo.toJsonObject());
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(map).toString());

        return RetrofitFactory.getRetrofit()
                .create(NetworkService.class)
                .resetUserAccountFromServer(ApiUrls.gameDataResetUrl, requestBody)
                .flatMap(new io.reactivex.functions.Function() {
                    @Override
                    public io.reactivex.ObservableSource apply(Object serverResponse) {
                        Logger.debug("GameResetHelper", "Reset UserAccount call response: " + serverResponse);
                        return createLocalReset(cxt);
                    }
                });
    }

    /**
     * Relaunches the launcher activity in a new, cleared task, so activities holding pre-reset
     * state are dropped.
     */
    public static void restartApp(Context cxt) {
        Intent i = cxt.getPackageManager()
                .getLaunchIntentForPackage(cxt.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        cxt.startActivity(i);
    }

    /**
     * The dialog is non-cancelable, so only its single button closes it.
     */
    static void showResetError(final Context cxt) {

        new AlertDialog.Builder(cxt)
                .setTitle(SecondaryResourceIds.reset_error_title)
                .setMessage(SecondaryResourceIds.reset_error_message)
                .setCancelable(false)
                .setNeutralButton(SecondaryResourceIds.reset_error_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Shows an indeterminate, non-cancelable spinner immediately; the caller owns dismissing it.
     */
    private static ProgressDialog showProgressDialog(Context cxt) {
        ProgressDialog dialog = new ProgressDialog(cxt);
        dialog.setMessage(cxt.getString(SecondaryResourceIds.reset_progress_message));
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
