/*
 * Pairs an event name with a data map, serialized under the keys "event" and "data".
 */
package com.telvevel.logocore.models.socket;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class EventMessageObject {
    @SerializedName("event")
    private String event;
    @SerializedName("data")
    private HashMap<String, Object> data;

    /**
     * Starts with an empty mutable map, so callers can add entries through getData() without a
     * null check.
     */
    public EventMessageObject(String event) {
        this(event, new HashMap<>());
    }

    /**
     * The given map is stored as is, so later changes by the caller show up in this message.
     */
    public EventMessageObject(String event, HashMap<String, Object> data) {
        this.event = event;
        this.data = data;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public String getEvent() {
        return event;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
