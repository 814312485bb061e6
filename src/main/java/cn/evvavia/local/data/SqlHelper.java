/*
 * Builds and migrates the app's local SQLite schema through one shared SQLiteOpenHelper. The first
 * call to the four-argument getInstance creates the helper, and the no-argument form returns that
 * same object afterwards. On a fresh install, onCreate runs the create methods and then loads the
 * area table from asset scripts. On a version change, onUpgrade starts at the newest version step
 * and falls through to older ones, reusing the same create, alter, drop and seed methods. Table
 * and column names live in the public constants so other code can query the same names; many of
 * them resolve to one shared string.
 */
package cn.evvavia.local.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.BaseMessage;
import cn.evvavia.model.OrgStructNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SqlHelper extends SQLiteOpenHelper {

	/**
	 * Table names go straight into create table if not exists statements, so renaming one makes
	 * the next create call build a new empty table under the new name, and the old one stays as it
	 * is.
	 */
	public static final String T_ACTIVITY_WEIBO = "t_activity_weibo";

	public static final String T_BASE_MESSAGE = "t_base_message";

	public static final String T_HOMEWORK_WEIBO = "t_homework_weibo";

	public static final String T_INFORMATION_WEIBO = "t_information_weibo";

	public static final String T_NOTICE_WEIBO = "t_notice_weibo";

	public static final String T_SCHOOL_CIRCLE = "t_school_circle";

	public static final String T_SCHOOLLETTER_WEIBO = "t_schoolletter_weibo";

	/**
	 * Contact and user column names are joined into SQL unquoted, so each must stay a plain SQL
	 * identifier.
	 */
	public static final String USER_NAME = "user_name";
	public static final String USER_NAME_PY = "user_name_py";
	public static final String SEX = "sex";
	public static final String EMAIL = "email";
	public static final String MOBILE = "mobile";
	public static final String FACE = "face";
	public static final String DEPT_ID = "dept_id";
	public static final String ORG_ID = "org_id";
	public static final String DEPT_NAME = "dept_name";
	public static final String PARENT_ID = "parent_id";

	public static final String GROUP_ID = "group_id";

	public static final String TYPE = "type";

	/**
	 * Many prefixed constants below share one string; ACTIVITY_HAS_LIKE, HOMEWORK_HAS_LIKE and
	 * HAS_LIKE are all has_like. Because of this they can be swapped in queries, but changing only
	 * one value would split that table's create and alter statements from the rest.
	 */
	public static final String WEIBO_JSON = "weibo_json";
	public static final String ACTIVITY_COLLECT_ID = "collect_id";

	public static final String ACTIVITY_COMMENT_COUNT = "comment_count";

	public static final String ACTIVITY_HAS_LIKE = "has_like";

	public static final String ACTIVITY_SUBJECT = "subject";

	public static final String ACTIVITY_URL = "url";

	public static final String ACTIVITY_DATATYPE = "data_type";

	public static final String HAS_LIKE = "has_like";

	public static final String ACTIVITY_TYPE = "type";

	public static final String WEIBO_ID = "weibo_id";

	public static final String ACTIVITY_WEIBO_ID = "weibo_id";

	public static final String ACTIVITY_LIKE_COUNT = "like_count";
	public static final String ACTIVITY_EXTRA_ATTR = "extra_attr";
	public static final String ACTIVITY_CARE_COUNT = "care_count";
	public static final String NOTICE_CARE_COUNT = "care_count";
	public static final String INFORMATION_CARE_COUNT = "care_count";
	public static final String SCHOOLLETTER_CARE_COUNT = "care_count";
	public static final String HOMEWORK_CARE_COUNT = "care_count";
	public static final String ACTIVITY_TRANSPOND_COUNT = "transpond_count";

	public static final String ACTIVITY_WEIBO_JSON = "weibo_json";

	public static final String LIKE_COUNT = "like_count";

	public static final String COMMENT_COUNT = "comment_count";

	public static final String TRANSPOND_COUNT = "transpond_count";

	public static final String HOMEWORK_COLLECT_ID = "collect_id";

	public static final String HOMEWORK_COMMENT_COUNT = "comment_count";

	public static final String HOMEWORK_HAS_LIKE = "has_like";

	public static final String HOMEWORK_SUBJECT = "subject";

	public static final String HOMEWORK_URL = "url";

	public static final String HOMEWORK_DATATYPE = "data_type";

	public static final String HOMEWORK_TYPE = "type";

	public static final String HOMEWORK_WEIBO_ID = "weibo_id";

	public static final String HOMEWORK_WEIBO_JSON = "weibo_json";

	public static final String HOMEWORK_LIKE_COUNT = "like_count";

	public static final String HOMEWORK_EXTRA_ATTR = "extra_attr";

	public static final String HOMEWORK_TRANSPOND_COUNT = "transpond_count";

	public static final String INFORMATION_COLLECT_ID = "collect_id";

	public static final String INFORMATION_COMMENT_COUNT = "comment_count";

	public static final String INFORMATION_HAS_LIKE = "has_like";

	public static final String INFORMATION_SUBJECT = "subject";

	public static final String INFORMATION_URL = "url";

	public static final String INFORMATION_DATATYPE = "data_type";

	public static final String INFORMATION_TYPE = "type";

	public static final String INFORMATION_WEIBO_ID = "weibo_id";

	public static final String INFORMATION_WEIBO_JSON = "weibo_json";

	public static final String INFORMATION_LIKE_COUNT = "like_count";

	public static final String INFORMATION_EXTRA_ATTR = "extra_attr";

	public static final String INFORMATION_TRANSPOND_COUNT = "transpond_count";

	/**
	 * no_like_count appears only in the home and homework tables.
	 */
	public static final String NO_LIKE_COUNT = "no_like_count";

	public static final String NOTICE_COLLECT_ID = "collect_id";

	public static final String NOTICE_COMMENT_COUNT = "comment_count";

	public static final String NOTICE_HAS_LIKE = "has_like";

	public static final String NOTICE_SUBJECT = "subject";

	public static final String NOTICE_URL = "url";

	public static final String NOTICE_TYPE = "type";

	public static final String NOTICE_WEIBO_ID = "weibo_id";

	public static final String NOTICE_WEIBO_JSON = "weibo_json";

	public static final String NOTICE_LIKE_COUNT = "like_count";

	public static final String SCHOOLLETTER_COLLECT_ID = "collect_id";

	public static final String SCHOOLLETTER_COMMENT_COUNT = "comment_count";

	public static final String SCHOOLLETTER_HAS_LIKE = "has_like";

	public static final String SCHOOLLETTER_SUBJECT = "subject";

	public static final String SCHOOLLETTER_URL = "url";

	public static final String SCHOOLLETTER_DATATYPE = "data_type";

	public static final String SCHOOLLETTER_TYPE = "type";

	public static final String SCHOOLLETTER_WEIBO_ID = "weibo_id";

	public static final String SCHOOLLETTER_WEIBO_JSON = "weibo_json";

	public static final String SCHOOLLETTER_LIKE_COUNT = "like_count";

	public static final String SCHOOLLETTER_EXTRA_ATTR = "extra_attr";

	public static final String SCHOOLLETTER_TRANSPOND_COUNT = "transpond_count";

	/**
	 * The string id is shared by SCHOOLCIRCLE_ID, AREA_ID and MESSAGE_ID.
	 */
	public static final String SCHOOLCIRCLE_ID = "id";

	public static final String SCHOOLCIRCLE_COMMENT_COUNT = "comment_count";

	public static final String SCHOOLCIRCLE_HAS_LIKE = "has_like";

	public static final String SCHOOLCIRCLE_JSON = "weibo_json";

	public static final String SCHOOLCIRCLE_LIKE_COUNT = "like_count";

	public static final String SCHOOLCIRCLE_TYPE = "type";

	public static final String NOTICE_DATATYPE = "data_type";

	public static final String NOTICE_EXTRA_ATTR = "extra_attr";

	public static final String NOTICE_TRANSPOND_COUNT = "transpond_count";

	public static final String EXTRA_ATTR = "extra_attr";

	/**
	 * usertype is a column of the employee and student tables only.
	 */
	public static final String USER_TYPE = "usertype";
	
	public static final String T_USER = "t_user";

	/**
	 * The string uid is shared by USER_ID and MESSAGE_UID.
	 */
	public static final String USER_ID = "uid";

	public static final String PASSWORD = "password";

	public static final String PROVINCE = "province";

	public static final String CITY = "city";

	public static final String LOCATION = "location";

	public static final String SIGNATURE = "signature";

	public static final String BIRTHDAY = "birthday";

	public static final String FANS_COUNT = "followers_count";

	public static final String FOLLOWED_COUNT = "followed_count";

	/**
	 * updateAreaName writes the literals area, name, id and pid instead of these constants, so a
	 * rename here has to be repeated there.
	 */
	public static final String AREA_ID = "id";

	public static final String AREA_PARENT_ID = "pid";

	public static final String AREA_NAME = "name";

	public static final String USER_JSON = "user_json";

	public static final String T_FOLLOWED_USER = "t_followed_user";

	public static final String T_EMPLOYEE = "t_employee";

	public static final String USER_SHOWPHONE = "show_phone";

	public static final String T_DEPT = "t_dept";

	public static final String T_GROUP_MEMBER = "t_group_member";

	public static final String T_HOME_WEIBO = "t_home_weibo";

	/**
	 * my_id is stored on most content and contact tables next to org_id.
	 */
	public static final String MY_ID = "my_id";

	public static final String T_STUDENT = "t_student";

	public static final String CATE_ID = "cate_id";

	public static final String SIGN_IN_STATUS = "sign_in_status";

	public static final String SIGN_IN_TIME = "sign_in_time";

	public static final String SIGN_IN_USERCODE = "sign_in_usercode";

	public static final String SIGN_IN_TIMESTAMP = "sign_in_timestamp";

	public static final String T_SIGN_IN = "t_sign_in";

	public static final String T_SIGN_IN_CURR_MONTH = "t_sign_in_curr_month";

	public static final String CURR_MONTH = "curr_month";

	public static final String T_AREA = "area";

	public static final String T_PL_GROUP = "t_pl_group";

	public static final String PL_GROUP_ID = "pl_group_id";

	public static final String PL_GROUP_CACHE_ID = "pl_group_cache_id";

	public static final String PL_GROUP_TYPE = "pl_group_type";

	public static final String PL_GROUP_MEMBERS = "pl_group_members";

	/**
	 * unread_count belongs to t_base_message; the chat group table keeps its own pl_unread_count.
	 */
	public static final String MESSAGE_UNREAD_COUNT = "unread_count";

	public static final String PL_GROUP_JSON = "pl_group_json";

	public static final String MTIME = "mtime";

	public static final String PL_UNREAD_COUNT = "pl_unread_count";

	public static final String T_PL = "t_pl";

	public static final String PL_CACHE_ID = "pl_cache_id";

	public static final String PL_ID = "pl_id";

	public static final String PL_JSON = "pl_json";

	public static final String PL_TEMP_JSON = "pl_temp_json";

	public static final String PL_READ = "pl_read";

	/**
	 * pl_read and pl_send_status default to 0, so rows inserted without them start at 0.
	 */
	public static final String PL_SEND_STATUS = "pl_send_status";

	/**
	 * The string type of MESSAGE_TYPE is also written literally in the delete clauses of
	 * addColumnBaseMessage.
	 */
	public static final String MESSAGE_ID = "id";

	public static final String CARE_COUNT = "care_count";

	public static final String MESSAGE_UID = "uid";

	public static final String MESSAGE_TOPIC = "topic";

	public static final String MESSAGE_CONTENT = "content";

	public static final String MESSAGE_FACE = "face";

	public static final String MESSAGE_CTIME = "ctime";

	public static final String MESSAGE_TYPE = "type";

	public static final String MESSAGE_JSON = "message_json";

	public static final String MESSAGE_LEVEL = "level";

	/**
	 * Set once by the four-argument getInstance; nothing here resets it, closeDb included.
	 */
	private static SqlHelper instance;
	/**
	 * Context from the first getInstance caller; readAreaSql uses it for assets and updateAreaName
	 * for string resources.
	 */
	private Context context;

	/**
	 * Holds the contacts refresh that case 10 of onUpgrade starts. Each call of
	 * retrieveFollowedUsers replaces it.
	 */
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

	/**
	 * Private so that instances come only through getInstance; all arguments go unchanged to
	 * SQLiteOpenHelper.
	 */
	private SqlHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;

	}

	/**
	 * Synchronized on the class so two threads cannot both build a helper. After the first call,
	 * the arguments are ignored, so a later call with another name or version still gets the first
	 * helper.
	 */
	public synchronized static SqlHelper getInstance(Context context,
			String name, CursorFactory factory, int version) {
		if (instance == null) {
			instance = new SqlHelper(context, name, factory, version);
		}
		return instance;
	}

	/**
	 * Returns null until the four-argument overload has run once.
	 */
	public synchronized static SqlHelper getInstance() {
		return instance;
	}

	/**
	 * Closes the helper's open database but keeps the reference, so getInstance still returns this
	 * helper and a later database request on it opens the file again.
	 */
	public synchronized static void closeDb() {
		if (instance != null) {
			instance.close();
		}
	}

	/**
	 * SQLiteOpenHelper calls this inside its own transaction when it finds no database.
	 * createAreaTable must come before initArea, which fills it. createBaseMessageTable also
	 * inserts its three default rows, so a fresh database starts with those rows and the area
	 * data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createDeptTable(db);
		createEmployeeTable(db);
		createFollowedUserTable(db);
		createGroupUserTable(db);
		createHomeWeiboTable(db);
		createPLGroupTable(db);
		createPLTable(db);
		createUserTable(db);
		createAreaTable(db);
		createStudentTable(db);
		createSignInTable(db);
		createSignInCurrMonthTable(db);
		createInformationWeiboTable(db);
		createNoticeWeiboTable(db);
		createHomeworkWeiboTable(db);
		createActivityWeiboTable(db);
		createSchoolLetterWeiboTable(db);
		createSchoolCircleTable(db);
		createBaseMessageTable(db);
		initArea(db);
	}

	/**
	 * The area table holds plain id, pid and name rows with no key or index; its rows come only
	 * from the asset scripts.
	 */
	private void createAreaTable(SQLiteDatabase db) {
		String sql = "create table if not exists "
				+ T_AREA
				// id
				+ " ( "
				+ AREA_ID
				+ " integer, "
				// pid
				+ AREA_PARENT_ID
				+ " integer, "
				// name
				+ AREA_NAME + " varchar)";
		db.execSQL(sql);
	}

	/**
	 * Loads area0.sql through area6.sql in order, passing each file's text to one execSQL call. An
	 * IOException from any file ends the loop and is caught here, so the later files are skipped
	 * and the caller carries on. The elapsed milliseconds are logged at error level.
	 */
	private void initArea(SQLiteDatabase db) {
		long startTime = System.currentTimeMillis();
		try {
			// The seven-file count is fixed; another asset file needs this bound raised.
			for (int i = 0; i < 7; i++) {
				String fileName = "area" + i + ".sql";
				String sql = readAreaSql(fileName);
				insertAreaTable(db, sql);
			}
		} catch (IOException e) {

		}
		long endTime = System.currentTimeMillis();
		App.Logger
				.e("insert duration", endTime - startTime + "");
	}

	// 插入地区信息
	protected void initAreaTable(SQLiteDatabase db) {
		// Same timing and error handling as initArea, but for the single asset area.sql. An
		// IOException leaves the table as it was and is not reported.
		long startTime = System.currentTimeMillis();
		try {
			String fileName = "area.sql";
			String sql = readAreaSql(fileName);
			insertAreaTable(db, sql);
		} catch (IOException e) {

		}
		long endTime = System.currentTimeMillis();
		App.Logger
				.e("insert area sql file duration", endTime - startTime + "");
	}

	/**
	 * Runs one script inside its own transaction. onCreate and onUpgrade already run inside
	 * SQLiteOpenHelper's transaction, so this one nests and its changes become final only when the
	 * outer transaction commits.
	 */
	private void insertAreaTable(SQLiteDatabase db, String sql) {
		// This log line is written at error level on every call, not only on failure.
		App.Logger.e("db is open", "" + db.isOpen());
		db.beginTransaction();
		db.execSQL(sql);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Reads the whole asset into memory in 4096-byte chunks, then decodes the bytes with the
	 * platform default charset, which is UTF-8 on Android. Any IOException goes to the caller, and
	 * the stream is closed in finally either way.
	 */
	private String readAreaSql(String fileName) throws IOException {
		InputStream is = context.getAssets().open(fileName, Context.MODE_PRIVATE);
		try {
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at end of stream; the greater-than-zero test also stops on a
			// zero-length read.
			while ((len = is.read(buf)) > 0) {
				result.write(buf, 0, len);
			}

			return new String(result.toByteArray());
		} finally {
			is.close();
		}
	}

	/**
	 * user_name is the only not null column, so every insert must supply it; sex is varchar here
	 * but integer in the contact tables.
	 */
	private void createUserTable(SQLiteDatabase db) {
		String sql = "create table if not exists "
				+ T_USER
				+ " ( "
				// userId
				+ USER_ID
				+ " integer,"
				// UserName
				+ USER_NAME
				+ " varchar not null,"
				// password
				+ PASSWORD
				+ " varchar,"
				// province
				+ PROVINCE
				+ " integer,"
				// city
				+ CITY
				+ " integer,"
				// location
				+ LOCATION
				+ " varchar,"
				// face
				+ FACE + " varchar," + MOBILE + " varchar," +
				// 性别
				SEX + " varchar," +
				// 粉丝数
				FANS_COUNT + " integer ," +
				// 已关注数
				FOLLOWED_COUNT + " integer ," +
				// 生日
				BIRTHDAY + " integer ," +
				// 签名
				SIGNATURE + " text ," + ORG_ID + " integer," + CATE_ID
				+ " integer," +
				// userjson
				USER_JSON + " text)";
		db.execSQL(sql);
	}

	/**
	 * Adds show_phone to an existing t_employee. SQLite rejects ADD COLUMN when the column already
	 * exists, and createEmployeeTable already includes it, so this suits only a table built by the
	 * older statement.
	 */
	private void updateEmployeeTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE  " + T_EMPLOYEE + "  ADD COLUMN "
				+ USER_SHOWPHONE + " integer");
	}

	/**
	 * Adds collect_id, subject, url and data_type to the information, notice, activity and
	 * homework tables. Each ALTER fails if its table is missing or already has the column, which
	 * is why onUpgrade calls this only for old versions 11 and 12.
	 */
	private void updateClassesTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE  " + T_INFORMATION_WEIBO + "  ADD COLUMN "
				+ INFORMATION_COLLECT_ID + " integer");
		db.execSQL("ALTER TABLE  " + T_INFORMATION_WEIBO + "  ADD COLUMN "
				+ INFORMATION_SUBJECT + " text");
		db.execSQL("ALTER TABLE  " + T_INFORMATION_WEIBO + "  ADD COLUMN "
				+ INFORMATION_URL + " text");
		db.execSQL("ALTER TABLE  " + T_INFORMATION_WEIBO + "  ADD COLUMN "
				+ INFORMATION_DATATYPE + " integer");

		db.execSQL("ALTER TABLE  " + T_NOTICE_WEIBO + "  ADD COLUMN "
				+ NOTICE_COLLECT_ID + " integer");
		db.execSQL("ALTER TABLE  " + T_NOTICE_WEIBO + "  ADD COLUMN "
				+ NOTICE_SUBJECT + " text");
		db.execSQL("ALTER TABLE  " + T_NOTICE_WEIBO + "  ADD COLUMN "
				+ NOTICE_URL + " text");
		db.execSQL("ALTER TABLE  " + T_NOTICE_WEIBO + "  ADD COLUMN "
				+ NOTICE_DATATYPE + " integer");

		db.execSQL("ALTER TABLE  " + T_ACTIVITY_WEIBO + "  ADD COLUMN "
				+ ACTIVITY_COLLECT_ID + " integer");
		db.execSQL("ALTER TABLE  " + T_ACTIVITY_WEIBO + "  ADD COLUMN "
				+ ACTIVITY_SUBJECT + " text");
		db.execSQL("ALTER TABLE  " + T_ACTIVITY_WEIBO + "  ADD COLUMN "
				+ ACTIVITY_URL + " text");
		db.execSQL("ALTER TABLE  " + T_ACTIVITY_WEIBO + "  ADD COLUMN "
				+ ACTIVITY_DATATYPE + " integer");

		db.execSQL("ALTER TABLE  " + T_HOMEWORK_WEIBO + "  ADD COLUMN "
				+ HOMEWORK_COLLECT_ID + " integer");
		db.execSQL("ALTER TABLE  " + T_HOMEWORK_WEIBO + "  ADD COLUMN "
				+ HOMEWORK_SUBJECT + " text");
		db.execSQL("ALTER TABLE  " + T_HOMEWORK_WEIBO + "  ADD COLUMN "
				+ HOMEWORK_URL + " text");
		db.execSQL("ALTER TABLE  " + T_HOMEWORK_WEIBO + "  ADD COLUMN "
				+ HOMEWORK_DATATYPE + " integer");
	}

	/**
	 * Drops a table named User, not t_user; case 7 of onUpgrade uses this and the other legacy
	 * drops before building the current tables.
	 */
	private void dropUserTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists User");
	}

	/**
	 * The followed-user columns match the employee table minus usertype, extra_attr and
	 * show_phone.
	 */
	private void createFollowedUserTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + T_FOLLOWED_USER + " ("
		// userId
				+ USER_ID
				+ " integer,"
				// UserName
				+ USER_NAME
				+ " text,"
				// Email
				+ EMAIL
				+ " text,"
				// Mobile
				+ MOBILE
				+ " text,"
				// Sex
				+ SEX
				+ " integer,"
				// FACE
				+ FACE
				+ " text,"
				// UserNamePY
				+ USER_NAME_PY
				+ " text,"
				// DeptName
				+ DEPT_NAME
				+ " text,"
				// DeptId
				+ DEPT_ID
				+ " integer,"
				// OrgId
				+ ORG_ID
				+ " integer," + MY_ID + " integer)";
		db.execSQL(sql);
	}

	/**
	 * followed_user is an earlier name; the current table is t_followed_user, which this does not
	 * touch.
	 */
	private void dropFollowedUserTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists followed_user");
	}

	/**
	 * Employee and student rows share their first thirteen columns; only the last column differs,
	 * show_phone here and care_count in t_student.
	 */
	private void createEmployeeTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + T_EMPLOYEE + " ("
		// userId
				+ USER_ID
				+ " integer,"
				// UserName
				+ USER_NAME
				+ " text,"
				// Email
				+ EMAIL
				+ " text,"
				// Mobile
				+ MOBILE
				+ " text,"
				// Sex
				+ SEX
				+ " integer,"
				+
				// 用户类型
				USER_TYPE + " varchar," +
				// FACE
				FACE + " text,"
				// UserNamePY
				+ USER_NAME_PY + " text,"
				// DeptName
				+ DEPT_NAME + " text,"
				// DeptId
				+ DEPT_ID + " integer,"
				// OrgId
				+ ORG_ID + " integer," + MY_ID + " integer," +
				EXTRA_ATTR + " text," + USER_SHOWPHONE + " integer" + ")";
		db.execSQL(sql);
	}

	/**
	 * Same layout as t_employee except that the last column is care_count instead of show_phone.
	 */
	private void createStudentTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + T_STUDENT + " ("
		// userId
				+ USER_ID
				+ " integer,"
				// UserName
				+ USER_NAME
				+ " text,"
				// Email
				+ EMAIL
				+ " text,"
				// Mobile
				+ MOBILE
				+ " text,"
				// Sex
				+ SEX
				+ " integer,"
				+
				// 用户类型
				USER_TYPE + " varchar," +
				// FACE
				FACE + " text,"
				// UserNamePY
				+ USER_NAME_PY + " text,"
				// DeptName
				+ DEPT_NAME + " text,"
				// DeptId
				+ DEPT_ID + " integer,"
				// OrgId
				+ ORG_ID + " integer," + MY_ID + " integer," +
				EXTRA_ATTR + " text," + CARE_COUNT + " integer" + ")";
		db.execSQL(sql);
	}

	/**
	 * user_emp is an earlier name; the current t_employee is not touched.
	 */
	private void dropEmployeeTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists user_emp");
	}

	/**
	 * No key is declared, so several rows with one dept_id can coexist, and parent_id is a plain
	 * integer with no constraint.
	 */
	private void createDeptTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + T_DEPT + " ("
		// DeptId
				+ DEPT_ID
				+ " integer,"
				// DeptName
				+ DEPT_NAME
				+ " text,"
				// parentId
				+ PARENT_ID
				+ " integer,"
				// OrgId
				+ ORG_ID + " integer," + MY_ID + " integer" + ")";
		db.execSQL(sql);
	}

	/**
	 * user_dept is an earlier name; the current t_dept is not touched.
	 */
	private void dropDeptTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists user_dept");
	}

	/**
	 * user_name is not null; group_id ties each member row to a group, and one user may appear
	 * once per group or more.
	 */
	private void createGroupUserTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + T_GROUP_MEMBER + " ( "
		// userId
				+ USER_ID
				+ " integer,"
				+
				// UserName
				USER_NAME
				+ " varchar not null,"
				+
				// UserNamePY
				USER_NAME_PY + " text," +
				// FACE
				FACE + " varchar," +
				// EMAIL
				EMAIL + " text," +
				// MOBILE
				MOBILE + " varchar," +
				// SEX
				SEX + " varchar," +
				// 分组ID
				GROUP_ID + " integer" + ")";
		db.execSQL(sql);
	}

	private void dropGroupUserTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists GROUP_USER_TABLE");
	}

	/**
	 * The counters and has_like sit in their own columns so they can be queried, while weibo_json
	 * keeps the full serialized record.
	 */
	private void createHomeWeiboTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + T_HOME_WEIBO + " ("
		// id
				+ WEIBO_ID
				+ " integer,"
				// userId
				+ USER_ID
				+ " integer,"
				// orgId
				+ ORG_ID
				+ " integer,"
				// 标记值
				+ CATE_ID
				+ " integer,"
				// 评论次数
				+ COMMENT_COUNT
				+ " integer,"
				// 转发次数
				+ TRANSPOND_COUNT
				+ " integer,"
				// 喜欢次数
				+ LIKE_COUNT
				+ " integer,"
				// 不喜欢次数
				+ NO_LIKE_COUNT
				+ " integer,"
				// 是否喜欢
				+ HAS_LIKE
				+ " integer," +
				// json字符串
				WEIBO_JSON
				+ " text,"
				// 我的Id
				+ MY_ID + " integer)";
		db.execSQL(sql);
	}

	/**
	 * Drops the current table name; case 11 of onUpgrade calls this and then recreates the table,
	 * so its cached rows are lost.
	 */
	private void dropHomeWeiboTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists t_home_weibo");
	}

	/**
	 * Column order differs from the notice and activity tables, so inserts must name their columns
	 * rather than rely on position.
	 */
	private void createInformationWeiboTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + T_INFORMATION_WEIBO
				+ " (" +
				// id
				WEIBO_ID + " integer," +
				// userId
				USER_ID + " integer," +
				// orgId
				ORG_ID + " integer," +
				// 标记值
				CATE_ID + " integer," +
				// 评论次数
				INFORMATION_COMMENT_COUNT + " integer," +
				// 转发次数
				INFORMATION_TRANSPOND_COUNT + " integer," +
				// 喜欢次数
				INFORMATION_LIKE_COUNT + " integer," +
				// 是否喜欢
				INFORMATION_HAS_LIKE + " integer," +
				INFORMATION_COLLECT_ID + " integer," +
				// 主题
				INFORMATION_SUBJECT + " text," +
				// URL
				INFORMATION_URL + " text," + INFORMATION_DATATYPE + " integer,"
				+ INFORMATION_WEIBO_JSON + " text," +
				// 我的Id
				MY_ID + " integer)";
		db.execSQL(sql);
	}

	private void dropInformationWeiboTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + T_INFORMATION_WEIBO);
	}

	/**
	 * Created with the four columns that updateClassesTable adds to older copies, so a fresh table
	 * and a migrated one have the same columns.
	 */
	private void createNoticeWeiboTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + T_NOTICE_WEIBO + " ("
		// id
				+ WEIBO_ID
				+ " integer,"
				// userId
				+ USER_ID
				+ " integer,"
				// orgId
				+ ORG_ID
				+ " integer,"
				// 标记值
				+ CATE_ID
				+ " integer,"
				// 评论次数
				+ NOTICE_COMMENT_COUNT
				+ " integer,"
				// 转发次数
				+ NOTICE_TRANSPOND_COUNT
				+ " integer,"
				// 喜欢次数
				+ NOTICE_LIKE_COUNT
				+ " integer,"
				// 是否喜欢
				+ NOTICE_HAS_LIKE + " integer," + NOTICE_WEIBO_JSON
				+ " text,"
				+ NOTICE_COLLECT_ID
				+ " integer,"
				// 主题
				+ NOTICE_SUBJECT
				+ " text,"
				// Url
				+ NOTICE_URL + " text,"
				// 数据类型
				+ NOTICE_DATATYPE + " integer,"
				// 我的Id
				+ MY_ID + " integer)";
		db.execSQL(sql);
	}

	private void dropNoticeWeiboTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + T_NOTICE_WEIBO);
	}

	/**
	 * Unlike notice and activity, this table also has no_like_count; its transpond column uses
	 * TRANSPOND_COUNT, which has the same string as HOMEWORK_TRANSPOND_COUNT.
	 */
	private void createHomeworkWeiboTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + T_HOMEWORK_WEIBO + " ("
		// id
				+ WEIBO_ID
				+ " integer,"
				// userId
				+ USER_ID
				+ " integer,"
				// orgId
				+ ORG_ID
				+ " integer,"
				// 标记值
				+ CATE_ID
				+ " integer,"
				// 评论次数
				+ HOMEWORK_COMMENT_COUNT
				+ " integer,"
				// 转发次数
				+ TRANSPOND_COUNT
				+ " integer,"
				// 喜欢次数
				+ HOMEWORK_LIKE_COUNT
				+ " integer,"
				// 不喜欢次数
				+ NO_LIKE_COUNT
				+ " integer,"
				// 是否喜欢
				+ HOMEWORK_HAS_LIKE + " integer," + HOMEWORK_WEIBO_JSON
				+ " text,"
				// 作业Id
				+ HOMEWORK_COLLECT_ID
				+ " integer,"
				// 作业主题
				+ HOMEWORK_SUBJECT
				+ " text,"
				// 作业Url
				+ HOMEWORK_URL + " text,"
				// 数据类型
				+ HOMEWORK_DATATYPE + " integer,"
				// 我的Id
				+ MY_ID + " integer)";
		db.execSQL(sql);
	}

	private void dropHomeworkWeiboTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + T_HOMEWORK_WEIBO);
	}

	/**
	 * Same columns as the notice table, in the same order.
	 */
	private void createActivityWeiboTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + T_ACTIVITY_WEIBO + " ("
		// id
				+ WEIBO_ID
				+ " integer,"
				// userId
				+ USER_ID
				+ " integer,"
				// orgId
				+ ORG_ID
				+ " integer,"
				// 标记值
				+ CATE_ID
				+ " integer,"
				// 评论次数
				+ ACTIVITY_COMMENT_COUNT
				+ " integer,"
				// 转发次数
				+ ACTIVITY_TRANSPOND_COUNT
				+ " integer,"
				// 喜欢次数
				+ ACTIVITY_LIKE_COUNT
				+ " integer,"
				// 是否喜欢
				+ ACTIVITY_HAS_LIKE + " integer," + ACTIVITY_WEIBO_JSON
				+ " text,"
				+ ACTIVITY_COLLECT_ID
				+ " integer,"
				// 主题
				+ ACTIVITY_SUBJECT
				+ " text,"
				// Url
				+ ACTIVITY_URL + " text,"
				// 数据类型
				+ ACTIVITY_DATATYPE + " integer,"
				// 我的Id
				+ MY_ID + " integer)";
		db.execSQL(sql);
	}

	private void dropActivityWeiboTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + T_ACTIVITY_WEIBO);
	}

	/**
	 * Lacks collect_id, subject, url and data_type, and updateClassesTable does not alter it.
	 */
	private void createSchoolLetterWeiboTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + T_SCHOOLLETTER_WEIBO
				+ " ("
				// id
				+ WEIBO_ID
				+ " integer,"
				// userId
				+ USER_ID
				+ " integer,"
				// orgId
				+ ORG_ID
				+ " integer,"
				// 标记值
				+ CATE_ID
				+ " integer,"
				// 评论次数
				+ SCHOOLLETTER_COMMENT_COUNT
				+ " integer,"
				// 转发次数
				+ TRANSPOND_COUNT
				+ " integer,"
				// 喜欢次数
				+ SCHOOLLETTER_LIKE_COUNT
				+ " integer,"
				// 是否喜欢
				+ SCHOOLLETTER_HAS_LIKE + " integer," + SCHOOLLETTER_WEIBO_JSON
				+ " text," +
				// 我的Id
				MY_ID + " integer)";
		db.execSQL(sql);
	}

	private void dropSchoolLetterWeiboTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + T_SCHOOLLETTER_WEIBO);
	}

	// t_sign_in
	private void createSignInTable(SQLiteDatabase db) {
		// Both sign_in_time and sign_in_usercode are not null; the numeric timestamp is stored
		// apart from the time string.
		String sql = "create table if not exists " + T_SIGN_IN + " ( "
		// 签到状态
				+ SIGN_IN_STATUS
				+ " integer,"
				// 签到时间
				+ SIGN_IN_TIME
				+ " varchar not null,"
				// 签到用户id
				+ SIGN_IN_USERCODE
				+ " varchar not null,"
				// 签到时间戳
				+ SIGN_IN_TIMESTAMP + " integer)";
		db.execSQL(sql);
	}

	private void dropSignInTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + T_SIGN_IN);
	}

	/**
	 * Holds one curr_month value per user code; no key prevents repeated rows.
	 */
	private void createSignInCurrMonthTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + T_SIGN_IN_CURR_MONTH
				+ " ( "
				// 当前月份
				+ CURR_MONTH
				+ " integer,"
				// 签到用户id
				+ SIGN_IN_USERCODE + " varchar not null)";
		db.execSQL(sql);
	}

	/**
	 * Members are kept as one text column rather than a link table, and mtime with pl_unread_count
	 * are stored per group row.
	 */
	private void createPLGroupTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + T_PL_GROUP + " ("
				// 群组 id
				+ PL_GROUP_ID
				+ " integer,"
				// 群组 cache id
				+ PL_GROUP_CACHE_ID
				+ " integer,"
				// 群组类型
				+ PL_GROUP_TYPE
				+ " integer,"
				// 群组成员
				+ PL_GROUP_MEMBERS
				+ " text,"
				// 机构Id
				+ ORG_ID
				+ " integer,"
				// 最新消息时间
				+ MTIME
				+ " integer,"
				// 当前未读条数
				+ PL_UNREAD_COUNT
				+ " integer,"
				// 群组json
				+ PL_GROUP_JSON + " text,"
				// 我的Id
				+ MY_ID + " integer)";
		db.execSQL(sql);
	}

	private void dropPLGroupTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + T_PL_GROUP);
	}

	/**
	 * pl_cache_id, pl_read and pl_send_status default to 0, so a row inserted with only its json
	 * and ids starts unread, unsent and with cache id 0.
	 */
	private void createPLTable(SQLiteDatabase db) {
		String sql = "create table if not exists " +
				// 私聊记录表
				T_PL + " (" +
				// 私聊所属的群组id
				PL_GROUP_ID + " integer," +
				// 私聊 Id
				PL_ID
				+ " integer,"
				// 私聊cache Id
				+ PL_CACHE_ID
				+ " integer DEFAULT 0,"
				// 私聊 json
				+ PL_JSON
				+ " text,"
				// 私聊临时 json
				+ PL_TEMP_JSON
				+ " text,"
				// 是否已读
				+ PL_READ
				+ " integer DEFAULT 0,"
				// 发送状态
				+ PL_SEND_STATUS
				+ " integer DEFAULT 0,"
				// 消息时间
				+ MTIME + " integer,"
				// 我的Id
				+ MY_ID + " integer)";
		db.execSQL(sql);
	}

	private void dropPLTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + T_PL);
	}

	/**
	 * This table's key column is the string id, not weibo_id, and it has no counts for transpond
	 * or no_like.
	 */
	private void createSchoolCircleTable(SQLiteDatabase db) {
		String sql = "create table if not exists "
				// 学校圈
				+ T_SCHOOL_CIRCLE
				+ " ("
				// 新鲜事id
				+ SCHOOLCIRCLE_ID
				+ " integer,"
				// 用户 id
				+ USER_ID
				+ " integer,"
				// 机构id
				+ ORG_ID
				+ " integer,"
				// 评论数
				+ SCHOOLCIRCLE_COMMENT_COUNT
				+ " integer,"
				// 喜欢数
				+ SCHOOLCIRCLE_LIKE_COUNT
				+ " integer,"
				// 是否已赞
				+ SCHOOLCIRCLE_HAS_LIKE
				+ " integer,"
				// 类型
				+ SCHOOLCIRCLE_TYPE
				+ " integer,"
				// 新鲜事json 数据
				+ SCHOOLCIRCLE_JSON
				+ " text,"
				// 我的id
				+ MY_ID + " integer)";
		db.execSQL(sql);
	}

	/**
	 * SERVING and GROUP_TABLE appear only as drops; no create method here builds them.
	 */
	private void dropServingTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists " +
				// 值班
				"SERVING");
	}

	private void dropGroupTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists " + "GROUP_TABLE");
	}

	/**
	 * Every call also inserts the three default rows through addDefaultData, whether or not the
	 * table already existed. onCreate and case 17 of onUpgrade are its callers.
	 */
	private void createBaseMessageTable(SQLiteDatabase db) {
		String sql = "create table if not exists "
				// 消息
				+ T_BASE_MESSAGE + "("
				// 主题 id
				+ MESSAGE_ID + " integer,"
				// 用户 id
				+ MESSAGE_UID + " integer,"
				// 机构
				+ ORG_ID + " integer,"
				// 标签
				+ MESSAGE_TOPIC + " text, "
				// 消息内容
				+ MESSAGE_CONTENT + " text,"
				// 头像
				+ MESSAGE_FACE + " text,"
				// 消息创建时间
				+ MESSAGE_CTIME + " integer,"
				// 消息类型
				+ MESSAGE_TYPE + " integer,"
				// 消息未读数
				+ MESSAGE_UNREAD_COUNT + " integer,"
				// 消息JSON
				+ MESSAGE_JSON + " text,"
				// 消息级别
				+ MESSAGE_LEVEL + " integer)";
		db.execSQL(sql);
		addDefaultData(db);
	}

	/**
	 * Runs only for the 17-to-18 step. It deletes rows of type 4, 5 and 6, adds the level column,
	 * then inserts the three default rows with their levels. Rows of other types stay, with a null
	 * level.
	 */
	private void addColumnBaseMessage(SQLiteDatabase db) {
		// The literal type column here is the same column as MESSAGE_TYPE.
		db.delete(T_BASE_MESSAGE, "type=?", new String[] { "4" });
		db.delete(T_BASE_MESSAGE, "type=?", new String[] { "5" });
		db.delete(T_BASE_MESSAGE, "type=?", new String[] { "6" });
		db.execSQL("ALTER TABLE " + T_BASE_MESSAGE + " ADD COLUMN "
				+ MESSAGE_LEVEL + " integer");
		addDefaultData(db);
	}

	/**
	 * Inserts three rows, one per BaseMessage type with its matching level, each with unread_count
	 * 0 and the same placeholder content. id, uid, org_id, face, ctime and message_json stay null.
	 * Values are bound as arguments, so the topic text needs no escaping.
	 */
	private void addDefaultData(SQLiteDatabase db) {
		db.execSQL(
				// sql 语句
				"insert into " + T_BASE_MESSAGE + "(" + MESSAGE_TOPIC + ","
						+ MESSAGE_TYPE + "," + MESSAGE_UNREAD_COUNT + ","
						+ MESSAGE_LEVEL + "," + MESSAGE_CONTENT + ") " +
						// Values
						"values (?,?,?,?,?)",
				// 参数
				new Object[] { "通知", BaseMessage.Type.NOTICE, 0,
						BaseMessage.Level.NOTICE_LEVEL, "暂无新消息" });
		db.execSQL(
				// sql 语句
				"insert into " + T_BASE_MESSAGE + "(" + MESSAGE_TOPIC + ","
						+ MESSAGE_TYPE + "," + MESSAGE_UNREAD_COUNT + ","
						+ MESSAGE_LEVEL + "," + MESSAGE_CONTENT + ") " +
						// Values
						"values (?,?,?,?,?)",
				// 参数
				new Object[] { "活动", BaseMessage.Type.ACTIVITY, 0,
						BaseMessage.Level.ACTIVITY_LEVEL, "暂无新消息" });
		db.execSQL(
				// sql 语句
				"insert into "
						+ T_BASE_MESSAGE + "(" + MESSAGE_TOPIC + ","
						+ MESSAGE_TYPE + "," + MESSAGE_UNREAD_COUNT + ","
						+ MESSAGE_LEVEL + "," + MESSAGE_CONTENT + ") " +
						// Values
						"values (?,?,?,?,?)",
				// 参数
				new Object[] { "学校圈", BaseMessage.Type.SCHOOLCIRCLE, 0,
						BaseMessage.Level.SCHOOLCIRCLE_LEVEL, "暂无新消息" });
	}

	/**
	 * Renames two area rows matched by both id and pid, taking the names from string resources.
	 * Each name goes between single quotes in the SQL text rather than being bound, so those
	 * resource values must not contain a single quote. If no row matches, nothing changes.
	 */
	private void updateAreaName(SQLiteDatabase db) {

		db.execSQL("update area set name = '"
				+ context.getString(R.string.area_name_xinchengqu)
				+ "' where id =3129 and pid =3126");
		db.execSQL("update area set name = '"
				+ context.getString(R.string.area_name_toutunhequ)
				+ "' where id =3131 and pid =3126");

	}

	// 从 newVersion 起逐级向下执行各版本的升级步骤, 到达 oldVersion 对应的步骤后停止
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only newVersion picks the entry point, so a newVersion with no case label runs no step.
		// Example: old 17, new 19 enters case 19 and renames the areas. oldVersion is not 18, so
		// it falls into case 18, where oldVersion 17 runs addColumnBaseMessage and breaks.
		switch (newVersion) {
		case 19:
			updateAreaName(db);
			if (oldVersion == 18) {
				break;
			}
		case 18:
			// Older versions get the table from case 17, which already includes the level column
			// and the default rows.
			if (oldVersion == 17) {
				addColumnBaseMessage(db);
				break;
			}
		// For oldVersion 16 or lower, this builds the message table with its level column and
		// default rows.
		case 17:
			createBaseMessageTable(db);
			if (oldVersion == 16) {
				break;
			}
		// Clears and reloads the area rows. Case 14 does the same, so an upgrade from 13 or lower
		// reloads twice, and the renames from case 19 run before either reload.
		case 16:
			db.execSQL("delete from area");
			initArea(db);
			if (oldVersion == 15) {
				break;
			}
		case 15:
			createSchoolCircleTable(db);
			if (oldVersion == 14) {
				break;
			}
		case 14:
			db.execSQL("delete from area");
			initArea(db);
			if (oldVersion == 13) {
				break;
			}
		// Steps run newest first, so the tables this alters exist here only when oldVersion is at
		// least 11. Lower versions get them later from case 11, already with the new columns.
		case 13:
			// 更新新鲜事相关表
			if (oldVersion >= 11) {
				updateClassesTable(db);
			}
			if (oldVersion == 12) {
				break;
			}
		case 12:
			createSchoolLetterWeiboTable(db);
			if (oldVersion == 11) {
				break;
			}
		// Creates the four per-category tables with their full columns, then drops and rebuilds
		// t_home_weibo, which discards its cached rows.
		case 11:
			createInformationWeiboTable(db);
			createNoticeWeiboTable(db);
			createHomeworkWeiboTable(db);
			createActivityWeiboTable(db);
			dropHomeWeiboTable(db);
			createHomeWeiboTable(db);
			if (oldVersion == 10) {
				break;
			}
		// Runs for any oldVersion below 10 and starts a contacts refresh as part of the upgrade.
		case 10:
			// 添加用户 是否支持查看 手机号属性
			updateEmployeeTable(db);
			// 获取用户关注列表
			retrieveFollowedUsers();
			if (oldVersion == 9) {
				break;
			}
		case 9:
			// 创建学生表
			createStudentTable(db);
			if (oldVersion == 8) {
				break;
			}
		case 8:
			// 创建签到表
			createSignInTable(db);
			createSignInCurrMonthTable(db);
			if (oldVersion == 7) {
				break;
			}
		// Reached for any oldVersion below 7. It drops the earlier and current user, contact and
		// chat tables, then creates the current set, so all cached user, contact and chat rows are
		// lost.
		case 7:
			dropUserTable(db);
			dropFollowedUserTable(db);
			dropEmployeeTable(db);
			dropDeptTable(db);
			dropGroupUserTable(db);
			dropHomeWeiboTable(db);
			dropServingTable(db);
			dropGroupTable(db);
			dropPLGroupTable(db);
			dropPLTable(db);
			createUserTable(db);
			createHomeWeiboTable(db);
			createGroupUserTable(db);
			createFollowedUserTable(db);
			createDeptTable(db);
			createEmployeeTable(db);
			createStudentTable(db);
			createPLGroupTable(db);
			createPLTable(db);
			// An upgrade from 3 stops here; from 4, 5 or 6 it carries on into cases 3 and 2, whose
			// create if not exists calls find the tables already there.
			if (oldVersion == 3) {
				break;
			}
		case 3:
			createGroupUserTable(db);
			if (oldVersion == 2) {
				break;
			}
		// The last step; an oldVersion of 1 or below runs every step from the newest down to this
		// one.
		case 2:
			createFollowedUserTable(db);
		}
	}

	/**
	 * 获取联系人列表
	 */
	private void retrieveFollowedUsers() {
		// Builds a one-off task that reads the current user's id and default org from App, fetches
		// that org's contacts through WeiboBiz, and rewrites ContactSqlHelper's cache for that
		// user and org. It returns the list, but onExecuteSucceeded does nothing with it.
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure {
				// App.getCurrentUser() must already hold a user when this runs, since both ids are
				// read from it.
				int currentUserId = App.getCurrentUser().getId();
				int currentOrgId = App.getCurrentUser().getDefaultOrgId();
				ContactSqlHelper sqlHelper = ContactSqlHelper
						.getInstance(App.getAppContext());
				List<OrgStructNode> orgStructNodes = WeiboBiz
						.retrieveContacts(currentOrgId);
				// The cache is written inside doExecute, before the list is returned, so the write
				// does not depend on any success callback.
				sqlHelper.updateContactsCache(orgStructNodes, currentUserId,
						currentOrgId);
				return orgStructNodes;
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			}
		};

		// Started from inside onUpgrade; onUpgrade goes on to its next steps without using the
		// task's outcome.
		updateContactsTask.execute();
	}
}
