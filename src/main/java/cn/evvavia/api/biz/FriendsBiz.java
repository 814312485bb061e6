/*
 * Follows and unfollows users and lists followings and followers through FriendsWeb, parsing
 * replies with Gson. The two-argument list methods fetch pages of 10 starting from maxId and
 * return BaseModel lists. The one-argument variants request with maxId 0 and count -1 and convert
 * every entry into an Employee inside an OrgStructNode.
 */
package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.api.web.FriendsWeb;
import cn.evvavia.model.Employee;
import cn.evvavia.model.FollowedUser;
import cn.evvavia.model.FollowerUser;
import cn.evvavia.model.OrgStructNode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FriendsBiz extends BaseBiz {
    public static String follow(int userId) throws BizFailure, ZYException {
        // Returns the reply's is_followed value as a string; a reply without that field makes get
        // return null and the call throw a NullPointerException.
        return FriendsWeb.follow(userId).getAsJsonObject().get("is_followed").getAsString();
    }

    public static String unfollow(int userId) throws BizFailure, ZYException {
        return FriendsWeb.unfollow(userId).getAsJsonObject().get("is_followed").getAsString();
    }

    public static List<BaseModel> retrieveFollowings(int userId, int maxId) throws BizFailure, ZYException {
        JsonElement element = FriendsWeb.retrieveFollowings(userId, maxId, 10);
        List<BaseModel> bms = new ArrayList<>();
        Gson gson = new GsonBuilder().serializeNulls().create();
        List<FollowedUser> fus = gson.fromJson(element, new TypeToken<List<FollowedUser>>() {
        }.getType());
        // The parsed List<FollowedUser> is copied into a List<BaseModel> because Java generics do
        // not let one be assigned to the other.
        bms.addAll(fus);
        return bms;
    }

    public static List<OrgStructNode> retrieveFollowedUsers(int userId) throws BizFailure, ZYException {
        JsonElement element = FriendsWeb.retrieveFollowings(userId, 0, -1);
        List<OrgStructNode> orgStructNodes = new ArrayList<>();
        Gson gson = new GsonBuilder().serializeNulls().create();
        List<FollowedUser> fus = gson.fromJson(element, new TypeToken<List<FollowedUser>>() {
        }.getType());
        // Only id, name, face, pinyin name and sex are copied, and each node is built with the
        // flag false. A JSON null reply leaves fus null, so the loop throws a
        // NullPointerException.
        for (FollowedUser fu : fus) {
            Employee em = new Employee();
            em.setId(fu.getUserId());
            em.setName(fu.getUserName());
            em.setFace(fu.getUserFace());
            em.setUnamePy(fu.getPy());
            em.setSex(fu.getSex());
            orgStructNodes.add(new OrgStructNode(false, em));
        }
        return orgStructNodes;
    }

    public static List<BaseModel> retrieveFollowers(int userId, int maxId) throws BizFailure, ZYException {
        // Same paging as retrieveFollowings, page size 10 from maxId, but on the followers
        // endpoint.
        JsonElement element = FriendsWeb.retrieveFollowers(userId, maxId, 10);
        List<BaseModel> bms = new ArrayList<>();
        Gson gson = new GsonBuilder().serializeNulls().create();
        List<FollowerUser> fus = gson.fromJson(element, new TypeToken<List<FollowerUser>>() {
        }.getType());
        bms.addAll(fus);
        return bms;
    }

    public static List<OrgStructNode> retrieveFollowers(int userId) throws BizFailure, ZYException {
        JsonElement element = FriendsWeb.retrieveFollowers(userId, 0, -1);
        List<OrgStructNode> orgStructNodes = new ArrayList<>();
        Gson gson = new GsonBuilder().serializeNulls().create();
        // Follower entries are parsed here as FollowedUser and mapped field by field exactly as in
        // retrieveFollowedUsers.
        List<FollowedUser> fus = gson.fromJson(element, new TypeToken<List<FollowedUser>>() {
        }.getType());
        for (FollowedUser fu : fus) {
            Employee em = new Employee();
            em.setId(fu.getUserId());
            em.setName(fu.getUserName());
            em.setFace(fu.getUserFace());
            em.setUnamePy(fu.getPy());
            em.setSex(fu.getSex());
            orgStructNodes.add(new OrgStructNode(false, em));
        }
        return orgStructNodes;
    }
}
