package cn.evvavia.server;

// The calls the replacement server answers, from its Store: each is one s.on("Module/method", ...)
// (app server) or s.onDataCentre(...) (data centre) below; the pushes the app server publishes;
// the storage upload; and the settings that point the app at this server.

import cn.evvavia.server.ReplacementServer.Call;
import cn.evvavia.server.ReplacementServer.Failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Endpoints {

	/** The password of an account made by registration (the app tells the user so). */
	static final String REGISTERED_PASSWORD = "888888";
	/** Failure codes (BaseWeb lists them; AppConfig.CodeMsg gives their texts). */
	static final String NO_SUCH_ACCOUNT = "00001";
	static final String WRONG_PASSWORD = "00002";
	static final String NOT_FOUND = "00004";
	/** An item that is gone (the app closes its screen on it). */
	static final String DELETED = "00022";
	static final String NOT_ALLOWED = "00005";
	static final String NO_SUCH_CLASS = "00101";
	static final String CLASS_NAME_TAKEN = "00102";
	static final String ALREADY_APPLIED = "00103";
	/** Failures the app shows with the server's message (a code BaseWeb does not list). */
	static final String OTHER = "00003";

	/** Static files: the school lists, the daily prompt, the version file. */
	static final String SCHOOL_LIST = "schools.txt";
	static final String REGISTER_SCHOOL_LIST = "schools_register.txt";
	static final String CODE_SCHOOL_LIST = "schools_code.txt";
	static final String PROMPT = "prompt.json";
	static final String VERSION = "version.json";
	/** The newest package, a file of the storage service. */
	static final String APK = "evvavia.apk";

	private static final Random RANDOM = new Random();

	private Endpoints() {
	}

	static void register(ReplacementServer s) {
		// Login: the session token (app server), the data-centre token, the user.
		s.on("Oauth2/access_token", c -> accessToken(c, false));
		s.onDataCentre("Oauth2/access_token", c -> accessToken(c, true));
		s.on("UserApi/user_info", c -> userInfo(c));

		// Registration and password reset (no token).
		s.on("TrustApp/sendMobileVerify", c -> new JsonPrimitive(sendVerify(c.store, c.get("identity"))));
		s.on("TrustApp/checkInvite", c -> new JsonPrimitive(c.store.find("invites", "code", c.get("invite")) == null ? 0 : 1));
		s.on("TrustApp/getSchoolInfo", c -> schoolInfo(c.store));
		s.on("TrustApp/registerTeacher", c -> registerTeacher(c));
		s.on("TrustApp/registerOfficiallyTeacher", c -> registerOfficiallyTeacher(c));
		s.on("TrustApp/registerTeacherByInvite", c -> registerTeacherByInvite(c));
		s.on("TrustApp/sendTeacherInvite", c -> new JsonPrimitive(teacherInvite(c.store, c.getInt("uid"), c.getInt("orgid"))));
		s.on("TrustApp/sendVerifyForPwd", c -> {
			sendVerify(c.store, accountOfPhone(c.store, c.get("identity")).get("mobile").getAsString());
			return new JsonPrimitive(true);
		});
		s.on("TrustApp/checkVerifyForPwd", c -> new JsonPrimitive(c.get("verify").equals(c.store.verifyCodes.get(c.get("identity")))));
		s.on("TrustApp/updatePassword", c -> {
			// Only after a code was sent to the phone (the app checks it first).
			JsonObject user = accountOfPhone(c.store, c.get("identity"));
			if (c.store.verifyCodes.remove(c.get("identity")) == null)
				return new JsonPrimitive(false);
			user.addProperty("password", c.get("password").toLowerCase());
			return new JsonPrimitive(true);
		});

		// Main screen and message centre.
		s.on("UserApi/getInitConfig", c -> new JsonPrimitive(obj("imagesize", config(c.store, "imagesize"),
				"schoolletter", NewsEndpoints.hasSchoolLetters(c.store, c.user()) ? 1 : 0).toString()));
		s.on("UserApi/detail_new", c -> userDetail(c));
		s.on("UserApi/countNew", c -> newMessageCount(c.store, c.user(), c.getInt("company_id"), c.getInt("schoolid"),
				new int[] { c.getInt("since_id1"), c.getInt("since_id2"), c.getInt("since_id3"), c.getInt("since_id4") },
				c.getInt("since_sch_lett")));
		s.onDataCentre("UserApi/countNew", c -> schoolCircleCount(c.store, c.user()));
		s.on("UserApi/countRoll", c -> {
			JsonArray out = new JsonArray();
			for (JsonObject r : c.store.all("messageRecords", "uid", id(c.user())))
				out.add(r.deepCopy());
			return out;
		});
		s.on("UserApi/ClearNewMessageRecordNotReadCount", c -> {
			int type = c.getInt("data_type");
			int orgId = c.getInt("orgid");
			for (JsonObject r : c.store.all("messageRecords", "uid", id(c.user())))
				if ((type == 0 || r.get("data_type").getAsInt() == type) && (orgId == 0 || r.get("orgid").getAsInt() == orgId))
					r.addProperty("not_read_count", 0);
			return new JsonPrimitive(true);
		});
		s.on("UserApi/delNewServiceMessageRecordNotReadCount", c -> {
			for (JsonObject r : c.store.all("messageRecords", "uid", id(c.user())))
				if (r.has("data_id") && r.get("data_id").getAsString().equals(c.get("data_id")))
					c.store.table("messageRecords").remove(r);
			return new JsonPrimitive(true);
		});

		// Upload tokens for the storage service (QINiuBiz, QINiuBizDate).
		s.on("QiniuApi/getUploadToken", c -> {
			c.user();
			String token = java.util.UUID.randomUUID().toString();
			c.store.uploadTokens.add(token);
			return new JsonPrimitive(token);
		});

		// Organizations (OrganizationBiz).
		s.on("OrgApi/create", c -> createOrganization(c));
		s.on("OrgApi/getOrganizations", c -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : c.user().getAsJsonArray("orgs"))
				out.add(organization(c.store, e.getAsInt()));
			return out;
		});
		s.on("OrgApi/setCurrentOrgForMobile", c -> {
			c.user().addProperty("current_org", member(c, c.getInt("company_id")).get("id").getAsInt());
			return new JsonPrimitive(true);
		});
		s.on("OrgApi/apply", c -> applyOrganization(c));
		s.on("OrgApi/agreeFreshman", c -> answerFreshman(c, true));
		s.on("OrgApi/disagreeFreshman", c -> answerFreshman(c, false));

		publishSchoolLists(s);
		MessageEndpoints.register(s);
	}

	/** Points the app's settings (every server, file and page address it uses) at this server. */
	static void pointAppAt(ReplacementServer s) {
		String base = s.baseUrl();
		cn.evvavia.api.web.BaseWeb.API_URL = base;
		cn.evvavia.api.web.FindBaseWeb.API_URL = base + "/dc";
		com.qiniu.android.storage.UploadManager.UPLOAD_URL = base + "/upload";
		com.jalvodor.behaviorlog.BehaviorLog.RootUrl = base + "/log";
		cn.evvavia.AppConfig.SERVER_STORAGE_UPLOAD_URL = base + "/files/";
		cn.evvavia.AppConfig.SERVER_STORAGE_APP_URL = base + "/files/";
		cn.evvavia.AppConfig.PROMPT_TEXT_URL = base + "/static/" + PROMPT;
		cn.evvavia.AppConfig.VERSION_DETECTION_URL = base + "/static/" + VERSION;
		cn.evvavia.AppConfig.NEW_VERSION_APK_URL = base + "/files/" + APK;
		cn.evvavia.AppConfig.SCHOOL_LIST_URL = base + "/static/" + SCHOOL_LIST;
		cn.evvavia.AppConfig.REGISTER_SCHOOL_LIST_URL = base + "/static/" + REGISTER_SCHOOL_LIST;
		cn.evvavia.AppConfig.SCHOOL_CODE_LIST_URL = base + "/static/" + CODE_SCHOOL_LIST;
		cn.evvavia.AppConfig.SHARE_HOME_URL = base + "/static/share/weibo/";
		cn.evvavia.AppConfig.SHARE_GROWUP_URL = base + "/static/share/care/";
		cn.evvavia.AppConfig.SHARE_ALBUM_URL = base + "/static/share/album/";
		cn.evvavia.AppConfig.INVITATION_CODE_URL = base + "/static/share/invite/uid/";
		cn.evvavia.AppConfig.SHARE_LOGO_URL = base + "/files/share_logo.png";
		cn.evvavia.AppConfig.DEFAULT_ALBUM_COVER_URL = base + "/files/album_cover.png";
		cn.evvavia.AppConfig.CREDITS_URL = base + "/static/credits.html?s=/Credits/index";
		cn.evvavia.AppConfig.SIGN_IN_URL = base + "/api/index.php/SignInApi/signIn";
		cn.evvavia.AppConfig.ANDROID_TWO_DIMENSION_CODE_TEACHER = base + "/files/qrcode_teacher.png";
	}

	// ---- login

	private static JsonElement accessToken(Call c, boolean dataCentre) {
		if (!"password".equals(c.get("grant_type")))
			throw new Failure(OTHER, "unsupported grant_type");
		JsonObject user = c.store.find("users", "mobile", c.get("username"));
		if (user == null || c.get("username").isEmpty())
			throw new Failure(NO_SUCH_ACCOUNT, "账号不存在");
		if (!user.get("password").getAsString().equalsIgnoreCase(c.get("password")))
			throw new Failure(WRONG_PASSWORD, "密码错误");
		return obj("access_token", c.store.issueToken(user, dataCentre), "expires_in", 86400);
	}

	private static JsonElement userInfo(Call c) {
		JsonObject u = user(c.store, c.user());
		u.addProperty("mqtt_url", c.store.mqttHost);
		u.addProperty("mqtt_port", c.store.mqttPort);
		u.addProperty("care_compare_value", c.store.data.getAsJsonObject("config").get("care_compare_value").getAsInt());
		return u;
	}

	private static JsonElement userDetail(Call c) {
		JsonObject row;
		if (c.params.containsKey("user_id"))
			row = c.store.row("users", c.getInt("user_id"));
		else if (c.params.containsKey("username"))
			row = c.store.find("users", "user_name", c.get("username"));
		else
			row = c.user();
		if (row == null)
			throw new Failure(NOT_FOUND, "没有该用户");
		int home = row.has("hmessonoff") ? row.get("hmessonoff").getAsInt() : 1;
		return obj("user", user(c.store, row), "messonoff", obj("hmessonoff", home));
	}

	/** A user as the app's User model reads it: the row without its server fields, with its organizations and their schools' categories. */
	static JsonObject user(Store st, JsonObject row) {
		JsonObject u = row.deepCopy();
		u.remove("password");
		u.remove("orgs");
		u.remove("child");
		u.remove("hmessonoff");
		u.remove("current_org");
		// An unset signature arrives as "", as the other text fields do; the location is named by the stored province and city.
		if (!u.has("mood"))
			u.addProperty("mood", "");
		JsonObject province = row.has("province") ? st.row("areas", row.get("province").getAsInt()) : null;
		JsonObject city = row.has("city") ? st.row("areas", row.get("city").getAsInt()) : null;
		if (province != null && city != null)
			u.addProperty("location", province.get("name").getAsString() + "  " + city.get("name").getAsString());
		JsonArray orgs = new JsonArray();
		JsonArray categorys = new JsonArray();
		List<String> schools = new java.util.ArrayList<String>();
		for (JsonElement e : row.getAsJsonArray("orgs")) {
			JsonObject org = organization(st, e.getAsInt());
			orgs.add(org);
			String school = org.get("school_id").getAsString();
			if (!schools.contains(school)) {
				schools.add(school);
				for (JsonObject cate : st.all("categories", "orgid", school))
					categorys.add(cate.deepCopy());
			}
		}
		u.add("organizations", orgs);
		u.add("categorys", categorys);
		return u;
	}

	/**
	 * An organization as the app's Organization model reads it, with its school's name and code
	 * (its own name and no code when it belongs to no school).
	 */
	static JsonObject organization(Store st, int orgId) {
		JsonObject org = st.row("orgs", orgId).deepCopy();
		JsonObject school = st.row("schools", org.get("school_id").getAsInt());
		org.addProperty("school_name", school == null ? org.get("short_name").getAsString() : school.get("name").getAsString());
		org.addProperty("school_code", school == null ? "" : school.get("code").getAsString());
		return org;
	}

	// ---- organizations

	/** The table's row of this id; failing with the code and message when there is none. */
	static JsonObject existing(Call c, String table, int id, String code, String missing) {
		JsonObject row = c.store.row(table, id);
		if (row == null)
			throw new Failure(code, missing);
		return row;
	}

	/** The organization of the call's user with this id; failing when the user is not in it. */
	static JsonObject member(Call c, int orgId) {
		for (JsonElement e : c.user().getAsJsonArray("orgs"))
			if (e.getAsInt() == orgId)
				return c.store.row("orgs", orgId);
		throw new Failure(NOT_ALLOWED, "您不在该班级");
	}

	/** A new class of the creator's school (of no school when the creator has none); the creator is its first member. */
	private static JsonElement createOrganization(Call c) {
		JsonObject user = c.user();
		JsonArray orgs = user.getAsJsonArray("orgs");
		int school = orgs.size() == 0 ? 0 : c.store.row("orgs", orgs.get(0).getAsInt()).get("school_id").getAsInt();
		for (JsonObject org : c.store.all("orgs", "school_id", String.valueOf(school)))
			if (org.get("short_name").getAsString().equals(c.get("short_name")))
				throw new Failure(CLASS_NAME_TAKEN, "班级名称已被占用");
		JsonObject org = c.store.insert("orgs", obj("short_name", c.get("short_name"), "name", c.get("name"), "org_type", 0,
				"school_id", school, "need_verify", c.getInt("need_verify"), "creator", user.get("id").getAsInt()));
		orgs.add(org.get("id").getAsInt());
		user.addProperty("inited", 1);
		return user(c.store, user);
	}

	/**
	 * A request to join a class: at once when the class needs no approval; otherwise a freshman
	 * notice (reltype -1) to each of its teachers, pushed to them.
	 */
	private static JsonElement applyOrganization(Call c) {
		JsonObject user = c.user();
		JsonObject org = c.store.row("orgs", c.getInt("company_id"));
		if (org == null)
			throw new Failure(NO_SUCH_CLASS, "没有该班级");
		if (user.getAsJsonArray("orgs").contains(org.get("id")))
			return new JsonPrimitive(true);
		for (JsonObject n : c.store.all("notices", "sender", id(user)))
			if (n.get("reltype").getAsInt() == -1 && n.get("orgid").getAsInt() == org.get("id").getAsInt() && n.get("isread").getAsInt() == 0)
				throw new Failure(ALREADY_APPLIED, "已申请加入该班级");
		if (org.get("need_verify").getAsInt() == 0) {
			join(user, org);
			return new JsonPrimitive(true);
		}
		String title = user.get("user_name").getAsString() + " 申请加入 " + org.get("short_name").getAsString();
		for (JsonElement e : c.store.table("users")) {
			JsonObject teacher = e.getAsJsonObject();
			if (!"T".equals(teacher.get("usertype").getAsString()) || !teacher.getAsJsonArray("orgs").contains(org.get("id")))
				continue;
			c.store.insert("notices", obj("orgid", org.get("id").getAsInt(), "company_name", org.get("short_name").getAsString(),
					"sender", user.get("id").getAsInt(), "from_name", user.get("user_name").getAsString(),
					"from_face", user.has("face") ? user.get("face").getAsString() : "", "sendtime", System.currentTimeMillis() / 1000,
					"reltype", -1, "relevancy", org.get("id").getAsInt(), "title", title, "isread", 0,
					"incepter", teacher.get("id").getAsInt(), "mobile", user.get("mobile").getAsString()));
			pushOrg(c.server, teacher.get("id").getAsInt(), title);
		}
		return new JsonPrimitive(true);
	}

	/**
	 * A teacher's answer to a request to join a class: the request's notices (to every teacher of
	 * the class) are read; if agreed, the applicant is in.
	 */
	private static JsonElement answerFreshman(Call c, boolean agree) {
		JsonObject org = member(c, c.getInt("company_id"));
		boolean found = false;
		for (JsonObject n : c.store.all("notices", "sender", c.get("user_id")))
			if (n.get("reltype").getAsInt() == -1 && n.get("orgid").getAsInt() == org.get("id").getAsInt()) {
				found |= n.get("incepter").getAsInt() == c.user().get("id").getAsInt();
				n.addProperty("isread", 1);
			}
		if (!found)
			throw new Failure(NOT_FOUND, "没有该申请");
		if (agree)
			join(c.store.row("users", c.getInt("user_id")), org);
		return new JsonPrimitive(true);
	}

	private static void join(JsonObject user, JsonObject org) {
		JsonArray orgs = user.getAsJsonArray("orgs");
		if (!orgs.contains(org.get("id")))
			orgs.add(org.get("id").getAsInt());
		user.addProperty("inited", 1);
	}

	// ---- registration and password reset

	/** Keeps a new verify code for the phone and returns it (the app fills it in). */
	static String sendVerify(Store st, String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		st.verifyCodes.put(phone, code);
		return code;
	}

	private static JsonObject accountOfPhone(Store st, String phone) {
		JsonObject user = phone.isEmpty() ? null : st.find("users", "mobile", phone);
		if (user == null)
			throw new Failure(NO_SUCH_ACCOUNT, "账号不存在");
		return user;
	}

	private static JsonElement schoolInfo(Store st) {
		JsonArray out = new JsonArray();
		for (JsonElement e : st.table("schools")) {
			JsonObject school = e.getAsJsonObject();
			JsonArray classes = new JsonArray();
			for (JsonObject org : st.all("orgs", "school_id", school.get("id").getAsString()))
				classes.add(obj("class_id", org.get("id").getAsInt(), "class_name", org.get("short_name").getAsString()));
			out.add(obj("school_id", school.get("id").getAsInt(), "school_name", school.get("name").getAsString(), "class", classes));
		}
		return out;
	}

	/** A new class of the school, named by the teacher who registers with it. */
	private static JsonElement registerTeacher(Call c) {
		String school = c.get("school_id");
		String phone = c.get("mobile");
		String err = checkNewTeacher(c, phone, "103");
		if (err == null && c.store.find("schools", "id", school) == null)
			err = "102";
		if (err == null)
			for (JsonObject org : c.store.all("orgs", "school_id", school))
				if (org.get("short_name").getAsString().equals(c.get("class_name")))
					err = "17";
		if (err != null)
			return obj("errcode", err);
		JsonObject org = c.store.insert("orgs", obj("short_name", c.get("class_name"), "org_type", 0,
				"school_id", Integer.parseInt(school), "grade", c.getInt("grade")));
		JsonArray orgs = new JsonArray();
		orgs.add(org.get("id").getAsInt());
		newTeacher(c, phone, orgs);
		return obj("errcode", "01");
	}

	/** A teacher of classes of the school ("id;id;..."). */
	private static JsonElement registerOfficiallyTeacher(Call c) {
		String phone = c.get("mobile");
		String err = checkNewTeacher(c, phone, "103");
		if (err == null && c.store.find("schools", "id", c.get("school_id")) == null)
			err = "102";
		JsonArray orgs = new JsonArray();
		if (err == null)
			for (String id : c.get("class_id").split(";")) {
				JsonObject org = id.trim().isEmpty() ? null : c.store.find("orgs", "id", id.trim());
				if (org == null || !org.get("school_id").getAsString().equals(c.get("school_id")))
					err = "22";
				else
					orgs.add(org.get("id").getAsInt());
			}
		if (err == null && orgs.size() == 0)
			err = "22";
		if (err != null)
			return obj("errcode", err);
		newTeacher(c, phone, orgs);
		return obj("errcode", "01");
	}

	/** A teacher of the class an invitation code (sendTeacherInvite) names. */
	private static JsonElement registerTeacherByInvite(Call c) {
		String phone = c.get("mobile");
		JsonObject invite = c.store.find("invites", "code", c.get("invite"));
		String err = checkNewTeacher(c, phone, "104");
		if (err == null && invite == null)
			err = "103";
		if (err == null && c.store.row("orgs", invite.get("orgid").getAsInt()) == null)
			err = "102";
		if (err != null)
			return obj("errcode", err);
		JsonArray orgs = new JsonArray();
		orgs.add(invite.get("orgid").getAsInt());
		newTeacher(c, phone, orgs);
		return obj("errcode", "01");
	}

	/** The errcode that stops a registration (bad phone, phone taken, bad verify code, pen name taken), or null. */
	private static String checkNewTeacher(Call c, String phone, String badPhone) {
		if (!phone.matches("1[3-9][0-9]{9}"))
			return badPhone;
		if (c.store.find("users", "mobile", phone) != null)
			return "100";
		if (!c.get("verify").equals(c.store.verifyCodes.get(phone)))
			return "101";
		String penName = c.opt("teacherpenname", "");
		if (!penName.isEmpty() && c.store.find("users", "pen_name", penName) != null)
			return "19";
		return null;
	}

	private static JsonObject newTeacher(Call c, String phone, JsonArray orgs) {
		c.store.verifyCodes.remove(phone);
		int id = c.store.newId();
		return c.store.insert("users", obj("id", id, "user_name", c.get("teacher_name"), "usertype", "T", "usercode", "T" + id,
				"mobile", phone, "password", md5(REGISTERED_PASSWORD), "sex", c.getInt("sex"),
				"pen_name", c.opt("teacherpenname", ""), "email", "", "inited", 1, "orgs", orgs));
	}

	/** The invitation code of a teacher for a class: "1" and five digits, the same each time it is asked for. */
	static String teacherInvite(Store st, int uid, int orgId) {
		for (JsonObject invite : st.all("invites", "uid", String.valueOf(uid)))
			if (invite.get("orgid").getAsInt() == orgId)
				return invite.get("code").getAsString();
		String code;
		do
			code = config(st, "invite_prefix") + String.format("%05d", RANDOM.nextInt(100000));
		while (st.find("invites", "code", code) != null);
		st.insert("invites", obj("code", code, "uid", uid, "orgid", orgId));
		return code;
	}

	// ---- counts

	/**
	 * The app server's unread counts: posts of categories 1-4 in the organization newer than the
	 * since ids, school letters (category 5) of the school newer than since_sch_lett, unread
	 * freshman / group notices, group-letter records and new followers.
	 */
	private static JsonElement newMessageCount(Store st, JsonObject user, int orgId, int schoolId, int[] since, int sinceLetter) {
		int weibos = 0;
		int letters = 0;
		for (JsonElement e : st.table("weibos")) {
			JsonObject w = e.getAsJsonObject();
			int cate = w.get("cateid").getAsInt();
			int id = w.get("id").getAsInt();
			if (w.get("uid").getAsInt() == user.get("id").getAsInt())
				continue;
			if (cate >= 1 && cate <= 4 && w.get("company_id").getAsInt() == orgId && id > since[cate - 1])
				weibos++;
			else if (cate == 5 && w.get("company_id").getAsInt() == schoolId && id > sinceLetter)
				letters++;
		}
		int freshman = 0;
		int groupApply = 0;
		int groupInvite = 0;
		for (JsonObject n : st.all("notices", "incepter", id(user))) {
			if (n.get("isread").getAsInt() != 0)
				continue;
			int relType = n.get("reltype").getAsInt();
			if (relType == -1)
				freshman++;
			else if (relType == 9)
				groupApply++;
			else if (relType == 11)
				groupInvite++;
		}
		int follows = 0;
		for (JsonObject f : st.all("follows", "fid", id(user)))
			if (f.get("isread").getAsInt() == 0)
				follows++;
		return obj("weibo_count", weibos, "school_letter_count", letters, "school_circle_count", 0,
				"freshman_count", freshman, "group_apply_count", groupApply, "group_invite_count", groupInvite,
				"common_group_count", unread(st, user, 2), "follow_count", follows);
	}

	/** The data centre's unread counts: its school circle records. */
	private static JsonElement schoolCircleCount(Store st, JsonObject user) {
		return obj("weibo_count", 0, "school_letter_count", 0, "school_circle_count", unread(st, user, 5),
				"freshman_count", 0, "group_apply_count", 0, "group_invite_count", 0, "common_group_count", 0, "follow_count", 0);
	}

	private static int unread(Store st, JsonObject user, int dataType) {
		int n = 0;
		for (JsonObject r : st.all("messageRecords", "uid", id(user)))
			if (r.get("data_type").getAsInt() == dataType)
				n += r.get("not_read_count").getAsInt();
		return n;
	}

	/**
	 * Counts one more unread item of a kind (BaseMessage.Type: 4 school message, 5 school circle,
	 * 7 notice, 8 activity, 9 homework, 14 school letter ...) in a user's message centre record.
	 */
	static void recordMessage(Store st, int uid, int orgId, int dataType, String topic, String content, int dataId) {
		JsonObject rec = null;
		for (JsonObject r : st.all("messageRecords", "uid", String.valueOf(uid)))
			if (r.get("data_type").getAsInt() == dataType && r.get("orgid").getAsInt() == orgId)
				rec = r;
		if (rec == null)
			rec = st.insert("messageRecords", obj("uid", uid, "orgid", orgId, "data_type", dataType, "not_read_count", 0));
		rec.addProperty("not_read_count", rec.get("not_read_count").getAsInt() + 1);
		rec.addProperty("topic", topic);
		rec.addProperty("content", content);
		rec.addProperty("ctime", System.currentTimeMillis() / 1000);
		rec.addProperty("data_id", dataId);
	}

	// ---- pushes (IMService: topics uid_<id> and topic_school_teacher_<school>, payload {type, data})

	/** A private letter to a user: data is the letter (list_id, message_id, from_uid, from_uname, content, type, mtime ...). */
	static void pushLetter(ReplacementServer s, int toUid, JsonObject letter) {
		s.push("uid_" + toUid, "message", letter);
	}

	/** A request to join a class, to a teacher of it (the app counts one more freshman notice). */
	static void pushOrg(ReplacementServer s, int toUid, String message) {
		s.push("uid_" + toUid, "org", obj("message", message));
	}

	/** An application to join a group, to its owner. */
	static void pushGroup(ReplacementServer s, int toUid, String message) {
		s.push("uid_" + toUid, "group", obj("message", message));
	}

	/** A new notice of a school, to its teachers. */
	static void pushNotice(ReplacementServer s, int schoolId, JsonElement weibo) {
		s.push("topic_school_teacher_" + schoolId, "notice", weibo);
	}

	/** A new school news item, to the school's teachers. */
	static void pushSchoolNews(ReplacementServer s, int schoolId, JsonElement news) {
		s.push("topic_school_teacher_" + schoolId, "schoolnews", news);
	}

	/** A new activity of a school, to its teachers. */
	static void pushActivity(ReplacementServer s, int schoolId, JsonElement weibo) {
		s.push("topic_school_teacher_" + schoolId, "activity", weibo);
	}

	/** New homework in a school, to its teachers. */
	static void pushHomework(ReplacementServer s, int schoolId, JsonElement weibo) {
		s.push("topic_school_teacher_" + schoolId, "homework", weibo);
	}

	/** A new school letter, to the school's teachers. */
	static void pushSchoolLetter(ReplacementServer s, int schoolId, JsonElement weibo) {
		s.push("topic_school_teacher_" + schoolId, "schoolletter", weibo);
	}

	/** A like of a homework post, to its author: data is the post id. */
	static void pushHomeworkLike(ReplacementServer s, int toUid, int weiboId) {
		s.push("uid_" + toUid, "like_homework", new JsonPrimitive(String.valueOf(weiboId)));
	}

	/** A comment on a homework post, to its author: data is the post id. */
	static void pushHomeworkComment(ReplacementServer s, int toUid, int weiboId) {
		s.push("uid_" + toUid, "comment_homework", new JsonPrimitive(String.valueOf(weiboId)));
	}

	// ---- static files and storage

	/**
	 * The school lists the app fetches (a JSON array of City: ckey = zone id, cname, url, mqtt,
	 * sch_id), made from the store's schools.
	 */
	static void publishSchoolLists(ReplacementServer s) {
		JsonArray list = new JsonArray();
		for (JsonElement e : s.store.table("schools")) {
			JsonObject school = e.getAsJsonObject();
			list.add(obj("ckey", school.get("zone").getAsInt(), "cname", school.get("name").getAsString(), "url", s.baseUrl(),
					"mqtt", s.store.mqttHost + ":" + s.store.mqttPort, "sch_id", school.get("id").getAsInt()));
		}
		s.store.staticFiles.put(SCHOOL_LIST, list.toString());
		s.store.staticFiles.put(REGISTER_SCHOOL_LIST, list.toString());
		s.store.staticFiles.put(CODE_SCHOOL_LIST, list.toString());
	}

	/**
	 * The storage upload: a multipart/form-data body with the fields token, key and file. Keeps
	 * the file under its key (its hash when no key is given) and answers {"key", "hash"}.
	 */
	static byte[] upload(ReplacementServer s, String contentType, byte[] body) {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0)
			throw new Failure("400", "not multipart/form-data");
		Map<String, byte[]> fields = multipart(body, contentType.substring(b + "boundary=".length()).replace("\"", ""));
		if (fields.get("token") == null || !s.store.uploadTokens.contains(new String(fields.get("token"), StandardCharsets.UTF_8)))
			throw new Failure("401", "bad upload token");
		byte[] file = fields.get("file");
		if (file == null)
			throw new Failure("400", "file not specified");
		String hash = sha1(file);
		String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : hash;
		s.store.files.put(key, file);
		return obj("key", key, "hash", hash).toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> fields = new HashMap<String, byte[]>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
			if (headersEnd < 0 || next < 0)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int n = headers.indexOf("name=\"");
			if (n >= 0) {
				String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
				fields.put(name, java.util.Arrays.copyOfRange(body, headersEnd + 4, next));
			}
			at = next + 2;
		}
		return fields;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- helpers

	/** A JSON object of name/value pairs (values: JsonElement, String, Number, Boolean). */
	static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			String k = (String) pairs[i];
			if (v instanceof JsonElement)
				o.add(k, (JsonElement) v);
			else if (v instanceof Number)
				o.addProperty(k, (Number) v);
			else if (v instanceof Boolean)
				o.addProperty(k, (Boolean) v);
			else
				o.addProperty(k, v == null ? null : v.toString());
		}
		return o;
	}

	private static String id(JsonObject row) {
		return row.get("id").getAsString();
	}

	private static String config(Store st, String name) {
		return st.data.getAsJsonObject("config").get(name).getAsString();
	}

	/** The lower-case hex MD5 of a text, as the app sends passwords. */
	static String md5(String text) {
		return hex("MD5", text.getBytes(StandardCharsets.UTF_8));
	}

	private static String sha1(byte[] data) {
		return hex("SHA-1", data);
	}

	private static String hex(String algorithm, byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance(algorithm).digest(data))
				sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
