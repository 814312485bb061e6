/*
 * Pull-to-refresh list of weibos for the current user's default organization and the category
 * stored in AppLocalCache. BaseListView runs doRefreshNew or doRefreshFooter to fetch data through
 * WeiboBiz, then calls onRefreshSucceed or onRefreshFailed. A broadcast marks the start of a new
 * refresh, and a "success" broadcast is sent at the end whether it succeeded or failed, so
 * listeners can follow the refresh state.
 */
package cn.evvavia.ui.home;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import cn.allrun.android.utils.DensityUtil;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.WeiboActivitySqlHelper;
import cn.evvavia.local.data.WeiboInformationSqlHelper;
import cn.evvavia.model.BaseMessage;
import cn.evvavia.model.Weibo;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class SchoolnewListView extends BaseListView {
	
	private String weiboType;

	public SchoolnewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A transparent drawable is set as the divider, so no line shows between rows.
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected void onRefreshFailed(int operateType) {
		super.onRefreshFailed(operateType);
		Intent intent = new Intent("evvavia.action.refresh.classlist.success");
		activity.sendBroadcast(intent);
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		if (operateType == 1) {
			// 下拉刷新成功后，立即执行一次消息数轮询
			MessageCountPollThread poll = MessageCountPollThread.getInstance(activity, 30 * 1000);
			poll.executeImmediately();
		}
		Intent intent = new Intent("evvavia.action.refresh.classlist.success");
		activity.sendBroadcast(intent);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		Intent intent = new Intent("evvavia.action.refresh.classlist");
		activity.sendBroadcast(intent);
		int pageSize = listData != null ? listData.size() : 0;
		// 默认设置的组织：
		int orgId = App.getCurrentUser().getDefaultOrgId();
		// 默认设置的类型：
		int cateId = AppLocalCache.getCurrentCategoryId();
		// 通知 - 2，活动- 4，上课 - 8，作品 -16
		List<BaseModel> weibos = WeiboBiz.retrieveWeibos(orgId, cateId);
		
		// 数据库和消息管理中的类型是不一样的
		int dataType = 0;
		// Only categories 2 and 4 are cached locally. Any other category skips caching and leaves
		// dataType at 0, yet clearMessageCount still runs with 0.
		switch (cateId) {
			case 2:
				WeiboInformationSqlHelper.getInstance(activity).updateWeiboCache(orgId, cateId, weibos);
				dataType = BaseMessage.Type.NOTICE;
				break;
			case 4:
				WeiboActivitySqlHelper.getInstance(activity).updateWeiboCache(orgId, cateId, weibos);
				dataType = BaseMessage.Type.ACTIVITY;
				break;
		}
		// 清空消息数
		UserBiz.clearMessageCount(dataType);
		return weibos;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		int pageSize = listData.size();
		// 默认设置的组织：
		int orgId = App.getCurrentUser().getDefaultOrgId();
		// The next page is asked for from the collectId of the last loaded weibo. An empty list
		// returns an empty result without a request.
		List<BaseModel> weibos = pageSize > 0 ? WeiboBiz.retrieveWeibos(orgId, ((Weibo) listData.get(pageSize - 1)).getCollectId(),
				AppLocalCache.getCurrentCategoryId()) : new ArrayList<BaseModel>();
		return weibos;
	}
	
	public void cancelRefreshTask() {
		if (refreshTask != null) {
			// cancel(true) also lets the running task be interrupted.
			refreshTask.cancel(true);
		}
	}
	
	public String getWeiboType() {
		return weiboType;
	}

	public void setWeiboType(String weiboType) {
		this.weiboType = weiboType;
	}
	
    public void resetThisHeader(boolean ifUpdate){
		
        mScrollBack = 0;
		// Starts a 400 ms scroll from offset DensityUtil.px2dip(activity, 52) back to 0, moving
		// the whole distance in the negative direction.
		mScroller.startScroll(0, DensityUtil.px2dip(activity, 52.0F), 0, -DensityUtil.px2dip(activity, 52.0F), 400);

    }
}
