/*
 * Holds one worker entry as plain mutable state: contact and detail strings, a member number, an
 * accessibility flag and a coordinate pair. Each field has a getter and setter that store or
 * return the value unchanged. It implements Serializable with no declared serialVersionUID, so the
 * value Java computes changes whenever the class's fields or members change. It does not override
 * equals or hashCode, so comparison is by object identity.
 */
package com.garrario.smartvillage.model;

import java.io.Serializable;

public class Workers implements Serializable
{
    private String UniqID;
    private int MemberNo;
    private String Name;
    private String Address;
    private String MobileNo;
    private String EmailId;
    private String ServiceDetails;
    private boolean IsAccessible;
    /**
     * Latitude and Longitude accept any double, and nothing here checks their range.
     */
    private double Latitude;
    private double Longitude;
    private String SmallImgPath;
    private String EditorEmail;

    /**
     * Leaves the strings null, MemberNo 0, both coordinates 0.0 and IsAccessible false.
     */
    public Workers()
    {

    }

    /**
     * Assigns each argument to the field in the same position; the first parameter, uniqueId,
     * fills UniqID. Adjacent Strings and the two doubles share types, so a swapped argument
     * compiles without error and lands in the wrong field.
     */
    public Workers(String uniqueId, int memberNo, String name, String address, String mobileNo, String emailId, String serviceDetails, boolean isAccessible, double latitude
    , double longitude, String smallImgPath, String editorEmail)
    {
        UniqID = uniqueId;
        MemberNo = memberNo;
        Name = name;
        Address = address;
        MobileNo = mobileNo;
        EmailId = emailId;
        ServiceDetails = serviceDetails;
        IsAccessible = isAccessible;
        Latitude = latitude;
        Longitude = longitude;
        SmallImgPath = smallImgPath;
        EditorEmail = editorEmail;
    }

    /**
     * Bean-style naming turns this isAccessible/setAccessible pair into the property accessible
     * rather than isAccessible, so any code that matches by property name must use the shorter
     * form.
     */
    public boolean isAccessible()
    {
        return IsAccessible;
    }

    public void setAccessible(boolean accessible)
    {
        IsAccessible = accessible;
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

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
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

    public String getSmallImgPath() {
        return SmallImgPath;
    }

    public void setSmallImgPath(String smallImgPath) {
        SmallImgPath = smallImgPath;
    }

    public String getEditorEmail() {
        return EditorEmail;
    }

    public void setEditorEmail(String editorEmail) {
        EditorEmail = editorEmail;
    }
}
