package cn.evvavia.model;

/**
 * Event id strings grouped by screen. The string value, not the field name, is the key, and the
 * two often differ: SCHOOLNEWS is "Motto", PRIVATELETTER is "News". The fields are public static
 * but not final, so any code can reassign them at runtime.
 */
public class UmengEventKey {

	// showed
	public static String SHOWEDU = "ShowED";

	// 首页
	public static String SCHOOLNEWS = "Motto"; // 校园新闻
	public static String CONTACTS = "Contacts"; // 通讯录
	public static String GROUP_CHAT = "Group_chat"; // 群聊
	public static String SERVICE = "Service"; // 服务
	public static String SCHOOLLETTER = "Schoolletter"; // 校园展播
	public static String SCHOOLCIRCLE = "Schoolcircle"; // 校园圈
	public static String PRIVATELETTER = "News"; // 家校通

	// 通讯录
	public static String TCONTACTS = "Tcontacts"; // 教师
	public static String PCONTACTS = "Pcontacts"; // 家长
	public static String NOTICE = "Notice"; // 通知
	public static String ACTIVITY = "Activity"; // 活动
	public static String SELECTC = "SelectC"; // 精选

	// 底部标签栏
	public static String MESSAGE_TAB = "Message"; // 消息
	public static String CLASS_TAB = "Class"; // 班级
	public static String HOMEWORK_TAB = "Task"; // 作业
	public static String FIND_TAB = "Discover"; // 发现
	public static String SPACE = "Zone"; // 空间
	public static String CLASS_ZONE = "Class_zone"; // 班级空间
	public static String GOODHABIT = "Habit"; // 养成教育
	public static String GROWUP_ALBUM = "Photo"; // 成长相册
	public static String GROWUP = "Growth"; // 成长记录
	public static String READ = "Reading"; // 书香校园
	public static String STORE = "Store"; // 应用商店
	public static String FIND_AD = "Ad"; //发现广告
	public static String MY_TAB = "Mine"; // 我的

	// 我的
	public static String SETTING = "Setting"; // 设置
	/**
	 * This group uses lower-case values, and one starts with a digit, unlike the capitalised keys
	 * elsewhere. Values are case-sensitive, so copy them exactly.
	 */
	public static String USER_INFO = "data"; // 个人资料
	public static String PASSWORD_RESET = "password"; // 重置密码
	public static String TWO_CODE = "2code"; // 二维码
	public static String WALLET = "wallet"; // 我的钱包

	// 家校通
	public static String SEND_PRIVATELETTER = "Text"; // 发短信
	public static String CALL = "Call"; // 拨打电话

	// 班级群聊首页
	// 通知
	public static String NOTICE_SEND = "News_Send"; // 发通知
	public static String ACTIVITY_SEND = "Act_Send"; // 发活动
	public static String HOMEWORK_SEND = "Hw_Send"; // 发作业

	// 消息中心
	// 点赞
	public static String NOTICE_LIKE = "Notice_Thumb"; // 赞通知
	public static String ACTIVITY_LIKE = "Act_Thumb"; // 赞活动

	public static String HOMEWORK_LIKE = "Hw_Thumb"; // 赞作业
	// 评论
	public static String NOTICE_REPLY = "Notice_reply"; // 回复通知
	public static String ACTIVITY_REPLY = "Act_reply"; // 回复活动
	public static String HOMEWORK_REPLY = "Hw_reply"; // 回复作业

	// 未回复
	public static String NOTICE_NO_REPLY = "Notice_no_reply"; // 未回复通知
	public static String HOMEWORK_NO_REPLY = "Hw_no_reply"; // 未回复作业

	// 分享
	public static String NOTICE_SHARE = "Notice_Share"; // 分享通知
	public static String ACTIVITY_SHARE = "Act_Share"; // 分享活动
	public static String HOMEWORK_SHARE = "Hw_Share"; // 分享作业

	// 回复我
	public static String REPLY_ME = "Sign";

	// 成长记录
	public static String GROWUP_SEND = "Growth_Send";// 发成长记录

	// 成长相册
	public static String CREATE_ALBUM = "New_Photo";

	// 养成教育
	public static String SHOWEDU_BEHAVIOR = "Behavior";
	public static String SHOWEDU_NATURE = "Nature";
	public static String SHOWEDU_FUNCTION = "Function";
	public static String SHOWEDU_MENTAL = "Mental";

	//新增群聊
	public static String NEW_GROUP_CHAT = "New_Group_chat";
	
}
