/*
 * List view of the followers of uid, fetched with FriendsBiz.retrieveFollowers. The first page is
 * requested with cursor 0, and footer loads use the id of the last loaded follower.
 */
package cn.evvavia.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.api.biz.FriendsBiz;
import cn.evvavia.model.FollowerUser;
import cn.evvavia.ui.listview.BaseListView;

import java.util.List;

public class FollowerListView extends BaseListView {

	/**
	 * Remains 0 until setUid; FollowerAct sets it before the adapter is attached.
	 */
	private int uid;
	
	public FollowerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return FriendsBiz.retrieveFollowers(this.uid, 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Needs a non-empty listData whose last element is a FollowerUser, or the get or the cast
		// throws.
		return FriendsBiz.retrieveFollowers(this.uid, ((FollowerUser)listData.get(listData.size() - 1)).getId());
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
