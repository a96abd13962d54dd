/*
 * Checks that values written through AppState come back from the "preferences" file with the
 * documented defaults. freshInstallDefaults relies on the file being empty when the test starts.
 */
package app.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the game stores through AppState is what it reads back on its next start. */
@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Test
    public void freshInstallDefaults() {
        assertEquals("", AppState.getAuthToken());
        assertEquals("0", AppState.getSyncTimes());
        // countChanges ignores its key and returns the stored last sync time, so any key reads 0
        // here and 1700000000 after the save below.
        assertEquals(0, AppState.countChanges(0));
        assertTrue(AppState.shouldShowMenuHint());
        assertEquals(0, AppState.getLikedIds().length());
    }

    @Test
    public void storedValuesAreReadBack() throws Exception {
        AppState.setAuthToken("token-1");
        AppState.saveLastSyncTime(1700000000);
        AppState.setSyncTimes("1,2,3");
        AppState.logLike(12);
        AppState.logLike(13);
        AppState.setLastTypeId(4);
        // The position is stored under the type last given to setLastTypeId, here
        // "last_open_position_4", so type 4 reads 9 and type 5 reads 0.
        AppState.setLastOpenPosition(9);
        AppState.markMenuHintSeen();
        AppState.saveKBGameDataPref("{\"logos\":[]}");

        // The values live in the app's preferences file, which outlives the process.
        Context context = RuntimeEnvironment.getApplication();
        // Reads the file directly, bypassing AppState, to check the key and file name.
        assertEquals("token-1", context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getString("auth_token", null));

        assertEquals("token-1", AppState.getSessionToken());
        assertEquals(1700000000, AppState.countChanges(0));
        assertEquals("1,2,3", AppState.getSyncTimes());
        assertEquals(2, AppState.getLikedIds().length());
        assertEquals(9, AppState.getLastOpenPosition(4));
        assertEquals(0, AppState.getLastOpenPosition(5));
        assertFalse(AppState.shouldShowMenuHint());
        assertTrue(AppState.loadKBGameData() != null);

        AppState.removeToken("token-1");
        // clearEvents takes one queued occurrence of each sent id, 12 and 13, out of the like
        // queue, which leaves it empty.
        AppState.clearEvents(new JSONObject("{\"events\":[{\"event\":\"like\",\"params\":{\"ids\":[12,13]}}]}"));
        assertEquals("", AppState.getAuthToken());
        assertEquals(0, AppState.getLikedIds().length());
    }
}
