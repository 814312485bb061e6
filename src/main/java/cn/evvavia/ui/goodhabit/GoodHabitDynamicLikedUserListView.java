/*
 * Loads the users who liked one habit dynamic ten at a time, reusing the read-dynamic list with
 * its inherited habitDynamic and getMax_id.
 */
package cn.evvavia.ui.goodhabit;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.api.biz.GoodHabitBiz;
import cn.evvavia.ui.read.ReadDynamicLikedUserListView;

import java.util.List;

/**
 * Liked-user list of one habit dynamic: the read-dynamic list with its users taken from
 * GoodHabitApi/GetLikes.
 */
public class GoodHabitDynamicLikedUserListView extends ReadDynamicLikedUserListView {

	public GoodHabitDynamicLikedUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// The first page starts from 0.
		return GoodHabitBiz.GetLikes(habitDynamic.getId(), 0, 10);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Later pages pass the value of getMax_id() as the bound for the next 10.
		return GoodHabitBiz.GetLikes(habitDynamic.getId(), getMax_id(), 10);
	}
}
