package app.multiplayer;

import app.core2.Logger;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Filters out duplicate opponents in the finished matches group
 */
public class FinishedMatchFilter {

    /**
     * TAG is a one-letter string, so these debug lines carry only "a" as their tag.
     */
    private static final String TAG = "a";

    //keep track of unique opponent ids
    private ArrayList seenOpponentIds = new ArrayList();

    /** Removes duplicate opponents, seenOpponentIds should not be accessed outside the function, returns the same list reference */
    public ArrayList filterDuplicateOpponents(ArrayList listItems, String groupName){
        seenOpponentIds.clear();
        //only affects finished matches
        if(listItems.size() >= 2 && (groupName == null || groupName.equals("Finished"))){
            // The iterator is needed so duplicates can be removed in place without a
            // ConcurrentModificationException.
            Iterator iterator = listItems.iterator();
            while (iterator.hasNext()) {
                OpponentMatch opponentMatch = (OpponentMatch) iterator.next();
                if (opponentMatch != null) {
                    // Items of other groups pass through untouched even when the group name
                    // argument is null.
                    if (opponentMatch.getGroup().equals("Finished")) {
                        MPPlayer opponent = MPPlayer.getSingleOpponent(opponentMatch.getOpponents());

                        if (opponent != null) {
                            //check for duplicates
                            if (seenOpponentIds.contains(opponent.getId())) {
                                Logger.debug(TAG, "Duplicate found: " + opponent.getName());
                                // The first match seen for an opponent is kept and later ones are
                                // dropped, so input order decides which survives.
                                iterator.remove();
                            } else {
                                seenOpponentIds.add(opponent.getId());
                            }
                        }
                    }
                }
            }
        }

        return listItems;
    }

}
