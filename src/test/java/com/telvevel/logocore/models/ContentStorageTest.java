/*
 * Checks the content storage round trip. setUp parses one content-sync reply with Gson and writes
 * each part into the shared database through the view models' static sync_dbSave methods, inside
 * one transaction. It then sets the default locale to English. Each test builds fresh view models
 * that read back from that database and checks fields, the dropping of disabled rows, ordering,
 * translation by the default locale and derived statistics. The last test checks the bundled pack
 * types 1 and 2, which are present without any sync.
 */
package com.telvevel.logocore.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import app.context.AppContext;
import app.db.DatabaseHolder;

import com.google.gson.Gson;
import com.telvevel.logocore.models.responses.ContentSyncResponse;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.viewModels.CategoriesViewModel;
import com.telvevel.logocore.models.viewModels.LanguagesViewModel;
import com.telvevel.logocore.models.viewModels.LogosViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesStatsViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesViewModel;
import com.telvevel.logocore.models.viewModels.PacksViewModel;
import com.telvevel.logocore.models.viewModels.UserLevelsViewModel;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Content written by the sync's sync_dbSave calls comes back through the view models. */
@RunWith(RobolectricTestRunner.class)
public class ContentStorageTest {
    /** A content-sync reply as the server sends it. */
    private static final String SYNC = "{\"types\":[{\"tid\":7,\"name\":\"Cars\",\"fullName\":\"Car logos\","
            + "\"order\":9,\"image\":\"t7.png\",\"color\":\"red\",\"priorityLocales\":\"de_*:1,*:5\",\"enabled\":\"y\"}],"
            + "\"packs\":[{\"pid\":70,\"tid\":7,\"order\":1,\"name\":\"Pack 70\",\"enabled\":\"y\",\"image\":\"p70.png\","
            + "\"lang\":\"en\",\"options\":\"{\\\"scrambled\\\":1}\",\"logos_count\":2,\"unlockScore\":3,\"unlockLevel\":0},"
            + "{\"pid\":71,\"tid\":7,\"order\":2,\"name\":\"Off\",\"enabled\":\"n\",\"logosCount\":1}],"
            + "\"logos\":[{\"lid\":7002,\"pid\":70,\"cid\":5,\"order\":2,\"lang\":\"en\",\"name\":\"Wheelix\",\"hints\":\"W______\","
            + "\"clues\":\"Wheels|Fast\",\"freeHintLetters\":1,\"answerOptions\":[\"Axlo\",\"Tyra\",\"Gearo\"],\"image\":\"l2.png\"},"
            + "{\"lid\":7001,\"pid\":70,\"order\":1,\"lang\":\"en\",\"name\":\"Motorra\",\"image\":\"l1.png\"}],"
            + "\"logosLangs\":[{\"lid\":7001,\"lang\":\"de\",\"name\":\"Motorrad\",\"hints\":\"M_______\"}],"
            + "\"typesStats\":[{\"tid\":7,\"mean\":2.5,\"total\":200,\"breakdown\":\"5,10,20\",\"std_dev\":1.5}],"
            + "\"categories\":[{\"cid\":5,\"name\":\"Motors\"}],"
            + "\"languages\":[{\"id\":\"de\",\"name\":\"Deutsch\",\"alphabet\":\"ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ\",\"rtl\":false}],"
            + "\"time\":1700}";

    /**
     * Captured at construction, before setUp changes it, so that tearDown can restore the JVM-wide
     * default locale for other tests.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        DatabaseHolder.init(AppContext.getContext());
        Game.user_levels = new UserLevelsViewModel();
        ContentSyncResponse reply = new Gson().fromJson(SYNC, ContentSyncResponse.class);
        SQLiteDatabase db = DatabaseHolder.getInstance().getDatabase();
        // All saves share one transaction: setTransactionSuccessful is reached only if every save
        // returns, and endTransaction in the finally block commits, or rolls back if a save threw.
        db.beginTransaction();
        try {
            PackTypesViewModel.sync_dbSave(db, reply.getTypes().get(0));
            PackTypesStatsViewModel.sync_dbSave(db, reply.getTypesStats().get(0));
            for (Pack pack : reply.getPacks()) {
                PacksViewModel.sync_dbSave(db, pack);
            }
            for (Logo logo : reply.getLogos()) {
                LogosViewModel.sync_dbSave(db, logo);
            }
            LogosViewModel.sync_dbSaveLangs(db, reply.getLogosLanguage().get(0));
            CategoriesViewModel.sync_dbSave(db, reply.getCategories().get(0));
            LanguagesViewModel.sync_dbSave(db, reply.getLanguages().get(0));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // release() sits in the finally block after endTransaction, so the holder is given
            // back even when a save throws.
            DatabaseHolder.getInstance().release();
        }
        // English is set after the writes so that reads return the base names; one test switches
        // to German to pick up the logosLangs row.
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void packsAndTypesComeBackEnabledOnly() {
        PacksViewModel packs = new PacksViewModel();
        packs.init();
        Game.packs = packs;
        Pack pack = packs.getPack(70);
        assertEquals(7, pack.getTid());
        assertEquals(2, pack.getLogosCount());
        assertEquals(3, pack.getUnlockScore());
        // The pack's options string {"scrambled":1} is what makes isScrambled true.
        assertTrue(pack.isScrambled());
        // The reply gives unlockScore 3 and unlockLevel 0, and the expected unlock method is
        // UNLOCK_BY_ANSWERS.
        assertEquals(Pack.UNLOCK_BY_ANSWERS, pack.getUnlockMethod());
        // Pack 71 has enabled "n", so it is left out of the loaded packs while pack 70 ("y") is
        // kept.
        assertNull("disabled packs stay out", packs.getPack(71));
        List<Pack> typePacks = packs.getPacksListByType(7);
        assertEquals(1, typePacks.size());
        // reload(false) must refill the same list object rather than replace it, so that a caller
        // holding typePacks sees current data; the size staying 1 shows the reload did not append
        // duplicates.
        packs.reload(false);
        assertTrue("the type's list is one shared object", typePacks == packs.getPacksListByType(7));
        assertEquals(1, typePacks.size());

        PackTypesViewModel types = new PackTypesViewModel();
        assertEquals("Cars", types.getNameById(7));
        assertEquals("red", types.getColor(7));
        // priorityLocales "de_*:1,*:5" matches de_AT to the de_* entry, with priority 1, rather
        // than to the wildcard's 5.
        assertTrue(types.getPrioritizedTypesList("de_AT").contains(types.getByTid(7)));
        assertEquals(1, types.getByTid(7).findPriorityLocale("de_AT").getPriority());
    }

    @Test
    public void logosComeBackInOrderAndTranslated() {
        // Logo 7002 comes first in the reply but has order 2, so the list follows the order field:
        // index 0 is 7001 (order 1).
        Logo first = new LogosViewModel().getPackLogosArray(70).get(0);
        Logo second = new LogosViewModel().getPackLogosArray(70).get(1);
        assertEquals(7001, first.getLid());
        assertEquals("Motorra", first.getName());
        assertEquals("Wheelix", second.getName());
        assertEquals("W______", second.getHints());
        assertEquals("Wheels|Fast", second.getClues());
        assertEquals(1, second.getFreeHintLetters());
        assertEquals(3, second.getAnswerOptions().size());
        assertEquals(5, second.getCid());

        // With German as the default, 7001 takes its name and language from its logosLangs row,
        // while its image stays the base l1.png because that row gives none.
        Locale.setDefault(Locale.GERMAN);
        Logo translated = new LogosViewModel().getPackLogosArray(70).get(0);
        assertEquals("Motorrad", translated.getName());
        assertEquals("de", translated.getLang());
        assertEquals("l1.png", translated.getImage());
    }

    @Test
    public void categoriesLanguagesAndStatsComeBack() {
        CategoriesViewModel categories = new CategoriesViewModel();
        categories.loadData();
        assertEquals("Motors", categories.getNameById(5));
        // An unknown category id gives an empty string, not null.
        assertEquals("", categories.getNameById(99));

        LanguagesViewModel languages = new LanguagesViewModel();
        assertTrue(languages.getLanguageById("de").getAlphbet().contains("Ä"));
        // An unknown language id still returns an object, and its alphabet lacks Ä.
        assertFalse(languages.getLanguageById("xx").getAlphbet().contains("Ä"));

        PackTypesStatsViewModel stats = new PackTypesStatsViewModel();
        stats.loadData();
        // The breakdown string comes back exactly as "5,10,20" from the reply; 7.5 is the
        // percentile expected for a user score of 2 against it.
        assertEquals("5,10,20", stats.getTypeStats(7).getBreakDownString());
        assertEquals(7.5, stats.getTypeStats(7).calculateUserPercentile(2), 0.001);
        assertEquals(1.5, stats.getTypeStats(7).getStandardDeviation(), 0.001);
    }

    @Test
    public void bundledContentIsThereBeforeAnySync() {
        // These counts come from the bundled content, since setUp saved only type 7, packs 70 and
        // 71 and their logos.
        PacksViewModel packs = new PacksViewModel();
        packs.init();
        Game.packs = packs;
        assertEquals(2, packs.getPacksListByType(1).size());
        assertEquals(1, packs.getPacksListByType(2).size());
        assertEquals(6, new LogosViewModel().getPackLogosArray(1).size());
        assertEquals("Brands", new PackTypesViewModel().getNameById(1));
    }
}
