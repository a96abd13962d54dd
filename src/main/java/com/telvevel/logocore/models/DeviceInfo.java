/*
 * Collects device and app details into one lazily created shared DeviceInfo, whose fields are
 * serialised with JsonUtils. getInstance builds the object once, fills its fields in init and
 * refreshes the timestamp on every call. init also starts an asynchronous Firebase token fetch
 * that later overwrites fcmToken and the stored preference. getInstanceWithAdvertisingId adds the
 * advertising ID, looked up on an RxJava io thread and delivered on the main thread, and skips the
 * lookup once an attempt has finished, then hands the instance to the caller. The callbacks change
 * the shared instance outside the synchronized methods.
 */
package com.telvevel.logocore.models;

import app.auth.MatchesApi;

import app.core.JsonUtils;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.core2.StatsSubscriber;
import app.core2.Logger;
import app.core2.PrefsHelper;
import app.core2.AppState;

import app.context.AppContext;

import app.config.AppConfig;

import io.reactivex.schedulers.Schedulers;

import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private static final String TAG = "DeviceInfoClass";
    /**
     * The single shared object, created by getInstance or getInstanceWithAdvertisingId and never
     * cleared here.
     */
    private static DeviceInfo instance;
    private String advertisingId;
    private String locale;
    private String osVersion;
    private String deviceName;
    private String language;
    /**
     * Unix time in seconds, cast to int, refreshed each time the instance is handed out.
     */
    private int time;
    private String platform;
    private String appVersion;
    private String fcmToken;

    @JsonUtils.SkipJson
    private boolean getAdvertisingIdTaskCompleted = false;

    public interface GetIdCallback {
        void onComplete(String id);
    }

    public interface GetDeviceInfoCallback {
        void onComplete(DeviceInfo deviceInfo);
    }

    /**
     * Runs the Play services lookup on an io thread and delivers the result to listener on the
     * main thread; each call starts a new lookup, and on error the listener gets "".
     */
    public static synchronized void getAdvertisingId(GetIdCallback listener) {

        Observable.<String>create(emitter -> {

            Logger.debug(TAG, "Get Advertising ID task started");
            // Lookup failures are only printed; adInfo stays null and the next step copes with
            // that.
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getContext());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String advertisingId = null;
            try {
                // A null adInfo throws here and is caught, leaving advertisingId null.
                advertisingId = adInfo.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // RxJava 2 turns a null passed to onNext into an error, so a missing ID reaches
            // onError below and the listener receives "" rather than null.
            emitter.onNext(advertisingId);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StatsSubscriber<String>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        Logger.debug(TAG, "Get Advertising ID task completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (listener != null) {
                            listener.onComplete("");
                        }
                    }

                    @Override
                    public void onNext(String adId) {
                        Logger.debug(TAG, "Get Advertising ID received: " + adId);
                        if (listener != null) {
                            listener.onComplete(adId);
                        }
                    }
                });
    }

    private static int getCurrentTime() {
        // Milliseconds are divided down to whole seconds, e.g. 5432 ms becomes 5.
        long currentTime = System.currentTimeMillis() / 1000;
        return (int) currentTime;
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            // instance must be assigned before init runs, because init writes the cached
            // advertising ID through the static instance field.
            instance = new DeviceInfo();
            instance.init();
        }

        // Refreshed even when the instance already existed, so every caller gets a current
        // timestamp.
        instance.time = getCurrentTime();
        return instance;
    }

    /**
     * Passes the DeviceInfo instance to @param listener, fetching the
     * Advertising ID first if it is not known yet.
     */
    public static synchronized void getInstanceWithAdvertisingId(GetDeviceInfoCallback
                                                                         listener) {

        if (instance == null) {
            instance = getInstance();
        }

        // Fetches only when no ID is known and no earlier attempt has finished; otherwise the else
        // branch answers synchronously.
        if (TextUtils.isEmpty(instance.advertisingId) && !instance.getAdvertisingIdTaskCompleted) {
            getAdvertisingId(adId -> {
                // Set to "" first so that a failed or empty result leaves an empty string, not
                // null; a non-empty ID is also saved to AppState for the next init to reuse.
                instance.advertisingId = "";

                if (!TextUtils.isEmpty(adId)) {
                    AppState.setAdvertisingId(adId);
                    instance.advertisingId = adId;
                }

                // The timestamp is refreshed again because this callback runs later, on the main
                // thread.
                instance.time = getCurrentTime();
                instance.getAdvertisingIdTaskCompleted = true;

                if (listener != null) {
                    listener.onComplete(instance);
                }
            });
        } else {
            instance.time = getCurrentTime();

            if (listener != null) {
                listener.onComplete(instance);
            }
        }
    }

    /**
     * Times the Firebase token request and calls listener only when the request succeeds with a
     * non-empty token; on failure or an empty token nothing is called.
     */
    private static void getUpdatedFCMToken(GetDeviceTokenListener listener) {
        long tokenFetchStartTime = System.currentTimeMillis();
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            long tokenFetchEndTime = System.currentTimeMillis();
            long tokenFetchTotalTime = tokenFetchEndTime - tokenFetchStartTime;
            Logger.debug(MatchesApi.TAG, "Total time to get Firebase token: " + tokenFetchTotalTime + " ms");

            if (task.isSuccessful()) {
                String token = task.getResult();

                if (!TextUtils.isEmpty(token)) {
                    listener.onTokenReceived(token);
                }
            }
        });
    }

    private void init() {
        Locale currentLocale = Locale.getDefault();

        this.platform = "android";
        this.deviceName = Build.MODEL;
        this.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        this.appVersion = String.valueOf(AppConfig.getInstance().getVersionCode());
        // String form of the Locale, e.g. "en_US", while language holds only "en".
        this.locale = String.valueOf(currentLocale);
        this.language = currentLocale.getLanguage();
        // Starts from the stored token so the field has a value until the asynchronous fetch below
        // replaces it.
        this.fcmToken = PrefsHelper.getFcmToken();

        getUpdatedFCMToken(fcmToken -> {
            Logger.debug(MatchesApi.TAG, "Updated FCM Token: " + fcmToken);
            PrefsHelper.setFcmToken(fcmToken);
            // Runs later, from the task's callback, overwriting both the stored preference and
            // this field.
            this.fcmToken = fcmToken;
        });

        // An ID saved to AppState by an earlier getInstanceWithAdvertisingId run is reused, so no
        // new lookup is needed.
        final String advertisingId = AppState.getAdvertisingId();

        if (!TextUtils.isEmpty(advertisingId)) {
            instance.advertisingId = advertisingId;
        }
    }

    public String toJsonString() {
        // Serialises the shared instance; a null result from JsonUtils becomes "".
        final String json = JsonUtils.toJson(instance);

        if (json != null) {
            return json;
        }

        return "";
    }

    public JSONObject toJsonObject() {
        // Returns null when the JSON text cannot be parsed; the exception is only printed.
        final String json = JsonUtils.toJson(instance);

        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public interface GetDeviceTokenListener {

        void onTokenReceived(String token);
    }
}
