/*
 * Static holder for the game's shared preferences and view models, set up by init when an activity
 * starts. init first sets up the database, config, sharing, layout flags and locale from the
 * application context. Then, for a MainActivity only, it creates each view model, initialises
 * packs, the user, answers and the daily puzzle, and starts a background load of pack type stats
 * and categories on an io thread. reloadContentModels and reloadUserModels refresh these view
 * models later, so they rely on init having run with a MainActivity; until then the fields are
 * null.
 */
package com.telvevel.logocore.models;

import app.core.LocaleHelper;

import app.db.DatabaseHolder;

import app.share.ShareHelper;

import io.reactivex.Observable;

import app.core2.DisposableProvider;
import app.core2.StatsSubscriber;
import app.core2.Logger;
import app.core2.CrashReporter;
import app.core2.LowDiskSpaceException;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.config.AppConfig;

import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.models.viewModels.AnswersViewModel;
import com.telvevel.logocore.models.viewModels.CategoriesViewModel;
import com.telvevel.logocore.models.viewModels.DailyPuzzleViewModel;
import com.telvevel.logocore.models.viewModels.LanguagesViewModel;
import com.telvevel.logocore.models.viewModels.LogosViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesStatsViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesViewModel;
import com.telvevel.logocore.models.viewModels.PacksViewModel;
import com.telvevel.logocore.models.viewModels.UserLevelsViewModel;
import com.telvevel.logocore.views.MainActivity;
import com.telvevel.logocore.views.multiplayer.MPMainActivity;

import java.util.List;

public class Game
{
    public static final String TAG = "Game";
    /**
     * Current type id, shared process-wide and read and written through the static accessors
     * below.
     */
    public static int tid;
    public static SharedPreferences pref;
    /**
     * One editor created in init and reused by every caller, so all callers share its pending
     * edits.
     */
    public static SharedPreferences.Editor pref_editor;
    
    public static PacksViewModel packs;
    public static LogosViewModel logos;
    public static CategoriesViewModel cat_types;
    
    public static PackTypesStatsViewModel packTypesStatsViewModel;
    public static PackTypesViewModel packTypesViewModel;

    public static LanguagesViewModel languages;
    public static AnswersViewModel answers;
    public static UserLevelsViewModel user_levels;

    public static DailyPuzzleViewModel daily_puzzle;

    public static int getTypeId(){return tid;}

    public static void setTypeId(int tid){
        Game.tid = tid;
    }

    /**
     * Reloads pack types, packs and logos in that order; in multiple-choice mode each pack is then
     * checked by MCGameData, so the check sees the freshly reloaded pack list.
     */
    public static void reloadContentModels(){
        packTypesViewModel.reload();
        packs.reload(true);
        logos.reload();

        if(ConfigManager.getInstance().isMultipleChoiceMode()) {
            List<Pack> packList = packs.getPacksList();

            for (Pack p : packList) {
                MCGameData.checkPackConsistency(p);
            }

        }
    }

    public static void reloadUserModels(){
        Logger.info("LogosSynchronizer", "Game reloadUserModels called!");
        // The daily puzzle and answers are refreshed first; dispatchUserUpdated runs last, after
        // both.
        daily_puzzle.update();
        answers.reload();

        User user = User.getInstance();
        user.dispatchUserUpdated();
    }

    public static void reset(){
        

    }


    public static void init(Activity activity) throws LowDiskSpaceException
    {
        // The helpers receive the application context rather than the activity itself.
        Context context = activity.getApplicationContext();

        if (context != null) {
            // If the application context is null, none of these helpers or preferences are set up,
            // yet the view-model branch below still runs.
            DatabaseHolder.init(context);
            AppConfig.getInstance().init(context);
            ConfigManager.getInstance().init(context);
            ShareHelper.init(context);
            LayoutConfig.init(context);

            // Opens the private "preferences" file; pref and pref_editor stay null when the
            // context is null.
            pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            pref_editor = pref.edit();

            LocaleHelper.applyLocale(context);
        }

        // View models are created only for a MainActivity; for any other activity type they keep
        // whatever value they had before.
        if (activity instanceof MainActivity) {
            packTypesViewModel = new PackTypesViewModel();
            packTypesStatsViewModel = new PackTypesStatsViewModel();
            cat_types = new CategoriesViewModel();
            languages = new LanguagesViewModel();
            user_levels = new UserLevelsViewModel();
            packs = new PacksViewModel();
            logos = new LogosViewModel();
            answers = new AnswersViewModel();
            daily_puzzle = new DailyPuzzleViewModel();

            // Packs, the user, answers and the daily puzzle are initialised synchronously on the
            // calling thread, before the background load starts.
            packs.init();

            User user = User.getInstance();
            user.init();
            // Crash reports carry the id of the user just initialised.
            CrashReporter.setUserId(user.getId());

            answers.init();
            daily_puzzle.init();

            // Must come after the constructors above, because the background task calls loadData
            // on packTypesStatsViewModel and cat_types.
            startLoadingInBackground(activity);

            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.getActivityHelper().start();

        } else if (activity instanceof MPMainActivity) {
            

        }

    }

    private static void startLoadingInBackground(Activity activity) {
        // Only subscribeOn is set, so onComplete also runs on the io thread, which the thread-name
        // log records.
        Disposable disposable = executeBackgroundTask()
                .subscribeOn(Schedulers.io())
                .subscribeWith(new StatsSubscriber<Void>() {
                    @Override
                    public void onComplete() {
                        Logger.info(TAG, "Init background completed!");

                        Logger.info(TAG, "Current Thread: " + Thread.currentThread().getName());
                    }
                });

        // The subscription is tied to the activity only if it implements DisposableProvider;
        // otherwise it is not tracked.
        CompositeDisposable globalCompositeDisposable = getGlobalCompositeDisposable(activity);

        if (globalCompositeDisposable != null) {
            globalCompositeDisposable.add(disposable);
        }
    }

    /* Loads pack type stats and categories in the background at startup */
    private static Observable<Void> executeBackgroundTask() {
        // Emits no items and completes after both loads; Observable.create passes an exception
        // thrown by either load to onError.
        return Observable.create(emitter -> {
            Logger.info(TAG, "InitBackground started!");
            packTypesStatsViewModel.loadData();
            cat_types.loadData();
            Logger.info(TAG, "InitBackground ended!");
            emitter.onComplete();
        });
    }

    /**
     * Returns null for activities that do not implement DisposableProvider.
     */
    private static CompositeDisposable getGlobalCompositeDisposable(Activity activity) {

            if (activity instanceof DisposableProvider) {

                return ((DisposableProvider) activity).getDisposables();
                
            }

        return null;
    }
}
