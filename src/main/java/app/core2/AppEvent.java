/*
 * Enumerates the app's event kinds, each with one mutable payload slot. Enum constants are
 * singletons, so a payload set on a constant is shared by every holder of that constant until it
 * is replaced.
 */
package app.core2;

public enum AppEvent {
    HINTS_EARNED,
    HINTS_DEDUCTED,
    EARN_HINTS_UPDATED,
    DAILY_UPDATED,
    LOGOS_UPDATED,
    LOGOS_SYNC_COMPLETED,
    USER_UPDATED,
    USER_SYNC_COMPLETED,
    USER_CHANGED,
    ANSWERS_UPDATED,
    PACKS_UPDATED,
    PACK_TYPES_UPDATED,
    FACEBOOK_FRIENDS_DATA_UPDATED,
    IN_APP_PURCHASE_ITEMS_UPDATED,
    MP_USER_STATE_CHANGED,
    NETWORK_CONNECTION_CHANGED,
    GAME_DATA_UPDATED;
    
    private Object payload;

    public Object getPayload() {
        return this.payload;
    }

    /**
     * Returns this so a constant can be given its payload and passed on in one expression.
     */
    public AppEvent setPayload(Object obj) {
        this.payload = obj;
        return this;
    }

    public Object getData() {
        return getPayload();
    }

    public Object getValue() {
        return getPayload();
    }

    public AppEvent withValue(Object obj) {
        return setPayload(obj);
    }
}
