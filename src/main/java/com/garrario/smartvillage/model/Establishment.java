/*
 * Holds one mutable record of fourteen values: an identifier, a member number, establishment and
 * head names, contact details, service details, working hours, an open flag, an address,
 * coordinates, an image path and an editor email. The fourteen-argument constructor or setters
 * store the values, and getters return them untouched. No method checks formats, ranges or
 * consistency between fields.
 */
package com.garrario.smartvillage.model;

import java.io.Serializable;

public class Establishment implements Serializable {
    private String UniqID;
    /**
     * Plain int with no uniqueness or range check.
     */
    private int MemberNo;
    private String EstablishmentName;
    private String HeadName;
    private String MobileNo;
    private String EmailId;
    private String ServiceDetails;
    /**
     * Free text that nothing here parses, so IsOpenNow is not derived from it.
     */
    private String WorkingHoures;
    /**
     * A stored flag only; it changes solely through the constructor or setOpenNow and never by
     * time or by WorkingHoures.
     */
    private boolean IsOpenNow;
    private String Address;
    /**
     * Latitude and Longitude default to 0.0 after the no-argument constructor and are stored
     * without range checks, so 200.0 is kept as is.
     */
    private double Latitude;
    private double Longitude;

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

    public String getEstablishmentName() {
        return EstablishmentName;
    }

    public void setEstablishmentName(String establishmentName) {
        EstablishmentName = establishmentName;
    }

    public String getHeadName() {
        return HeadName;
    }

    public void setHeadName(String headName) {
        HeadName = headName;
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

    public String getWorkingHoures() {
        return WorkingHoures;
    }

    public void setWorkingHoures(String workingHoures) {
        WorkingHoures = workingHoures;
    }

    /**
     * The accessor pair is isOpenNow and setOpenNow, so bean-style property mapping uses the name
     * openNow.
     */
    public boolean isOpenNow() {
        return IsOpenNow;
    }

    public void setOpenNow(boolean openNow) {
        IsOpenNow = openNow;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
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
     * The argument types and order are the same as Educational's constructor, so a call meant for
     * one compiles against the other; within the list, the six Strings from establishmentName to
     * workingHoures are easy to transpose without a compile error.
     */
    public Establishment(String uniqID, int memberNo, String establishmentName,
                         String headName, String mobileNo, String emailId,
                         String serviceDetails, String workingHoures, boolean isOpenNow,
                         String address, double latitude, double longitude, String smallImgPath, String editorEmail) {
        UniqID = uniqID;
        MemberNo = memberNo;
        EstablishmentName = establishmentName;
        HeadName = headName;
        MobileNo = mobileNo;
        EmailId = emailId;
        ServiceDetails = serviceDetails;
        WorkingHoures = workingHoures;
        IsOpenNow = isOpenNow;
        Address = address;
        Latitude = latitude;
        Longitude = longitude;
        SmallImgPath = smallImgPath;
        EditorEmail = editorEmail;
    }

    /**
     * Leaves all Strings null, MemberNo 0 and IsOpenNow false; callers must set values before use.
     */
    public Establishment() {
    }
}
