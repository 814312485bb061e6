/*
 * Fetches the first page of weibos for the current user's default organization and the category
 * kept in AppLocalCache, writes it to that category's local cache and clears the unread count,
 * while a load-more asks for the page that follows the last row already shown.
 */
package cn.evvavia.ui.home;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.WeiboActivitySqlHelper;
import cn.evvavia.local.data.WeiboInformationSqlHelper;
import cn.evvavia.model.BaseMessage;
import cn.evvavia.model.Weibo;

import java.util.ArrayList;
import java.util.List;

/**
 * Weibo feed of ClassActivity and SchoolNewActivity for the current category (2 notices, 4
 * activities) of the default organization. It refreshes as SchoolnewListView does, but asks for
 * the current category.
 */
public class HomeListView extends SchoolnewListView {

	public HomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The page is written to the cache that matches the category and the same category picks the
	 * message type whose count is cleared; for any other category no cache is written and dataType
	 * stays 0.
	 */
	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		int cateId = AppLocalCache.getCurrentCategoryId();
		List<BaseModel> weibos = WeiboBiz.retrieveWeibos(orgId, cateId);

		int dataType = 0;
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
		UserBiz.clearMessageCount(dataType, orgId);
		return weibos;
	}

	/**
	 * Paging is keyed on the collect id of the last shown row; with no rows an empty page comes
	 * back without any request.
	 */
	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		int count = listData.size();
		int orgId = App.getCurrentUser().getDefaultOrgId();
		return count > 0 ? WeiboBiz.retrieveWeibos(orgId, ((Weibo) listData.get(count - 1)).getCollectId(),
				AppLocalCache.getCurrentCategoryId()) : new ArrayList<BaseModel>();
	}
}
