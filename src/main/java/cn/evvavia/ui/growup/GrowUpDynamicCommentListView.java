/*
 * Loads and pages the comments of one care dynamic, keeping two comment-id cursors. doRefreshNew
 * asks with max_id and a since_id of 0, and doRefreshFooter asks with since_id and a max_id of 0.
 * onRefreshSuccess merges each result into listData and moves the cursors.
 */
package cn.evvavia.ui.growup;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.model.Comment;
import cn.evvavia.ui.home.action.WeiboActionContentListView;
import cn.evvavia.ui.home.action.WeiboDetailEmptyView;

import java.util.List;

/**
 * 看护动态评论列表
 */
public class GrowUpDynamicCommentListView extends WeiboActionContentListView 
{
	private int since_id;
	private int max_id;
	
	public GrowUpDynamicCommentListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	@Override
	protected void onRefreshSuccess(int operateType, List<BaseModel> result) 
	{
		// A null or empty result returns at once, leaving the list, the cursors and the footer
		// state unchanged.
		if(result==null||result.size()==0){
			Log.e("======= GROWUPLISTVIEW =======","数据源出问题！！！");
			return;
		}
		
		if (this.getEmptyView() == null) 
		{
			View emptyView = genEmptyView();
			if (emptyView != null) 
			{
				this.setEmptyView(emptyView);
			}
		}

		// REFRESH_NEW replaces the whole list. REFRESH_FOOTER appends a page.
		if (operateType == REFRESH_NEW) // refresh new
		{
			this.listData.clear();
			this.listData.addAll(result);
			// The cursors come from the ends of the page; a page with ids 50 through 41 in that
			// order sets max_id to 50 and since_id to 41.
			this.setMax_id( ((Comment)result.get(0)).getCommentId());//max_id=result.get(0)
			this.setSince_id( ((Comment)result.get(result.size()-1)).getCommentId());//since_id
		} 
		else if (operateType == REFRESH_FOOTER) // refresh footer
		{
			// If the new page ends on the same comment id as the list, it is taken as a repeat and
			// not appended; since_id still moves.
			if(  ((Comment)this.listData.get(this.listData.size() - 1)).getCommentId() ==
			( ((Comment)result.get(result.size() - 1)).getCommentId() ))
			{
				Log.e("======= RDC =======", "数据重复！！！！！！");
			}
			else
			{
				this.listData.addAll(result);
			}
			this.setSince_id( ((Comment)result.get(result.size()-1)).getCommentId());//since_id
		}
		// A page of fewer than 10 items is treated as the last one, so footer loading is disabled
		// and its hint hidden; a page of 10 or more re-enables both.
		if(result.size()<10){//禁用
			this.refreshFooterEnabled = false;
			footerViewHintText.setVisibility(View.GONE);
		}else{
			this.refreshFooterEnabled = true;
			footerViewHintText.setVisibility(View.VISIBLE);

		}
		
		this.adapter.notifyDataSetChanged();
		
	}
	
	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException 
	{
		// get reply dynamic comment
		return CareBiz.GetComments(careDynamicInfo.getId(),
									this.max_id,//max_id
									0//since_id
									);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException 
	{
		// get reply dynamic comment
		return CareBiz.GetComments(careDynamicInfo.getId(),
									0,//max_id
									this.since_id//since_id
									);
		
	}
	
	@Override
	protected View genEmptyView() 
	{
		return new WeiboDetailEmptyView(context, R.string.never_comment, R.drawable.weibo_detail_icon_empty_comment);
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
