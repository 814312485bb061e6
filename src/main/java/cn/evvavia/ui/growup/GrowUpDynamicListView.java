/*
 * Lists care dynamic entries for the organization in curOrg_id, which callers set before a
 * refresh. A fresh load calls CareBiz.GetCareInfoDynamic with cursor 0, and a footer load passes
 * since_id, the id of the last entry received. onRefreshSucceed runs the base handling first. It
 * then records max_id from the first entry and since_id from the last, so each footer load
 * continues after the previous page.
 */
package cn.evvavia.ui.growup;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

/** 成长秀列表 */
public class GrowUpDynamicListView extends BaseListView {

	private int since_id;
	private int max_id;
	private int curOrg_id;

	public GrowUpDynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return CareBiz.GetCareInfoDynamic(curOrg_id, 0, 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		int listSize = listData.size();
		// With nothing listed yet there is no cursor, so the footer load returns an empty list
		// without calling the server.
		if (listSize > 0) {
			return CareBiz.GetCareInfoDynamic(curOrg_id, 0, since_id);
		}
		return new ArrayList<BaseModel>();
	}
	
	/** 取消刷新任务 */
	public void cancelRefreshTask() {
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
	}
	
	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// Empty results leave both cursors unchanged.
		if (baseModels == null || baseModels.size() == 0) {
			Log.e("======= GROWUPLISTVIEW =======", "数据源出问题！！！");
			return;
		}
		// 1: 刷新最新；3: 加载更多
		if (operateType == 1) {
			setMax_id(((CareDynamicInfo) baseModels.get(0)).getId());
			setSince_id(((CareDynamicInfo) baseModels.get(baseModels.size() - 1)).getId());
			
		} else if (operateType == 3) {
			// A footer page only advances since_id; max_id still marks the first entry of the last
			// fresh load.
			setSince_id(((CareDynamicInfo) baseModels.get(baseModels.size() - 1)).getId());
		}
	}

	public int getSince_id() {
		return since_id;
	}

	public void setSince_id(int since_id) {
		this.since_id = since_id;
	}

	public int getMax_id() {
		return max_id;
	}

	public void setMax_id(int max_id) {
		this.max_id = max_id;
	}

	public int getCurOrg_id() {
		return curOrg_id;
	}

	public void setCurOrg_id(int curOrg_id) {
		this.curOrg_id = curOrg_id;
	}

}
