/*
 * Pages through the comments on one read dynamic for the detail screen. doRefreshNew asks
 * ReadBiz.GetComments for the first page with 0 and 0, and doRefreshFooter passes since_id, the id
 * of the last comment seen. onRefreshSuccess merges each page into the inherited listData, moves
 * the ids, and turns footer loading off once a page holds fewer than 10 items. The detail screen
 * zeroes both ids before it reloads the list.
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
import cn.evvavia.model.Comment;
import cn.evvavia.ui.home.action.WeiboActionContentListView;
import cn.evvavia.ui.home.action.WeiboDetailEmptyView;

import java.util.List;

public class ReadDynamicCommentListView extends WeiboActionContentListView {

	private int since_id;
	private int max_id;

	public ReadDynamicCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSuccess(int operateType, List<BaseModel> result) {
		// A null or empty page is only logged: the list, the ids, the footer state and the empty
		// view all stay as they were.
		if (result == null || result.size() == 0) {
			Log.e("======= GROWUPLISTVIEW =======", "数据源出问题！！！");
		} else {
			if (getEmptyView() == null) {
				View emptyView = this.genEmptyView();
				if (emptyView != null) {
					this.setEmptyView(emptyView);
				}
			}

			// Type REFRESH_NEW replaces the list and resets both ids from the new page; type REFRESH_FOOTER
			// appends.
			if (operateType == REFRESH_NEW) {
				listData.clear();
				listData.addAll(result);
				// The first comment of the page gives max_id and the last gives since_id, e.g. a
				// page with ids 50 down to 41 gives max_id 50 and since_id 41.
				setMax_id(((Comment) result.get(0)).getCommentId());
				setSince_id(((Comment) result.get(result.size() - 1))
						.getCommentId());

			} else if (operateType == REFRESH_FOOTER) {
				// Only the last ids are compared: a page that ends on the comment already at the
				// end of listData is dropped whole, though since_id is still set from it.
				if (((Comment) listData.get(listData.size() - 1))
						.getCommentId() == ((Comment) result.get(result.size() - 1))
						.getCommentId()) {
					Log.e("======= RDC =======", "数据重复！！！！！！");
				} else {
					listData.addAll(result);
				}
				setSince_id(((Comment) result.get(result.size() - 1))
						.getCommentId());

			}
			// 设置footer提示内容
			if (result.size() < 10) {
				refreshFooterEnabled = false;
				footerViewHintText.setVisibility(View.GONE);
			} else {
				refreshFooterEnabled = true;
				footerViewHintText.setVisibility(View.VISIBLE);
			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return ReadBiz.GetComments(readDynamic.getId(),
				0, 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		return ReadBiz.GetComments(readDynamic.getId(),
				0, since_id);
	}

	@Override
	protected View genEmptyView() {
		return new WeiboDetailEmptyView(context, R.string.never_comment,
				R.drawable.weibo_detail_icon_empty_comment);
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
