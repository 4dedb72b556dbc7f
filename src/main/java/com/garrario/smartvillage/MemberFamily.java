/*
 * Data holder for one family member of a member, with a no-argument constructor and getter/setter
 * pairs in the form Firebase Realtime Database uses to map records. The full constructor fills
 * every field at once.
 */
package com.garrario.smartvillage;

import java.io.Serializable;

/**
 * A family member of a member, stored under the member's family node. Serializable so that it can
 * be passed in an Intent.
 */
public class MemberFamily implements Serializable {
    /**
     * Database key of this entry.
     */
    private String UniqId;
    /**
     * Number the entry carries among a member's family.
     */
    private int SerialNo;
    private String ImgPath;
    private String Name;
    /**
     * Firebase names the stored property after getReleation, so records keep this spelling; the
     * constructor's relation parameter fills it.
     */
    private String Releation;
    private String Profession;
    private String MobileNo;
    private String EmailId;
    /**
     * Email of whoever last saved the entry.
     */
    private String EditorEmailId;

    /**
     * Needed by Firebase to create objects when reading records; the setters then fill the fields.
     */
    public MemberFamily() {
    }

    /**
     * Sets every field in one call, in the same order as the fields are declared.
     */
    public MemberFamily(String uniqId, int serialNo, String imgPath, String name, String relation, String profession,
                        String mobileNo, String emailId, String editorEmailId) {
        UniqId = uniqId;
        SerialNo = serialNo;
        ImgPath = imgPath;
        Name = name;
        Releation = relation;
        Profession = profession;
        MobileNo = mobileNo;
        EmailId = emailId;
        EditorEmailId = editorEmailId;
    }

    public String getUniqId() {
        return UniqId;
    }

    public void setUniqId(String uniqId) {
        UniqId = uniqId;
    }

    public int getSerialNo() {
        return SerialNo;
    }

    public void setSerialNo(int serialNo) {
        SerialNo = serialNo;
    }

    public String getImgPath() {
        return ImgPath;
    }

    public void setImgPath(String imgPath) {
        ImgPath = imgPath;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getReleation() {
        return Releation;
    }

    public void setReleation(String releation) {
        Releation = releation;
    }

    public String getProfession() {
        return Profession;
    }

    public void setProfession(String profession) {
        Profession = profession;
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

    public String getEditorEmailId() {
        return EditorEmailId;
    }

    public void setEditorEmailId(String editorEmailId) {
        EditorEmailId = editorEmailId;
    }
}
