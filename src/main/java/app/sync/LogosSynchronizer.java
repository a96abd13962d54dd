/*
 * Pulls content updates from the server and writes them into the local SQLite database. startSync
 * counts the pending local logo changes and sends that count with device info to the content
 * endpoint. applySyncResponse then saves the returned logos, packs, types, stats, categories and
 * languages in one transaction and stores the server's sync time. On the main thread,
 * onSyncPostExecute reloads the game models when anything was saved and posts
 * LOGOS_SYNC_COMPLETED. The database comes from DatabaseHolder and is released in both onComplete
 * and onError.
 */
package app.sync;

import app.db.DatabaseHolder;
import app.db.DatabaseProvider;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.auth.AuthManager;
import app.auth.RetrofitFactory;
import app.core2.ApiUrls;
import app.core2.AppEvent;
import app.core2.AppState;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.StatsSubscriber;
import app.download.PackDownloader;
import app.core.AchievementDetector;

import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.telvevel.logocore.helpers.network.NetworkService;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.responses.ContentSyncResponse;
import com.telvevel.logocore.models.sync.LogoSyncResult;
import com.telvevel.logocore.models.types.Category;
import com.telvevel.logocore.models.types.Language;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.types.PackTypeStats;
import com.telvevel.logocore.models.viewModels.CategoriesViewModel;
import com.telvevel.logocore.models.viewModels.LanguagesViewModel;
import com.telvevel.logocore.models.viewModels.LogosViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesStatsViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesViewModel;
import com.telvevel.logocore.models.viewModels.PacksViewModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class LogosSynchronizer {
    private Context context;

    public LogosSynchronizer(Context context) {
        this.context = context;
    }

    /**
     * Wrapped in Observable.create so the count is read on the io scheduler when startSync
     * subscribes, not when the chain is built.
     */
    private Observable<Integer> countPendingChanges() {
        return Observable.create(emitter -> {
            int changeCount = AppState.countChanges(DatabaseProvider.LOGO_CHANGES);
            Logger.debug(AuthManager.TAG, "LogosSynchronizer: Data to send: " + changeCount);
            emitter.onNext(changeCount);
            emitter.onComplete();
        });
    }

    /**
     * Sends the change count as a string together with the device info JSON string. It returns the
     * raw Retrofit Observable, whose item startSync casts to ContentSyncResponse.
     */
    private Observable requestContentSync(int changeCount) {
        return RetrofitFactory.getRetrofit().create(NetworkService.class)
                .syncContentData(ApiUrls.contentUrl, String.valueOf(changeCount),
                        DeviceInfo.getInstance().toJsonString());
    }

    /**
     * A null response fails before any transaction opens. If saveSyncResponse throws,
     * setTransactionSuccessful is skipped, so endTransaction rolls back every write. The sync time
     * is then not saved, and Observable.create routes the exception to onError.
     */
    private Observable<LogoSyncResult> applySyncResponse(SQLiteDatabase database, ContentSyncResponse response) {
        return Observable.create(emitter -> {
            Logger.info(AuthManager.TAG, "LogosSyncListener: Data received: " + response);
            LogoSyncResult syncResult;

            if (response == null) {
                emitter.onError(new Throwable("Logo sync response is null"));
                return;
            }

            database.beginTransaction();
            try {
                syncResult = saveSyncResponse(database, response);
                database.setTransactionSuccessful();

                // Reached only when saveSyncResponse returned without throwing, and run before
                // endTransaction commits.
                int time = syncResult.getLastSyncTime();
                AppState.saveLastSyncTime(time);
                Logger.debug("LogosSynchronizer", "Current sync time: " + time);
            } finally {
                database.endTransaction();
            }

            emitter.onNext(syncResult);
            emitter.onComplete();
        });
    }

    public static void clearLocalSyncState() {
        AppState.clearSyncData();
    }

    /**
     * Each list is skipped when null and otherwise saved item by item through its view model.
     * dataChanged becomes true once any list holds an item, so an all-null or all-empty response
     * reports no change. Pack ids seen in logos, language logos and packs are collected and handed
     * to PackDownloader at the end.
     */
    private LogoSyncResult saveSyncResponse(SQLiteDatabase db, ContentSyncResponse response) {
        boolean dataChanged = false;
        Set<Integer> activePackIds = new HashSet<>();
        // True when no local logo changes are counted; in that case no pack is flagged as new
        // below.
        boolean isSortingChange = AppState.countChanges(DatabaseProvider.LOGO_CHANGES) == 0;
        ArrayList<?> list;

        list = response.getLogos();
        if (list != null) {
            for (Object obj : list) {
                Logo logo = (Logo) obj;
                activePackIds.add(logo.getPid());
                LogosViewModel.sync_dbSave(db, logo);
                dataChanged = true;
            }
        }

        list = response.getLogosLanguage();
        if (list != null) {
            for (Object obj : list) {
                Logo logo = (Logo) obj;
                activePackIds.add(logo.getPid());
                LogosViewModel.sync_dbSaveLangs(db, logo);
                dataChanged = true;
            }
        }

        list = response.getPacks();
        if (list != null) {
            // Read once before the loop. SparseIntArray.get returns 0 for a pid it does not hold,
            // which marks a pack as not enabled before.
            SparseIntArray previousEnabledIds = Game.packs.getEnabledPacksIds();
            for (Object obj : list) {
                Pack pack = (Pack) obj;
                activePackIds.add(pack.getPid());
                PacksViewModel.sync_dbSave(db, pack);
                // Packs that became enabled with this sync are flagged as new
                if (!isSortingChange && pack.getEnabled().equalsIgnoreCase("y")
                        && previousEnabledIds.get(pack.getPid()) == 0) {
                    // For example, a pack with pid 12, enabled "Y" and no entry for 12 is flagged,
                    // and its type id is marked new. The comparison ignores case, so "y" and "Y"
                    // both count.
                    Pack.setNewFlag(pack.getPid());
                    AppState.markPackTypeNew(pack.getTid());
                }
                dataChanged = true;
            }
        }

        list = response.getTypes();
        if (list != null) {
            for (Object obj : list) {
                PackType packType = (PackType) obj;
                PackTypesViewModel.sync_dbSave(db, packType);
                dataChanged = true;
            }
        }

        list = response.getTypesStats();
        if (list != null) {
            for (Object obj : list) {
                PackTypeStats packTypeStats = (PackTypeStats) obj;
                PackTypesStatsViewModel.sync_dbSave(db, packTypeStats);
                dataChanged = true;
            }
        }

        list = response.getCategories();
        if (list != null) {
            for (Object obj : list) {
                Category category = (Category) obj;
                CategoriesViewModel.sync_dbSave(db, category);
                dataChanged = true;
            }
        }

        list = response.getLanguages();
        if (list != null) {
            for (Object obj : list) {
                Language language = (Language) obj;
                LanguagesViewModel.sync_dbSave(db, language);
                dataChanged = true;
            }
        }

        PackDownloader.getInstance().removeDownloadedPacks(activePackIds);
        return new LogoSyncResult(dataChanged, response.getTime());
    }

    /**
     * The database is fetched on the calling thread, while the count, the request and the
     * transaction run on io, with results delivered on the main thread.
     */
    private void startSync() {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        countPendingChanges()
                .flatMap(this::requestContentSync)
                .flatMap(syncResponse -> applySyncResponse(database, (ContentSyncResponse) syncResponse))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StatsSubscriber() {
                    // Runs on the main thread for the single LogoSyncResult, which
                    // applySyncResponse emits once before completing.
                    public void handleResult(LogoSyncResult result) {
                        super.onNext(result);
                        onSyncPostExecute(result);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Released when the whole chain completes; onError releases it as well, so
                        // both outcomes give it back.
                        DatabaseHolder.getInstance().release();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Logger.error("LogosSynchronizer", "Logos Sync Error: " + e);
                        DatabaseHolder.getInstance().release();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((LogoSyncResult) o);
                    }
                });
    }

    /**
     * Achievement dialogs are paused during the reload and resumed in finally, even if the reload
     * throws. The event is posted whether or not data changed, but never after a failed chain,
     * since this runs only from onNext.
     */
    private void onSyncPostExecute(LogoSyncResult result) {
        Logger.debug("LogosSynchronizer", "LogosSynchronizer onPostExecute started!");
        if (result != null && result.isDataChanged()) {
            AchievementDetector.pauseDialogs();
            try {
                Logger.debug("LogosSynchronizer", "-------------------- LogosSynchronizer reloadContentModels called! -------------------");
                Game.reloadContentModels();
            } finally {
                AchievementDetector.resumeDialogs();
            }
        }
        EventBus.post(AppEvent.LOGOS_SYNC_COMPLETED);
        Logger.debug("LogosSynchronizer", "LogosSynchronizer onPostExecute completed");
    }

    public void start() {
        startSync();
    }

    /**
     * Clears only the stored context; a sync that is already subscribed keeps running.
     */
    public void dispose() {
        context = null;
    }
}
