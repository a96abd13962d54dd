/*
 * Gson maps the response's "data" array onto the friends list, which the accessors read and
 * replace as is.
 */
package com.telvevel.logocore.models.multiplayer.responses;

import com.google.gson.annotations.SerializedName;

import com.telvevel.logocore.models.multiplayer.MPFriend;

import java.util.ArrayList;

public class MPFriendsResponse {
    @SerializedName("data")
    private ArrayList<MPFriend> friends;

    public ArrayList<MPFriend> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<MPFriend> friends) {
        this.friends = friends;
    }
}
