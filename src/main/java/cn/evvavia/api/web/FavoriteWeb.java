/*
 * Wraps the FavoriteApi calls that favourite and unfavourite a weibo by id and page through the
 * favourites of an organization.
 */
package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * Web模块：收藏微博
 */
public class FavoriteWeb extends BaseWeb {
	private static final String MODULE_FAVORITE = "FavoriteApi";

	public static JsonElement favorite(int weiboId) throws BizFailure, ZYException {
		return request(MODULE_FAVORITE, "favorite", "id", weiboId);
	}

	public static JsonElement unFavorite(int weiboId) throws BizFailure, ZYException {
		return request(MODULE_FAVORITE, "unFavorite", "id", weiboId);
	}

	/**
	 * max_id and count are passed on as given to page the list.
	 */
	public static JsonElement retrieveFavoriteWeibos(int orgId, int maxId, int count)
			throws BizFailure, ZYException {
		return request(MODULE_FAVORITE, "retrieveFavoriteWeibos", "company_id", orgId,
				"max_id", maxId, "count", count);
	}
}
