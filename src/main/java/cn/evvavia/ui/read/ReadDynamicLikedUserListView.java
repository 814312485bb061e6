/*
 * Pages through the users who liked one read dynamic, ten at a time, through ReadBiz.GetLikes. The
 * first page is requested with 0, and each further page with max_id, which onRefreshSuccess keeps
 * at the id of the last user held in listData after every merge. Pages shorter than 10 switch
 * footer loading off. An empty or null page is logged and handed to the inherited onEmptyPage.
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
import cn.evvavia.model.WeiboLikedUser;
import cn.evvavia.ui.home.action.WeiboActionContentListView;
import cn.evvavia.ui.home.action.WeiboDetailEmptyView;

import java.util.List;

public class ReadDynamicLikedUserListView extends WeiboActionContentListView {

	private int since_id;
	private int max_id;

	public ReadDynamicLikedUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSuccess(int operateType, List<BaseModel> result) {
		if (result == null || result.size() == 0) {
			Log.e("======= GROWUPLISTVIEW =======", "数据源出问题！！！");
			onEmptyPage(operateType);
		} else {
			if (getEmptyView() == null) {
				View emptyView = this.genEmptyView();
				if (emptyView != null) {
					this.setEmptyView(emptyView);
				}
			}
			
			// Type REFRESH_NEW replaces the list and sets max_id; type REFRESH_FOOTER appends and sets
			// max_id.
			if (operateType == REFRESH_NEW) {
				listData.clear();
				listData.addAll(result);
				// max_id is read from listData rather than from result, e.g. a first page ending
				// on user id 88 makes the next GetLikes call pass 88.
				setMax_id(((WeiboLikedUser) listData
						.get(listData.size() - 1)).getId());
			} else if (operateType == REFRESH_FOOTER) {
				// A page whose last id equals the last id already held is taken as a repeat and
				// skipped; max_id then stays the same because the list's tail is unchanged.
				if (((WeiboLikedUser) listData.get(listData.size() - 1))
						.getId() == ((WeiboLikedUser) result.get(result.size() - 1))
								.getId()) {
					Log.e("======= RDLU =======", "数据重复！！！！！！");
				} else {
					listData.addAll(result);
				}
				
				setMax_id(((WeiboLikedUser) listData
						.get(listData.size() - 1)).getId());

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
		return ReadBiz.GetLikes(readDynamic.getId(), 0, 10);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		return ReadBiz.GetLikes(readDynamic.getId(), max_id, 10);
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
