/*
 * Pages through the users who liked a weibo, 10 at a time. A refresh fetches the first page
 * starting from id 0. A load-more passes the id of the last loaded item as the cursor. The success
 * handler replaces the base behaviour: it treats null as an empty page and drops a load-more page
 * whose last id equals the list's last id. Load-more is enabled only after a full page.
 */
package cn.evvavia.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.model.WeiboLikedUser;

import java.util.ArrayList;
import java.util.List;

public class WeiboLikedUserListView extends WeiboActionContentListView{

	

	public WeiboLikedUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onRefreshSuccess(int operateType, List<BaseModel> result) {
		// An empty or null page is handled as an empty result, so the list, footer state and
		// adapter are still updated.
		if (result == null || result.size() == 0) {
			Log.e("======= GROWUPLISTVIEW =======", "数据源出问题！！！");
			// With an empty list, a REFRESH_NEW clears all rows and the size check below turns
			// load-more off.
			result = new ArrayList<BaseModel>();
		}
		if (getEmptyView() == null) {
			View emptyView = genEmptyView();
			if (emptyView != null) {
				setEmptyView(emptyView);
			}
		}
		// REFRESH_NEW replaces every row; the appending branch also needs a non-empty page.
		if (operateType == REFRESH_NEW) {
			listData.clear();
			listData.addAll(result);
		} else if (operateType == REFRESH_FOOTER && result.size() > 0) {
			// listData must be non-empty here. If both last ids are equal, for example 57 and 57,
			// the page is treated as a repeat and dropped; otherwise the whole page is appended.
			WeiboLikedUser lastListItem = (WeiboLikedUser) listData.get(listData.size() - 1);
			int currentId = lastListItem.getId();
			WeiboLikedUser resultLastItem = (WeiboLikedUser) result.get(result.size() - 1);
			int resultId = resultLastItem.getId();
			if (currentId == resultId) {
				Log.e("======= RDLU =======", "数据重复！！！！！！");
			} else {
				listData.addAll(result);
			}
		}
		
		// A page of 7 turns load-more off. A page of exactly 10 keeps it on, and if nothing
		// follows, the next load returns fewer items and turns it off then.
		if (result.size() < 10) {// 数据量小于加载页大小的视为没有数据
			refreshFooterEnabled = false;
			footerViewHintText.setVisibility(TextView.GONE);
		} else {
			refreshFooterEnabled = true;
			footerViewHintText.setVisibility(TextView.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// Cursor 0 asks for the first page of 10.
		return WeiboBiz.getWeiboLikedUsers(weibo.getWeiboId(), 0, 10);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The cursor is the id of the last loaded user, paired with a page size of 10.
		int maxId = ((WeiboLikedUser) listData.get(listData.size() - 1)).getId();//获取列表最大value
		return WeiboBiz.getWeiboLikedUsers(weibo.getWeiboId(), maxId, 10);
	}

	@Override
	protected View genEmptyView() {
		// Attached the first time a refresh succeeds, showing the never_like text with the
		// empty-like icon.
		return new WeiboDetailEmptyView(context, R.string.never_like, R.drawable.weibo_detail_icon_empty_like);
	}
	
	
	

}
