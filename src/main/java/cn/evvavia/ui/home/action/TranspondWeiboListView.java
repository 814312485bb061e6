/*
 * Pages the forwards of the weibo given through setWeibo, ten at a time. A refresh starts from
 * cursor 0, and a footer load passes the id of the last loaded forward as maxId. An empty result
 * shows a view with the never-transpond text and icon.
 */
package cn.evvavia.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.model.Weibo;

import java.util.List;

public class TranspondWeiboListView extends WeiboActionContentListView {

	public TranspondWeiboListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.getTranspondWeibos(weibo.getWeiboId(), 0, 10);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Requires at least one loaded Weibo row.
		int maxId = ((Weibo)listData.get(listData.size() -1)).getWeiboId();
		return WeiboBiz.getTranspondWeibos(weibo.getWeiboId(), maxId, 10);
	}

	@Override
	protected View genEmptyView() {
		return new WeiboDetailEmptyView(context, R.string.never_transpond, R.drawable.weibo_detail_icon_empty_transpond);
	}
}
