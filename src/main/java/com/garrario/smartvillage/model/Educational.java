/*
 * Holds one mutable record of fourteen values: an identifier, a member number, institute and head
 * names, contact details, courses offered, working hours, an open flag, an address, coordinates,
 * an image path and an editor email. Values go in through the fourteen-argument constructor or
 * setters and come back unchanged through getters. The field layout matches Establishment position
 * for position, with InstituteName and CoursesOffered in place of EstablishmentName and
 * ServiceDetails.
 */
package com.garrario.smartvillage.model;

import java.io.Serializable;

public class Educational implements Serializable {
    private String UniqID;
    /**
     * Stored as given; nothing here checks that it matches any other record's number.
     */
    private int MemberNo;
    private String InstituteName;
    private String HeadName;
    private String MobileNo;
    private String EmailId;
    private String CoursesOffered;
    /**
     * Free text; nothing here parses it.
     */
    private String WorkingHoures;
    /**
     * Stored independently of WorkingHoures and never computed from it, so the two can disagree
     * unless callers update both.
     */
    private boolean IsOpenNow;
    private String Address;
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

    public String getInstituteName() {
        return InstituteName;
    }

    public void setInstituteName(String instituteName) {
        InstituteName = instituteName;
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

    public String getCoursesOffered() {
        return CoursesOffered;
    }

    public void setCoursesOffered(String coursesOffered) {
        CoursesOffered = coursesOffered;
    }

    public String getWorkingHoures() {
        return WorkingHoures;
    }

    public void setWorkingHoures(String workingHoures) {
        WorkingHoures = workingHoures;
    }

    /**
     * Named isOpenNow and setOpenNow, so bean-style naming sees the property as openNow.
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

    /**
     * Set by the constructor's thirteenth argument; null after the no-argument constructor.
     */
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
     * Its argument types are identical, in the same order, to Establishment's constructor, so
     * constructing the wrong one of the two compiles without complaint; within it, six consecutive
     * Strings can be swapped silently.
     */
    public Educational(String uniqID, int memberNo, String instituteName,
                       String headName, String mobileNo, String emailId,
                       String coursesOffered, String workingHoures, boolean isOpenNow,
                       String address, double latitude, double longitude, String smallImgPath, String editorEmail) {
        UniqID = uniqID;
        MemberNo = memberNo;
        InstituteName = instituteName;
        HeadName = headName;
        MobileNo = mobileNo;
        EmailId = emailId;
        CoursesOffered = coursesOffered;
        WorkingHoures = workingHoures;
        IsOpenNow = isOpenNow;
        Address = address;
        Latitude = latitude;
        Longitude = longitude;
        SmallImgPath = smallImgPath;
        EditorEmail = editorEmail;
    }

    /**
     * Leaves strings null, MemberNo 0, IsOpenNow false and both coordinates 0.0, which reads as a
     * real zero coordinate, until setters fill them.
     */
    public Educational() {
    }
}
