/*
 * List view of the users that uid follows, loaded through FriendsBiz.retrieveFollowings. A fresh
 * load passes 0 as the cursor, and a footer load passes the id of the last loaded entry.
 */
package cn.evvavia.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.api.biz.FriendsBiz;
import cn.evvavia.model.FollowedUser;
import cn.evvavia.ui.listview.BaseListView;

import java.util.List;

public class FollowedListView extends BaseListView {

	/**
	 * Stays 0 until setUid is called; FollowedAct sets it before attaching the adapter.
	 */
	private int uid;

	public FollowedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return FriendsBiz.retrieveFollowings(uid, 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// listData must be non-empty and end with a FollowedUser for this cursor lookup to work.
		return FriendsBiz.retrieveFollowings(uid,
				((FollowedUser) listData.get(listData.size() - 1)).getId());
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
