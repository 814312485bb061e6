/*
 * Paged book list for the personal tab, loaded for the current organization through
 * ReadBiz.GetBookBarListForTeacher. doRefreshNew restarts at page 1 and doRefreshFooter asks for
 * the next page. onRefreshSucceed replaces or appends the items itself and decides whether the
 * load-more footer stays. page is shared by these hooks and is stepped back when a load returns
 * nothing.
 */
package cn.evvavia.ui.read;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.ReadBiz;
import cn.evvavia.model.BookInfo;
import cn.evvavia.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class ReadPersonalListView extends BaseListView{
	private int curOrgId;
	private int since_id;//since_id是本页中流水的id
	private int max_id;//max_id是手机上现有数据流水的id
	private int page;   //本页加载的页数

	public ReadPersonalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDivider(context.getResources().getDrawable(R.drawable.transparent_image));//去掉分割线
	}

	
	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {

		//check null
		if (baseModels != null && baseModels.size() != 0) {
			
			// A page with fewer than 10 items is treated as the last one, so the footer is hidden
			// and auto load-more is turned off; 7 items hide it and 10 keep it.
			if (isSupplyLoadMoreEnable()) {
				if (baseModels.size() < 10) {
					mFooterView.setVisibility(View.GONE);
					mAutoLoadMoreEnable = false;
				} else {
					mFooterView.setVisibility(View.VISIBLE);
					mAutoLoadMoreEnable = true;
				}
			}
			if (operateType == 1) {
				setMax_id(((BookInfo) baseModels.get(0)).getBorrow_count());
				setSince_id(((BookInfo)baseModels.get(baseModels.size() - 1)).getBorrow_count());
				listData.clear();
				listData.addAll(baseModels);
			} else if (operateType == 3) {
				// baseModels 是最新的消息
				// 需求 过滤掉重复的消息
				// 思路 根据id是否已经存在过
				List<BaseModel> tempPosition=new ArrayList<BaseModel>();
				// New items whose id is already in listData are collected and removed before
				// appending. If every item is a duplicate, the method returns without appending,
				// moving since_id or notifying the adapter.
				int i;
				for (i = 0; i < listData.size(); i++) {
					int j;
					for (j = 0; j < baseModels.size(); j++) {
						if (((BookInfo) listData.get(i)).getId() == ((BookInfo) baseModels.get(j)).getId()) {
							tempPosition.add(baseModels.get(j));
							break;
						}
					}
				}
				if(tempPosition.size()==baseModels.size()){//最新消息的数据均已存在
					return;
				}
				for(i=0;i<tempPosition.size();i++){
					baseModels.remove(tempPosition.get(i));
				}
				listData.addAll(baseModels);
				setSince_id(((BookInfo)baseModels.get(baseModels.size() - 1)).getBorrow_count());
			}
			
			adapter.notifyDataSetChanged();
		} else {
			Log.e("======= GROWUPLISTVIEW =======", "数据源出问题！！！");
			// An empty result undoes doRefreshFooter's page++, so after an empty page 3 the next
			// footer load asks for page 3 again; page 1 is never decremented.
			if(page>1){
				page--;
			}
		}
		
		
	} 
	
	/**
	 * 只对listData操作，adapter没有关联的过程
	 */
	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// When max_id is 0, existing rows are cleared before page 1 is requested; a full reload
		// sets max_id from the first item's borrow count.
		if (max_id == 0 && listData.size() > 0) {
			listData.clear();
		}
		page = 1;
		return ReadBiz.GetBookBarListForTeacher(curOrgId, 0, 0, page);
	}
	

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		int size = listData.size();

		List<BaseModel> list;
		if(size>0){
			page++;
			list = ReadBiz.GetBookBarListForTeacher(curOrgId, 0, 0, page);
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

	public int getCurOrgId() {
		return curOrgId;
	}



	public void setCurOrgId(int curOrgId) {
		this.curOrgId = curOrgId;
	}


	public int getPage() {
		return page;
	}


	public void setPage(int page) {
		this.page = page;
	}
	
}
