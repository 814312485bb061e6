/*
 * Lists school circle posts for the organization in orgId, so setOrgId must be called before any
 * refresh. A fresh load sends a zero cursor and clears the SCHOOLCIRCLE message count when posts
 * come back. Loading more passes the id of the last post already listed. After the parent handles
 * a successful result, operate type 1 with a non-empty list also triggers an immediate
 * message-count poll and writes the posts to the per-organization cache.
 */
package cn.evvavia.ui.findnew;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.android.utils.DensityUtil;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.SchoolCircleBiz;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.local.data.SchoolCircleSqlHelper;
import cn.evvavia.model.BaseMessage;
import cn.evvavia.model.SchoolCircle;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：显示帖子列表的ListView
 */
public class SchoolCircleListView extends BaseListView {
	private int orgId;

	public SchoolCircleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(
				R.drawable.transparent_image));
	}

	/**
	 * 功能描述: 成功获取帖子消息后，更新消息条数并缓存帖子
	 */
	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// Only operate type 1 with a non-empty list polls and caches; other types and empty
		// results stop after the parent's handling.
		if (operateType == 1) {
			if (baseModels != null && baseModels.size() != 0) {
				// 及时更新新消息条数的提示
				MessageCountPollThread poll = MessageCountPollThread.getInstance(
						getContext(), 30000);
				// The shared poll thread is told to run now, so the new-message hint updates
				// without waiting for its next cycle.
				poll.executeImmediately();
				SchoolCircleSqlHelper schoolCircleSqlHelper = SchoolCircleSqlHelper.getInstance(getContext());
				// The cache entry is keyed by orgId, so posts from different organizations are
				// kept apart.
				schoolCircleSqlHelper.updateWeiboCache(orgId, baseModels);
			}
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		List<BaseModel> scList = new ArrayList<BaseModel>();
		scList = SchoolCircleBiz.GetSchoolCircleInfoList(orgId, 0, 0);
		if (scList.size() != 0) {
			// The unread count is cleared only when the fresh load returned at least one post.
			UserBiz.clearMessageCount(BaseMessage.Type.SCHOOLCIRCLE);
		}
		return scList;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		int dataCount = listData.size();
		// With nothing listed there is no last id to page from, so no request is made and an empty
		// list is returned.
		if (dataCount > 0) {
			List<BaseModel> scList = new ArrayList<BaseModel>();
			scList = SchoolCircleBiz.GetSchoolCircleInfoList(orgId, 0,
					((SchoolCircle) listData.get(dataCount - 1)).getId());
			return scList;
		}
		return new ArrayList<BaseModel>();
	}


	public void cancelRefreshTask() {
		// refreshTask is null until a refresh has started; cancel(true) lets the running task be
		// interrupted.
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
	}

	/**
	 * 将头部滚动收回
	 * @param ifUpdate
	 */
	public void resetThisHeader(boolean ifUpdate){
		mScrollBack =  0 ;
		// Scrolls from the converted 52 offset back to 0 over 400 ms, which collapses the header.
		mScroller.startScroll(0, DensityUtil.px2dip(activity,52.0F), 0,
				0-DensityUtil.px2dip(activity,52.0F), 400);
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

}
