/*
 * Shows the users who liked a school circle post as a list that loads in pages of ten through
 * SchoolCircleBiz.GetLikes. A fresh load asks from 0. Loading more asks from max_id, which
 * onRefreshSuccess sets to the last listed user's id after each page, so the footer request
 * depends on an earlier successful load. A null or empty page goes to onEmptyPage instead.
 * since_id is only stored and exposed through its accessors.
 */
package cn.evvavia.ui.findnew;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.SchoolCircleBiz;
import cn.evvavia.model.WeiboLikedUser;
import cn.evvavia.ui.home.action.WeiboActionContentListView;
import cn.evvavia.ui.home.action.WeiboDetailEmptyView;

import java.util.List;

public class SchoolCircleLikedUserListView extends WeiboActionContentListView {

	private int since_id;
	private int max_id;
	
	public SchoolCircleLikedUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSuccess(int operateType, List<BaseModel> result) {
		if(result!=null&&result.size()!=0){
			// The empty view is built once, on the first non-empty page, and reused afterwards.
			if (getEmptyView() == null) {
				View emptyView = genEmptyView();
				if (emptyView != null) {
					setEmptyView(emptyView);
				}
			}
		// REFRESH_NEW replaces the list with the first page; REFRESH_FOOTER appends a footer page.
		if(operateType == REFRESH_NEW){
			listData.clear();
			listData.addAll(result);
			// The last user's id becomes the cursor that doRefreshFooter sends for the next page.
			setMax_id(((WeiboLikedUser)listData.get(listData.size()-1)).getId());
		}else if(operateType == REFRESH_FOOTER){
			// If the new page ends on the same id as the current list, the page is treated as
			// already loaded and is not appended; max_id is still set again below.
			if(((WeiboLikedUser)listData.get(listData.size()-1)).getId()==((WeiboLikedUser)result.get(result.size()-1)).getId()){
				Log.e("======= RDLU =======", "数据重复！！！！！！");
			}else{
			listData.addAll(result);
			}
			setMax_id(((WeiboLikedUser)listData.get(listData.size()-1)).getId());
		}
		// A page shorter than the requested 10 means there is nothing more to load. For example, 7
		// results turn loading off and hide the hint, while exactly 10 keep it on.
		if(result.size()<10){
			refreshFooterEnabled = false;
			footerViewHintText.setVisibility(View.GONE);
		}else{
			refreshFooterEnabled = true;
			footerViewHintText.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		}else{
			Log.e("======= GROWUPLISTVIEW =======", "数据源出问题！！！");
			onEmptyPage(operateType);
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException{
		
		return SchoolCircleBiz.GetLikes(schoolCircle.getId(), 0, 10);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException{
		
		// max_id is the last id from the previous page; the page size of 10 matches the check in
		// onRefreshSuccess.
		return SchoolCircleBiz.GetLikes(schoolCircle.getId(),
				max_id, 10);
	}
	
	/**
	 * 功能描述: 重写父类生成空数据源的方法
	 */
	@Override
	protected View genEmptyView() {
		return new WeiboDetailEmptyView(context, R.string.never_like,
				R.drawable.weibo_detail_icon_empty_like);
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
}
