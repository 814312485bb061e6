/*
 * Holds one system notice as filled by Gson from the JSON keys in @SerializedName. It records the
 * organization, the sender's id, name and face, the receiver, the send time, a related type and
 * id, the title, the mobile number and a read flag. Every field except the read flag has both a
 * getter and a setter. The read flag is exposed only as a boolean through isRead.
 */
package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

public class SysNotice extends BaseModel {
    @SerializedName("id")
    private int mId;
    @SerializedName("orgid")
    private int mOrgId;
    @SerializedName("company_name")
    private String mOrgName;
    @SerializedName("sender")
    private int mSenderId;
    @SerializedName("from_name")
    private String mSenderName;
    @SerializedName("from_face")
    private String mSenderFace;
    /**
     * Send time is stored as a plain int copied from "sendtime"; no unit conversion is applied.
     */
    @SerializedName("sendtime")
    private int mSendTime;
    @SerializedName("reltype")
    private int mRelType;
    @SerializedName("relevancy")
    private int mRelevancy;
    @SerializedName("title")
    private String mTitle;
    /**
     * Raw integer from "isread"; no setter exists, so only deserialization fills it.
     */
    @SerializedName("isread")
    private int mIsRead;
    @SerializedName("incepter")
    private int mIncepterId;
    @SerializedName("mobile")
    private String mMobile;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getOrgId() {
        return mOrgId;
    }

    public void setOrgId(int orgId) {
        this.mOrgId = orgId;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public void setOrgName(String orgName) {
        this.mOrgName = orgName;
    }

    public int getSenderId() {
        return mSenderId;
    }

    public void setSenderId(int senderId) {
        this.mSenderId = senderId;
    }

    public int getSendTime() {
        return mSendTime;
    }

    public void setSendTime(int sendTime) {
        this.mSendTime = sendTime;
    }

    public int getRelType() {
        return mRelType;
    }

    public void setRelType(int relType) {
        this.mRelType = relType;
    }

    public int getRelevancy() {
        return mRelevancy;
    }

    public void setRelevancy(int relevancy) {
        this.mRelevancy = relevancy;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getIncepterId() {
        return mIncepterId;
    }

    public void setIncepterId(int incepterId) {
        this.mIncepterId = incepterId;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public void setSenderName(String senderName) {
        this.mSenderName = senderName;
    }

    public String getSenderFace() {
        return mSenderFace;
    }

    public void setSenderFace(String senderFace) {
        this.mSenderFace = senderFace;
    }

    public boolean isRead() {
        // Only exactly 1 counts as read, so 0, 2 and -1 all report unread.
        return mIsRead == 1;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        this.mMobile = mobile;
    }
}
