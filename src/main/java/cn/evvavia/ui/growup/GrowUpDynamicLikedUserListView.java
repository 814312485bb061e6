/*
 * Shows the users who liked one care dynamic item, loaded ten at a time from CareBiz.GetLikes with
 * careDynamicInfo's id. A fresh load asks from cursor 0 and replaces the list. A footer load
 * passes max_id, the id of the last liked user held, and appends. onRefreshSuccess keeps max_id in
 * step with the list tail and turns footer loading off once a page comes back short.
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
import cn.evvavia.model.WeiboLikedUser;
import cn.evvavia.ui.home.action.WeiboActionContentListView;
import cn.evvavia.ui.home.action.WeiboDetailEmptyView;

import java.util.List;

/** 点赞列表 */
public class GrowUpDynamicLikedUserListView extends WeiboActionContentListView {

	private int since_id;
	private int max_id;

	public GrowUpDynamicLikedUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return CareBiz.GetLikes(careDynamicInfo.getId(), 0, 10);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		return CareBiz.GetLikes(careDynamicInfo.getId(), max_id, 10);
	}
	
	@Override
	protected void onRefreshSuccess(int operateType, List<BaseModel> result) {
		if (result == null || result.size() == 0) {
			Log.e("======= GROWUPLISTVIEW =======", "数据源出问题！！！");
			// A null or empty page goes to onEmptyPage and leaves listData, max_id and the footer
			// state as they were.
			onEmptyPage(operateType);
			return;
		}
		if (getEmptyView() == null) {
			View emptyView = genEmptyView();
			if (emptyView != null) {
				this.setEmptyView(emptyView);
			}
		}

		// REFRESH_NEW: 刷新最新；REFRESH_FOOTER: 加载更多
		if (operateType == REFRESH_NEW) {

			listData.clear();
			listData.addAll(result);
			setMax_id(((WeiboLikedUser) listData.get(listData.size() - 1)).getId());

		} else if (operateType == REFRESH_FOOTER) {
			// 检查数据源是不是有重复
			if (((WeiboLikedUser) listData.get(listData.size() - 1)).getId() == ((WeiboLikedUser) result.get(result.size() - 1))
					.getId()) {
				// When the new page ends on the same id as the list already does, it is taken as a
				// repeat of the last page and dropped, so loading the same cursor twice adds no
				// duplicate rows.
				Log.e("======= RDLU =======", "数据重复！！！！！！");
			} else {
				listData.addAll(result);
			}
			setMax_id(((WeiboLikedUser) listData.get(listData.size() - 1)).getId());
		}

		// A short page, e.g. 7 rows, marks the end: footer loading stops and its hint is hidden,
		// while exactly 10 keeps it on.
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
