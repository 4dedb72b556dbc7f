/*
 * Holds one mutable record of twenty-three values: identifiers, short and long names, a place and
 * address, coordinates, an image path, free-text fields, a notification counter and six category
 * flags plus lock, hide and ads flags. Values go in through the twenty-two-argument constructor,
 * or through the no-argument constructor followed by setters. They come out through matching
 * getters and is-accessors. No method validates, copies or derives anything, so each accessor
 * returns exactly what was last stored.
 */
package com.garrario.smartvillage.model;

import java.io.Serializable;

/**
 * Java derives the serialization version from the class's members when none is declared, so
 * adding, removing or retyping a field changes it and previously serialized instances no longer
 * deserialize.
 */
public class Association implements Serializable {

    /**
     * The only field the full constructor does not assign, so it stays 0 after construction until
     * setNotifications is called; as an int it cannot hold a count above 2147483647.
     */
    private int Notifications;

    public int getNotifications() {
        return Notifications;

    }

    public void setNotifications(int notifications) {
        Notifications = notifications;
    }

    /**
     * Kept as one String; any list structure inside it is up to the code that writes and reads it,
     * since nothing here splits or parses it.
     */
    private String AuthoEditors;

    public String getAuthoEditors() {
        return AuthoEditors;
    }

    public void setAuthoEditors(String authoEditors) {
        AuthoEditors = authoEditors;
    }

    /**
     * First of six booleans the full constructor takes in consecutive positions; each is false
     * after the no-argument constructor.
     */
    private boolean ShopsFlag;

    public boolean isShopsFlag() {
        return ShopsFlag;
    }

    public void setShopsFlag(boolean shopsFlag) {
        ShopsFlag = shopsFlag;
    }

    private boolean WorkersFlag;

    public boolean isWorkersFlag() {
        return WorkersFlag;
    }

    public void setWorkersFlag(boolean workersFlag) {
        WorkersFlag = workersFlag;
    }

    private boolean AutoFlag;

    public boolean isAutoFlag() {
        return AutoFlag;
    }

    public void setAutoFlag(boolean autoFlag) {
        AutoFlag = autoFlag;
    }

    private boolean EducationalFlag;

    public boolean isEducationalFlag() {
        return EducationalFlag;
    }

    public void setEducationalFlag(boolean educationalFlag) {
        EducationalFlag = educationalFlag;
    }

    private boolean EstablishmentFlag;

    public boolean isEstablishmentFlag() {
        return EstablishmentFlag;
    }

    public void setEstablishmentFlag(boolean establishmentFlag) {
        EstablishmentFlag = establishmentFlag;
    }

    private boolean TransportFlag;

    public boolean isTransportFlag() {
        return TransportFlag;
    }

    public void setTransportFlag(boolean transportFlag) {
        TransportFlag = transportFlag;
    }

    private String PlaceAddress;

    /**
     * Declared here but read and written only through isLocked and setLocked further down; the
     * full constructor sets it from its fifth argument.
     */
    private boolean Locked;

    public String getPlaceAddress() {
        return PlaceAddress;
    }

    public void setPlaceAddress(String placeAddress) {
        PlaceAddress = placeAddress;
    }

    private String AdminEmailId;

    public String getAdminEmailId() {
        return AdminEmailId;
    }

    public void setAdminEmailId(String adminEmailId) {
        AdminEmailId = adminEmailId;
    }

    /**
     * The accessors carry the same spelling, so bean-style property mapping sees this value as
     * palceUniqId; renaming the field or accessors changes that name.
     */
    private String PalceUniqId;

    public String getPalceUniqId() {
        return PalceUniqId;
    }

    public void setPalceUniqId(String palceUniqId) {
        PalceUniqId = palceUniqId;
    }

    private String History;

    public String getHistory() {
        return History;
    }

    public void setHistory(String history) {
        History = history;
    }

    private boolean Ads;

    public boolean isAds() {
        return Ads;
    }

    public void setAds(boolean ads) {
        Ads = ads;
    }

    private String UniqId;

    public String getUniqId() {
        return UniqId;
    }

    public void setUniqId(String uniqId) {
        UniqId = uniqId;
    }

    /**
     * Stored as given; nothing here checks uniqueness, sign or range.
     */
    private int SerialNo;

    public int getSerialNo() {
        return SerialNo;
    }

    public void setSerialNo(int serialNo) {
        SerialNo = serialNo;
    }

    public boolean isLocked() {
        return Locked;
    }

    public void setLocked(boolean locked) {
        Locked = locked;
    }

    private boolean Hide;

    public boolean isHide() {
        return Hide;
    }

    public void setHide(boolean hide) {
        Hide = hide;
    }

    private String ShortName;

    public String getShortName() {
        return ShortName;
    }

    public void setShortName(String shortName) {
        ShortName = shortName;
    }

    private String LongName;

    public String getLongName() {
        return LongName;
    }

    public void setLongName(String longName) {
        LongName = longName;
    }

    private String Place;

    public String getPlace() {
        return Place;
    }

    public void setPlace(String place) {
        Place = place;
    }

    /**
     * Defaults to 0.0 after the no-argument constructor, which is indistinguishable from a real
     * zero coordinate; no range check, so a value such as 120.0 is stored unchanged.
     */
    private double Latitude;

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    private double Longitude;

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    private String ImgPath;

    public String getImgPath() {
        return ImgPath;
    }

    public void setImgPath(String imgPath) {
        ImgPath = imgPath;
    }

    /**
     * Arguments are positional and their order differs from the field declaration order; because
     * strings and booleans sit next to each other, swapping for example shopsFlag and workersFlag
     * still compiles and silently stores each in the other's field.
     */
    public Association(String adminEmailId, String palceUniqId,
                       String uniqId, int serialNo, boolean locked, boolean hide, boolean ads,
                       String shortName, String longName, String place, double latitude,
                       double longitude, String imgPath, String history, String placeAddress,
                       String authoEditors, boolean shopsFlag, boolean workersFlag, boolean autoFlag,
                       boolean educationalFlag, boolean establishmentFlag, boolean transportFlag) {
        AdminEmailId = adminEmailId;
        PalceUniqId = palceUniqId;
        UniqId = uniqId;
        SerialNo = serialNo;
        Locked = locked;
        Hide = hide;
        Ads = ads;
        ShortName = shortName;
        LongName = longName;
        Place = place;
        Latitude = latitude;
        Longitude = longitude;
        ImgPath = imgPath;
        History = history;
        PlaceAddress = placeAddress;
        AuthoEditors = authoEditors;
        ShopsFlag = shopsFlag;
        WorkersFlag = workersFlag;
        AutoFlag = autoFlag;
        EducationalFlag = educationalFlag;
        EstablishmentFlag = establishmentFlag;
        TransportFlag = transportFlag;

    }

    /**
     * Leaves every String null, SerialNo and Notifications 0, both coordinates 0.0 and every flag
     * false, so an instance built this way must be filled through setters before use.
     */
    public Association() {
    }
}
