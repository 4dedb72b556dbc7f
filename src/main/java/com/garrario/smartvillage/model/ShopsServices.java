/*
 * Holds one mutable record of thirteen values: an identifier, a member number, shop and owner
 * names, contact details, service details, working hours, an open flag, coordinates, an image path
 * and an editor email. The thirteen-argument constructor or setters store them, and getters return
 * them unchanged. Unlike Educational and Establishment, it has no address field, and its open flag
 * is named IsOpen rather than IsOpenNow.
 */
package com.garrario.smartvillage.model;

import java.io.Serializable;

public class ShopsServices implements Serializable {
    private String UniqID;
    private int MemberNo;
    private String ShopName;
    private String OwnerName;
    private String MobileNo;
    private String EmailId;
    private String ServiceDetails;
    /**
     * Free text that nothing here parses, so IsOpen is never derived from it.
     */
    private String WorkingHoures;
    /**
     * Accessed through isOpen and setOpen, so bean-style naming sees this as open, while
     * Educational and Establishment expose openNow; code handling these models together cannot
     * share one property name for it.
     */
    private boolean IsOpen;
    private double Latitude;
    /**
     * Latitude and Longitude default to 0.0 and accept any double, including out-of-range values.
     */
    private double Longitude;

    public boolean isOpen() {
        return IsOpen;
    }

    public void setOpen(boolean open) {
        IsOpen = open;
    }

    public String getWorkingHoures() {
        return WorkingHoures;
    }

    public void setWorkingHoures(String workingHoures) {
        WorkingHoures = workingHoures;
    }

    public String getUniqID() {
        return UniqID;
    }

    public void setUniqID(String uniqID) {
        UniqID = uniqID;
    }

    public int getMemberNo() {
        return MemberNo;
    }

    public void setMemberNo(int memberNo) {
        MemberNo = memberNo;
    }

    public String getShopName() {
        return ShopName;
    }

    public void setShopName(String shopName) {
        ShopName = shopName;
    }

    public String getOwnerName() {
        return OwnerName;
    }

    public void setOwnerName(String ownerName) {
        OwnerName = ownerName;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getEmailId() {
        return EmailId;
    }

    public void setEmailId(String emailId) {
        EmailId = emailId;
    }

    public String getServiceDetails() {
        return ServiceDetails;
    }

    public void setServiceDetails(String serviceDetails) {
        ServiceDetails = serviceDetails;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    private String SmallImgPath;

    public String getSmallImgPath() {
        return SmallImgPath;
    }

    public void setSmallImgPath(String smallImgPath) {
        SmallImgPath = smallImgPath;
    }

    private String EditorEmail;

    public String getEditorEmail() {
        return EditorEmail;
    }

    public void setEditorEmail(String editorEmail) {
        EditorEmail = editorEmail;
    }

    /**
     * Positional: the six Strings from shopName to workingHoures can be reordered by mistake
     * without a compile error, and there is no address argument between isOpen and latitude as in
     * the similar constructors.
     */
    public ShopsServices(String uniqID, int memberNo, String shopName,
                         String ownerName, String mobileNo, String emailId,
                         String serviceDetails, String workingHoures, boolean isOpen,
                         double latitude, double longitude, String smallImgPath, String editorEmail) {
        UniqID = uniqID;
        MemberNo = memberNo;
        ShopName = shopName;
        OwnerName = ownerName;
        MobileNo = mobileNo;
        EmailId = emailId;
        ServiceDetails = serviceDetails;
        WorkingHoures = workingHoures;
        IsOpen = isOpen;
        Latitude = latitude;
        Longitude = longitude;
        SmallImgPath = smallImgPath;
        EditorEmail = editorEmail;
    }

    /**
     * Leaves Strings null, MemberNo 0, IsOpen false and coordinates 0.0 until setters fill them.
     */
    public ShopsServices() {
    }


}
