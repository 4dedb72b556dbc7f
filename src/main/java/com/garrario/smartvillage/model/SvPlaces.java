/*
 * Holds one place record as plain mutable state: nine text fields, a serial number, a coordinate
 * pair and six boolean flags. Each field has its own getter and setter, with no checks or derived
 * values. An instance is built either empty and then filled by setters, or all at once through the
 * eighteen-argument constructor. It implements Serializable without declaring a serialVersionUID,
 * so Java computes one from the class shape, and any change to its fields or members changes that
 * value. No equals or hashCode override exists, so two records with equal fields are still
 * distinct objects.
 */
package com.garrario.smartvillage.model;

import java.io.Serializable;

public class SvPlaces implements Serializable
{
    /**
     * Fields carry capitalised names, while the accessors follow bean-style lowercase property
     * names; for example, getUniqID maps to the property uniqID.
     */
    private String UniqID;
    private int SerialNo;
    private String Place;
    private String District;
    private String State;
    private String PostalCode;
    private String LocalBodyMembers;
    private String Remarks;
    /**
     * Latitude and Longitude are plain doubles stored exactly as given, and nothing here bounds
     * their range.
     */
    private double Latitude;
    private double Longitude;
    private String ImgPath;
    private String EditorEmails;
    private boolean ShopsFlag;
    private boolean WorkersFlag;
    private boolean AutoFlag;
    private boolean EducationalFlag;
    private boolean EstablishmentFlag;
    private boolean TransportFlag;

    /**
     * Leaves every field at its Java default: null for the strings, 0 for SerialNo, 0.0 for both
     * coordinates and false for all six flags.
     */
    public SvPlaces()
    {

    }

    /**
     * Copies each argument into the field in the same position; the parameter localBodyMember
     * fills LocalBodyMembers. Neighbouring parameters often share a type (the run of Strings, the
     * two doubles, the six booleans), so swapping two arguments at a call site still compiles and
     * stores values in the wrong fields without any error.
     */
    public SvPlaces(String uniqID, int serialNo, String place, String district, String state, String postalCode, String localBodyMember, String remarks , double latitude, double longitude
            , String imgPath, String editorEmails, boolean shopsFlag, boolean workersFlag, boolean autoFlag, boolean educationalFlag, boolean establishmentFlag, boolean transportFlag)
    {
        UniqID = uniqID;
        SerialNo = serialNo;
        Place = place;
        District = district;
        State = state;
        PostalCode = postalCode;
        LocalBodyMembers = localBodyMember;
        Remarks = remarks;
        Latitude = latitude;
        Longitude = longitude;
        ImgPath = imgPath;
        EditorEmails = editorEmails;
        ShopsFlag = shopsFlag;
        WorkersFlag  = workersFlag;
        AutoFlag = autoFlag;
        EducationalFlag = educationalFlag;
        EstablishmentFlag = establishmentFlag;
        TransportFlag = transportFlag;
    }

    /**
     * Each boolean flag uses an is/set accessor pair, so bean-style naming exposes this one as the
     * property shopsFlag; the same pattern holds for the other five flags.
     */
    public boolean isShopsFlag()
    {
        return ShopsFlag;
    }

    public void setShopsFlag(boolean shopsFlag)
    {
        ShopsFlag = shopsFlag;
    }

    public boolean isWorkersFlag()
    {
        return WorkersFlag;
    }

    public void setWorkersFlag(boolean workersFlag)
    {
        WorkersFlag = workersFlag;
    }

    public boolean isAutoFlag()
    {
        return AutoFlag;
    }

    public void setAutoFlag(boolean autoFlag)
    {
        AutoFlag = autoFlag;
    }

    public boolean isEducationalFlag()
    {
        return EducationalFlag;
    }

    public void setEducationalFlag(boolean educationalFlag)
    {
        EducationalFlag = educationalFlag;
    }

    public boolean isEstablishmentFlag()
    {
        return EstablishmentFlag;
    }

    public void setEstablishmentFlag(boolean establishmentFlag)
    {
        EstablishmentFlag = establishmentFlag;
    }

    public boolean isTransportFlag()
    {
        return TransportFlag;
    }

    public void setTransportFlag(boolean transportFlag)
    {
        TransportFlag = transportFlag;
    }

    public String getUniqID() {
        return UniqID;
    }

    public void setUniqID(String uniqID) {
        UniqID = uniqID;
    }

    public int getSerialNo() {
        return SerialNo;
    }

    public void setSerialNo(int serialNo) {
        SerialNo = serialNo;
    }

    public String getPlace() {
        return Place;
    }

    public void setPlace(String place) {
        Place = place;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public void setPostalCode(String postalCode) {
        PostalCode = postalCode;
    }

    public String getLocalBodyMembers() {
        return LocalBodyMembers;
    }

    public void setLocalBodyMembers(String localBodyMembers) {
        LocalBodyMembers = localBodyMembers;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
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

    public String getImgPath() {
        return ImgPath;
    }

    public void setImgPath(String imgPath) {
        ImgPath = imgPath;
    }

    public String getEditorEmails() {
        return EditorEmails;
    }

    public void setEditorEmails(String editorEmails)
    {
        EditorEmails = editorEmails;
    }
}
