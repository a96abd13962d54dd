/*
 * Batches the locally queued like, dislike and solve events into one JSON payload and posts it to
 * the events endpoint, at most once per 60 seconds unless forced. buildEventsPayload reads the
 * queues from AppState, and sync sends the payload through postEvents on the io scheduler. The
 * main-thread subscriber then clears just the events that were sent. The static lastSyncTime is
 * shared by all instances: start seeds it, and each sync that passes the network and timing checks
 * resets it when the request is launched.
 */
package app.sync;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.auth.AuthManager;
import app.auth.RetrofitFactory;
import app.core2.ApiUrls;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.Logger;
import app.core2.StatsSubscriber;

import io.reactivex.schedulers.Schedulers;

import androidx.collection.ArrayMap;

import com.telvevel.logocore.helpers.network.NetworkService;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.sync.MCLogoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsSynchronizer {
    private static final String TAG = "c";
    /**
     * Epoch seconds of the last launched sync, shared by every instance. While it is 0, the
     * elapsed time equals the whole epoch, so the 60 second check passes.
     */
    private static int lastSyncTime;

    /**
     * Flattens the map of lists into one object keyed by logo id as a string; for example, id 42
     * with answer "nike" gives {"42":"nike"}. The map keys are ignored, and a repeated id keeps
     * the answer met last. An empty map gives an empty object, so no solve event is built.
     */
    private static JSONObject buildAnswersJson(HashMap solvedAnswersMap) throws JSONException {
        JSONObject answersObj = new JSONObject();
        Iterator it = solvedAnswersMap.entrySet().iterator();
        while (it.hasNext()) {
            Iterator it2 = ((ArrayList) ((Map.Entry) it.next()).getValue()).iterator();
            while (it2.hasNext()) {
                MCLogoData logoData = (MCLogoData) it2.next();
                answersObj.put(logoData.getId() + "", logoData.getAnswer());
            }
        }
        return answersObj;
    }

    private static int secondsSinceLastSync() {
        return nowSeconds() - lastSyncTime;
    }

    private static int nowSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Deferred by Observable.create, so AppState is read only when sync subscribes on the io
     * thread. Events are added in the order like, dislike, solve, each only when its queue is
     * non-empty, for example
     * {"events":[{"event":"like","params":{"ids":[3,7]}},{"event":"solve","params":{"answers":{"42":"nike"}}}]}.
     */
    private static Observable<JSONObject> buildEventsPayload() {
        return Observable.create(emitter -> {
            JSONObject payload = new JSONObject();
            boolean hasEvents = false;

            try {
                JSONArray events = new JSONArray();
                JSONObject likeEvent = new JSONObject();
                JSONObject dislikeEvent = new JSONObject();
                JSONObject solveEvent = new JSONObject();

                JSONArray likedIds = AppState.getLikedIds();
                if (likedIds.length() > 0) {
                    JSONObject likeParams = new JSONObject();
                    likeParams.put("ids", likedIds);
                    likeEvent.put("event", "like");
                    likeEvent.put("params", likeParams);
                    events.put(likeEvent);
                    hasEvents = true;
                }

                JSONArray dislikedIds = AppState.getDislikedIds();
                if (dislikedIds.length() > 0) {
                    JSONObject dislikeParams = new JSONObject();
                    dislikeParams.put("ids", dislikedIds);
                    dislikeEvent.put("event", "dislike");
                    dislikeEvent.put("params", dislikeParams);
                    events.put(dislikeEvent);
                    hasEvents = true;
                }

                JSONObject answersJson = buildAnswersJson(AppState.getSolvedAnswers());
                if (answersJson.length() != 0) {
                    JSONObject solveParams = new JSONObject();
                    solveParams.put("answers", answersJson);
                    solveEvent.put("event", "solve");
                    solveEvent.put("params", solveParams);
                    events.put(solveEvent);
                    hasEvents = true;
                }

                payload.put("events", events);
            } catch (JSONException e) {
                // The JSON failure is only logged and is not passed to onError, so the stream
                // still ends with onComplete.
                Logger.error(TAG, "Error creating event json object " + e);
            }

            // Nothing is emitted when there are no pending events
            if (hasEvents) {
                emitter.onNext(payload);
            }
            emitter.onComplete();
        });
    }

    private static void sync(boolean ignoreTiming) {
        if (AppUtils.isNetworkAvailable()) {
            // The check is strictly greater than 60. With start called at second t, a call at t+60
            // gives 60 and is skipped, while a call at t+61 runs. ignoreTiming bypasses only this
            // window, not the network check.
            if (ignoreTiming || secondsSinceLastSync() > 60) {
                // The server response is mapped back to the payload, so the subscriber receives
                // what was sent, which clearEvents needs. When nothing is queued, the stream only
                // completes and no request is made.
                buildEventsPayload()
                        .flatMap(payload -> postEvents(payload).map(response -> payload))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new StatsSubscriber() {
                            @Override
                            public void onNext(Object sent) {
                                // Only the events of the payload that the server took leave the
                                // queue, so ones queued while it was sent stay; on error they all
                                // stay and are resent next time.
                                AppState.clearEvents((JSONObject) sent);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                Logger.debug(AuthManager.TAG, "Events Sync completed!");
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        });
                // Set right after subscribing, before the request finishes, so a failed or empty
                // sync still starts a new 60 second window.
                lastSyncTime = nowSeconds();
            }
        }
    }

    /**
     * Wraps the payload as {"data": payload, "device": device info} and returns the Retrofit call;
     * a null payload gives an error Observable instead.
     */
    private static Observable postEvents(JSONObject eventsPayload) {
        if (eventsPayload == null) {
            return Observable.error(new Throwable());
        }
        Logger.debug(AuthManager.TAG, "Events: Data to send: " + eventsPayload.toString());
        Map map = new ArrayMap();
        map.put("data", eventsPayload);
        map.put("device", DeviceInfo.getInstance().toJsonObject());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(map).toString());
        return RetrofitFactory.getRetrofit().create(NetworkService.class).sendEvents(ApiUrls.eventsUrl, body);
    }

    /**
     * Seeds the window only while lastSyncTime is still 0, so an unforced sync waits 60 seconds
     * after the first start.
     */
    public void start() {
        if (lastSyncTime == 0) {
            lastSyncTime = nowSeconds();
        }
    }

    /**
     * syncIfDue and syncOnIdle both respect the 60 second window; only syncForced and stop skip
     * it.
     */
    public void syncIfDue() {
        sync(false);
    }

    public void syncOnIdle() {
        sync(false);
    }

    public void syncForced() {
        sync(true);
    }

    /**
     * Called when the activity stops: sends the pending events now, whatever the 60 second window.
     */
    public void stop() {
        syncForced();
    }

    public interface EventsSynchronizerProvider {
        EventsSynchronizer getEventsSynchronizer();
    }
}
