/*
 * Chinese labels used as keys for user-behavior logging, grouped by app section as the inline
 * section comments show. Each key is a plain string constant with no logic attached.
 */
package cn.evvavia.model;

public class BehaviorLogKey {
	// 底部导航栏
	public static String MESSAGE = "消息";
	public static String HOMEWORK = "作业";
	public static String FIND = "发现";
	public static String MY = "我的";

	// 消息
	public static String NOTICE = "通知";
	public static String NOTICE_REPLY = "通知回复";
	public static String ACTIVITY = "活动";
	public static String ACTIVITY_REPLY = "活动-回复";
	public static String ACTIVITY_LIKE = "活动-点赞";

	// 作业 回复
	public static String HOMEWOEK_REPLY = "作业-回复";

	// 晒教育
	public static String SHOWEDU_BEHAVIOR = "晒教育-行为习惯";
	public static String SHOWEDU_NATURE = "晒教育-性格塑造";
	public static String SHOWEDU_FUNCTION = "晒教育-学习方法";
	public static String SHOWEDU_MENTAL = "晒教育-心理健康";

	// 晒成长
	public static String GROWUP_ALBUM = "光影测-创建光影册";
	/**
	 * Shares the GROWUP_ALBUM text as a prefix and adds a button suffix, so the two keys stay
	 * distinguishable.
	 */
	public static String GROWUP_ALBUM_BUTTON = "光影测-创建光影册-选择光影册内容按钮";

	public static String GROWUP_REPLY = "晒成长-动态-回复";
	public static String GROWUP_LIKE = "晒成长-动态-点赞";
	public static String GROWUP_CARE = "晒成这-成长树-关爱";
	public static String GROWUP_TREE = "晒成这-成长树-发布亲子互动";

	// 乐阅读
	public static String READ_ADD_BOKENAME = "乐阅读-记录-添加书目";
	public static String READ_ADD_BOKEMESSAGE = "乐阅读-记录-添加书评";

	// 好习惯
	public static String GOODHABIT = "好习惯-习惯";
	/**
	 * Unlike most keys, these two button labels carry no section prefix, so the text alone does
	 * not name the section they belong to.
	 */
	public static String GOODHABIT_BUTTON = "记录一下按钮";
	public static String GOODHABIT_MY_BUTTON = "我的记录按钮";
	public static String GOODHABIT_FIND = "好习惯-发现";

	// 我的
	public static String MY_HELP = "我的 -帮助与反馈";

}
