/*
 * Keeps an id-keyed list of scoreboard entries, including one for the signed-in user, and hands
 * callers a copy sorted by score or solved count. With Facebook login the entries come from
 * AppState's friend list. With Google login, loadScores starts two asynchronous leaderboard
 * requests: the top scores, which fill the list, and the current player's own score, which updates
 * the user's rank and picture. The loaded flag links the two requests so the second only
 * re-triggers the callback after the first has delivered. setUser keeps the user's entry in the
 * map in step with User and SPStats.
 */
package com.telvevel.logocore.models;

import app.core.LoginPresenter;

import app.share.AccountManager;

import app.core2.Logger;
import app.core2.AppState;

import android.app.Activity;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Friend;
import com.telvevel.logocore.models.user.SPStats;
import com.telvevel.logocore.models.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class ScoreboardModel {
    public static final String TAG = "Scoreboard";
    /**
     * A LinkedHashMap keeps insertion order, so the stable sort in getFriendList leaves equal
     * scores in the order they were added.
     */
    private LinkedHashMap<String, Friend> friendsList = new LinkedHashMap<>();
    /**
     * True once a full list has been handed to the callback; it gates the extra callback from the
     * current-player request.
     */
    private boolean loaded;
    /**
     * The same object that sits in friendsList under the user's id, so updates to it show up in
     * the sorted list.
     */
    private Friend userInFriendList;

    /**
     * setUser runs first, so the user's entry is the first one inserted.
     */
    public ScoreboardModel() {
        setUser();
        setFriends();
    }

    /**
     * Rank saved earlier by the current-player request; 0 without Google login.
     */
    private long getCurrentUserRank() {
        if (LoginPresenter.isGoogleLoggedIn()) {
            return AppState.getUserRank(User.getInstance().getId());
        }

        return 0;
    }

    public ArrayList<Friend> getFriendList() {
        ArrayList<Friend> list_of_friends = new ArrayList<>(friendsList.values());
        // Comparing f2 to f1 sorts in descending order; config value 2 selects solved count, and
        // any other value selects score.
        Collections.sort(list_of_friends, new Comparator<Friend>() {
            @Override
            public int compare(Friend f1, Friend f2) {
                if (ConfigManager.getInstance().getUserSignificantValue() == 2) {
                    return Integer.valueOf(f2.getSolvedCount()).compareTo(f1.getSolvedCount());
                } else {
                    return Integer.valueOf(f2.getScore()).compareTo(f1.getScore());
                }
            }
        });
        return list_of_friends;
    }

    /**
     * A null activity or no login at all produces no callback; Facebook answers at once from
     * cached data, while Google answers asynchronously and may call back twice.
     */
    public void loadScores(Activity activity, final LoadScoresCallback callback) {
        if (activity == null) {
            return;
        }
        loaded = false;

        if (LoginPresenter.isFacebookLoggedIn()) {
            loaded = true;
            callback.onResult(getFriendList());
        } else if (LoginPresenter.isGoogleLoggedIn()) {
            // The activity must implement AccountManager.AccountHost, or this cast throws
            // ClassCastException.
            AccountManager accountManager = ((AccountManager.AccountHost) activity).getAccountManager();

            accountManager.loadTopScores(new AccountManager.ScoresListener() {
                @Override
                public void onScoresFailed() {
                    loaded = false;
                    callback.onResult(null);
                }

                @Override
                public void onScoresLoaded(ArrayList<LeaderboardScore> leaderboardScoreList) {
                    for (LeaderboardScore leaderboardScore : leaderboardScoreList) {
                        String userPictureUrl = leaderboardScore.getScoreHolderIconImageUrl();
                        String userName = leaderboardScore.getScoreHolderDisplayName();
                        String userId = leaderboardScore.getScoreHolder().getPlayerId();
                        int score = (int) leaderboardScore.getRawScore();
                        int solvedLogos = 0;
                        // The score tag carries the solved count; a null or non-numeric tag makes
                        // parseInt throw NumberFormatException, leaving the count at 0.
                        try {
                            solvedLogos = Integer.parseInt(leaderboardScore.getScoreTag());
                        } catch (NumberFormatException e) {
                            Logger.warn(TAG, "Unreadable score tag for " + leaderboardScore.getScoreHolderDisplayName());
                        }
                        int level = Game.user_levels.calcUserLevel(score);
                        long rank = leaderboardScore.getRank();

                        if (!userId.equals(User.getInstance().getId())) {
                            Friend friend = new Friend(userId, userName, "", userPictureUrl, score, level, rank, solvedLogos);
                            friendsList.put(userId, friend);
                        } else {
                            // The user's score and solved count are only raised, never lowered, so
                            // local progress newer than the leaderboard survives; the rank always
                            // comes from the leaderboard.
                            if (score > userInFriendList.getScore()) {
                                userInFriendList.setScore(score);
                            }

                            if (solvedLogos > userInFriendList.getSolvedCount()) {
                                userInFriendList.setSolvedCount(solvedLogos);
                            }

                            userInFriendList.setRank(rank);
                        }
                    }

                    loaded = true;
                    callback.onResult(getFriendList());
                }
            });

            // Runs concurrently with the top-scores request; either may finish first.
            accountManager.loadCurrentPlayerScore(new AccountManager.ScoresListener() {
                @Override
                public void onScoresFailed() {
                    Logger.warn(TAG, "loadCurrentPlayerLeaderboardScore onScoresFailed");
                }

                @Override
                public void onScoresLoaded(ArrayList<LeaderboardScore> leaderboardScoreList) {
                    boolean needUpdate = false;
                    // Expects at least one entry and reads only the first.
                    long rank = leaderboardScoreList.get(0).getRank();
                    String picture = leaderboardScoreList.get(0).getScoreHolderIconImageUrl();

                    // Persisted so getCurrentUserRank returns it on later setUser calls.
                    AppState.saveUserRank(User.getInstance().getId(), rank);

                    if (userInFriendList != null) {
                        if (userInFriendList.getRank() != rank) {
                            userInFriendList.setRank(rank);
                            needUpdate = true;
                        }

                        if (picture != null &&
                                !picture.equals(userInFriendList.getPicture())) {
                            userInFriendList.setPicture(picture);
                            needUpdate = true;
                        }
                    }

                    // If this arrives before the top scores, the changes are already in
                    // userInFriendList and appear in that later callback.
                    if (needUpdate && loaded) {
                        callback.onResult(getFriendList());
                    }
                }
            });
        }
    }

    /**
     * setUser runs after setFriends so the user's entry is refreshed from the user's own stats
     * even when the friend data holds an entry under the same id.
     */
    public void onFriendsDataUpdated() {
        setFriends();
        setUser();
    }

    public void onUserDataUpdated() {
        setUser();
    }

    /**
     * Clears every entry, including the user's, until setUser runs again; userInFriendList keeps
     * its old reference.
     */
    public void reload() {
        friendsList = new LinkedHashMap<>();
    }

    /**
     * Adds or overwrites entries by id but never removes ones already present.
     */
    public void setFriends() {
        if (LoginPresenter.isFacebookLoggedIn()) {
            ArrayList<Friend> friends_list = AppState.getFriends();

            for (Friend friend : friends_list) {
                friendsList.put(friend.getId(), friend);
            }
        }
    }

    public void setUser() {
        User user = User.getInstance();
        SPStats spStats = user.getSpStats();
        long rank = getCurrentUserRank();

        Logger.debug(TAG, "Scoreboard: SetUser: " + user.getName());
        Logger.debug(TAG, "Scoreboard: LogosSolved: " + spStats.getLogosSolved());

        // After an account change, the previous user's entry is removed.
        if (userInFriendList != null && !userInFriendList.getId().equals(user.getId())) {
            friendsList.remove(userInFriendList.getId());
        }

        if (!friendsList.containsKey(user.getId())) {
            userInFriendList = new Friend(user.getId(),
                    user.getName(),
                    user.getFirstName(),
                    user.getPicture(),
                    spStats.getScore(),
                    spStats.getLevel(),
                    rank,
                    spStats.getLogosSolved());

            friendsList.put(user.getId(), userInFriendList);
        } else if (userInFriendList != null) {
            userInFriendList = friendsList.get(user.getId());
            userInFriendList.setName(user.getName());
            userInFriendList.setFirstName(user.getFirstName());
            userInFriendList.setPicture(user.getPicture());
            userInFriendList.setLevel(spStats.getLevel());
            userInFriendList.setScore(spStats.getScore());
            userInFriendList.setSolvedCount(spStats.getLogosSolved());
            userInFriendList.setRank(getCurrentUserRank());
        }
    }

    /**
     * Receives the sorted list, or null when the top-scores request fails.
     */
    public interface LoadScoresCallback {
        void onResult(ArrayList<Friend> friend);
    }
}
