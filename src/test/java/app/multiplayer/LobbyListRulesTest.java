package app.multiplayer;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import app.match.ui.MatchesAdapter;

import com.google.gson.Gson;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lobby list's rules, as the lobby adapter applies them to the server's matches: cancelled,
 * rejected and unknown matches go; groups come Requests, Progress, Finished, each under its
 * header (with a "view more" footer when the server has more); playable matches lead their
 * group, then the newest; a finished group keeps one match per opponent.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyListRulesTest {

    /**
     * Built through Gson from the server's JSON shape, with a single opponent per match.
     */
    private static OpponentMatch match(String id, String group, String status, long createdAt, int flags, String opponent) {
        String json = "{\"id\":\"" + id + "\",\"group\":\"" + group + "\",\"status\":\"" + status + "\",\"createdAt\":"
                + createdAt + ",\"flags\":" + flags + ",\"opponents\":[{\"id\":\"" + opponent + "\"}]}";
        return new Gson().fromJson(json, OpponentMatch.class);
    }

    private static List<String> labels(List<?> items) {
        List<String> labels = new ArrayList<>();
        for (Object item : items) {
            OpponentMatch m = (OpponentMatch) item;
            // A header reads "[group]" and a footer "(more group)"; a match reads as its id.
            labels.add(m.isHeaderItem() ? "[" + m.getGroup() + "]" : m.isFooterItem() ? "(more " + m.getGroup() + ")" : m.getId());
        }
        return labels;
    }

    @Test
    public void groupsSortsAndFilters() {
        ArrayList<Object> list = new ArrayList<>();
        list.add(match("f-old", "Finished", "Finished", 100, 0, "a"));
        list.add(match("p-waiting", "Progress", "InProgress", 300, 0, "b"));
        list.add(match("cancelled", "Requests", "Canceled", 500, 0, "c"));
        // p-playable is older than p-waiting yet listed first, so the 0x400 flag is what puts a
        // match ahead in its group.
        list.add(match("r-1", "Requests", "Waiting", 200, 0x400, "d"));
        list.add(match("f-new", "Finished", "Finished", 400, 0, "e"));
        list.add(match("p-playable", "Progress", "InProgress", 100, 0x400, "f"));
        list.add(match("expired", "Other", "Expired", 600, 0, "g"));
        HashMap<String, Boolean> more = new HashMap<>();
        more.put("Finished", true);

        // Filtering comes before headers: the expired match was the Other group's only one, and no
        // [Other] header appears.
        MatchListHelper.filterActiveMatches(list);
        MatchListHelper.addGroupHeaders(list, more);
        MatchListHelper.sortMatches(list);
        // f-new (400) comes before f-old (100), newest first. The Finished footer closes its group
        // because more has Finished set.
        assertEquals(List.of("[Requests]", "r-1", "[Progress]", "p-playable", "p-waiting", "[Finished]", "f-new", "f-old",
                "(more Finished)"), labels(list));

        ArrayList<Object> finished = new ArrayList<>();
        finished.add(match("f-1", "Finished", "Finished", 300, 0, "a"));
        finished.add(match("f-2", "Finished", "Finished", 200, 0, "a"));
        finished.add(match("f-3", "Finished", "Finished", 100, 0, "b"));
        // f-2 shares opponent "a" with f-1 and is dropped. f-3's opponent "b" is still listed.
        assertEquals(List.of("f-1", "f-3"), labels(new FinishedMatchFilter().filterDuplicateOpponents(finished, null)));
    }

    /**
     * The last match of a group with a "view more" footer leaves the lobby: its row, the group's
     * header, then the footer (now where the header was) are reported removed.
     */
    @Test
    public void lastMatchOfAGroupTakesItsHeaderAndFooter() {
        ArrayList<Object> list = new ArrayList<>();
        list.add(match("r-1", "Requests", "Waiting", 200, 0x400, "d"));
        list.add(match("p-1", "Progress", "InProgress", 300, 0, "b"));
        HashMap<String, Boolean> more = new HashMap<>();
        more.put("Progress", true);
        MatchesAdapter adapter = new MatchesAdapter(null, null, MatchesAdapter.ListMode.MATCHES, new ArrayList());
        adapter.setMatches(more, list);
        // The stats row, [Requests], r-1, [Progress], p-1, (more Progress).
        assertEquals(6, adapter.getItemCount());
        List<Integer> removed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });
        adapter.removeMatch("p-1");
        // p-1 goes from position 4 and [Progress] from 3. The footer then slides to 3 and goes
        // too, which leaves the stats row, [Requests] and r-1.
        assertEquals(List.of(4, 3, 3), removed);
        assertEquals(3, adapter.getItemCount());
    }
}
