/*
 * Wraps a response holding an optional weibo object and an optional comment object, each given as
 * a JSON string and parsed into Weibo and Comment. Parse failures go to BuildModelDebugUtil, then
 * are rethrown.
 */
package cn.evvavia.model;

import cn.allrun.model.BaseModel;
import cn.evvavia.util.BuildModelDebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CTResult extends BaseModel {
	private Weibo weibo;
	private Comment comment;

	public CTResult(JSONObject jo) throws JSONException {
		String weiboString = "";
		try {
			if (jo.has("weibo")) {
				weiboString = jo.getString("weibo");

			}
			// weiboString starts empty, so a missing weibo key leaves weibo null.
			if (weiboString != null) {
				if (!weiboString.equals("null") && !weiboString.equals("")) {
					weibo = new Weibo(new JSONObject(weiboString));
				}
			}

			if (jo.has("comment")) {
				String commentString = jo.getString("comment");
				if (commentString != null) {
					// Only the text null is skipped here; an empty comment string reaches the
					// JSONObject constructor, which throws.
					if (!commentString.equals("null")) {
						comment = new Comment(new JSONObject(commentString));
					}
				}
			}
		} catch (JSONException e) {
			BuildModelDebugUtil.Debug(getClass(), jo, e);
			throw e;
		}
	}

	public CTResult() {
	}

	public Weibo getWeibo() {
		return weibo;
	}

	public Comment getComment() {
		return comment;
	}
}
