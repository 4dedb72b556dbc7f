/*
 * Holds one mutable message record: an identifier, the text, the sender's name and email, a long
 * time value, an image path and two identifiers that tie the message to other records. The
 * eight-argument constructor or the setters fill it, and getters return the stored values
 * unchanged.
 */
package com.garrario.smartvillage.model;

/**
 * Unlike most model classes alongside it, this one does not implement Serializable, so writing it
 * through Java object serialization throws NotSerializableException.
 */
public class ChatMessage {
    private String UniqId;

    public String getUniqId() {
        return UniqId;
    }

    public void setUniqId(String uniqId) {
        UniqId = uniqId;
    }

    private String MessageText;

    public String getMessageText() {
        return MessageText;
    }

    public void setMessageText(String messageText) {
        MessageText = messageText;
    }

    private String MsgUserName;

    public String getMsgUserName() {
        return MsgUserName;
    }

    public void setMsgUserName(String msgUserName) {
        MsgUserName = msgUserName;
    }

    private String MsgUserEmail;

    public String getMsgUserEmail() {
        return MsgUserEmail;
    }

    public void setMsgUserEmail(String msgUserEmail) {
        MsgUserEmail = msgUserEmail;
    }

    /**
     * A plain long, 0 after the no-argument constructor; no unit or ordering is enforced here.
     */
    private long MessageTime;

    public long getMessageTime() {
        return MessageTime;
    }

    public void setMessageTime(long messageTime) {
        MessageTime = messageTime;
    }

    private String ImgPath;

    public String getImgPath() {
        return ImgPath;
    }

    public void setImgPath(String imgPath) {
        ImgPath = imgPath;
    }

    /**
     * Both identifiers are plain Strings, and nothing here checks that they refer to an existing
     * record.
     */
    private String AssoUniqId;

    public String getAssoUniqId() {
        return AssoUniqId;
    }

    public void setAssoUniqId(String assoUniqId) {
        AssoUniqId = assoUniqId;
    }

    private String PlaceUniqId;

    public String getPlaceUniqId() {
        return PlaceUniqId;
    }

    public void setPlaceUniqId(String placeUniqId) {
        PlaceUniqId = placeUniqId;
    }

    /**
     * Four Strings come before the long and three after it, so a misplaced String argument
     * compiles and lands in the wrong field.
     */
    public ChatMessage(String uniqId, String messageText, String msgUserName, String msgUserEmail, long messageTime, String imgPath, String assoUniqId, String placeUniqId) {
        UniqId = uniqId;
        MessageText = messageText;
        MsgUserName = msgUserName;
        MsgUserEmail = msgUserEmail;
        MessageTime = messageTime;
        ImgPath=imgPath;
        AssoUniqId=assoUniqId;
        PlaceUniqId= placeUniqId;
    }

    public ChatMessage() {
    }
}
