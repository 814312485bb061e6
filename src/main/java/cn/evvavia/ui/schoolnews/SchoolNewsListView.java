/*
 * List view for school news. Its new-page load fetches the latest news from SchoolNewsBiz and
 * clears the school-message count when any arrive. Its footer load asks for news after the last
 * loaded item's id. Both loads print and swallow BizFailure and ZYException, returning an empty
 * list instead.
 */
package cn.evvavia.ui.schoolnews;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.SchoolNewsBiz;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.model.BaseMessage;
import cn.evvavia.model.SchoolNews;
import cn.evvavia.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 校讯ListView
 */
public class SchoolNewsListView extends BaseListView {

	public SchoolNewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(
				R.drawable.transparent_image));

	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> tempModels, int operateType) {
		super.onRefreshSucceed(tempModels, operateType);

	}

	@Override
	protected List<BaseModel> doRefreshNew() {
		List<BaseModel> models = new ArrayList<BaseModel>();
		try {
			models = SchoolNewsBiz.retrieveSchoolNewss();
			// The school-message count is cleared only when the fetch returned at least one item.
			if (models.size() > 0) {
				UserBiz.clearMessageCount(BaseMessage.Type.SCHOOLMSG);
			}
		} catch (BizFailure bf) {
			bf.printStackTrace();
		} catch (ZYException ze) {
			ze.printStackTrace();
		}
		return models;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() {
		List<BaseModel> wbList = listData;
		int size = wbList.size();
		if (size > 0) {
			// The cursor is the id of the last loaded item; for example, a list ending with id 42
			// requests retrieveSchoolNewss(42).
			int schoolNewsId = ((SchoolNews) wbList.get(size - 1)).getSchoolNewsId();
			// wbList is reset to a new empty list before the fetch, so a failed fetch returns an
			// empty page rather than the list view's own listData.
			wbList = new ArrayList<BaseModel>();
			try {
				wbList = SchoolNewsBiz.retrieveSchoolNewss(schoolNewsId);
			} catch (BizFailure bf) {
				bf.printStackTrace();
			} catch (ZYException ze) {
				ze.printStackTrace();
			}
		} else {
			wbList = new ArrayList<BaseModel>();
		}
		return wbList;
	}

	public void cancelRefreshTask() {
		// This does nothing when no refresh task has been created yet.
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
	}

}
