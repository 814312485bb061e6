package cn.evvavia.model;

import cn.evvavia.AppConfig;
import cn.evvavia.util.ui.video.Video;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the models built from server JSON share: the attachments of "type_data", the texts that
 * mean "none", the source text, and the equality by id or negative cache id.
 */
final class ModelHelper {

	private ModelHelper() {
	}

	/**
	 * null, "", "null" and "false" mean no value.
	 */
	static boolean isEmptyText(String text) {
		return text == null || text.length() == 0 || text.equals("null")
				|| text.equals("false");
	}

	/**
	 * The items of jo's optional "type_data" (an array or its text; "", "null" and "false" mean
	 * none), an empty array with none.
	 */
	static JSONArray typeData(JSONObject jo) throws JSONException {
		String typeData = jo.optString("type_data");
		return isEmptyText(typeData) ? new JSONArray() : new JSONArray(typeData);
	}

	/**
	 * Sorts the type_data items of jo by "type": "image" into pics, "file" into files, "sound"
	 * into sounds, "video" into videos (genVideo). A type whose list is null is dropped, as is any
	 * other type.
	 */
	static void readTypeData(JSONObject jo, List<AttachPic> pics, List<AttachFile> files,
			List<WeiboVideo> sounds, List<Video> videos) throws JSONException {
		JSONArray ja = typeData(jo);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject item = ja.getJSONObject(i);
			String type = item.getString("type");
			if (type.equals("image")) {
				if (pics != null) {
					pics.add(new AttachPic(item));
				}
			} else if (type.equals("file")) {
				if (files != null) {
					files.add(new AttachFile(item));
				}
			} else if (type.equals("sound")) {
				if (sounds != null) {
					sounds.add(new WeiboVideo(item));
				}
			} else if (type.equals("video")) {
				if (videos != null) {
					videos.add(genVideo(item));
				}
			}
		}
	}

	/**
	 * A video item: its "filename" under the storage upload URL, and its optional "size".
	 */
	static Video genVideo(JSONObject item) throws JSONException {
		Video video = new Video();
		video.setPath(AppConfig.SERVER_STORAGE_UPLOAD_URL + item.getString("filename"));
		if (item.has("size")) {
			video.setSize(item.getLong("size"));
		}
		return video;
	}

	/**
	 * Source 0 web, 2 Android, 3 iPhone; anything else (1, or none) is unknown. The texts of
	 * SchoolCircle.
	 */
	static String sourceText(int source) {
		switch (source) {
		case 0:
			return "来自网站";
		case 2:
			return "来自Android";
		case 3:
			return "来自iPhone";
		default:
			return "未知来源";
		}
	}

	/**
	 * Two items are the same when their ids are, or when both carry the same negative cache id,
	 * so the server's copy replaces the placeholder shown while it was sent.
	 */
	static boolean sameIdOrCache(int id, int cacheId, int otherId, int otherCacheId) {
		return otherId == id || (otherCacheId < 0 && otherCacheId == cacheId);
	}
}
