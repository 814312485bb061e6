/*
 * Loads topic weibos page by page. A refresh asks for the first page for the stored organisation
 * and topic, and a footer load asks for the page after the last loaded item. Both setters must run
 * before a load.
 */
package cn.evvavia.ui.home;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.model.Weibo;
import cn.evvavia.ui.listview.BaseListView;

import java.util.List;

public class TopicWeiboListView  extends BaseListView {
	
	private String topic;
	private int orgID;

	public TopicWeiboListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.retrieveWeibosOfTopic(orgID, topic);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The cursor is the id of the last row, so listData must be non-empty and hold Weibo
		// items.
		return WeiboBiz.retrieveWeibosOfTopic(orgID, topic, ((Weibo)listData.get(listData.size() -1)).getWeiboId());
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setOrgID(int orgID) {
		this.orgID = orgID;
	}
}
