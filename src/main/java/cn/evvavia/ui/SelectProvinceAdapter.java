/*
 * Lists Area rows for the province, city and zone selection flow and decides for each row what a
 * tap does. getView tags each row's TextView with its Area and picks one of three listeners from
 * the Area's parent id and the dataBelongs marker; each listener reads that tag back. Province and
 * city taps load child areas through AreaSqlHelper, save the chosen name in AppConfig and hand the
 * list to the subclass through changeCityData or changeZoneData. Zone taps save the zone name and
 * open SelectSchoolAct with the zone id and the fromRegister flag.
 */
package cn.evvavia.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.local.data.AreaSqlHelper;
import cn.evvavia.model.Area;
import cn.evvavia.ui.fragment.BaseFragment;

import java.util.List;

/**
 * 选择城市和学校信息中省份的list加载adapter
 */
public abstract class SelectProvinceAdapter extends ZYAdapter {
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;

	/**
	 * Level marker set by the owner; getView compares it with the city and zone strings to choose
	 * the row's click listener.
	 */
	private String dataBelongs;
	private boolean fromRegister;// 此activity是否是注册流程的

	public SelectProvinceAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	public SelectProvinceAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	/**
	 * 选择城市
	 */
	private View.OnClickListener gotoSelectCity = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row's Area comes from the tag set in getView, and its id is used as the parent
			// id for the child-area query.
			Area tempAI = (Area) v.getTag();
			List<BaseModel> cities = AreaSqlHelper.getInstance(context).getCities(tempAI.getId());
			// A null or empty result leaves the current list in place and only shows a toast, so
			// the saved province name stays unchanged.
			if (cities != null && cities.size() > 0) {
				AppConfig.saveProvinceName(tempAI.getName());
				notifyDataSetChanged();
				changeCityData(cities);
			} else {
				Toast.makeText(context, "此省份下没有城市学校信息！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * 选择市下的区
	 */
	private View.OnClickListener gotoSelectZone = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Area tempAI = (Area) v.getTag();
			// Uses the same child-area query as the province step, with the city's id as the
			// parent.
			List<BaseModel> zones = AreaSqlHelper.getInstance(context).getCities(tempAI.getId());
			if (zones != null && zones.size() > 0) {
				AppConfig.saveCityName(tempAI.getName());
				notifyDataSetChanged();
				changeZoneData(zones);
			} else {
				Toast.makeText(context, "此城市下没有区域信息！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * 选择区下的学校
	 */
	private View.OnClickListener gotoSelectSchool = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Area tempAI = (Area) v.getTag();
			// A row without a tag goes to the toast branch instead of starting the school screen.
			if (tempAI != null) {// 跳到选择学校activity
				AppConfig.saveZoneName(tempAI.getName());
				
				Intent intent = new Intent(context, SelectSchoolAct.class);
				// SelectSchoolAct treats a zoneId of 0 as absent and closes, so the id sent here
				// must be non-zero for schools to load.
				intent.putExtra("zoneId", tempAI.getId());
				intent.putExtra("isFromRegister", fromRegister);
				ActivityUtil.startActivity(context, intent);
			} else {
				Toast.makeText(context, "数据出错了，请重试！", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no row state
		// carries over between positions.
		convertView = View.inflate(context, R.layout.login_select_provice_item, null);
		TextView textViewProvinceName = (TextView) convertView.findViewById(R.id.textViewProvinceName);
		Area tempAI = (Area) baseModelList.get(position);
		textViewProvinceName.setText(tempAI.getName());
		textViewProvinceName.setTag(tempAI);
		// The three checks run in sequence and each setOnClickListener replaces the previous one,
		// so a matching dataBelongs overrides the province listener. For example, a parentId of 0
		// with dataBelongs set to the zone marker ends up with gotoSelectSchool.
		if (tempAI.getParentId() == 0) {// 选择的是省份
			textViewProvinceName.setOnClickListener(gotoSelectCity);
		} 
		if ("市".equals(dataBelongs)) {// 跳到选择区
			textViewProvinceName.setOnClickListener(gotoSelectZone);
		}
		if ("区".equals(dataBelongs)) {// 跳到选择学校
			textViewProvinceName.setOnClickListener(gotoSelectSchool);
		}
		return convertView;
	}

	public String getDataBelongs() {
		return dataBelongs;
	}

	public void setDataBelongs(String dataBelongs) {
		this.dataBelongs = dataBelongs;
	}

	public boolean isFromRegister() {
		return fromRegister;
	}

	public void setFromRegister(boolean fromRegister) {
		this.fromRegister = fromRegister;
	}

	/**
	 * Called only with a non-empty city list after a province tap; the subclass decides how to
	 * show it.
	 */
	public abstract void changeCityData(List<BaseModel> cities);
	
	public abstract void changeZoneData(List<BaseModel> zones);
}
