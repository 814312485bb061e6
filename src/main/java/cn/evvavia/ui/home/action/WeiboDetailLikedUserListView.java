/*
 * Loads the users who liked one weibo within one organization. The refresh and load-more hooks
 * both call WeiboBiz.getWeiboDetailLikedUsers with the same orgId and weibo id. setOrgId and
 * setWeibo must therefore be called before the first load, which XXListView starts from setAdapter
 * when the adapter's list is empty.
 */
package cn.evvavia.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.model.Weibo;

import java.util.List;

public class WeiboDetailLikedUserListView extends XXListView{
	protected Weibo weibo;
	private int orgId;
	@Override
	protected List<BaseModel> doRefreshNew()
			throws BizFailure, ZYException {
		// Throws NullPointerException if setWeibo has not been called.
		return WeiboBiz.getWeiboDetailLikedUsers(orgId, weibo.getWeiboId());
	}

	@Override
	protected List<BaseModel> doRefreshFooter()
			throws BizFailure, ZYException {
		return WeiboBiz.getWeiboDetailLikedUsers(orgId, weibo.getWeiboId());
	}

	public WeiboDetailLikedUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	@Override
	protected View genEmptyView() {
		// Returning null attaches no empty view, so an empty result leaves the area blank.
		return null;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public void setWeibo(Weibo weibo) {
		this.weibo = weibo;
	}
	

	
	
}
