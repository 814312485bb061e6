package cn.evvavia.ui.home;

import cn.allrun.model.BaseModel;
import cn.evvavia.ui.fragment.BaseFragment;

import java.util.List;

/**
 * Homework weibo rows of HomeWorkFragment; the rows are those of HomeActivityAdapter.
 */
public class HomeHomeworkAdapter extends HomeActivityAdapter {

	public HomeHomeworkAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}
}
