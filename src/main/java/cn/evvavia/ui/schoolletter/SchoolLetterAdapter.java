package cn.evvavia.ui.schoolletter;

import android.content.Context;

import cn.allrun.model.BaseModel;
import cn.evvavia.ui.home.HomeActivityAdapter;

import java.util.List;

/**
 * School letter rows of SchoolLetterAct; the rows are those of HomeActivityAdapter.
 */
public class SchoolLetterAdapter extends HomeActivityAdapter {

	public SchoolLetterAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}
}
