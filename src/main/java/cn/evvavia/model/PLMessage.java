package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.util.BuildModelDebugUtil;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A private-letter group (a conversation): type 1 one-to-one, 2 a group. A group not yet created
 * on the server has a negative id, which is also its cache id.
 */
public class PLMessage extends BaseModel implements Parcelable {

	private int groupId;
	private int groupCacheId;
	private int type;
	private String title;
	/** 1v1 groups: the sorted member ids joined with "_". */
	private String memberIds;
	private ArrayList<User> memberList = new ArrayList<User>();
	private int orgId;
	private String orgName;
	private int unreadCount;
	private int modifyTime;
	private PersonalLetter lastMessage;

	public static final Creator<PLMessage> CREATOR = new Creator<PLMessage>() {

		@Override
		public PLMessage[] newArray(int size) {
			return new PLMessage[size];
		}

		@Override
		public PLMessage createFromParcel(Parcel source) {
			return (PLMessage) QuickSetParcelableUtil.read(source, PLMessage.class);
		}
	};

	public PLMessage() {
		super();
	}

	public PLMessage(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * A group from the server: list_id is required; members is an array of users (as UserApi
	 * sends them; a one-to-one group keeps the other one) and last_message a letter. Any
	 * JSONException is logged and rethrown.
	 */
	public PLMessage(JSONObject jo) throws JSONException {
		try {
			groupId = jo.getInt("list_id");
			type = jo.optInt("type");
			if (jo.has("title") && !jo.isNull("title")) {
				title = jo.getString("title");
			}
			if (jo.has("member_ids")) {
				memberIds = jo.getString("member_ids");
			}
			orgId = jo.optInt("org_id");
			orgName = jo.optString("org_name");
			unreadCount = jo.optInt("unread_count");
			modifyTime = jo.optInt("mtime");
			JSONArray members = jo.optJSONArray("members");
			if (members != null) {
				Gson gson = new Gson();
				for (int i = 0; i < members.length(); i++) {
					User member = gson.fromJson(members.getJSONObject(i).toString(), User.class);
					// A one-to-one group holds only the other member, as the app builds its own.
					if (type != 1 || member.getId() != App.getCurrentUser().getId()) {
						memberList.add(member);
					}
				}
			}
			if (jo.optJSONObject("last_message") != null) {
				lastMessage = new PersonalLetter(jo.getJSONObject("last_message"), false);
			}
		} catch (JSONException e) {
			BuildModelDebugUtil.Debug(getClass(), jo, e);
			throw e;
		}
	}

	/**
	 * The members' names joined with "、".
	 */
	public String getMembersNameString() {
		StringBuilder sb = new StringBuilder();
		for (User user : memberList) {
			if (sb.length() > 0) {
				sb.append("、");
			}
			sb.append(user.getUserName());
		}
		return sb.toString();
	}

	/**
	 * The face of the last letter's sender, null with no letter.
	 */
	public String getLastFromFace() {
		return lastMessage == null ? null : lastMessage.getFromFace();
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getGroupCacheId() {
		return groupCacheId;
	}

	public void setGroupCacheId(int groupCacheId) {
		this.groupCacheId = groupCacheId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMemberIds() {
		return memberIds;
	}

	public void setMemberIds(String memberIds) {
		this.memberIds = memberIds;
	}

	public ArrayList<User> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<User> memberList) {
		this.memberList = memberList;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(int modifyTime) {
		this.modifyTime = modifyTime;
	}

	public PersonalLetter getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(PersonalLetter lastMessage) {
		this.lastMessage = lastMessage;
	}

	/**
	 * Groups are equal when their ids are, or when both carry the same negative cache id, so a
	 * group created on the server replaces the local one it was created from.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof PLMessage) {
			PLMessage m = (PLMessage) o;
			return ModelHelper.sameIdOrCache(groupId, groupCacheId, m.groupId, m.groupCacheId);
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}
}
