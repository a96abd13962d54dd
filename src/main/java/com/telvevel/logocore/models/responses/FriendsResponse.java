package com.telvevel.logocore.models.responses;

import com.telvevel.logocore.models.types.Friend;

import java.util.ArrayList;

/**
 * Reply of the friends' single-player stats request: the list under "data".
 */
public class FriendsResponse {
    private ArrayList<Friend> data;

    public ArrayList<Friend> getFriendsList() {
        // Never returns null: a missing list becomes a fresh empty list each call. Items added to
        // it are not kept.
        return data != null ? data : new ArrayList<>();
    }
}
