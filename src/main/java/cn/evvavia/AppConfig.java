package cn.evvavia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide constants and the settings kept across logins (account, password, tokens, the chosen
 * area and school, the MQTT address). The server, storage and page addresses are settings that a
 * start or a test can point elsewhere.
 */
public final class AppConfig {

	/** The official organization every user belongs to; the class pickers leave it out. */
	public static final int OFFICIAL_ORG_ID = 1;

	/** Stored pictures, voices and videos: the base that a file name is appended to. */
	public static String SERVER_STORAGE_UPLOAD_URL = "http://storage.example/";
	/** Icons of the organization apps: the base that an icon path is appended to. */
	public static String SERVER_STORAGE_APP_URL = "http://storage.example/";

	/** The daily prompt, JSON {"show":1,"msg":"..."}. */
	public static String PROMPT_TEXT_URL = "http://api.example/static/prompt.json";
	/** The description of the newest version. */
	public static String VERSION_DETECTION_URL = "http://api.example/static/version.json";
	/** The newest package. */
	public static String NEW_VERSION_APK_URL = "http://storage.example/evvavia.apk";

	/** The school lists (GET, a JSON array of schools): login area, registration, school code. */
	public static String SCHOOL_LIST_URL = "http://header.campus-data.example/header.txt";
	public static String REGISTER_SCHOOL_LIST_URL = "http://tr.campus-data.example/topen.txt";
	public static String SCHOOL_CODE_LIST_URL = "http://header.campus-portal.example/header.txt";

	/** Share links: the id of the shared item is appended. */
	public static String SHARE_HOME_URL = "http://www.school-app.example/mobile/index.php?s=/Weibo/index/id/";
	public static String SHARE_GROWUP_URL = "http://www.school-app.example/mobile/index.php?s=/Care/index/id/";
	public static String SHARE_ALBUM_URL = "http://www.school-app.example/mobile/index.php?s=/Album/index/albumid/";
	/** The user id, "/orgid/" and the org id are appended. */
	public static String INVITATION_CODE_URL = "http://www.school-app.example/mobile/index.php?s=/Invite/index/uid/";
	public static String SHARE_LOGO_URL = "http://storage.example/share_logo.png";
	public static String DEFAULT_ALBUM_COVER_URL = "http://storage.example/album_cover.png";

	/** The credits mall; the phone ("lc") and password ("lp") are posted to it. */
	public static String CREDITS_URL = "https://credits.example/index.php?s=/Credits/index";
	/** The teachers' attendance sign-in (GET, "?data=" a JSON object with the user's code). */
	public static String SIGN_IN_URL = "https://api.example/api/index.php/SignInApi/signIn";
	/** The lecture hall (a web page) that the find tab's makerspace app opens. */
	public static String BIG_LECTURE_URL = "http://www.school-app.example/mobile/index.php?s=/Lecture/index";
	/** The cloud space page of a user; the user id is appended. */
	public static String SPACE_URL = "http://space.example/mobile/index.php?s=/Space/index/uid/";
	/** The QR code of the teacher app's download page. */
	public static String ANDROID_TWO_DIMENSION_CODE_TEACHER = "http://storage.example/qrcode_teacher.png";

	public static final String EXT_STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String APK_NAME_FOR_UPGRADE = "evvavia.apk";

	private static final String PREFS_NAME = "app_config";
	private static final String KEY_PHONE_NUMBER = "phone_number";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_DATA_CENTER_TOKEN = "data_center_token";
	private static final String KEY_MQTT = "mqtt";
	private static final String KEY_PROMPT_DATE = "prompt_date";
	private static final String KEY_SCH_ID = "sch_id";
	private static final String KEY_PROVINCE_NAME = "province_name";
	private static final String KEY_CITY_NAME = "city_name";
	private static final String KEY_ZONE_NAME = "zone_name";

	private AppConfig() {
	}

	private static SharedPreferences getSharedPreferences() {
		return App.getAppContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
	}

	private static String getString(String key) {
		return getSharedPreferences().getString(key, "");
	}

	private static void saveString(String key, String value) {
		Editor editor = getSharedPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getPhoneNumber() {
		return getString(KEY_PHONE_NUMBER);
	}

	public static void savePhoneNumber(String phoneNumber) {
		saveString(KEY_PHONE_NUMBER, phoneNumber);
	}

	/**
	 * The MD5 of the password of the last login.
	 */
	public static String getPassword() {
		return getString(KEY_PASSWORD);
	}

	public static void savePassword(String md5Password) {
		saveString(KEY_PASSWORD, md5Password);
	}

	public static String getDataCenterToken() {
		return getString(KEY_DATA_CENTER_TOKEN);
	}

	public static void saveDataCenterToken(String token) {
		saveString(KEY_DATA_CENTER_TOKEN, token);
	}

	/**
	 * The MQTT broker as host:port, without the scheme.
	 */
	public static String getMqtt() {
		return getString(KEY_MQTT);
	}

	public static void setMqtt(String mqtt) {
		saveString(KEY_MQTT, mqtt);
	}

	/**
	 * The day (yyyyMMdd) the daily prompt was shown last.
	 */
	public static String getPromptDate() {
		return getString(KEY_PROMPT_DATE);
	}

	public static void savePromptDate(String date) {
		saveString(KEY_PROMPT_DATE, date);
	}

	/**
	 * The school chosen for registration, 0 before one is chosen.
	 */
	public static int getSch_id() {
		return getSharedPreferences().getInt(KEY_SCH_ID, 0);
	}

	public static void setSch_id(int schId) {
		Editor editor = getSharedPreferences().edit();
		editor.putInt(KEY_SCH_ID, schId);
		editor.commit();
	}

	public static void saveProvinceName(String name) {
		saveString(KEY_PROVINCE_NAME, name);
	}

	public static String getCityName() {
		return getString(KEY_CITY_NAME);
	}

	public static void saveCityName(String name) {
		saveString(KEY_CITY_NAME, name);
	}

	public static String getZoneName() {
		return getString(KEY_ZONE_NAME);
	}

	public static void saveZoneName(String name) {
		saveString(KEY_ZONE_NAME, name);
	}

	/**
	 * The chosen area as "city-zone", empty until both were chosen.
	 */
	public static String getAreaName() {
		String city = getCityName();
		String zone = getZoneName();
		if (city.equals("") || zone.equals("")) {
			return "";
		}
		return city + "-" + zone;
	}

	/**
	 * Intent extra keys that tell a screen what to do.
	 */
	public static class ActionCode {
		/** The action of the opened screen (an int, e.g. 52 comment on a post). */
		public static final String ACTION_KEY = "action";
	}

	/**
	 * Texts for the failure codes of the server.
	 */
	public static class CodeMsg {
		public static Map<String, Integer> codeMsgMap = new HashMap<String, Integer>();

		static {
			codeMsgMap.put("00001", R.string.code_msg_00001);
			codeMsgMap.put("00002", R.string.code_msg_00002);
			codeMsgMap.put("00004", R.string.code_msg_00004);
			codeMsgMap.put("00005", R.string.code_msg_00005);
			codeMsgMap.put("00009", R.string.code_msg_00009);
			codeMsgMap.put("00011", R.string.code_msg_00011);
			codeMsgMap.put("00012", R.string.code_msg_00012);
			codeMsgMap.put("00022", R.string.code_msg_00022);
			codeMsgMap.put("00101", R.string.code_msg_00101);
			codeMsgMap.put("00102", R.string.code_msg_00102);
			codeMsgMap.put("00103", R.string.code_msg_00103);
			codeMsgMap.put("10004", R.string.code_msg_10004);
			codeMsgMap.put("10005", R.string.code_msg_10005);
			codeMsgMap.put("10007", R.string.code_msg_10007);
			codeMsgMap.put("10008", R.string.code_msg_10008);
		}
	}
}
