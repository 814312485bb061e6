/*
 * Loads the organizations SyncListAct offers: the server's list, with a local Sina Weibo entry put
 * first and, if asked, the user's default organization removed. Call setNeedFilterCurOrg and
 * setOnPostRefreshNewListener before a refresh, since doRefreshNew reads both.
 */
package cn.evvavia.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.OrganizationBiz;
import cn.evvavia.model.Organization;
import cn.evvavia.ui.listview.BaseListView;

import java.util.List;

public class SyncListSelectListView extends BaseListView {
	private boolean needFilterCurOrg;// 是否需要过滤掉当前组织

	public SyncListSelectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		List<BaseModel> bms = OrganizationBiz.retrieveOrganizations();
		// The Sina entry goes in at index 0 with id SINA_WEIBO_ORG_ID, a local drawable and a
		// localized name.
		bms.add(0, new Organization(SINA_WEIBO_ORG_ID, R.drawable.icon_sina, activity.getString(R.string.sina_weibo)));

		if (needFilterCurOrg) {
			// Removes the entry equal to an Organization built from the default org id and an
			// empty name.
			bms.remove(new Organization(App.getCurrentUser().getDefaultOrgId(), ""));
		}
		// The listener runs before the list is returned, so selection flags are set before the
		// rows show. It is called without a null check.
		onPostRefreshNewListener.onPostRefreshNew(bms);
		return bms;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// This list has no further pages; null is returned instead of entries.
		return null;
	}

	public void setNeedFilterCurOrg(boolean needFilterCurOrg) {
		this.needFilterCurOrg = needFilterCurOrg;
	}

	public void setOnPostRefreshNewListener(OnPostRefreshNewListener onPostRefreshNewListener) {
		this.onPostRefreshNewListener = onPostRefreshNewListener;
	}

	/**
	 * The id of the local Sina entry, which SyncListAct compares against to check authorization.
	 */
	public static final int SINA_WEIBO_ORG_ID = -11;// 为新浪微博自定义的工作组ID

	private OnPostRefreshNewListener onPostRefreshNewListener;

	public interface OnPostRefreshNewListener {

		public void onPostRefreshNew(List<BaseModel> dataList);
	}
}
