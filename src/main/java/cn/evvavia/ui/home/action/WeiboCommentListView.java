/*
 * Loads a weibo's comments page by page and feeds them to the list adapter. doRefreshNew fetches
 * the first page and doRefreshFooter the next one, using the last shown comment's id as the
 * cursor. onRefreshSuccess replaces or appends the data, sets up the empty view once, and enables
 * further footer loading only while a page comes back full.
 */
package cn.evvavia.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.model.Comment;

import java.util.List;

/**
 * 微博详情页面评论列表
 */
public class WeiboCommentListView extends WeiboActionContentListView {
	
	public WeiboCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onRefreshSuccess(int operateType, List<BaseModel> result) {

		// A null or empty result is logged and ignored, so the list data and footer state stay as
		// they were.
		if (result == null || result.size() == 0) {

			Log.e("======= GROWUPLISTVIEW =======", "数据源出问题！！！");
			return;
		}

		// ----<1> 设置空视图
		if (getEmptyView() == null) {

			View emptyView = genEmptyView();

			if (emptyView != null) {

				setEmptyView(emptyView);
			}
		}

		// ----<2> 设置数据源
		if (operateType == REFRESH_NEW) {

			listData.clear();
			listData.addAll(result);
		} else if (operateType == REFRESH_FOOTER) {

			// 验证：最后一条是否相同
			if (((Comment) listData.get(listData.size() - 1)).getCommentId() == ((Comment) result.get(result.size() - 1)).getCommentId()) {

				Log.e("======= RDC =======", "数据重复！！！！！！");
			} else {

				listData.addAll(result);
			}

		}

		// A page with fewer than 10 comments is taken as the last one: 7 results disable footer
		// loading and hide the hint, 10 keep it enabled.
		if (result.size() < 10) {

			refreshFooterEnabled = false;
			footerViewHintText.setVisibility(View.GONE);
		} else {

			refreshFooterEnabled = true;
			footerViewHintText.setVisibility(View.VISIBLE);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		
		return WeiboBiz.retrieveComments(weibo.getWeiboId());
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		
		// The last loaded comment's id is the cursor for the next page.
		return WeiboBiz.retrieveComments(weibo.getWeiboId(), ((Comment)listData.get(listData.size() - 1)).getCommentId());
	}

	@Override
	protected View genEmptyView() {
		
		return new WeiboDetailEmptyView(context, R.string.never_comment, R.drawable.weibo_detail_icon_empty_comment);
	}

}
