/*
 * Holds one mutable record of twelve values: an identifier, a member number, driver name, mobile
 * number and email, vehicle details, parking place, a vacancy flag, coordinates, a driver image
 * path and an editor email. The twelve-argument constructor or the setters fill it and getters
 * read it back unchanged, with no validation.
 */
package com.garrario.smartvillage.model;

import java.io.Serializable;

public class Autotaxi implements Serializable {
    private String UniqID;
    private int MemberNo;
    private String DriverName;
    private String MobileNo;
    private String DriverEmailId;
    private String VehicleDetailes;
    private String ParkingPlace;
    /**
     * Exposed through isVacant and setVacant, so bean-style naming sees the property as vacant
     * rather than by the field's name.
     */
    private boolean IsVacant;
    /**
     * Both coordinates default to 0.0 after the no-argument constructor and are never
     * range-checked.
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

    public String getDriverName() {
        return DriverName;
    }

    public void setDriverName(String driverName) {
        DriverName = driverName;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getDriverEmailId() {
        return DriverEmailId;
    }

    public void setDriverEmailId(String driverEmailId) {
        DriverEmailId = driverEmailId;
    }

    public String getVehicleDetailes() {
        return VehicleDetailes;
    }

    public void setVehicleDetailes(String vehicleDetailes) {
        VehicleDetailes = vehicleDetailes;
    }

    public String getParkingPlace() {
        return ParkingPlace;
    }

    public void setParkingPlace(String parkingPlace) {
        ParkingPlace = parkingPlace;
    }

    public boolean isVacant() {
        return IsVacant;
    }

    public void setVacant(boolean vacant) {
        IsVacant = vacant;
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

    private String DriverImgPath;

    public String getDriverImgPath() {
        return DriverImgPath;
    }

    public void setDriverImgPath(String driverImgPath) {
        DriverImgPath = driverImgPath;
    }

    private String EditorEmail;

    public String getEditorEmail() {
        return EditorEmail;
    }

    public void setEditorEmail(String editorEmail) {
        EditorEmail = editorEmail;
    }

    /**
     * The parameter called ImgPath is stored in DriverImgPath; the class has no field named
     * ImgPath, so the name matches the field only by position.
     */
    public Autotaxi(String uniqID, int memberNo,
                    String driverName, String mobileNo, String driverEmailId,
                    String vehicleDetailes, String parkingPlace, boolean isVacant,
                    double latitude, double longitude, String ImgPath, String EditorEmail) {
        UniqID = uniqID;
        MemberNo = memberNo;
        DriverName = driverName;
        MobileNo = mobileNo;
        DriverEmailId = driverEmailId;
        VehicleDetailes = vehicleDetailes;
        ParkingPlace = parkingPlace;
        IsVacant = isVacant;
        Latitude = latitude;
        Longitude = longitude;
        DriverImgPath = ImgPath;
        // The parameter EditorEmail has the same name as the field, so this. is required; without
        // it the parameter would be assigned to itself and the field would stay null.
        this.EditorEmail = EditorEmail;
    }

    /**
     * Leaves strings null, MemberNo 0, IsVacant false and both coordinates 0.0 until setters are
     * called.
     */
    public Autotaxi() {
    }
}
