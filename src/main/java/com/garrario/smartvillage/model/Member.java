/*
 * Holds one mutable record of nineteen values: identifiers and a serial number, lock and hide
 * flags, house and family details, contact fields, work text, coordinates, an image path, an
 * editor email, a third text line and group admin, title and rank values. The nineteen-argument
 * constructor assigns every field. Alternatively, the no-argument constructor plus setters fill
 * it, and getters return stored values without change or validation.
 */
package com.garrario.smartvillage.model;

import java.io.Serializable;

public class Member implements Serializable {
    private String UniqId;

    public String getUniqId() {
        return UniqId;
    }

    public void setUniqId(String uniqId) {
        UniqId = uniqId;
    }

    /**
     * Plain int; nothing here keeps it unique or positive.
     */
    private int SerialNo;

    public int getSerialNo() {
        return SerialNo;
    }

    public void setSerialNo(int serialNo) {
        SerialNo = serialNo;
    }

    /**
     * A separate String from UniqId; nothing here ties the two together or checks either for null.
     */
    private String HouseId;

    public String getHouseId() {
        return HouseId;
    }

    public void setHouseId(String houseId) {
        HouseId = houseId;
    }

    /**
     * Locked and Hide are independent flags, so all four combinations can be stored; both are
     * false after the no-argument constructor.
     */
    private boolean Locked;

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

    private String HouseName;

    public String getHouseName() {
        return HouseName;
    }

    public void setHouseName(String houseName) {
        HouseName = houseName;
    }

    private String FamilyHead;

    public String getFamilyHead() {
        return FamilyHead;
    }

    public void setFamilyHead(String familyHead) {
        FamilyHead = familyHead;
    }

    private String MobileNo;

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    private String EmailId;

    public String getEmailId() {
        return EmailId;
    }

    public void setEmailId(String emailId) {
        EmailId = emailId;
    }

    /**
     * One String holding everything about family members; any structure inside it is handled by
     * callers, not here.
     */
    private String FamilyMembers;

    public String getFamilyMembers() {
        return FamilyMembers;
    }

    public void setFamilyMembers(String familyMembers) {
        FamilyMembers = familyMembers;
    }

    private String Works;

    public String getWorks() {
        return Works;
    }

    public void setWorks(String works) {
        Works = works;
    }

    private double Latitude;

    /**
     * Both coordinates stay 0.0 unless set and are never range-checked.
     */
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

    private String EditorEmail;

    public String getEditorEmail() {
        return EditorEmail;
    }

    public void setEditorEmail(String editorEmail) {
        EditorEmail = editorEmail;
    }

    private String ThirdLine;

    /**
     * Independent of GroupTitle and GroupRank; setting this flag does not touch them, so callers
     * keep the three consistent.
     */
    private boolean GroupAdmin;

    public String getThirdLine() {
        return ThirdLine;
    }

    public void setThirdLine(String thirdLine) {
        ThirdLine = thirdLine;
    }

    public boolean isGroupAdmin() {
        return GroupAdmin;
    }

    public void setGroupAdmin(boolean groupAdmin) {
        GroupAdmin = groupAdmin;
    }

    private String GroupTitle;
    public String getGroupTitle() {
        return GroupTitle;
    }
    public void setGroupTitle(String groupTitle) {
        GroupTitle = groupTitle;
    }

    /**
     * Plain int with no range; 0 after the no-argument constructor, which is also a storable real
     * rank.
     */
    private int GroupRank;
    public int getGroupRank() {
        return GroupRank;
    }
    public void setGroupRank(int groupRank) {
        GroupRank = groupRank;
    }

    /**
     * Takes nineteen positional arguments in field order; runs of consecutive Strings such as
     * houseName through works, and the pair of booleans locked and hide, can be swapped and still
     * compile.
     */
    public Member(String uniqId, int serialNo, String houseId, boolean locked,
                  boolean hide, String houseName, String familyHead,
                  String mobileNo, String emailId, String familyMembers,
                  String works, double latitude, double longitude,
                  String imgPath, String editorEmail, String thirdLine, boolean groupAdmin, String groupTitle, int groupRank) {
        UniqId = uniqId;
        SerialNo = serialNo;
        HouseId = houseId;
        Locked = locked;
        Hide = hide;
        HouseName = houseName;
        FamilyHead = familyHead;
        MobileNo = mobileNo;
        EmailId = emailId;
        FamilyMembers = familyMembers;
        Works = works;
        Latitude = latitude;
        Longitude = longitude;
        ImgPath = imgPath;
        EditorEmail = editorEmail;
        ThirdLine = thirdLine;
        GroupAdmin = groupAdmin;
        GroupTitle = groupTitle;
        GroupRank = groupRank;
    }

    /**
     * Leaves Strings null, SerialNo and GroupRank 0, all flags false and coordinates 0.0 until
     * setters are used.
     */
    public Member() {
    }
}
