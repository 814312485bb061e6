package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A growth album: its name, template, wish word, cover picture and the ids of the cares it
 * shows. An album made with the no-arg constructor has no name and stands for "create a new
 * album" in the album grid.
 */
public class CareAlbum extends BaseModel implements Parcelable {

	/**
	 * The album type of albums made in the app (the album_type sent on creation).
	 */
	public static final int type_home = 1;

	private int id;
	private String name;
	private int templateId;
	private int orgId;
	private String wishWord;
	/** Care ids separated by commas, as sent in care_ids. */
	private String careIds;
	/** The "picurl" (storage key) of the cover picture, null without a cover. */
	private String coverUrl;

	public static final Creator<CareAlbum> CREATOR = new Creator<CareAlbum>() {

		@Override
		public CareAlbum[] newArray(int size) {
			return new CareAlbum[size];
		}

		@Override
		public CareAlbum createFromParcel(Parcel source) {
			return (CareAlbum) QuickSetParcelableUtil.read(source, CareAlbum.class);
		}
	};

	public CareAlbum() {
	}

	/**
	 * id and name are required. template_id, orgid, wish_word, care_ids ("3,7") and cover are
	 * optional. cover is the picture JSON array the album was saved with (as text or as an
	 * array); the "picurl" of its first item becomes the cover.
	 */
	public CareAlbum(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		name = jo.getString("name");
		if (jo.has("template_id")) {
			templateId = jo.getInt("template_id");
		}
		if (jo.has("orgid")) {
			orgId = jo.getInt("orgid");
		}
		if (jo.has("wish_word") && !jo.isNull("wish_word")) {
			wishWord = jo.getString("wish_word");
		}
		if (jo.has("care_ids") && !jo.isNull("care_ids")) {
			careIds = jo.getString("care_ids");
		}
		if (jo.has("cover") && !jo.isNull("cover")) {
			String cover = jo.getString("cover").trim();
			if (cover.startsWith("[")) {
				JSONArray ja = new JSONArray(cover);
				if (ja.length() > 0) {
					coverUrl = ja.getJSONObject(0).getString("picurl");
				}
			}
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTemplateId() {
		return templateId;
	}

	public int getOrgId() {
		return orgId;
	}

	public String getWishWord() {
		return wishWord;
	}

	/**
	 * A new list of the care ids on every call; empty when the album has none.
	 */
	public List<Integer> getCareIds() {
		List<Integer> ids = new ArrayList<Integer>();
		if (careIds != null) {
			for (String part : careIds.split(",")) {
				if (part.trim().length() > 0) {
					ids.add(Integer.valueOf(part.trim()));
				}
			}
		}
		return ids;
	}

	/**
	 * The cover picture, or null when the album has none.
	 */
	public AlbumCover getAlbumCover() {
		if (coverUrl == null || coverUrl.equals("")) {
			return null;
		}
		return new AlbumCover(coverUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	/**
	 * The cover picture of an album: the storage key the picture was uploaded under (its
	 * "picurl"), shown from the storage server.
	 */
	public static class AlbumCover {

		private final String key;

		public AlbumCover(String key) {
			this.key = key;
		}

		/**
		 * The URL the cover image is shown and downloaded from.
		 */
		public String getThumbMiddleUrl() {
			return AppConfig.SERVER_STORAGE_UPLOAD_URL + key;
		}

		/**
		 * The cover value: the storage key (the uploaded picture's "picurl").
		 */
		public String getCoverUrl() {
			return key;
		}
	}
}
