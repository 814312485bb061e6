/*
 * Business layer for good habits: habit dynamics (posts), sign-ins, likes, comments, habit
 * discovery and joining. Each method reads ids from App's current user where the request needs
 * them, calls GoodHabitWeb, and turns the JSON reply into BaseModel subclasses, mostly with
 * org.json and sometimes with Gson. Dynamic lists pass through constructHabitDynamicList, which
 * skips entries that fail to parse, and most lists are fetched in pages of 10. Parse failures are
 * handled per method: some throw ZYException, some return null, and some return whatever was
 * parsed before the error.
 */
package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.api.web.GoodHabitWeb;
import cn.evvavia.model.Comment;
import cn.evvavia.model.GoodHabit;
import cn.evvavia.model.HabitCategory;
import cn.evvavia.model.HabitDynamic;
import cn.evvavia.model.HabitInfo;
import cn.evvavia.model.UserHabit;
import cn.evvavia.model.WeiboLikedUser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好习惯业务逻辑层
 */
public class GoodHabitBiz extends BaseBiz {
    /**
     * Unlike the two variants below, the organization id comes from the caller; since_id and
     * max_id bound the page, and the page size is fixed at 10.
     */
    public static List<BaseModel> getHabitDynamic(int orgId, int since_id, int max_id) throws BizFailure, ZYException {
        // 当前操作者ID
        int userid = App.getCurrentUser().getId();

        String result = GoodHabitWeb.getHabitDynamic(orgId, since_id, max_id, 10, userid);
        return constructHabitDynamicList(result);
    }

    //获取除自己之外的动态
    public static List<BaseModel> getHabitDynamicWithoutMe(int habitId, int since_id, int max_id) throws BizFailure, ZYException {
        // Uses the default organization instead of a caller-supplied one, with a page of 10
        // bounded by since_id and max_id.
        int orgId = App.getCurrentUser().getDefaultOrgId();
        // 当前操作者ID
        int userid = App.getCurrentUser().getId();

        String result = GoodHabitWeb.getHabitDynamicWithoutMe(habitId, orgId, since_id, max_id, 10, userid);
        return constructHabitDynamicList(result);
    }

    //获取自己的动态
    public static List<BaseModel> getMyHabitDynamic(int habitId, int since_id, int max_id) throws BizFailure, ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        // 当前操作者ID
        int userid = App.getCurrentUser().getId();

        String result = GoodHabitWeb.getMyHabitDynamic(habitId, orgId, since_id, max_id, 10, userid);
        return constructHabitDynamicList(result);
    }

    /**
     * A JSONException from parsing the reply is not caught here and reaches the caller.
     */
    public static UserHabit getHabitByUser() throws BizFailure, ZYException, JSONException {
        int userid = App.getCurrentUser().getId();
        String result = GoodHabitWeb.getHabitByUser(userid);
        JSONObject readBanObject = new JSONObject(result);
        return new UserHabit(readBanObject);
    }

    public static boolean habitSignIn(int insitId, String content, String picJson) throws BizFailure, ZYException {
        int userid = App.getCurrentUser().getId();
        int orgid = App.getCurrentUser().getDefaultOrgId();
        boolean result = GoodHabitWeb.habitSignIn(userid, insitId, orgid, content, picJson);
        return result;
    }

    /**
     * An empty or blank reply, or the literal text null, gives an empty list without parsing. A
     * reply that is not a JSON array throws ZYException. An element that HabitDynamic rejects is
     * skipped, so the list can be shorter than the array.
     */
    private static List<BaseModel> constructHabitDynamicList(String strHabitDynamicJsonArray) throws ZYException {
        try {
            List<BaseModel> habitDynamic = new ArrayList<>();
            if (!strHabitDynamicJsonArray.trim().equals("") && !strHabitDynamicJsonArray.trim().equals("null")) {
                JSONArray ja = new JSONArray(strHabitDynamicJsonArray);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    try {
                        HabitDynamic hd = new HabitDynamic(jo);
                        habitDynamic.add(hd);
                    } catch (JSONException e) {
                    }
                }
            }
            return habitDynamic;
        } catch (JSONException e) {
            throw new ZYException();
        }
    }

    /**
     * Like and unlike both send the current user's id and return the server's int as is.
     */
    public static int LikeHabitDynamic(int habitId) throws BizFailure, ZYException {
        int uid = App.getCurrentUser().getId();
        int result = GoodHabitWeb.LikeHabitDynamic(uid, habitId);
        return result;
    }

    public static int UnLikeHabitDynamic(int habitId) throws BizFailure, ZYException {
        int uid = App.getCurrentUser().getId();
        int result = GoodHabitWeb.UnLikeHabitDynamic(uid, habitId);
        return result;
    }

    /**
     * 获取习惯评论
     */
    public static List<BaseModel> GetComments(int bookshelf_id, int since_id, int max_id) throws BizFailure, ZYException {
        String result = GoodHabitWeb.GetComments(bookshelf_id, since_id, max_id, 10);
        try {
            List<BaseModel> comments = new ArrayList<>();
            // Same scheme as constructHabitDynamicList but without the blank check: a malformed
            // array becomes ZYException and a Comment that fails to parse is dropped.
            JSONArray ja = new JSONArray(result);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                try {
                    Comment weibo = new Comment(jo);
                    comments.add(weibo);
                } catch (JSONException e) {
                }
            }
            return comments;
        } catch (JSONException e) {
            throw new ZYException();
        }
    }

    /**
     * Here the caller chooses the page size. The Gson output is copied into a BaseModel list
     * because the generic types are not assignable.
     */
    public static List<BaseModel> GetLikes(int bookshelf_id, int maxId, int count) throws BizFailure, ZYException {
        List<BaseModel> userList = new ArrayList<>();
        JsonElement element = GoodHabitWeb.GetLikes(bookshelf_id, maxId, count);
        Gson gson = new GsonBuilder().serializeNulls().create();
        List<WeiboLikedUser> users = gson.fromJson(element, new TypeToken<List<WeiboLikedUser>>() {
        }.getType());
        userList.addAll(users);
        return userList;
    }

    public static Comment CommentHabitDynamic(int habitId, int reply_comment_id, String comment_content) throws BizFailure, ZYException {
        int uid = App.getCurrentUser().getId();
        JsonElement element = GoodHabitWeb.CommentHabitDynamic(uid, habitId, reply_comment_id, comment_content);
        Comment comment = null;
        try {
            // The comment field is read as a string and parsed again as an object; null is
            // returned when the field is absent or any step fails.
            JSONObject tempJSO = new JSONObject(element.toString());
            if (tempJSO.has("comment")) {
                comment = new Comment(new JSONObject(tempJSO.getString("comment")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            comment = null;
        }
        return comment;
    }

    /**
     * Returns 0 whatever the server replied; only exceptions from GoodHabitWeb signal failure.
     */
    public static int DeleteHabitDynamicComment(int id) throws BizFailure, ZYException {
        int uid = App.getCurrentUser().getId();
        GoodHabitWeb.DeleteHabitDynamicComment(id, uid);
        return 0;
    }

    /**
     * Deleting a whole dynamic, unlike deleting a comment, returns the server's boolean.
     */
    public static boolean DeleteHabitDynamic(int id) throws BizFailure, ZYException {
        int uid = App.getCurrentUser().getId();
        return GoodHabitWeb.DeleteHabitDynamic(id, uid);
    }

    /**
     * The result map holds up to two keys: cateList with HabitCategory items and data with
     * GoodHabit items. Each is present only if the reply had the matching category or data field.
     * Any JSONException discards both and returns null.
     */
    public static Map<String, List<BaseModel>> GetHabitFindInfoInit() throws BizFailure, ZYException {
        Map<String, List<BaseModel>> tempResult = new HashMap<>();
        int uid = App.getCurrentUser().getId();
        // Organization id 0 is sent here, with 10 items and page 1, rather than the default
        // organization used by GetHabitFindInfo.
        int orgId = 0;
        JsonElement element = GoodHabitWeb.GetHabitFindInfoInit(uid, orgId, 10, 1);
        try {
            JSONObject tempJSO = new JSONObject(element.toString());
            if (tempJSO.has("category")) {//类型
                List<BaseModel> tempC = new ArrayList<>();
                JSONArray tempJAC = new JSONArray(tempJSO.getString("category"));
                for (int i = 0; i < tempJAC.length(); i++) {
                    tempC.add(new HabitCategory(tempJAC.getJSONObject(i)));
                }
                tempResult.put("cateList", tempC);
            }
            if (tempJSO.has("data")) {//数据
                List<BaseModel> tempD = new ArrayList<>();
                JSONArray tempJAD = new JSONArray(tempJSO.getString("data"));
                for (int i = 0; i < tempJAD.length(); i++) {
                    tempD.add(new GoodHabit(tempJAD.getJSONObject(i)));
                }
                tempResult.put("data", tempD);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tempResult = null;
        }
        return tempResult;
    }

    /**
     * Parses a page of 10 GoodHabit items in category cate; on a JSONException it returns the
     * items parsed so far, possibly none, instead of throwing.
     */
    public static List<BaseModel> GetHabitFindInfo(String cate, int page) throws BizFailure, ZYException {
        List<BaseModel> tempResult = new ArrayList<>();
        int uid = App.getCurrentUser().getId();
        int orgId = App.getCurrentUser().getDefaultOrgId();
        JsonElement element = GoodHabitWeb.GetHabitFindInfo(uid, orgId, cate, 10, page);
        try {
            JSONArray tempJAD = new JSONArray(element.toString());
            for (int i = 0; i < tempJAD.length(); i++) {
                tempResult.add(new GoodHabit(tempJAD.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempResult;
    }

    /**
     * Flattens all categories into one list, each category followed by its habits. For a reply
     * [{cate:A, habit:[h1,h2]}, {cate:B, habit:[h3]}] the result is A, h1, h2, B, h3.
     */
    public static List<BaseModel> GetAllHabit() throws BizFailure, ZYException {
        List<BaseModel> tempResult = new ArrayList<>();
        JsonElement element = GoodHabitWeb.GetAllHabit();
        try {
            JSONArray tempJAD = new JSONArray(element.toString());
            for (int i = 0; i < tempJAD.length(); i++) {
                try {
                    // An entry with no cate field adds only its habits; one with no habit field
                    // adds only its category.
                    if (tempJAD.getJSONObject(i).has("cate")) {//类型
                        String cate = tempJAD.getJSONObject(i).getString("cate");
                        if (null != cate && !cate.equals("")) {
                            tempResult.add(new HabitCategory(tempJAD.getJSONObject(i).getJSONObject("cate")));
                        }
                    }
                    List<BaseModel> tempHabitList = null;
                    if (tempJAD.getJSONObject(i).has("habit")) {//数据
                        JSONArray arrayHabit = new JSONArray(tempJAD.getJSONObject(i).getString("habit"));
                        if (null != arrayHabit && !arrayHabit.equals("")) {
                            tempHabitList = new ArrayList<BaseModel>();
                            for (int j = 0; j < arrayHabit.length(); j++) {
                                JSONObject jsonObject = arrayHabit.getJSONObject(j);
                                tempHabitList.add(new GoodHabit(jsonObject));
                            }
                        }
                    }
                    if (null != tempHabitList) {
                        tempResult.addAll(tempHabitList);
                    }
                } catch (JSONException e) {
                    // Rethrown so the outer catch stops the whole loop and returns the items
                    // collected before the failing entry.
                    throw e;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempResult;
    }

    /**
     * Sends 0 for both paging ids with a size of 10 alongside page; a JSONException returns the
     * items parsed so far.
     */
    public static List<BaseModel> getHabitInfo(int orgId, int habit_id, int page) throws BizFailure, ZYException {
        List<BaseModel> tempResult = new ArrayList<>();
        JsonElement element = GoodHabitWeb.getHabitInfo(orgId, 0, 0, 10, habit_id, page);
        try {
            JSONArray tempJAD = new JSONArray(element.toString());
            for (int i = 0; i < tempJAD.length(); i++) {
                tempResult.add(new HabitInfo(tempJAD.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempResult;
    }

    public static boolean JoinHabit(int habit_id) throws BizFailure, ZYException {
        int uid = App.getCurrentUser().getId();
        int orgid = App.getCurrentUser().getDefaultOrgId();
        // The school id comes from the default organization, which must be non-null here or this
        // line throws.
        int scho_id = App.getCurrentUser().getDefaultOrganization().getSchoolId();
        return GoodHabitWeb.JoinHabit(habit_id, uid, orgid, scho_id);
    }
}
