/*
 * Loads the comments of one habit dynamic into this list view. A fresh refresh replaces the list,
 * and a footer load appends the next page. doRefreshNew and doRefreshFooter both fetch through
 * GoodHabitBiz with the dynamic's id. onRefreshSuccess then merges the returned page into listData
 * and records since_id, the cursor that the next footer request sends. It also turns footer paging
 * on or off from the size of the page.
 */
package cn.evvavia.ui.goodhabit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.GoodHabitBiz;
import cn.evvavia.model.Comment;
import cn.evvavia.ui.home.action.WeiboActionContentListView;
import cn.evvavia.ui.home.action.WeiboDetailEmptyView;

import java.util.List;

/**
 * 习惯列表 动态 评论详情的 listview 控件
 * 
 */
public class GoodHabitDynamicCommentListView extends WeiboActionContentListView {

	/**
	 * Comment id of the last item in the latest page, used as the paging cursor by
	 * doRefreshFooter; the detail activity resets it to 0 before a reload.
	 */
	private int since_id;
	/**
	 * Comment id of the first item after a fresh refresh; the fetch calls here never read it.
	 */
	private int max_id;

	public GoodHabitDynamicCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSuccess(int operateType, List<BaseModel> result) {
		if (result != null && result.size() != 0) {
			// The empty view is only installed after the first non-empty result and is kept from
			// then on.
			if (getEmptyView() == null) {
				View emptyView = genEmptyView();
				if (emptyView != null) {
					setEmptyView(emptyView);
				}
			}

			if (operateType == REFRESH_NEW) { // 刷新：替换整个列表
				listData.clear();
				listData.addAll(result);
				setMax_id(((Comment) result.get(0)).getCommentId());
				setSince_id(((Comment) result.get(result.size() - 1)).getCommentId());
			} else if (operateType == REFRESH_FOOTER) { // 加载更多：追加到末尾
				// A page whose last comment id equals the last id already shown is treated as a
				// repeat and not appended, but since_id is still set from it.
				if (((Comment) listData.get(listData.size() - 1)).getCommentId() == ((Comment) result.get(result.size() - 1)).getCommentId()) {
					Log.e("======= HABITLISTVIEW =======", "数据重复！！！！！！");
				} else {
					listData.addAll(result);
				}
				setSince_id(((Comment) result.get(result.size() - 1)).getCommentId());
			}
			// A page of fewer than 10 is taken as the end. With 7 comments the footer is disabled
			// and its hint hidden; with exactly 10 it stays enabled.
			if (result.size() < 10) {
				refreshFooterEnabled = false;
				footerViewHintText.setVisibility(View.GONE);
			} else {
				refreshFooterEnabled = true;
				footerViewHintText.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		} else {
			// A null or empty result leaves the list, cursors and footer state unchanged.
			Log.e("======= HABITLISTVIEW =======", "数据源出问题！！！");
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		isRefreshing = true;
		return GoodHabitBiz.GetComments(habitDynamic.getId(), 0, 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		isRefreshing = true;
		// Sends since_id as the third argument, so each footer load continues after the last
		// comment received.
		return GoodHabitBiz.GetComments(habitDynamic.getId(), 0, since_id);
	}

	@Override
	protected View genEmptyView() {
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
