/*
 * List view for school letters. It loads the newest page and older pages through WeiboBiz, using
 * the default organization's school id and the value 5. After a refresh of operate type 1
 * succeeds, it triggers an immediate message-count poll and rewrites the local cache with the
 * loaded page. doRefreshNew and doRefreshFooter are the load hooks it overrides from BaseListView.
 */
package cn.evvavia.ui.schoolletter;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.local.data.WeiboSchoolLetterSqlHelper;
import cn.evvavia.model.BaseMessage;
import cn.evvavia.model.Weibo;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class SchoolLetterListView extends BaseListView {

	/** 构造函数 **/
	public SchoolLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(
				R.drawable.transparent_image));
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> tempModels, int operateType) {
		super.onRefreshSucceed(tempModels, operateType);
		// Only operate type 1 polls and writes the cache, and tempModels (the freshly loaded page)
		// becomes the cached list for that school.
		if (operateType == 1) {
			MessageCountPollThread poll = MessageCountPollThread
					.getInstance(getContext(),
							30000);
			poll.executeImmediately();
			// 刷新后更新缓存
			WeiboSchoolLetterSqlHelper.getInstance(activity).updateWeiboCache(
					App.getCurrentUser().getDefaultOrganization().getSchoolId(),
					5, tempModels);
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		List<BaseModel> models = new ArrayList<BaseModel>();
		models = WeiboBiz.retrieveWeibos(App.getCurrentUser()
				.getDefaultOrganization().getSchoolId(),
				5);
		// The school-letter message count is cleared only when the server returned at least one
		// letter.
		if (models.size() != 0) {
			UserBiz.clearMessageCount(BaseMessage.Type.SCHOOLLETTER);
		}
		return models;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Paging uses the weibo id of the last loaded letter as its cursor. With nothing loaded
		// there is no cursor, so an empty page is returned without a network call.
		List<BaseModel> wbList = listData;
		int size = wbList.size();
		if (size > 0) {
			return WeiboBiz.retrieveWeibos(App.getCurrentUser()
					.getDefaultOrganization().getSchoolId(),
					((Weibo) wbList.get(size - 1)).getWeiboId(),
					5);
		} else {
			return new ArrayList<BaseModel>();
		}
	}

	public void cancelRefreshTask() {
		// This does nothing when no refresh task has been created yet.
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
	}
}
