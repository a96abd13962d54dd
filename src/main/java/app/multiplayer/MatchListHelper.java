package app.multiplayer;

import com.telvevel.logocore.models.multiplayer.Match;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;

public abstract class MatchListHelper {

    /** To convert value to boolean from map */
    private static boolean getBooleanFromMap(String key, HashMap map) {
        boolean value = false;
        if (map != null && !map.isEmpty()) {
            if (map.containsKey(key) && map.get(key) != null) {
                // A value stored under the key that is not a Boolean throws ClassCastException.
                value = (Boolean)map.get(key);
            }
        }

        return value;
    }

    /** Filters Active Matches, cleanses local matchlist by removing any Cancelled And Rejected Matches */
    public static void filterActiveMatches(ArrayList listItems) {
        ListIterator it = listItems.listIterator();
        while (it.hasNext()) {
            OpponentMatch dataObject = (OpponentMatch) it.next();
            String group = dataObject.getGroup();
            String status = dataObject.getStatus();

            // Only the three known groups survive; a null or unknown group is always removed.
            if (group != null && (group.equals("Requests") || group.equals("Progress") || group.equals("Finished"))) {
                // Within the known groups a missing status counts as invalid and is removed with
                // canceled and rejected matches.
                if (status == null || status.equals("Canceled") || status.equals("Rejected")) {
                    it.remove(); //clean Canceled/Rejected matches and those without status from matchList
                }
            } else {
                //kill anything else
                it.remove();
            }
        }
    }

    /** Sorts the data objects using the following rules:
     * 1. Groups: Requests -> Progress -> Finished
     * 2. Within a group the header item comes first
     * 3. Playable Progress matches come before the others
     * 4. Then newest createdAt first
     */
    public static void sortMatches(ArrayList listItems) {

        // getGroup() must be non-null for every item, which filterActiveMatches ensures when it
        // runs first.
        Collections.sort(listItems, (Match match1, Match match2) -> {
            String firstMatchGroup = match1.getGroup();
            String secondMatchGroup = match2.getGroup();

            if (firstMatchGroup.equals(secondMatchGroup)) {
                //if the first item is not a header item
                if (!match1.isHeaderItem()) {
                    if (match2.isHeaderItem()) {
                        // header item should be at first
                        return 1;
                    } else {

                        if (firstMatchGroup.equals("Progress")) {
                            // The other item is not a header and is in the same group, so a
                            // playable match comes first without checking the other.
                            if (match1.isPlayable() != match2.isPlayable()) {
                                return match1.isPlayable() ? -1 : 1;
                            }
                        }

                        // Arguments are swapped to sort descending, so createdAt 200 comes before
                        // 100.
                        return Long.compare(match2.getCreatedAt(), match1.getCreatedAt());
                    }
                }
                // A header sorts before any item of its group; two headers of one group compare as
                // -1 both ways, which breaks the comparator contract.
                return -1;
            } else {
                if (firstMatchGroup.equals("Requests")) {
                    return -1;
                } else if (secondMatchGroup.equals("Requests")) {
                    return 1;
                } else if (firstMatchGroup.equals("Progress")) {
                    return -1;
                } else if (secondMatchGroup.equals("Progress")) {
                    return 1;
                } else if (firstMatchGroup.equals("Finished")) {
                    return -1;
                } else if (secondMatchGroup.equals("Finished")) {
                    return 1;
                }
            }

            // Reached only when both groups are outside the three known ones.
            return 0;
        });
    }

    /**
     * Alters the reference of the input list items based on delete state
     */
    public static void addGroupHeaders(ArrayList listItems, HashMap deleteMap) {

        ArrayList<String> groups = new ArrayList<>();
        ArrayList<String> headers = new ArrayList<>();
        ArrayList<String> footers = new ArrayList<>();

        int count = listItems.size();
        for (int i = 0; i < count; i++) {

            OpponentMatch matchItem = (OpponentMatch)listItems.get(i);
            String group = matchItem.getGroup();

            if (matchItem.isHeaderItem()) {
                if (!headers.contains(group)) {
                    headers.add(group);
                }
            } else if (matchItem.isFooterItem()) {
                if (!footers.contains(group)) {
                    footers.add(group);
                }
            } else {
                if (!groups.contains(group)) {
                    groups.add(group);
                }
            }
        }

        // Headers and footers are appended at the end, so sortMatches must run afterwards to move
        // them into place.
        for (String group : groups) {

            // if group has no header then add it
            if (!headers.contains(group)) {
                OpponentMatch headerItem = new OpponentMatch();
                headerItem.setGroup(group);
                headerItem.setHeaderItem(true);

                listItems.add(headerItem);
                headers.add(group);
            }

            // if group is set to delete and has no footer then add it
            if (getBooleanFromMap(group, deleteMap) && !footers.contains(group)) {
                OpponentMatch footerItem = new OpponentMatch();
                footerItem.setGroup(group);
                footerItem.setFooterItem(true);


                listItems.add(footerItem);
                footers.add(group);
            }
        }

        // delete header for group which has no data
        for (String group : headers) {
            // Groups with a header but no real items lose their header, so empty groups are never
            // shown.
            if (!groups.contains(group)) {
                ListIterator it = listItems.listIterator();
                while (it.hasNext()) {
                    OpponentMatch opponentMatch = (OpponentMatch) it.next();
                    if (opponentMatch.isHeaderItem()) {
                        if (opponentMatch.getGroup().equals(group)) {
                            it.remove();
                        }
                    }
                }
            }
        }
    }


}
