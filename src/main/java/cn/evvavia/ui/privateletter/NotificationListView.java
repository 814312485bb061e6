/*
 * List view that loads notices through WeiboBiz.retrieveNotices when refreshed from the top and
 * never loads more at the footer. After a refresh with operateType 1, it updates the common-group
 * and follow counters in the poll thread's shared NewMessageCount and broadcasts that the counts
 * changed.
 */
package cn.evvavia.ui.privateletter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.model.NewMessageCount;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.ui.listview.BaseListView;

import java.util.List;

public class NotificationListView extends BaseListView {

	public NotificationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only delegates to the parent; adapter handling is unchanged.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// Counters are updated only when operateType is 1, and the base class has already applied
		// the rows before this runs.
		if (operateType == 1) {
			NewMessageCount newMessageCount = MessageCountPollThread.getInstance().getNewMessageCount();
			newMessageCount.updateCommonGroupMsgCount();
			newMessageCount.updateFollowMsgCount();
			activity.sendBroadcast(new Intent("evvavia.action.new.message.count.changed"));
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.retrieveNotices();
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Returning null means no footer page is ever fetched.
		return null;
	}
}
