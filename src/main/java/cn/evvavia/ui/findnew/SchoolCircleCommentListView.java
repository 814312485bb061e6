/*
 * Shows the comments of one school-circle post in a list with pull-down reload and pull-up paging,
 * fetching pages through SchoolCircleBiz.GetComments. A pull-down reload replaces the list and
 * records the first and last comment ids as max_id and since_id. A pull-up fetch asks for the page
 * after since_id and appends it. The footer stays enabled only while a page comes back with at
 * least 10 items.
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
import cn.evvavia.model.Comment;
import cn.evvavia.ui.home.action.WeiboActionContentListView;
import cn.evvavia.ui.home.action.WeiboDetailEmptyView;

import java.util.List;

/**
 * 学圈消息的评论列表控件
 */
public class SchoolCircleCommentListView extends WeiboActionContentListView {

	public SchoolCircleCommentListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	private int since_id;
	private int max_id;

	/**
	 * An empty or null page returns at once, leaving the list, the footer state and the adapter
	 * untouched.
	 */
	@Override
	protected void onRefreshSuccess(final int operateType, final List<BaseModel> result) {
		// ListView中数据是否为空
		if (result == null || result.size() == 0) {
			Log.e("======= GROWUPLISTVIEW =======", "数据源出问题！！！");
			return;
		}

		// 如果ListView的EmptyView为空，则进行添加
		if (getEmptyView() == null) {
			View emptyView = genEmptyView();
			if (emptyView != null) {
				setEmptyView(emptyView);
			}
		}
		// 下拉刷新
		if (operateType == REFRESH_NEW) {
			listData.clear();
			listData.addAll(result);
			setMax_id(((Comment) result.get(0)).getCommentId());
			setSince_id(((Comment) result.get(result.size() - 1)).getCommentId());
		}
		// 上拉刷新
		else if (operateType == REFRESH_FOOTER) {

			// This needs listData to hold at least one comment. A page whose last comment id
			// equals the list's last id is dropped as a repeat, but since_id still moves to that
			// id.
			if (((Comment) listData.get(listData.size() - 1)).getCommentId() == ((Comment) result.get(result.size() - 1))
					.getCommentId()) {
				// 上拉加载得到数据的最后一条commentId与源数据最后一条的commentId相等，
				// 说明上拉加载得到的是重复数据
				Log.e("======= RDC =======", "数据重复！！！！！！");
			}
			else {
				listData.addAll(result);
			}

			setSince_id(((Comment) result.get(result.size() - 1)).getCommentId());
		}
		/* 刷新（下拉+上拉） */
		// 如果取回的数据小于每页显示的数量10，数据读取不成功或者读取完毕，禁止上拉加载
		if (result.size() < 10) {
			refreshFooterEnabled = false;
			footerViewHintText.setVisibility(GONE);
		}
		else {
			refreshFooterEnabled = true;
			footerViewHintText.setVisibility(VISIBLE);
		}
		// 通知数据适配器更新
		adapter.notifyDataSetChanged();
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// doRefreshNew passes 0 in both cursor positions, while doRefreshFooter passes since_id as
		// the last argument to continue from the last recorded comment id.
		return SchoolCircleBiz.GetComments(schoolCircle.getId(), 0, 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		return SchoolCircleBiz.GetComments(schoolCircle.getId(), 0, since_id);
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
