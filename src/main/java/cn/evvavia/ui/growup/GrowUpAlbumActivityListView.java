package cn.evvavia.ui.growup;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cares of one class (CareApi/GetCareInfoDynamic) to pick for an album, ten a page; the next
 * page ends below the last care shown.
 */
public class GrowUpAlbumActivityListView extends BaseListView {

	private int orgid;

	public GrowUpAlbumActivityListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return CareBiz.GetCareInfoDynamic(orgid, 0, 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		if (listData.size() == 0) {
			return new ArrayList<BaseModel>();
		}
		return CareBiz.GetCareInfoDynamic(orgid, 0, ((CareDynamicInfo) listData.get(listData.size() - 1)).getId());
	}

	public void setOrgid(int orgid) {
		this.orgid = orgid;
	}
}
