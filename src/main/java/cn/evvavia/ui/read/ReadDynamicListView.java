/*
 * Pull-to-refresh list of reading-activity items for one organization, built on BaseListView's
 * refresh hooks. doRefreshNew loads the first page with no cursor, doRefreshFooter loads more from
 * since_id, and onRefreshSucceed records the cursors from the finished time of the first and last
 * returned items. The host sets curOrgId, resets since_id and max_id to 0 and attaches a
 * WaitingView before it refreshes.
 */
package cn.evvavia.ui.read;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.ReadBiz;
import cn.evvavia.model.ReadDynamic;
import cn.evvavia.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class ReadDynamicListView extends BaseListView{
	private int curOrgId;
	private int since_id;//since_id是本页中流水的id
	private int max_id;//max_id是手机上现有数据流水的id
	private WaitingView waitingView;
	
	public ReadDynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDivider(context.getResources().getDrawable(R.drawable.transparent_image));//去掉分割线
	}


	/**
	 * After the base handling, a full reload (type 1) sets max_id from the first item and since_id
	 * from the last, and an appended page (type 3) moves only since_id. Every item is cast to
	 * ReadDynamic, so the list must hold only that type. A null or empty result leaves both
	 * cursors unchanged.
	 */
	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		//check null
		if (baseModels != null && baseModels.size() != 0) {
			if (operateType == 1) {
				setMax_id(((ReadDynamic) baseModels.get(0)).getFinished_time());
				setSince_id(((ReadDynamic)baseModels.get(baseModels.size() - 1)).getFinished_time());
			} else if (operateType == 3) {
				setSince_id(((ReadDynamic)baseModels.get(baseModels.size() - 1)).getFinished_time());
			}

		} else {
			Log.e("======= GROWUPLISTVIEW =======", "数据源出问题！！！");
			
		}
		
		
		
	} 
	
	/**
	 * 只对listData操作，adapter没有关联的过程
	 */
	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return ReadBiz.getReadDynamic(curOrgId, 0, 0);
	}

	@Override
	protected void onRefreshFailed(int operateType) {
		super.onRefreshFailed(operateType);
		
	}
	/**
	 * An empty list has no cursor to page from, so an empty result is returned without calling
	 * ReadBiz.
	 */
	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		int size = listData.size();

		List<BaseModel> list;
		if(size>0){
			list = ReadBiz.getReadDynamic(curOrgId, 0, this.since_id);
		}else{
			list = new ArrayList<BaseModel>();
		}
		return list;	
	}
	
	public void cancelRefreshTask() {
		if (this.refreshTask != null) {
			this.refreshTask.cancel(true);
		}
	}
	public void hide(){
		this.resetHeaderHeight();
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


	public WaitingView getWaitingView() {
		return waitingView;
	}



	public void setWaitingView(WaitingView waitingView) {
		this.waitingView = waitingView;
	}


	public int getCurOrgId() {
		return curOrgId;
	}



	public void setCurOrgId(int curOrgId) {
		this.curOrgId = curOrgId;
	}	
	
}
