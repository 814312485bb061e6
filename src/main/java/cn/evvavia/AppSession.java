/*
 * Keeps the signed-in user and access token in memory, writes them to UserSqlHelper and
 * AppLocalCache, and reloads each lazily when its field is empty. cacheAuthInfo fills both after
 * login and, when asked to persist, also sets the MQTT broker address. The update methods then
 * rewrite the stored user after each change. The list-based overloads use mCurrentUser directly,
 * so cacheAuthInfo, updateCacheUser(User) or getCurrentUser must have filled it first.
 */
package cn.evvavia;

import android.content.Context;

import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.UserSqlHelper;
import cn.evvavia.model.Auth;
import cn.evvavia.model.Organization;
import cn.evvavia.model.User;
import cn.evvavia.model.WeiboCategory;
import cn.evvavia.service.IMService;

import java.util.List;

public class AppSession {

	private Context mContext;
	private User mCurrentUser;
	private String mToken;
	public static final int SQUARE_ORG_ID = 1;
	
	public AppSession(Context context) {
		mContext = context;
	}
	
	public void cacheAuthInfo(Auth auth, boolean persistence){
		mCurrentUser = auth.getUser();
		mCurrentUser.setDefaultOrganization();
		mToken = auth.getToken();
		
		if (persistence) {
			UserSqlHelper uh = UserSqlHelper.getInstance(mContext);
			uh.addUser(mCurrentUser);
			AppLocalCache.saveToken(mToken);
			
			String mqttUrl = mCurrentUser.getMqttUrl() + ":" + mCurrentUser.getMqttPort();
			AppConfig.setMqtt(mqttUrl);
			IMService.setBROKER_URL(mqttUrl);
		}
	}
	
	public void updateCacheUser(User user){
		mCurrentUser = user;
		mCurrentUser.setDefaultOrganization();

		UserSqlHelper uh = UserSqlHelper.getInstance(mContext);
		
		// Updates the row when a logged-in user is already stored and inserts otherwise, so the
		// first call on an empty database still saves the user.
		if(uh.getLoginedUser()!=null)
			uh.updateUser(user);
		else
			uh.addUser(user);
	}
	
	public String updateCacheUser(List<Organization> orgs, int defaultOrgId){
		mCurrentUser.setOrganizations(orgs);
		mCurrentUser.loadData(defaultOrgId);
		String cateName = mCurrentUser.changeDefaultOrg();
		UserSqlHelper uh = UserSqlHelper.getInstance(mContext);
		uh.updateUser(mCurrentUser);
		
		return cateName;
	}
	public void updateCateUser(List<WeiboCategory> cates, int defaultCateId){
		mCurrentUser.setCategorys(cates);
		AppLocalCache.saveCurrentCategoryId(defaultCateId);
		UserSqlHelper uh = UserSqlHelper.getInstance(mContext);
		uh.updateUser(mCurrentUser);
	}
	public void updateCacheUser(List<Organization> orgs){
		mCurrentUser.setOrganizations(orgs);
		UserSqlHelper uh = UserSqlHelper.getInstance(mContext);
		uh.updateUser(mCurrentUser);
	}
	public void updateCateUser(List<WeiboCategory> cates){
		mCurrentUser.setCategorys(cates);
		UserSqlHelper uh = UserSqlHelper.getInstance(mContext);
		uh.updateUser(mCurrentUser);
	}
	
	public void updateCacheToke(String token){
		mToken = token;
		AppLocalCache.saveToken(token);
	}
	
	public User getCurrentUser(){
		if(mCurrentUser == null){
			UserSqlHelper uh = UserSqlHelper.getInstance(mContext);
			mCurrentUser = uh.getLoginedUser();
		}
		
		return mCurrentUser;
	}
	public String getToken(){
		if(mToken==null)
			mToken = AppLocalCache.getToken();
		return mToken;
	}
}
