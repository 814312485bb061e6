package cn.evvavia.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.api.biz.ServingBiz;
import cn.evvavia.model.Serving;
import cn.evvavia.ui.listview.BaseListView;
import cn.evvavia.util.OnSearchCanceledListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Service list (ServiceApi/ReadServiceList), ten a page, filtered by the search key. From the
 * main screen it lists the user's subscribed services, otherwise all services.
 */
public class ServingListView extends BaseListView {

	private boolean fromMain;
	private String curKey = "";
	private OnSearchCanceledListener onSearchCanceledListener;

	public ServingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return ServingBiz.retrieveServings(App.getCurrentUser().getId(), 0, 0, !fromMain, 0, curKey, PAGE_SIZE);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		if (listData.size() == 0) {
			return new ArrayList<BaseModel>();
		}
		int maxId = ((Serving) listData.get(listData.size() - 1)).getId();
		return ServingBiz.retrieveServings(App.getCurrentUser().getId(), 0, 0, !fromMain, maxId, curKey, PAGE_SIZE);
	}

	public void setFromMain(boolean fromMain) {
		this.fromMain = fromMain;
	}

	public String getCurKey() {
		return curKey;
	}

	/**
	 * Sets the search key of the next refresh. Clearing a key that was set cancels the search.
	 */
	public void setKey(String key) {
		String newKey = key == null ? "" : key;
		boolean canceled = newKey.length() == 0 && curKey.length() > 0;
		curKey = newKey;
		if (canceled && onSearchCanceledListener != null) {
			onSearchCanceledListener.onSearchCanceled();
		}
	}

	public void setOnSearchCanceledListener(OnSearchCanceledListener onSearchCanceledListener) {
		this.onSearchCanceledListener = onSearchCanceledListener;
	}
}
