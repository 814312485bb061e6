/*
 * Message-group list that turns off load-more and, on refresh, asks the shared message-count poll
 * thread to run at once; both fetch hooks return null instead of loading rows.
 */
package cn.evvavia.ui.privateletter;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.ui.listview.BaseListView;

import java.util.List;

public class MessageGroupListView extends BaseListView {

	public MessageGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isSupplyLoadMoreEnable() {
		return false;
	}

	@Override
	protected void refresh(int operateType) {
		// The refresh triggers a poll rather than loading data in this view, so the operateType
		// argument is ignored.
		MessageCountPollThread.getInstance().executeImmediately();
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return null;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		return null;
	}
}
