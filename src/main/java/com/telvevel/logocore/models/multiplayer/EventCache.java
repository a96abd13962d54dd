/*
 * Holds pending multiplayer events in one process-wide instance, with a separate list for server
 * messages, match invites, cancelled matches and finished matches. Store methods add an event only
 * when no entry with the same key exists, and remove methods drop entries by that key.
 * processPendingEvents shows one dialog per call, for the first entry of the first non-empty list
 * in that order. It leaves the entry queued, so the matching remove call must follow or the same
 * dialog comes up again.
 */
package com.telvevel.logocore.models.multiplayer;

import app.dialogs.AchievementDialogs;

import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;

import java.util.ArrayList;
import java.util.ListIterator;

public class EventCache {

    private static EventCache instance = null;
    private ArrayList<MatchInviteObject> matchInvites = new ArrayList<>();
    private ArrayList<MatchCancelObject> cancelledMatches = new ArrayList<>();
    private ArrayList<MatchFinishedObject> finishedMatches = new ArrayList<>();
    private ArrayList<ServerMessage> serverMessages = new ArrayList<>();

    /**
     * Created lazily on the first call and shared afterwards.
     */
    public static EventCache getInstance() {
        if (instance == null) {
            instance = new EventCache();
        }
        return instance;
    }

    public void processPendingEvents(FragmentManager fm) {
        if(serverMessages.size() > 0) {
            // Server messages come first; a later list is looked at only when all earlier ones are
            // empty, and when all four are empty nothing is shown.
            AchievementDialogs.showServerMessage(fm, serverMessages.get(0));
            return;
        }

        if (matchInvites.size() > 0) {
            AchievementDialogs.showMatchInvite(fm, matchInvites.get(0));
            return;
        }

        if (cancelledMatches.size() > 0) {
            AchievementDialogs.showMatchCancel(fm, cancelledMatches.get(0));
            return;
        }

        if (finishedMatches.size() > 0) {
            AchievementDialogs.showMatchFinished(fm, finishedMatches.get(0));
            return;
        }
    }

    public void removeCancelledMatch(String mId) {

        // Iterator.remove deletes during the walk without a ConcurrentModificationException, and
        // every entry with the id is removed.
        ListIterator<MatchCancelObject> iterator = cancelledMatches.listIterator();

        while(iterator.hasNext()) {
            MatchCancelObject mco = iterator.next();

            // Cancelled matches are keyed by getMatch().getId(), while invites and finished
            // matches use getOpponentMatch().getId(); the id passed in must be of the matching
            // kind.
            if (mco.getMatch().getId().equals(mId)) {
                iterator.remove();
            }
        }
    }

    public void removeFinishedMatch(String mId) {

        ListIterator<MatchFinishedObject> iterator = finishedMatches.listIterator();

        while(iterator.hasNext()) {
            MatchFinishedObject mfo = iterator.next();

            if (mfo.getOpponentMatch().getId().equals(mId)) {
                iterator.remove();
            }
        }
    }

    public void removeMatchInvite(String mId) {

        ListIterator<MatchInviteObject> iterator = matchInvites.listIterator();

        while(iterator.hasNext()) {
            MatchInviteObject mio = iterator.next();

            if (mio.getOpponentMatch().getId().equals(mId)) {
                iterator.remove();
            }
        }

    }

    public void removeServerMessage(int code) {

        ListIterator<ServerMessage> iterator = serverMessages.listIterator();

        while(iterator.hasNext()) {
            ServerMessage sm = iterator.next();

            if (sm.getCode() == code) {
                iterator.remove();
            }
        }
    }

    public void storeCancelledMatch(MatchCancelObject mco) {
        // The first event with a given id is kept, and a later one with the same id is dropped
        // rather than replacing it; for example, storing two cancellations for match "a" leaves
        // only the first.
        boolean add = true;

        for (MatchCancelObject item : cancelledMatches) {
            if (item.getMatch().getId().equals(mco.getMatch().getId())) {
                add = false;
                break;
            }
        }

        if (add) {
            cancelledMatches.add(mco);
        }

    }

    public void storeFinishedMatch(MatchFinishedObject mfo) {
        boolean add = true;

        for (MatchFinishedObject item : finishedMatches) {
            if (item.getOpponentMatch().getId().equals(mfo.getOpponentMatch().getId())) {
                add = false;
                break;
            }
        }

        if (add) {
            finishedMatches.add(mfo);
        }

    }

    public void storeMatchInvite(MatchInviteObject mio) {
        boolean add = true;

        for (MatchInviteObject item : matchInvites) {
            if (item.getOpponentMatch().getId().equals(mio.getOpponentMatch().getId())) {
                add = false;
                break;
            }
        }

        if (add) {
            matchInvites.add(mio);
        }

    }

    public void storeServerMessage(ServerMessage sm) {
        boolean add = true;

        for(ServerMessage item : serverMessages) {
            // Server messages are de-duplicated by their numeric code, the same key
            // removeServerMessage uses.
            if (item.getCode() == sm.getCode()) {
                add = false;
                break;
            }
        }

        if (add) {
            serverMessages.add(sm);
        }

    }
}
