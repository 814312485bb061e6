/*
 * Does for fragment-hosting activities what BaseReceiverAct does for plain ones: onCreate
 * registers one receiver for a list of the app's broadcast actions, each delivery is passed to the
 * overridable onFeedback, and onDestroy unregisters that same receiver. Unlike BaseReceiverAct,
 * this class is not abstract, and its default onFeedback closes the activity only on logout. An
 * organization creation or a token error therefore leaves it open unless a subclass handles them.
 */
package cn.evvavia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;

public class BaseReceiverFragmentAct extends BaseFragmentAct {

	/**
	 * Holds the one registered instance from onCreate to onDestroy; replacing it in between would
	 * leave the original registered.
	 */
	protected BroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate, so broadcasts are received from here until onDestroy,
		// including while the activity is stopped.
		initReceiver();
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onFeedback(intent);
			}
		};
		// This action set differs from BaseReceiverAct's list. It adds actions such as
		// ACTION_DETECT_VERSION, ACTION_SHOW_MESSAGE_WINDOW and the refresh actions. It leaves out
		// others that list has, such as ACTION_REGISTER_OK and
		// ACTION_UPDATE_ITEM_SIZE_ONE_SERVING.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BaseReceiverAction.ACTION_CREATE_ORG_OK);
		filter.addAction(BaseReceiverAction.ACTION_APPLY_ORG_OK);
		filter.addAction(BaseReceiverAction.ACTION_CHOOSE_AREA_OK);
		filter.addAction(BaseReceiverAction.ACTION_SUBSCRIBE_ONE_SERVING);
		filter.addAction(BaseReceiverAction.ACTION_UNSUBSCRIBE_ONE_SERVING);
		filter.addAction(BaseReceiverAction.ACTION_PLMESSAGE_HAS_CHANGED);
		filter.addAction(BaseReceiverAction.ACTION_APPLY_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_EXIT_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_LOGOUT);
		filter.addAction(BaseReceiverAction.ACTION_DETECT_VERSION);
		filter.addAction(BaseReceiverAction.ACTION_TOKEN_EXCEPTION);
		filter.addAction(BaseReceiverAction.ACTION_SENDING_COMMON_WEIBO);
		filter.addAction(BaseReceiverAction.ACTION_CREATE_COMMON_WEIBO_OK);
		filter.addAction(BaseReceiverAction.ACTION_CREATE_COMMON_WEIBO_NG);
		filter.addAction(BaseReceiverAction.ACTION_CREATE_GROUP_WEIBO_OK);
		filter.addAction(BaseReceiverAction.ACTION_NEW_MESSAGE_COUNT_CHANGED);
		filter.addAction(BaseReceiverAction.ACTION_APPLY_ORG_WITHOUT_APPROVE_OK);
		filter.addAction(BaseReceiverAction.ACTION_CURRENT_USER_MODIFIED);
		filter.addAction(BaseReceiverAction.ACTION_EXIT_SOME_ORG);
		filter.addAction(BaseReceiverAction.ACTION_ADDED_MEMBER_TO_DUAL_PL_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_ADDED_MEMBER_TO_MULTIPLE_PL_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_KICKED_MEMBER_FROM_PL_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_MODIFIED_PL_GROUP_TITLE);
		filter.addAction(BaseReceiverAction.ACTION_CLEAR_PLS_IN_SOME_PL_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_EXIT_PL_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_PERSONAL_LETTER_SENDING);
		filter.addAction(BaseReceiverAction.ACTION_PERSONAL_LETTER_SEND_OK);
		filter.addAction(BaseReceiverAction.ACTION_PERSONAL_LETTER_SEND_NG);
		filter.addAction(BaseReceiverAction.ACTION_PUSHED_ONE_PERSONAL_LETTER);
		filter.addAction(BaseReceiverAction.ACTION_PUSHED_ONE_GROUP_APPLY);
		filter.addAction(BaseReceiverAction.ACTION_PUSHED_ONE_ORG_APPLY);
		filter.addAction(BaseReceiverAction.ACTION_PL_GROUP_NOTIFY_ON_OFF);
		filter.addAction(BaseReceiverAction.ACTION_UPDATED_ONE_WEIBO);
		filter.addAction(BaseReceiverAction.ACTION_SENDING_COMMON_CARE);
		filter.addAction(BaseReceiverAction.ACTION_CREATE_COMMON_CARE_OK);
		filter.addAction(BaseReceiverAction.ACTION_CREATE_COMMON_CARE_NG);
		filter.addAction(BaseReceiverAction.ACTION_SHOW_MESSAGE_WINDOW);
		filter.addAction(BaseReceiverAction.ACTION_PL_GROUP_UPDATE_NEW_COUNT);
		filter.addAction(BaseReceiverAction.ACTION_NEW_SCHOOLCIRCLE_COUNT_CHANGED);
		
		filter.addAction(BaseReceiverAction.ATTENTION_CLASS_CHANGE);
		filter.addAction(BaseReceiverAction.MESSAGE_COUNT_CHANGED);
		

		filter.addAction(BaseReceiverAction.REFRESH_HABIT_DYNAMIC);
		filter.addAction(BaseReceiverAction.REFRESH_BOOK_LIST);
		filter.addAction(BaseReceiverAction.REFRESH_DYNAMIC);
		filter.addAction(BaseReceiverAction.REFRESH_DYNAMIC_DETAIL);
		filter.addAction(BaseReceiverAction.REFRESH_ALBUM_LIST);
		// A raw literal without ACTION_PREFIX, so a sender must broadcast exactly this string for
		// it to match.
		filter.addAction("action.remove.one.plmem.from.chche");
		
		// Same split as in BaseReceiverAct: the not-exported flag from API 33, and below it the
		// permission-restricted registration whose null scheduler delivers on the main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, "cn.evvavia.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	protected void onFeedback(Intent intent) {
		// The action is one of the filter's actions, so it is non-null here; every action except
		// logout is left to subclass overrides.
		if (intent.getAction().equals(BaseReceiverAction.ACTION_LOGOUT)) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips unregistering when initReceiver never ran, which would otherwise throw
		// IllegalArgumentException.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
