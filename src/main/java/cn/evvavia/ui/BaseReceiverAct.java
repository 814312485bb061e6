/*
 * Gives every activity that extends it one broadcast receiver for the app's own action strings,
 * alive from onCreate until onDestroy. onCreate builds the receiver and its action filter and
 * registers them, and each matching broadcast is handed to onFeedback. Subclasses override
 * onFeedback to react; by default it closes the activity on logout, organization creation or a
 * token error. onDestroy unregisters the same receiver object, so the receiver field must keep
 * that instance between the two calls.
 */
package cn.evvavia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;

public abstract class BaseReceiverAct extends BaseAct {

	/**
	 * Set once in initReceiver and read again in onDestroy; it is protected so subclasses can see
	 * it, but assigning another receiver here would leave the registered instance still registered
	 * after onDestroy.
	 */
	protected BroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the activity is fully created before broadcasts can arrive;
		// from here until onDestroy they are delivered even while the activity is stopped in the
		// background.
		initReceiver();
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver holds no logic of its own and forwards each intent to the
				// overridable hook, so subclasses change behaviour by overriding onFeedback, not
				// by replacing the receiver.
				onFeedback(intent);
			}
		};
		// Only the actions added below ever reach onFeedback, so a new constant in ExtraConfig has
		// no effect on these activities until it is added here too; the order of the addAction
		// calls does not matter.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BaseReceiverAction.ACTION_CREATE_ORG_OK);
		filter.addAction(BaseReceiverAction.ACTION_APPLY_ORG_OK);
		filter.addAction(BaseReceiverAction.ACTION_CHOOSE_AREA_OK);
		filter.addAction(BaseReceiverAction.ACTION_SUBSCRIBE_ONE_SERVING);
		filter.addAction(BaseReceiverAction.ACTION_UNSUBSCRIBE_ONE_SERVING);
		filter.addAction(BaseReceiverAction.ACTION_UPDATE_ITEM_SIZE_ONE_SERVING);
		filter.addAction(BaseReceiverAction.ACTION_PLMESSAGE_HAS_CHANGED);
		filter.addAction(BaseReceiverAction.ACTION_APPLY_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_EXIT_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_LOGOUT);
		filter.addAction(BaseReceiverAction.ACTION_CREATE_COMMON_WEIBO_OK);
		filter.addAction(BaseReceiverAction.ACTION_CREATE_COMMON_WEIBO_NG);
		filter.addAction(BaseReceiverAction.ACTION_SENDING_COMMON_WEIBO);
		filter.addAction(BaseReceiverAction.ACTION_NEW_MESSAGE_COUNT_CHANGED);
		filter.addAction(BaseReceiverAction.ACTION_SENDING_GROUP_WEIBO);
		filter.addAction(BaseReceiverAction.ACTION_CREATE_GROUP_WEIBO_OK);
		filter.addAction(BaseReceiverAction.ACTION_CREATE_GROUP_WEIBO_NG);
		filter.addAction(BaseReceiverAction.ACTION_RESET_PASSWORD_OK);
		filter.addAction(BaseReceiverAction.ACTION_APPLY_ORG_WITHOUT_APPROVE_OK);
		filter.addAction(BaseReceiverAction.ACTION_TOKEN_EXCEPTION);
		filter.addAction(BaseReceiverAction.ACTION_CURRENT_USER_MODIFIED);
		filter.addAction(BaseReceiverAction.ACTION_AUTH_SINA_OK);
		filter.addAction(BaseReceiverAction.ACTION_EXIT_SOME_ORG);
		filter.addAction(BaseReceiverAction.ACTION_REGISTER_OK);
		filter.addAction(BaseReceiverAction.ACTION_UNREAD_PLGROUPS_RETRIEVED);
		filter.addAction(BaseReceiverAction.ACTION_ADDED_MEMBER_TO_DUAL_PL_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_ADDED_MEMBER_TO_MULTIPLE_PL_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_KICKED_MEMBER_FROM_PL_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_MODIFIED_PL_GROUP_TITLE);
		filter.addAction(BaseReceiverAction.ACTION_EXIT_PL_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_CLEAR_PLS_IN_SOME_PL_GROUP);
		filter.addAction(BaseReceiverAction.ACTION_PERSONAL_LETTER_SEND_OK);
		filter.addAction(BaseReceiverAction.ACTION_PERSONAL_LETTER_SEND_NG);
		filter.addAction(BaseReceiverAction.ACTION_PUSHED_ONE_PERSONAL_LETTER);
		filter.addAction(BaseReceiverAction.ACTION_PUSHED_ONE_GROUP_APPLY);
		filter.addAction(BaseReceiverAction.ACTION_PUSHED_ONE_ORG_APPLY);
		filter.addAction(BaseReceiverAction.ACTION_PL_GROUP_NOTIFY_ON_OFF);
		filter.addAction(BaseReceiverAction.ACTION_UPDATED_ONE_WEIBO);
		filter.addAction(BaseReceiverAction.ACTION_TRANSPOND_OR_COMMENT_SUCCESS);
		filter.addAction(BaseReceiverAction.ACTION_ADD_CTRESULT);
		filter.addAction(BaseReceiverAction.ACTION_UPDATE_CTRESULT);
		filter.addAction(BaseReceiverAction.ACTION_REMOVE_CTRESULT);
		filter.addAction(BaseReceiverAction.ACTION_UPLOUD_QINIU);
		filter.addAction(BaseReceiverAction.ACTION_CREATE_COMMON_CARE_OK);
		filter.addAction(BaseReceiverAction.ACTION_CREATE_COMMON_CARE_NG);
		filter.addAction(BaseReceiverAction.ACTION_SENDING_COMMON_CARE);
		filter.addAction(BaseReceiverAction.SELECT_AREA_OK);
		filter.addAction(BaseReceiverAction.REFRESH_ALBUM_LIST);
		filter.addAction(BaseReceiverAction.CHOOSE_SCHOOL_OK);
		filter.addAction(BaseReceiverAction.ACTION_CREATE_SCHOOLCIRCLE_OK);
		filter.addAction(BaseReceiverAction.ACTION_CREATE_SCHOOLCIRCLE_NG);
		filter.addAction(BaseReceiverAction.REFRESH_SCHOOLCIRCLE);
		
		filter.addAction(BaseReceiverAction.REGISTER_OK_SET_PHONENUMBER);
		
		// From API 33 the RECEIVER_NOT_EXPORTED flag restricts delivery to broadcasts sent from
		// within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Below API 33 that flag is not available, so delivery is restricted instead to
			// senders holding the named permission; the null scheduler makes onReceive run on the
			// main thread.
			registerReceiver(receiver, filter, "cn.evvavia.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/**
	 * Runs on the main thread for each delivered broadcast, and its action is one of the filter's
	 * actions because only those match. A subclass that overrides this should call super to keep
	 * closing on these three actions; every other action is ignored here.
	 */
	protected void onFeedback(Intent intent) {
		String action = intent.getAction();
		if (action.equals(BaseReceiverAction.ACTION_LOGOUT)||action.equals(BaseReceiverAction.ACTION_CREATE_ORG_OK)||action.equals(BaseReceiverAction.ACTION_TOKEN_EXCEPTION)) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the case where onCreate never reached initReceiver, since unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	
}
