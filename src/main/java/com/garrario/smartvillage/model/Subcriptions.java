/*
 * Holds one mutable subscription record: two identifier Strings, a subscribed flag and a
 * notification count, set by the constructor or setters and read back unchanged.
 */
package com.garrario.smartvillage.model;

/**
 * Does not implement Serializable, so Java object serialization of it fails with
 * NotSerializableException.
 */
public class Subcriptions {
    private String PalceUniqId;

    public String getPalceUniqId() {
        return PalceUniqId;
    }

    public void setPalceUniqId(String palceUniqId) {
        PalceUniqId = palceUniqId;
    }

    private String AssoUniqId ;

    public String getAssoUniqId() {
        return AssoUniqId;
    }

    public void setAssoUniqId(String assoUniqId) {
        AssoUniqId = assoUniqId;
    }

    private boolean Subscribed ;

    public boolean isSubscribed() {
        return Subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        Subscribed = subscribed;
    }

    /**
     * Plain int with no lower bound, so a negative count is stored as given.
     */
    private int NotificationCount ;

    public int getNotificationCount() {
        return NotificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        NotificationCount = notificationCount;
    }

    public Subcriptions(String palceUniqId, String assoUniqId, boolean subscribed, int notificationCount) {
        PalceUniqId = palceUniqId;
        AssoUniqId = assoUniqId;
        Subscribed = subscribed;
        NotificationCount = notificationCount;
    }

    public Subcriptions() {
    }
}
