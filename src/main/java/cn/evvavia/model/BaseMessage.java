/*
 * Holds one message-list entry built from a server JSON object, keeping the full JSON text
 * alongside the parsed fields. The JSON constructor reads each key only when it is present.
 * setDataType turns the numeric data_type into both a DataType constant and a priority level,
 * while type keeps the raw number. Instances pass between Android components as Parcelables
 * through QuickSetParcelableUtil, and compareTo orders them by creation time.
 */
package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMessage extends BaseModel implements Parcelable,
		Comparable<BaseMessage> {

	/**
	 * Text of the JSON object the message was built from; only the JSON constructor and setMsgJson
	 * assign it.
	 */
	private String msgJson;
	private int id;
	private int orgId;
	private int uid;
	private DataType dataType;
	private int unreadCount;
	private String topic;
	private String content;
	private int cTime;
	private String face;

	// 消息类型
	private int type;
	// 消息优先级别
	private int level;

	/**
	 * Numeric data_type codes. Each value equals the case number that setDataType maps to the
	 * DataType constant of the same name; for example, NOTICE is 7.
	 */
	public static class Type {
		public static int PL = 1; // 私聊
		public static int PLGROUP = 2; // 成员群聊
		public static int MSGHELPER = 3; // 消息小助手
		public static int SCHOOLMSG = 4; // 学校公告
		public static int SCHOOLCIRCLE = 5; // 学校圈子
		public static int SERVICE = 6; // 服务号接口
		public static int NOTICE = 7; // 通知接口
		public static int ACTIVITY = 8; // 活动接口
		public static int HOMEWORK = 9; // 作业
		public static int GROWUP = 10;// 晒成长
		public static int READ = 11;// 乐阅读
		public static int GOODHABIT = 12;// 好习惯
		public static int SHOWEDU = 13;// 晒教育
		public static int SCHOOLLETTER = 14;// 校园书信
		
		
	}
	
	/**
	 * Priority levels assigned by setDataType. Only notice, school announcement, activity and
	 * school circle get a positive level, ordered 4 down to 1; every other mapped type gets OTHER
	 * (-1).
	 */
	public static class Level{
		public static int NOTICE_LEVEL = 4;
		public static int SCHOOLMSG_LEVEL = 3;
		public static int ACTIVITY_LEVEL = 2;
		public static int SCHOOLCIRCLE_LEVEL = 1;
		public static int OTHER = -1;
	}

	/**
	 * Declared in the same order as the Type codes, so each constant's ordinal is its code minus
	 * one. setDataType still maps each code explicitly rather than through ordinals.
	 */
	public enum DataType {
		PL, // 私聊
		PLGROUP, // 成员群聊
		MSGHELPER, // 消息小助手
		SCHOOLMSG, // 学校公告
		SCHOOLCIRCLE, // 学校圈子
		SERVICE, // 服务号接口
		NOTICE, // 通知接口
		ACTIVITY, // 活动接口
		HOMEWORK, // 作业
		GROWUP, // 晒成长
		READ, // 乐阅读
		GOODHABIT, // 好习惯
		SHOWEDU,// 晒教育
		SCHOOLLETTER,// 校园书信
	}

	public BaseMessage() {
	}

	/**
	 * Every key is optional. A missing key leaves its field at the Java default (0 or null),
	 * except face, which becomes an empty string.
	 */
	public BaseMessage(JSONObject jo) throws JSONException {
		if (jo.has("id")) {
			setId(jo.getInt("id"));
		}
		if (jo.has("orgid")) {
			setOrgId(jo.getInt("orgid"));
		}
		if (jo.has("uid")) {
			setUid(jo.getInt("uid"));
		}
		// 标记消息类型
		if (jo.has("data_type")) {
			// Both calls read the same key. setDataType also sets level, and type keeps the raw
			// number, including codes outside 1 to 14 that setDataType does not map.
			setDataType(jo.getInt("data_type"));
			setType(jo.getInt("data_type"));
		}
		if (jo.has("not_read_count")) {
			setUnreadCount(jo.getInt("not_read_count"));
		}
		if (jo.has("topic")) {
			setTopic(jo.getString("topic"));
		}
		if (jo.has("content")) {
			setContent(jo.getString("content"));
		}
		if (jo.has("ctime")) {
			setcTime(jo.getInt("ctime"));
		}
		if (jo.has("service_face")) {
			setFace(jo.getString("service_face"));
		} else {
			setFace("");
		}
		// Runs after the id key, so a nonzero data_id replaces it. For example, id 5 with data_id
		// 12 gives id 12, while data_id 0 keeps 5.
		if (jo.has("data_id")) {
			if (jo.getInt("data_id") != 0) {
				setId(jo.getInt("data_id"));
			}

		}
		msgJson = jo.toString();
	}

	@Override
	public int describeContents() {
		// The flattened form holds no file descriptors, so the contents bitmask is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Serialization is handed wholesale to the utility. createFromParcel below reads with the
		// same utility and class, so the two sides stay in step.
		QuickSetParcelableUtil.write(dest, this);
	}

	public static final Creator<BaseMessage> CREATOR = new Creator<BaseMessage>() {
		@Override
		public BaseMessage createFromParcel(Parcel source) {
			BaseMessage data = (BaseMessage) QuickSetParcelableUtil.read(
					source, BaseMessage.class);
			return data;
		}

		@Override
		public BaseMessage[] newArray(int size) {
			return new BaseMessage[size];
		}

	};

	// 实现Comparable接口的compareTo方法
	@Override
	public int compareTo(BaseMessage message) {
		// Orders ascending by cTime, so a sort puts the oldest message first, and equal times
		// compare as 0. Explicit comparisons avoid the int overflow that subtracting the two times
		// could cause.
		int otherCtime = message.getcTime();
		if (this.cTime > otherCtime) {
			return 1;
		} else if (this.cTime < otherCtime) {
			return -1;
		}
		return 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public DataType getDataType() {
		return dataType;
	}

	/**
	 * Codes 1 to 14 each set a DataType and a level. Any other code matches no case and leaves
	 * both unchanged. For example, 7 gives NOTICE with level 4, and 9 gives HOMEWORK with level
	 * -1.
	 */
	public void setDataType(int dataType) {
		switch (dataType) {
		case 1:
			this.dataType = DataType.PL;
			setLevel(Level.OTHER);
			break;
		case 2:
			this.dataType = DataType.PLGROUP;
			setLevel(Level.OTHER);
			break;
		case 3:
			this.dataType = DataType.MSGHELPER;
			setLevel(Level.OTHER);
			break;
		case 4:
			this.dataType = DataType.SCHOOLMSG;
			setLevel(Level.SCHOOLMSG_LEVEL);
			break;
		case 5:
			this.dataType = DataType.SCHOOLCIRCLE;
			setLevel(Level.SCHOOLCIRCLE_LEVEL);
			break;
		case 6:
			this.dataType = DataType.SERVICE;
			setLevel(Level.OTHER);
			break;
		case 7:
			this.dataType = DataType.NOTICE;
			setLevel(Level.NOTICE_LEVEL);
			break;
		case 8:
			this.dataType = DataType.ACTIVITY;
			setLevel(Level.ACTIVITY_LEVEL);
			break;
		// 作业
		case 9:
			this.dataType = DataType.HOMEWORK;
			setLevel(Level.OTHER);
			break;
		// 晒成长
		case 10:
			this.dataType = DataType.GROWUP;
			setLevel(Level.OTHER);
			break;
		// 乐阅读
		case 11:
			this.dataType = DataType.READ;
			setLevel(Level.OTHER);
			break;
		// 好习惯
		case 12:
			this.dataType = DataType.GOODHABIT;
			setLevel(Level.OTHER);
			break;
		//晒教育
		case 13:
			this.dataType = DataType.SHOWEDU;
			setLevel(Level.OTHER);
			break;
		//校园书信
		case 14:
			this.dataType = DataType.SCHOOLLETTER;
			setLevel(Level.OTHER);
			break;
		}
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Creation time read from the ctime key; compareTo sorts on it.
	 */
	public int getcTime() {
		return cTime;
	}

	public void setcTime(int cTime) {
		this.cTime = cTime;
	}

	public String getMsgJson() {
		return msgJson;
	}

	public void setMsgJson(String msgJson) {
		this.msgJson = msgJson;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
