/*
 * Collects the constants the app's activities share: integer section ids and request codes, string
 * keys for Intent extras, and the broadcast action strings that BaseReceiverAct and
 * BaseReceiverFragmentAct filter on. Every value is a compile-time constant and is inlined where
 * it is used, so a changed value reaches other classes only once they are recompiled. A sender and
 * a receiver match on the string value, not the field name, so the value is what must stay stable.
 */
package cn.evvavia.ui;

import android.annotation.SuppressLint;

/**
 * 所有活动之间传递Intent.Extra的key和action以及一些共用资源常量都集中在这里
 */
@SuppressLint("UseSparseArrays")
public class ExtraConfig {
	
	/**000---------几种用于传递intent.extra的key值---------**/
	/**各个栏目app_id（也是ChanceRelevancy.from）*/
	public final static int APP_RECRUIT = 1;
	/**
	 * Section ids run from 1 to 5 and must stay distinct, because the number alone tells the
	 * receiving screen which section an item came from.
	 */
	public final static int APP_SUPPLY = 2;
	public final static int APP_DEMAND = 3;
	public final static int APP_ACTIVITY = 4;
	public final static int APP_POLICY = 5;
	/**帖子, ChanceRelevancy.getId(), 用于Intent.putExtra("extra")*/
	public final static String KEY_CHANCE_RELEVANCY = "id";
	/**来自哪个板块, Integer.class, ChanceRelevancy.getFrom(), 用于Intent.putExtra("extra")*/
	public final static String KEY_CHANCE_FROM = "from";
	
	/**单位id 用于Intent.putExtra("extra")*/
	public final static String KEY_ORG_ID = "org_id";
	
	/**当以startActivityForResult()启动一个活动时，要使其把相应的值传过来用于区分操作*/
	public static class MyInfoRequestCode {
		/**
		 * Request codes 1001 to 1007, one per editable profile field; each must be unique so the
		 * result handler can tell which edit returned, and all are non-negative, as
		 * startActivityForResult needs to deliver a result.
		 */
		public final static int EDIT_EMAIL = 1001;
		public final static int EDIT_SIGNATURE = 1002;
		public final static int EDIT_BIRTHDAY = 1003;
		public final static int EDIT_LOCATION = 1004;
		public final static int EDIT_SEX = 1005;
		public final static int EDIT_NAME = 1006;
		public final static int EDIT_PENNAME = 1007;
	}
	
	/**
	 * Keys for whole objects put into an Intent; putExtra accepts such an object only if it is
	 * Serializable or Parcelable.
	 */
	public static class IntentExtraKey {
		public final static String PERSONAL_LETTER_OBJ = "personal_letter";
		public final static String PERSONAL_LETTER_GROUP_OBJ = "pl_group";
		public final static String ORGANIZATION_OBJ = "organization";
	}
	
	/**000---------几种用于发送广播的action(BroadcastReceiver)---------**/
	static public class BaseReceiverAction{
			
		/**
		 * Every action here is ACTION_PREFIX plus a suffix. For example, ACTION_LOGOUT is
		 * "evvavia.action.logout". Both parts are constants, so each result is a
		 * compile-time constant and can be used in switch cases.
		 */
		public final static String ACTION_PREFIX = "evvavia.action.";
		/**
		 * None of these care actions is in either base activity's filter, so those base receivers
		 * never pass them to onFeedback.
		 */
		public final static String ACTION_UPDATE_CARE_EMPLOYEE	= ACTION_PREFIX + "update_care_employee";
		public final static String ACTION_UPDATE_CARE_GROUP_EMPLOYEE	= ACTION_PREFIX + "update_care_group_employee";
		public final static String ACTION_CREATE_CARE  = ACTION_PREFIX + "create_care";
		/**
		 * The value contains a double underscore, and senders and filters must both use it exactly
		 * as written.
		 */
		public final static String ACTION_CREATE_GROUP_CARE  = ACTION_PREFIX + "create__group_care";
		public final static String ACTION_CLEARE_CARE_SELECTED  = ACTION_PREFIX + "cleare_care_selected";
		public final static String ACTION_CLEARE_GROUP_CARE_SELECTED  = ACTION_PREFIX + "cleare_group_care_selected";
		public final static String ACTION_CHANGE_CARE_ORG  = ACTION_PREFIX + "change_care_org";
		public final static String ACTION_CHANGE_CARE_GROUP_ORG  = ACTION_PREFIX + "change_care_group_org";
		
		/**
		 * Both registration actions are in BaseReceiverAct's filter only, so
		 * BaseReceiverFragmentAct's receiver does not see them.
		 */
		public final static String ACTION_REGISTER_OK  = ACTION_PREFIX + "register.ok";
		public final static String REGISTER_OK_SET_PHONENUMBER  = ACTION_PREFIX + "register.ok.set.phonenumber";
		
		/**
		 * None of these class, address or care-list actions is in either base activity's filter.
		 */
		public final static String CHANGE_CLASS_ORG  = ACTION_PREFIX + "change.class.org";
		public final static String ADDRESS_CHANGE_ORG  = ACTION_PREFIX + "address.change.org";
		public final static String REFRESH_CLASS  = ACTION_PREFIX + "refresh.classlist";
		public final static String REFRESH_CLASS_SUCCESS  = ACTION_PREFIX + "refresh.classlist.success";
		public final static String REFRESH_CARE_LIST  = ACTION_PREFIX + "refresh.carelist";
		public final static String REFRESH_CARE_RANK_LIST  = ACTION_PREFIX + "refresh.care.rank.list";

		public final static String REFRESH_MESSAGE_LIST  = ACTION_PREFIX + "refresh.message.list";
		/**
		 * REFRESH_SCHOOLCIRCLE is registered only by BaseReceiverAct. The dynamic, habit,
		 * book-list and detail refreshes below are registered only by BaseReceiverFragmentAct, and
		 * REFRESH_MESSAGE_LIST by neither.
		 */
		public final static String REFRESH_SCHOOLCIRCLE  = ACTION_PREFIX + "refresh.schoolcircle.list";
		public final static String REFRESH_DYNAMIC  = ACTION_PREFIX + "refresh.dynamic";
		public final static String REFRESH_HABIT_DYNAMIC  = ACTION_PREFIX + "refresh.habit.dynamic";
		public final static String REFRESH_BOOK_LIST  = ACTION_PREFIX + "refresh.booklist";
		public final static String REFRESH_DYNAMIC_DETAIL  = ACTION_PREFIX + "refresh.dynamicdetail";
		
		/**
		 * Registered only by BaseReceiverFragmentAct.
		 */
		public final static String ACTION_DETECT_VERSION  = ACTION_PREFIX + "detect.version";
		/**
		 * One of the three actions on which BaseReceiverAct's default onFeedback finishes the
		 * activity; BaseReceiverFragmentAct registers it but stays open.
		 */
		public final static String ACTION_CREATE_ORG_OK = ACTION_PREFIX + "create.org.ok";
		public final static String ACTION_APPLY_ORG_OK = ACTION_PREFIX + "apply.org.ok";
		public final static String ACTION_APPLY_ORG_WITHOUT_APPROVE_OK = ACTION_PREFIX + "apply.org.without.approve.ok";
		/**
		 * Has a different value from SELECT_AREA_OK below, so a filter for one does not match the
		 * other; BaseReceiverAct registers both, BaseReceiverFragmentAct only this one.
		 */
		public final static String ACTION_CHOOSE_AREA_OK = ACTION_PREFIX + "choose.area.ok";
		public static final String SELECT_AREA_OK = ACTION_PREFIX + "select.area.ok";
		public final static String ACTION_SUBSCRIBE_ONE_SERVING = ACTION_PREFIX + "subscribe.one.serving";
		public final static String ACTION_UNSUBSCRIBE_ONE_SERVING = ACTION_PREFIX + "unsubscribe.one.serving";
		public final static String ACTION_UPDATE_ITEM_SIZE_ONE_SERVING = ACTION_PREFIX + "updateItemSize.one.serving";
		public final static String ACTION_PLMESSAGE_HAS_CHANGED = ACTION_PREFIX + "plmessage.has.changed";
		public final static String ACTION_APPLY_GROUP = ACTION_PREFIX + "apply.group";
		public final static String ACTION_EXIT_GROUP = ACTION_PREFIX + "exit.group";
		public final static String ACTION_UNREAD_PLGROUPS_RETRIEVED = ACTION_PREFIX + "unread.plgroups.retrieved";
		public final static String ACTION_ADDED_MEMBER_TO_DUAL_PL_GROUP = ACTION_PREFIX + "added.member.to.dual.pl.group";
		public final static String ACTION_ADDED_MEMBER_TO_MULTIPLE_PL_GROUP = ACTION_PREFIX + "added.member.to.multiple.pl.group";
		public final static String ACTION_KICKED_MEMBER_FROM_PL_GROUP = ACTION_PREFIX + "kicked.member.from.pl.group";
		public final static String ACTION_MODIFIED_PL_GROUP_TITLE = ACTION_PREFIX + "modified.pl.group.title";
		public final static String ACTION_EXIT_PL_GROUP = ACTION_PREFIX + "exit.pl.group";
		public final static String ACTION_CLEAR_PLS_IN_SOME_PL_GROUP = ACTION_PREFIX + "clear.pls.in.some.pl.group";
		public final static String ACTION_PERSONAL_LETTER_SENDING = ACTION_PREFIX + "personal_letter_sending";
		public final static String ACTION_PERSONAL_LETTER_SEND_OK = ACTION_PREFIX + "personal_letter_send_ok";
		public final static String ACTION_PERSONAL_LETTER_SEND_NG = ACTION_PREFIX + "personal_letter_send_ng";
		public final static String ACTION_PUSHED_ONE_PERSONAL_LETTER = ACTION_PREFIX + "pushed.one.personal.letter";
		public final static String ACTION_PUSHED_ONE_GROUP_APPLY = ACTION_PREFIX + "pushed.one.group.apply";
		public final static String ACTION_PUSHED_ONE_ORG_APPLY = ACTION_PREFIX + "pushed.one.org.apply";
		public final static String ACTION_PL_GROUP_NOTIFY_ON_OFF = ACTION_PREFIX + "pl.group.notify.on.off";
		public final static String ACTION_AUTH_SINA_OK = ACTION_PREFIX + "auth.sina.ok";
		public final static String ACTION_UPDATED_ONE_WEIBO = ACTION_PREFIX + "updated.one.weibo";
		/**
		 * The one action on which both base activities finish by default, so broadcasting it
		 * closes every open subclass that does not override onFeedback without calling super.
		 */
		public final static String ACTION_LOGOUT = ACTION_PREFIX + "logout";
		public final static String ACTION_CREATE_COMMON_WEIBO_OK = ACTION_PREFIX + "create.common.weibo.ok";
		public final static String ACTION_SENDING_COMMON_WEIBO = ACTION_PREFIX + "sending.common.weibo";
		/**
		 * Has a different value from ACTION_NEW_MESSAGE_COUNT_CHANGED; only
		 * BaseReceiverFragmentAct registers this one, while both register the other.
		 */
		public final static String MESSAGE_COUNT_CHANGED = ACTION_PREFIX + "message.count.changed";
		public final static String ACTION_SCHOOLLETTER_NEW_COUNT = ACTION_PREFIX + "schoolletter.new.count";
		public final static String ACTION_SCHOOLCIRCLE_NEW_COUNT = ACTION_PREFIX + "schoolcircle.new.count";
		public final static String ACTION_NEW_MESSAGE_COUNT_CHANGED = ACTION_PREFIX + "new.message.count.changed";
		public final static String ACTION_NEW_SCHOOLCIRCLE_COUNT_CHANGED = ACTION_PREFIX + "new.schoolcircle.count.changed";
		public final static String ACTION_CREATE_COMMON_WEIBO_NG = ACTION_PREFIX + "create.common.weibo.ng";
		/**
		 * None of the three payment results is in either base activity's filter.
		 */
		public final static String WX_PAY_OK = ACTION_PREFIX + "wx.pay.ok";
		public final static String WX_PAY_FAL = ACTION_PREFIX + "wx.pay.fal";
		public final static String WX_PAY_USER = ACTION_PREFIX + "wx.pay.user";
		public final static String ACTION_SENDING_GROUP_WEIBO = ACTION_PREFIX + "sending.group.weibo";
		public final static String ACTION_RESET_PASSWORD_OK =ACTION_PREFIX + "reset.password.ok";
		public final static String ACTION_CREATE_GROUP_WEIBO_OK = ACTION_PREFIX + "create.group.weibo.ok";
		public final static String ACTION_CREATE_GROUP_WEIBO_NG = ACTION_PREFIX + "create.group.weibo.ng";
		public final static String CHANGE_JS_METHOD = ACTION_PREFIX + "change.js.method";
		public final static String ACTION_EXIT_SOME_ORG = ACTION_PREFIX + "exit.some.org";
		public final static String ACTION_CREATE_GROUP_OK = ACTION_PREFIX + "create.group.ok";
		/**
		 * Both base activities register it, but only BaseReceiverAct finishes on it by default.
		 */
		public final static String ACTION_TOKEN_EXCEPTION = ACTION_PREFIX + "token.exception";
		public final static String ACTION_TRANSPOND_OR_COMMENT_SUCCESS = ACTION_PREFIX + "transpond.or.comment.success";
		public final static String ACTION_ADD_CTRESULT = ACTION_PREFIX + "add.ctresult";
		public final static String ACTION_UPDATE_CTRESULT = ACTION_PREFIX + "update.ctresult";
		public final static String ACTION_REMOVE_CTRESULT = ACTION_PREFIX + "remove.ctresult";
		/**
		 * The field name and the value are spelled differently; matching uses the value, so
		 * senders must use the constant rather than retype the name.
		 */
		public final static String ACTION_UPLOUD_QINIU = ACTION_PREFIX + "upload.qiniu";
		public final static String ACTION_CREATE_COMMON_CARE_OK = ACTION_PREFIX + "create.common.care.ok";
		public final static String ACTION_CREATE_COMMON_CARE_NG = ACTION_PREFIX + "create.common.care.ng";
		public final static String ACTION_SENDING_COMMON_CARE = ACTION_PREFIX + "sending.common.care";
		public final static String ACTION_CREATE_COMMON_CARE_DEL = ACTION_PREFIX + "create.common.care.del";
		/**
		 * The value uses underscores and other wording than the field name, and both base
		 * activities register it.
		 */
		public final static String ACTION_CURRENT_USER_MODIFIED = ACTION_PREFIX + "update_current_user";
		public final static String ACTION_CURRENT_ORG_MODIFIED = ACTION_PREFIX + "update_current_org";
		public final static String ATTENTION_CLASS_CHANGE =  ACTION_PREFIX + "attention.class.change";
		/**
		 * The longer constant below has its own distinct value, so filters for this one do not
		 * match it; neither base activity registers the longer one.
		 */
		public final static String ACTION_PL_GROUP_UPDATE_NEW_COUNT =  ACTION_PREFIX + "pl.group.update.new.count";
		public final static String ACTION_PL_GROUP_UPDATE_NEW_COUNT_WEHEN_PUSHED_ONE_PL 
		= ACTION_PREFIX + "pl.group.update.new.count.when.pushed.one.pl";//专门用于个人信收到信息时更新消息中心个人信组那一项的数量
		
		/**
		 * Registered only by BaseReceiverFragmentAct.
		 */
		public final static String ACTION_SHOW_MESSAGE_WINDOW =  ACTION_PREFIX + "show.message.window";
		
		public final static String REFRESH_ALBUM_LIST = ACTION_PREFIX + "refresh.album.list";
		public final static String CHOOSE_SCHOOL_OK = ACTION_PREFIX + "choose.school.ok";
		/**
		 * The value contains "common." although the field name does not. BaseReceiverAct registers
		 * this and the NG action but not ACTION_SENDING_SCHOOLCIRCLE.
		 */
		public final static String ACTION_CREATE_SCHOOLCIRCLE_OK = ACTION_PREFIX + "create.common.schoolcircle.ok";
		public final static String ACTION_CREATE_SCHOOLCIRCLE_NG = ACTION_PREFIX + "create.common.schoolcircle.ng";
		public final static String ACTION_SENDING_SCHOOLCIRCLE = ACTION_PREFIX + "sending.common.schoolcircle";
		
		/**
		 * Extra keys carry no ACTION_PREFIX, since they name values inside an Intent rather than
		 * broadcast actions.
		 */
		public final static String KEY_MODEL = "model";
		public final static String KEY_MODEL_COLLENCTION = "model_collenction";
		/**
		 * Has the same value as KEY_CHANCE_RELEVANCY, so writing both into one Intent makes the
		 * second putExtra overwrite the first.
		 */
		public final static String KEY_ID = "id";
		public final static String KEY_NAME = "name";
		
	}
}
