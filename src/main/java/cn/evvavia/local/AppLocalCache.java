/*
 * Per-user local settings kept in Android SharedPreferences. Each accessor reopens a preferences
 * file named after the current session user's id, so stored values follow whichever user is logged
 * in. Each setter writes one key and commits it synchronously. Each getter supplies its own
 * default when the key is absent, and those defaults differ from key to key. The habit list is
 * stored as two parallel comma-joined strings rebuilt on read. cacheAppExtend and loadAppExtend
 * move one App extension value to and from the file.
 */
package cn.evvavia.local;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.model.GoodHabit;

import java.util.ArrayList;
import java.util.List;

public class AppLocalCache {

	/**
	 * These strings are the actual key names in the preferences file. Renaming one leaves earlier
	 * values unreachable, and the matching getter falls back to its default.
	 */
	public static final String CURRENT_ORG_ID = "current_org_id";
	public static final String CURRENT_CATEGORY_ID = "current_category_id";

	public static final String CACHE_KEY_TOKEN = "token";
	public static final String SINA_TOKEN = "sina_token";
	public static final String SINA_AUTH_EXPIRED = "sina_auth_expired";
	/**
	 * 消息拉取间隔
	 */
	public static final String POLLING_INTERVAL = "polling_interval";

	/**
	 * 缺省消息拉取间隔：30s
	 */
	public static final int DEFAULT_POLLING_INTERVAL = 30 * 1000;

	/**
	 * 是否已经读取新手指引
	 */
	public static final String IS_GUIDE_READED = "is_guide_readed";
	/**
	 * 列表是否自动加载更多
	 */
	public static final String LIST_AUTO_LOAD_MORE = "list_auto_load_more";

	/**
	 * 群关怀开始日期
	 */
	public static final String START_DATE = "start_date";

	/**
	 * 群关怀结束日期
	 */
	public static final String END_DATE = "end_date";

	// 是否提示群消息
	public static final String GLOBAL_MESSAGE_IF_NOTIFY = "global_message_if_notify";
	// 是否提示群消息铃声
	public static final String GLOBAL_MESSAGE_IF_NOTIFY_SOUND = "global_message_if_notify_sound";

	/**
	 * Read by getSchoolLetterNoticeState, which defaults to true.
	 */
	public static final String SCHOOL_LETTER_NOTICE_STATE = "school_letter_notice_state";

	public static final String HOME_NOTICE_STATE = "home_notice_state";

	/**
	 * These two keys back isServerOrgIdModified/saveServerOrgIdModified and
	 * saveServerCateIdModified respectively.
	 */
	public static final String IS_CURRENT_ORG_ID_MODIFIED = "is_current_org_id_modified";
	public static final String IS_CURRENT_CATE_ID_MODIFIED = "is_current_org_cate_modified";
	public static final String WEIBO_DRAFT = "weibo_draft";
	public static final String WEIBO_COMMENT_DRAFT = "weibo_comment_draft";
	public static final String CARE_DRAFT = "care_draft";
	
	public static final String SCREEN_WIDTH = "screen_width";
	
	public static final String IMAGE_SIZE = "image_size";
	
	/**
	 * Written by haveSchoolLetter and read by isHaveSchoolLetter, which defaults to false.
	 */
	public static final String IS_HAVE_SCHOOL_LETTER="is.have.school.letter";
	/**
	 * AppExtend相关
	 */
	private static final String CARE_COMPARE_VALUE = "care_compare_value";

	/**
	 * Read by isHaveOrgId with a default of true, so a user who never stored the flag counts as
	 * having an org id.
	 */
	public final static String HAVE_ORGID = "haveorgid";//是否有机构id

	/**
	 * The file name is the current user's id as a decimal string, so user 42 uses file "42". Every
	 * accessor calls this afresh and dereferences the session's current user, which means a user
	 * must be in session before any setting is read or written.
	 */
	private static SharedPreferences getSharedPreferences() {
		App app = (App) App.getAppContext();
		return (SharedPreferences) app.getSharedPreferences(String.valueOf(app.getAppSession().getCurrentUser().getId()), Activity.MODE_PRIVATE);
	}

	/**
	 * 保存Token
	 * 
	 * @param token
	 */
	public static void saveToken(String token) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putString(CACHE_KEY_TOKEN, token);

		// commit writes synchronously on the calling thread, so a getToken call straight
		// afterwards sees the new value.
		editor.commit();
	}

	/**
	 * 读取缓存中的Token
	 * 
	 * @return token
	 */
	public static String getToken() {
		SharedPreferences pref = getSharedPreferences();
		// With no saved token, this returns the literal "nothing" rather than null or an empty
		// string.
		return pref.getString(CACHE_KEY_TOKEN, "nothing");
	}

	/**
	 * 保存Token(on sina platform)
	 * 
	 * @param sinaToken
	 */
	public static void saveSinaToken(String sinaToken) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putString(SINA_TOKEN, sinaToken);

		editor.commit();
	}

	/**
	 * 读取缓存中的Token(on sina platform)
	 * 
	 * @return token
	 */
	public static String getSinaToken() {
		SharedPreferences pref = getSharedPreferences();
		// Unlike getToken, absence here yields null.
		return pref.getString(SINA_TOKEN, null);
	}

	/**
	 * 保存新浪授权是否过期
	 * 
	 * @param isSinaAuthExpired
	 *            新浪授权是否过期
	 */
	public static void saveSinaAuthExpires(boolean isSinaAuthExpired) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putBoolean(SINA_AUTH_EXPIRED, isSinaAuthExpired);

		editor.commit();
	}

	/**
	 * 读取缓存中的新浪授权是否过期
	 * 
	 * @return 新浪授权是否过期
	 */
	public static boolean isSinaAuthExpired() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getBoolean(SINA_AUTH_EXPIRED, false);
	}

	/**
	 * 读取一个缓存中的配置项，消息拉取间隔(单位：毫秒)
	 * 
	 * @return 消息拉取间隔
	 */
	public static int getPollingInterval() {
		SharedPreferences pref = getSharedPreferences();

		// When never saved, this returns DEFAULT_POLLING_INTERVAL, which is 30 × 1000 = 30000
		// milliseconds.
		return pref.getInt(POLLING_INTERVAL, DEFAULT_POLLING_INTERVAL);
	}

	/**
	 * 保存消息拉取间隔
	 * 
	 * @param interval
	 *            消息拉取间隔(单位：毫秒)
	 */
	public static void savePollingInterval(int interval) {
		SharedPreferences pref = getSharedPreferences();

		Editor editor = pref.edit();
		editor.putInt(POLLING_INTERVAL, interval);

		editor.commit();
	}

	/**
	 * 新手指导是否已经读取过
	 * 
	 * @return <code>true</code>已经读取过；<code>false</code>没有读取过
	 */
	public static boolean isGuideReaded() {
		SharedPreferences pref = getSharedPreferences();

		return pref.getBoolean(IS_GUIDE_READED, false);
	}

	/**
	 * 设置新手指引已读取
	 * 
	 * @param isGuideReaded
	 *            新手指引已读取
	 */
	public static void setGuideReaded(boolean isGuideReaded) {
		SharedPreferences pref = getSharedPreferences();

		Editor editor = pref.edit();
		editor.putBoolean(IS_GUIDE_READED, isGuideReaded);

		editor.commit();
	}

	/**
	 * 列表是否自动加载更多
	 * 
	 * @return <code>true</code>自动加载更多；<code>false</code>不自动加载更多
	 */
	public static boolean isListAutoLoadMoreEnabled() {
		SharedPreferences pref = getSharedPreferences();

		// 默认自动加载更多
		return pref.getBoolean(LIST_AUTO_LOAD_MORE, true);
	}

	/**
	 * 该用是否自动加载更多
	 * 
	 * @param enabled
	 *            <code>true</code>自动加载更多；<code>false</code>不自动加载更多
	 */
	public static void setListAutoLoadMoreEnable(boolean enabled) {
		SharedPreferences pref = getSharedPreferences();

		Editor editor = pref.edit();
		editor.putBoolean(LIST_AUTO_LOAD_MORE, enabled);

		editor.commit();
	}

	/**
	 * 本地存储登陆用户当前切换的机构Id
	 * 
	 * @return
	 */
	public static int getCurrentOrgId() {
		SharedPreferences pref = getSharedPreferences();

		// Returns 1 when no org has been saved for this user.
		return pref.getInt(CURRENT_ORG_ID, 1);
	}

	/**
	 * 本地存储登陆用户当前切换的机构Id
	 */
	public static void saveCurrentOrgId(int currentOrgId) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putInt(CURRENT_ORG_ID, currentOrgId);
		editor.commit();
	}
	
	/**
	 *网络请求的习惯存储
	 */
	public static void saveHabit(List<BaseModel> tempData){
		// doc is empty for the first element and "," afterwards, so separators go only between
		// items. For example, habits (3, "Read") and (7, "Run") give ids "3,7" and names
		// "Read,Run". An empty list stores two empty strings.
		String ids = "";
		String names = "";
		String doc = "";
		for (BaseModel baseModel : tempData) {
			// Every element must be a GoodHabit, or this cast throws ClassCastException before
			// anything is saved.
			GoodHabit tempGH = (GoodHabit) baseModel;
			ids += doc + tempGH.getHabitId();
			names += doc + tempGH.getHabitName();
			doc = ",";
		}
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		// These plain keys are not among the class constants, and they share the per-user file
		// with every other key.
		editor.putString("ids", ids);
		editor.putString("names", names);
		editor.commit();
	}
	
	public static List<BaseModel> getHabit(){
		SharedPreferences pref = getSharedPreferences();
		String ids = pref.getString("ids", "");
		String names = pref.getString("names", "");
		List<BaseModel> tempB = new ArrayList<BaseModel>();
		// If either stored string is empty, which includes never having saved, the result is an
		// empty list.
		if (ids.equals("") || names.equals("")) {
			
		}else {
			String[] idsE = ids.split(",");
			String[] namesE = names.split(",");
			// The split lengths must match, or nothing is returned. String.split also drops
			// trailing empty pieces: names "Read," with ids "3,7" gives 1 name against 2 ids, so
			// the result is an empty list. A name that contains a comma likewise shifts the
			// counts.
			if (idsE.length != namesE.length) {
				return tempB;
			}else {
				for (int i = 0; i < idsE.length; i++) {
					GoodHabit tempGH = new GoodHabit();
					// Integer.valueOf throws NumberFormatException if a stored id piece is not
					// numeric.
					tempGH.setHabitId(Integer.valueOf(idsE[i]));
					tempGH.setHabitName(namesE[i]);
					tempB.add(tempGH);
				}
			}
		}
		return tempB;
	}

	/**
	 * 广场管理本地存储登陆用户当前切换的分类列表id
	 */
	public static void saveCurrentCategoryId(int currentCategoryId) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putInt(CURRENT_CATEGORY_ID, currentCategoryId);
		editor.commit();
	}

	public static int getCurrentCategoryId() {
		SharedPreferences pref = getSharedPreferences();
		// Returns 1 when no category has been saved.
		return pref.getInt(CURRENT_CATEGORY_ID, 1);
	}

	/**
	 * 群关怀开始日期
	 */
	public static void setStartDate(long date) {
		SharedPreferences pref = getSharedPreferences();

		Editor editor = pref.edit();
		editor.putLong(START_DATE, date);

		editor.commit();
	}

	/**
	 * 群关怀开始日期
	 */
	public static long getStartDate() {
		SharedPreferences pref = getSharedPreferences();
		// Returns 0L when no start date is stored, and getEndDate does the same.
		return pref.getLong(START_DATE, 0L);
	}

	/**
	 * 群关怀结束日期
	 */
	public static void setEndDate(long date) {
		SharedPreferences pref = getSharedPreferences();

		Editor editor = pref.edit();
		editor.putLong(END_DATE, date);

		editor.commit();
	}

	/**
	 * 群关怀结束日期
	 */
	public static long getEndDate() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getLong(END_DATE, 0L);
	}

	/**
	 * 已经加入的班级是否已经修改
	 */
	public static boolean isServerOrgIdModified() {
		SharedPreferences pref = getSharedPreferences();

		return pref.getBoolean(IS_CURRENT_ORG_ID_MODIFIED, false);
	}

	/**
	 * 已经加入的班级是否已经修改
	 */
	public static void saveServerOrgIdModified(boolean isModified) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putBoolean(IS_CURRENT_ORG_ID_MODIFIED, isModified);
		editor.commit();
	}

	/**
	 * 管理是否已经修改
	 */
	public static void saveServerCateIdModified(boolean isModified) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putBoolean(IS_CURRENT_CATE_ID_MODIFIED, isModified);
		editor.commit();
	}

	/**
	 * 是否更新群消息动态图标
	 * 
	 */
	public static boolean getGlobalMessageIfNotify() {
		SharedPreferences pref = getSharedPreferences();

		return pref.getBoolean(GLOBAL_MESSAGE_IF_NOTIFY, true);
	}

	public static void saveGlobalMessageIfNotify(boolean ifNotify) {
		SharedPreferences pref = getSharedPreferences();

		Editor editor = pref.edit();
		editor.putBoolean(GLOBAL_MESSAGE_IF_NOTIFY, ifNotify);

		editor.commit();
	}

	/**
	 * 是否更新群消息铃声
	 * 
	 */
	public static boolean getGlobalMessageIfNotifySound() {
		SharedPreferences pref = getSharedPreferences();

		return pref.getBoolean(GLOBAL_MESSAGE_IF_NOTIFY_SOUND, true);
	}

	public static void saveGlobalMessageIfNotifySound(boolean ifNotify) {
		SharedPreferences pref = getSharedPreferences();

		Editor editor = pref.edit();
		editor.putBoolean(GLOBAL_MESSAGE_IF_NOTIFY_SOUND, ifNotify);

		editor.commit();
	}

	/**
	 * 记录校内通知
	 * 
	 */
	public static void saveSchoolLetterNoticeState(boolean ifNotify) {
		SharedPreferences pref = getSharedPreferences();

		Editor editor = pref.edit();
		editor.putBoolean(SCHOOL_LETTER_NOTICE_STATE, ifNotify);

		editor.commit();
	}

	public static boolean getSchoolLetterNoticeState() {
		SharedPreferences pref = getSharedPreferences();

		return pref.getBoolean(SCHOOL_LETTER_NOTICE_STATE, true);
	}

	/**
	 * 记录首页通知
	 * 
	 */
	public static void saveHomeNoticeState(boolean ifNotify) {
		SharedPreferences pref = getSharedPreferences();

		Editor editor = pref.edit();
		editor.putBoolean(HOME_NOTICE_STATE, ifNotify);

		editor.commit();
	}

	public static boolean getHomeNoticeState() {
		SharedPreferences pref = getSharedPreferences();

		return pref.getBoolean(HOME_NOTICE_STATE, true);
	}

	// 某个群聊是否提示群消息
	public static boolean getPlMessageIfNotify(int plGroupId) {
		SharedPreferences pref = getSharedPreferences();

		// The key is the group id as a decimal string, for example 15 becomes "15", in the same
		// file as the named keys. It defaults to true, so an unconfigured group does notify.
		return pref.getBoolean(String.valueOf(plGroupId), true);
	}

	public static void savePlMessageIfNotify(int plGroupId, boolean ifNotify) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putBoolean(String.valueOf(plGroupId), ifNotify);
		editor.commit();
	}

	/**
	 * 保存微博草稿
	 * 
	 * @param strWeiboDraft
	 */
	public static void saveWeiboDraft(String strWeiboDraft) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putString(WEIBO_DRAFT, strWeiboDraft);
		editor.commit();
	}

	/**
	 * 返回微博草稿
	 * 
	 */
	public static String getWeiboDraft() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(WEIBO_DRAFT, "");
	}

	/**
	 * 保存微博评论草稿
	 * 
	 * @param strWeiboDraft
	 */
	public static void saveWeiboCommentDraft(String strWeiboDraft) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putString(WEIBO_COMMENT_DRAFT, strWeiboDraft);
		editor.commit();
	}

	/**
	 * 返回微博评论草稿
	 * 
	 */
	public static String getWeiboCommentDraft() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(WEIBO_COMMENT_DRAFT, "");
	}

	/**
	 * 保存关怀草稿
	 * 
	 * @param strCareDraft
	 */
	public static void saveCareDraft(String strCareDraft) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putString(CARE_DRAFT, strCareDraft);
		editor.commit();
	}

	/**
	 * 返回关怀草稿
	 * 
	 */
	public static String getCareDraft() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(CARE_DRAFT, "");
	}

	// app扩展信息缓存
	public static void cacheAppExtend() {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		// Stores the value currently held by App.AppExtend(). loadAppExtend reads it back into the
		// same object, using 0 when it was never cached.
		editor.putInt(CARE_COMPARE_VALUE, App.AppExtend().getCareCompareValue());
		editor.commit();
	}

	// app扩展信息加载
	public static void loadAppExtend() {
		App.AppExtend().setCareCompareValue(getSharedPreferences().getInt(CARE_COMPARE_VALUE, 0));
	}

	/**
	 * 家校通是否有消息
	 * 
	 * @param flag
	 */
	public static void haveSchoolLetter(boolean flag) {
		SharedPreferences sdf = getSharedPreferences();
		Editor editor = sdf.edit();
		editor.putBoolean(IS_HAVE_SCHOOL_LETTER, flag);
		editor.commit();
	}

	public static boolean isHaveSchoolLetter() {
		SharedPreferences pref = getSharedPreferences();
		return pref.getBoolean(IS_HAVE_SCHOOL_LETTER, false);
	}
	
	/**
	 * 登录成功后是否有orgid
	 * 
	 * @param flag
	 */
	public static void HaveOrgId(boolean flag) {
		SharedPreferences sdf = getSharedPreferences();
		Editor editor = sdf.edit();
		editor.putBoolean(HAVE_ORGID, flag);
		editor.commit();
	}

	public static boolean isHaveOrgId() {
		SharedPreferences pref = getSharedPreferences();
		// Defaults to true, unlike most other flags here.
		return pref.getBoolean(HAVE_ORGID, true);
	}
	/**
	 * 本地存储设备宽度
	 * @return
	 */
	public static int getwidth() {
		SharedPreferences pref = getSharedPreferences();
		// -1 is returned when no width has been stored.
		return pref.getInt(SCREEN_WIDTH, -1);
	}
	public static void savewidth(int currentOrgId) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		// Despite its name, currentOrgId is the width value being stored under SCREEN_WIDTH.
		editor.putInt(SCREEN_WIDTH, currentOrgId);
		editor.commit();
	}
	/**
	 * 本地存储控件宽度
	 * @return
	 */
	public static int getimagesize() {
		SharedPreferences pref = getSharedPreferences();
		// -1 is returned when no size has been stored.
		return pref.getInt(IMAGE_SIZE, -1);
	}
	public static void saveimagesize(int currentOrgId) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		// Despite its name, currentOrgId is the size value being stored under IMAGE_SIZE.
		editor.putInt(IMAGE_SIZE, currentOrgId);
		editor.commit();
	}
	
}
