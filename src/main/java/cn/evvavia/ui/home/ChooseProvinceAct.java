/*
 * Shows a two-level list from the local area table in one list view. It starts with the provinces.
 * Tapping a province refills the same list with that province's cities and records it in province.
 * Tapping a city broadcasts the pair and closes the screen. The province field is the mode flag
 * that both the row click handler and back handling read. Back from the cities returns to the
 * provinces instead of closing.
 */
package cn.evvavia.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.local.data.AreaSqlHelper;
import cn.evvavia.model.Area;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Province, then city, from the local area table, for the profile's location. The choice goes out
 * as the ACTION_CHOOSE_AREA_OK broadcast with the Parcelable Areas "province" and "city".
 */
public class ChooseProvinceAct extends BaseReceiverAct {

	private TextView tvTitle;
	/**
	 * A single backing list serves both levels. It is cleared and refilled in place, so the
	 * adapter, which reads it directly, picks up each change after notifyDataSetChanged.
	 */
	private List<BaseModel> areas = new ArrayList<BaseModel>();
	private AreaAdapter adapter;
	/** Null while provinces are shown. */
	private Area province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_province);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		// The header button goes through onBackPressed, so from the cities it steps back to the
		// provinces just like the hardware back key.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ListView lvArea = (ListView) findViewById(R.id.lv_area);
		adapter = new AreaAdapter();
		lvArea.setAdapter(adapter);
		lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Area area = (Area) areas.get(position);
				// While province is null the tapped row is a province, and otherwise it is a city
				// of the recorded province.
				if (province == null) {
					showCities(area);
				} else {
					// The result goes out as a broadcast rather than through setResult, so it
					// reaches whichever receiver listens for this action.
					Intent intent = new Intent(BaseReceiverAction.ACTION_CHOOSE_AREA_OK);
					intent.putExtra("province", province);
					intent.putExtra("city", area);
					sendBroadcast(intent);
					finishWithAnim();
				}
			}
		});
		showProvinces();
	}

	private void showProvinces() {
		// Province is cleared before the refill, so the next tap is treated as a province choice.
		province = null;
		tvTitle.setText(R.string.select_province);
		areas.clear();
		areas.addAll(AreaSqlHelper.getInstance(this).getProvinces());
		adapter.notifyDataSetChanged();
	}

	private void showCities(Area selectedProvince) {
		province = selectedProvince;
		tvTitle.setText(R.string.select_city);
		areas.clear();
		// The cities are looked up by the chosen province's id.
		areas.addAll(AreaSqlHelper.getInstance(this).getCities(selectedProvince.getId()));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Back from the cities shows the provinces again.
	 */
	@Override
	public void onBackPressed() {
		if (province != null) {
			showProvinces();
		} else {
			finishWithAnim();
		}
	}

	private class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return areas.size();
		}

		@Override
		public Object getItem(int position) {
			return areas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ChooseProvinceAct.this, R.layout.login_select_provice_item, null);
			}
			((TextView) convertView.findViewById(R.id.textViewProvinceName))
					.setText(((Area) areas.get(position)).getName());
			return convertView;
		}
	}
}
