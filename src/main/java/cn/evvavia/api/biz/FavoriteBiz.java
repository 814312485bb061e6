package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.api.web.FavoriteWeb;
import cn.evvavia.model.Weibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For weibo favorites
 */
public class FavoriteBiz extends BaseBiz {
    /**
     * Returns the server's boolean as is; the element must be a JSON primitive for getAsBoolean to
     * succeed.
     */
    public static boolean favorite(int weiboId) throws BizFailure, ZYException {
        return FavoriteWeb.favorite(weiboId).getAsBoolean();
    }

    public static boolean unFavorite(int weiboId) throws BizFailure, ZYException {
        return FavoriteWeb.unFavorite(weiboId).getAsBoolean();
    }

    /**
     * Gets the latest 10 favorite weibos
     *
     * @return the weibo list
     * @throws ZYException
     */
    public static List<BaseModel> retrieveFavoriteWeibos() throws BizFailure, ZYException {
        // maxId 0 asks for the newest page.
        return retrieveFavoriteWeibos(0);
    }

    /**
     * Gets 10 favorite weibos
     *
     * @param maxId depend on the weibo ID of the weibo list that this method needs
     * @return the weibo list depends on the weibo ID
     * @throws ZYException
     */
    public static List<BaseModel> retrieveFavoriteWeibos(int maxId) throws BizFailure, ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        // The page size is fixed at 10.
        String result = FavoriteWeb.retrieveFavoriteWeibos(orgId, maxId, 10).toString();
        return constructWeiboList(result);
    }

    /**
     * An entry that fails in the Weibo constructor is dropped, so the list can be shorter than the
     * page. A response that is not an array, or an entry that is not an object, fails the whole
     * call as ZYException.
     */
    private static List<BaseModel> constructWeiboList(String strWeiboJsonArray) throws ZYException {
        try {
            List<BaseModel> weibos = new ArrayList<>();
            JSONArray ja = new JSONArray(strWeiboJsonArray);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                try {
                    Weibo weibo = new Weibo(jo);
                    weibos.add(weibo);
                } catch (JSONException e) {
                }
            }
            return weibos;
        } catch (JSONException e) {
            throw new ZYException();
        }
    }
}
