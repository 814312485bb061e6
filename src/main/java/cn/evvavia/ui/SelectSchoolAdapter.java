/*
 * Lists City entries as school rows and forwards each tap to a subclass. getView puts the school
 * name in the row's TextView, tags the view with the City and attaches one shared listener that
 * calls onCitySelect, so the implementation reads the City from the view's tag.
 */
package cn.evvavia.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.model.City;
import cn.evvavia.ui.fragment.BaseFragment;

import java.util.List;

public abstract class SelectSchoolAdapter extends ZYAdapter {
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;

	public SelectSchoolAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}
	
	public SelectSchoolAdapter(List<BaseModel> baseModels,
			BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	/**
	 * 选择学校
	 */
	private View.OnClickListener gotoSelectCity = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onCitySelect(v);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView.
		convertView = View.inflate(context, R.layout.login_select_provice_item,
				null);
		TextView textViewProvinceName = (TextView) convertView
				.findViewById(R.id.textViewProvinceName);
		City tempC = (City) baseModelList
				.get(position);
		textViewProvinceName.setText(tempC.getcName());
		textViewProvinceName.setTag(tempC);
		// One listener instance serves every row; the view passed to onCitySelect carries the City
		// tag set just above.
		textViewProvinceName.setOnClickListener(gotoSelectCity);
		return convertView;
	}

	/**
	 * <p>Description: 选择学校</p>
	 * @param view
	 */
	abstract void onCitySelect(View view);
}
