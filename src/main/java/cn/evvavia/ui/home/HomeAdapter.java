package cn.evvavia.ui.home;

import android.content.Context;

import cn.allrun.model.BaseModel;

import java.util.List;

/**
 * Weibo rows of TopicWeiboAct; the rows are those of HomeActivityAdapter.
 */
public class HomeAdapter extends HomeActivityAdapter {

	public HomeAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}
}
