package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the app posts that Gson reads (activities, policies, recruitments, supply-demand
 * postings, service messages): the organization, and the picture and file lists that
 * genPicsAndFiles builds from the raw "pic" and "file" values, and the parcel layout they share
 * (writeToParcel here, readParcel for their CREATOR).
 */
public abstract class AppBaseModel extends BaseModel implements Parcelable {

	@SerializedName("pic")
	private JsonElement mPicJson;

	@SerializedName("file")
	private JsonElement mFileJson;

	@SerializedName("company_id")
	protected int mOrgId;

	@SerializedName("orgname")
	protected String mOrgName;

	// Built by genPicsAndFiles, never read by Gson; subclasses parcel them by hand.
	protected transient ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();

	protected transient ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();

	/**
	 * Fills attachPics and attachFiles from the "pic" and "file" values, each a JSON array or a
	 * string holding one. A missing value, "", "null" or "false" gives an empty list.
	 */
	public void genPicsAndFiles() throws JSONException {
		attachPics = new ArrayList<AttachPic>();
		attachFiles = new ArrayList<AttachFile>();
		JSONArray pics = toJSONArray(mPicJson);
		for (int i = 0; i < pics.length(); i++) {
			attachPics.add(new AttachPic(pics.getJSONObject(i)));
		}
		JSONArray files = toJSONArray(mFileJson);
		for (int i = 0; i < files.length(); i++) {
			attachFiles.add(new AttachFile(files.getJSONObject(i)));
		}
	}

	private static JSONArray toJSONArray(JsonElement element) throws JSONException {
		if (element == null || element.isJsonNull()) {
			return new JSONArray();
		}
		String text = element.isJsonPrimitive() ? element.getAsString() : element.toString();
		if (ModelHelper.isEmptyText(text)) {
			return new JSONArray();
		}
		return new JSONArray(text);
	}

	public ArrayList<AttachPic> getAttachPics() {
		return attachPics;
	}

	public void setAttachPics(ArrayList<AttachPic> attachPics) {
		this.attachPics = attachPics;
	}

	public ArrayList<AttachFile> getAttachFiles() {
		return attachFiles;
	}

	public void setAttachFiles(ArrayList<AttachFile> attachFiles) {
		this.attachFiles = attachFiles;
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

	/**
	 * The short text shown for the post when it is listed or shared.
	 */
	public abstract String getSummary();

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The reflective fields, then files, pics, org id, org name: the layout readParcel reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this, Creator.class, JsonElement.class);
		dest.writeList(attachFiles);
		dest.writeList(attachPics);
		dest.writeInt(mOrgId);
		dest.writeString(mOrgName);
	}

	/**
	 * Reads a cls written by writeToParcel.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends AppBaseModel> T readParcel(Parcel source, Class<T> cls) {
		T model = cls.cast(QuickSetParcelableUtil.read(source, cls, Creator.class, JsonElement.class));
		model.setAttachFiles(source.readArrayList(AttachFile.class.getClassLoader()));
		model.setAttachPics(source.readArrayList(AttachPic.class.getClassLoader()));
		model.setOrgId(source.readInt());
		model.setOrgName(source.readString());
		return model;
	}
}
