package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.AppConfig;
import cn.evvavia.util.BuildModelDebugUtil;
import cn.evvavia.util.audio.ZYAudio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One private letter of a letter group: sender, content, pictures, files or a voice clip, and
 * its send status (0 sent, 1 failed, 2 sending). Type 1 is a chat letter, 2 a group notice, 3 a
 * notice that someone was removed.
 */
public class PersonalLetter extends BaseModel implements Parcelable {

	private int listId;
	private int messageId;
	private int cacheMessageId;
	private int fromUid;
	private String fromUname;
	private String fromFace;
	private String content;
	private int type;
	private int mtime;
	private int sendStatus;
	/** A letter pushed or fetched from the server that has not been read yet. */
	private boolean isNew;
	private String sinaWeiboUrl;
	private SharedSource sharedSource;
	private ArrayList<AttachPic> attachPictures = new ArrayList<AttachPic>();
	private ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();
	private ZYAudio audio;
	/** Upload JSON of the pictures or the voice clip of a letter being sent. */
	private String addedPicListjson;
	private String addedAudioListjosn;

	public static final Creator<PersonalLetter> CREATOR = new Creator<PersonalLetter>() {

		@Override
		public PersonalLetter[] newArray(int size) {
			return new PersonalLetter[size];
		}

		@Override
		public PersonalLetter createFromParcel(Parcel source) {
			return (PersonalLetter) QuickSetParcelableUtil.read(source, PersonalLetter.class);
		}
	};

	public PersonalLetter() {
		super();
	}

	/**
	 * list_id, message_id and from_uid are required. type_data (an array or its text; "null",
	 * "false" or "" mean none) holds image, file and sound items; a sound item gives the voice clip
	 * (its "filename" and "duration" in seconds). isNew marks a letter not read yet. Any
	 * JSONException is logged and rethrown.
	 */
	public PersonalLetter(JSONObject jo, boolean isNew) throws JSONException {
		try {
			this.isNew = isNew;
			listId = jo.getInt("list_id");
			messageId = jo.getInt("message_id");
			fromUid = jo.getInt("from_uid");
			fromUname = jo.optString("from_uname");
			fromFace = jo.optString("from_face");
			content = jo.optString("content");
			type = jo.optInt("type");
			mtime = jo.optInt("mtime");
			if (!ModelHelper.isEmptyText(jo.optString("sina_url"))) {
				sinaWeiboUrl = jo.getString("sina_url");
			}
			if (jo.optJSONObject("shared_source") != null) {
				sharedSource = new SharedSource(jo.getJSONObject("shared_source"));
			}
			JSONArray ja = ModelHelper.typeData(jo);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject item = ja.getJSONObject(i);
				String itemType = item.getString("type");
				if (itemType.equals("image")) {
					attachPictures.add(new AttachPic(item));
				} else if (itemType.equals("file")) {
					attachFiles.add(new AttachFile(item));
				} else if (itemType.equals("sound")) {
					String fileName = item.getString("filename");
					audio = new ZYAudio();
					audio.setFileName(fileName);
					audio.setAudioUrl(AppConfig.SERVER_STORAGE_UPLOAD_URL + fileName);
					audio.setDuration(item.optInt("duration"));
				}
			}
		} catch (JSONException e) {
			BuildModelDebugUtil.Debug(getClass(), jo, e);
			throw e;
		}
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getCacheMessageId() {
		return cacheMessageId;
	}

	public void setCacheMessageId(int cacheMessageId) {
		this.cacheMessageId = cacheMessageId;
	}

	public int getFromUid() {
		return fromUid;
	}

	public void setFromUid(int fromUid) {
		this.fromUid = fromUid;
	}

	public String getFromUname() {
		return fromUname;
	}

	public void setFromUname(String fromUname) {
		this.fromUname = fromUname;
	}

	public String getFromFace() {
		return fromFace;
	}

	public void setFromFace(String fromFace) {
		this.fromFace = fromFace;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** 秒 */
	public int getMtime() {
		return mtime;
	}

	public void setMtime(int mtime) {
		this.mtime = mtime;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public boolean isNew() {
		return isNew;
	}

	public String getSinaWeiboUrl() {
		return sinaWeiboUrl;
	}

	public SharedSource getSharedSource() {
		return sharedSource;
	}

	public ArrayList<AttachPic> getAttachPictures() {
		return attachPictures;
	}

	public void setAttachPictures(ArrayList<AttachPic> attachPictures) {
		this.attachPictures = attachPictures;
	}

	public List<AttachFile> getAttachFiles() {
		return attachFiles;
	}

	public ZYAudio getAudio() {
		return audio;
	}

	public void setAudio(ZYAudio audio) {
		this.audio = audio;
	}

	public String getAddedPicListjson() {
		return addedPicListjson;
	}

	public void setAddedPicListjson(String addedPicListjson) {
		this.addedPicListjson = addedPicListjson;
	}

	public String getAddedAudioListjosn() {
		return addedAudioListjosn;
	}

	public void setAddedAudioListjosn(String addedAudioListjosn) {
		this.addedAudioListjosn = addedAudioListjosn;
	}

	/**
	 * Letters are equal when their message ids are, or when both carry the same negative cache
	 * id, so the server's copy of a sent letter replaces the one shown while it was sent.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof PersonalLetter) {
			PersonalLetter pl = (PersonalLetter) o;
			return ModelHelper.sameIdOrCache(messageId, cacheMessageId, pl.messageId, pl.cacheMessageId);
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
