package cn.evvavia.ui.my;

import android.content.Context;

import cn.allrun.model.BaseModel;
import cn.evvavia.ui.home.HomeActivityAdapter;

import java.util.List;

/**
 * Weibo rows of FavoriteWeiboAct; the rows are those of HomeActivityAdapter.
 */
public class UserWeiboAdapter extends HomeActivityAdapter {

	public UserWeiboAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}
}
