/*
 * Sends the player's game data to the server with the auth token, device and user JSON, then
 * applies the reply. sync picks the multiple-choice or KB pipeline from ConfigManager and builds
 * the payload from GameData. It posts the payload and updates User and GameData from the response,
 * all on the io scheduler. UsersSyncObserver gets the outcome on the main thread. Nothing starts
 * until DeviceInfo hands its instance with advertising id to the callback.
 */
package app.sync;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.auth.RetrofitFactory;
import app.core2.ApiUrls;
import app.core2.AppEvent;
import app.core2.EventBus;
import app.core2.Logger;
import app.core.JsonUtils;
import app.core.Toaster;
import app.core2.Strings;

import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;

import androidx.collection.ArrayMap;

import com.telvevel.logocore.helpers.network.NetworkService;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.responses.KBGameDataResponse;
import com.telvevel.logocore.models.responses.MCGameDataResponse;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.sync.MCLogoData;
import com.telvevel.logocore.models.sync.MCPackData;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.MainActivity;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class UsersSynchronizer {
    /**
     * Body shape: {"data": game data, "authToken": token, "device": device info, "user": current
     * user}, sent as UTF-8 JSON.
     */
    private static RequestBody buildRequestBody(JSONObject data, String accessToken, DeviceInfo deviceInfo) {
        Map<String, Object> payload = new ArrayMap<>();
        payload.put("data", data);
        payload.put("authToken", accessToken);
        payload.put("device", deviceInfo.toJsonObject());
        payload.put("user", User.getInstance().toJsonObject());

        return RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(payload).toString()
        );
    }

    /**
     * Converts GameData to a JSON string via JsonUtils and back into a JSONObject; a parse
     * exception thrown here reaches onError through Observable.create.
     */
    private static Observable<JSONObject> buildKbGameDataPayload() {
        return Observable.create(emitter -> {
            String jsonString = JsonUtils.toJson(GameData.getInstance().getKBGameData());
            emitter.onNext(new JSONObject(jsonString));
            emitter.onComplete();
        });
    }

    private static Observable<JSONObject> buildMcGameDataPayload() {
        return Observable.create(emitter -> {
            MCGameData gameData = GameData.getInstance().getMCGameData();

            // Logos with id -1 are dropped before sending
            for (MCPackData packData : gameData.getPackDataList()) {
                // CopyOnWriteArrayList iterates over a snapshot, so removing entries inside the
                // for-each does not throw ConcurrentModificationException.
                CopyOnWriteArrayList<MCLogoData> logos = packData.getCurrentAttempt().getLogos();
                for (MCLogoData logo : logos) {
                    if (logo.getId() == -1) {
                        logos.remove(logo);
                    }
                }
            }

            String jsonString = JsonUtils.toJson(gameData);
            emitter.onNext(new JSONObject(jsonString));
            emitter.onComplete();
        });
    }

    /**
     * Emits no item, only completion, so the outer flatMap completes after this one does, which
     * triggers UsersSyncObserver.onComplete. The user is updated before the game data.
     */
    private static Observable applyKbGameData(KBGameDataResponse response) {
        return Observable.create(emitter -> {
            Logger.info("UsersSynchronizer", "Data received: " + response);

            User syncedUser = response.getUser();
            User.getInstance().updateFrom(syncedUser);
            GameData.getInstance().updateKBGameData(response.getData());

            emitter.onComplete();
        });
    }

    /**
     * The same steps as applyKbGameData, for the multiple-choice response.
     */
    private static Observable applyMcGameData(MCGameDataResponse response) {
        return Observable.create(emitter -> {
            Logger.info("UsersSynchronizer", "Data received: " + response);

            User syncedUser = response.getUser();
            User.getInstance().updateFrom(syncedUser);
            GameData.getInstance().updateMCGameData(response.getData());

            emitter.onComplete();
        });
    }

    public static void sync(Context context, String accessToken, boolean showSyncMessage, SyncScheduler.SyncListener syncListener) {
        // The chain is built and subscribed inside the callback, so the request waits for device
        // info with its advertising id.
        DeviceInfo.getInstanceWithAdvertisingId(deviceInfo -> {

            Observable syncObservable;

            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                syncObservable = buildMcGameDataPayload()
                        .flatMap(payload -> sendMcGameData(payload, accessToken, deviceInfo))
                        .flatMap(response -> applyMcGameData((MCGameDataResponse) response));
            } else {
                syncObservable = buildKbGameDataPayload()
                        .flatMap(payload -> sendKbGameData(payload, accessToken, deviceInfo))
                        .flatMap(response -> applyKbGameData((KBGameDataResponse) response));
            }

            syncObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UsersSyncObserver(context, showSyncMessage, syncListener));
        });
    }

    private static Observable sendKbGameData(JSONObject payload, String accessToken, DeviceInfo deviceInfo) {
        if (payload == null) {
            return Observable.error(new Throwable("Data is null!"));
        }

        Logger.debug("UsersSynchronizer", "Data to send: " + payload.toString());
        // The token itself is never written to the log, only whether it is null.
        Logger.debug("UsersSynchronizer", "Auth token: " + (accessToken == null ? "null" : "<hidden>"));

        RequestBody requestBody = buildRequestBody(payload, accessToken, deviceInfo);
        NetworkService networkService = RetrofitFactory.getRetrofit().create(NetworkService.class);
        return networkService.updateKBGameData(ApiUrls.gameDataKbUrl, requestBody);
    }

    private static Observable sendMcGameData(JSONObject payload, String accessToken, DeviceInfo deviceInfo) {
        if (payload == null) {
            return Observable.error(new Throwable("Data is null!"));
        }

        Logger.debug("UsersSynchronizer", "Data to send: " + payload.toString());
        Logger.debug("UsersSynchronizer", "Auth token: " + (accessToken == null ? "null" : "<hidden>"));

        RequestBody requestBody = buildRequestBody(payload, accessToken, deviceInfo);
        NetworkService networkService = RetrofitFactory.getRetrofit().create(NetworkService.class);
        return networkService.updateMCGameData(ApiUrls.gameDataMcUrl, requestBody);
    }

    /**
     * The listener and toast run only for a MainActivity that is not finishing; a plain Context or
     * a closing activity gets neither. USER_SYNC_COMPLETED is posted in every case.
     */
    static void onUsersSyncComplete(Context context, boolean showSyncMessage, SyncScheduler.SyncListener syncListener) {
        if (context instanceof MainActivity && !((Activity) context).isFinishing()) {
            if (syncListener != null) {
                syncListener.onSyncCompleted();
            }
            if (showSyncMessage) {
                Toaster.show(context, Strings.getString(app.context.StringIds.userSyncCompleted));
            }
        }
        EventBus.post(AppEvent.USER_SYNC_COMPLETED);
    }
}
