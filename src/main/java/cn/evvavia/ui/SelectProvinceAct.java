/*
 * Three-level area picker in one list: provinces, then cities, then zones. Each level installs a
 * new SelectProvinceAdapter whose callbacks move to the next level. The title text is the only
 * record of the current level. Both the back button and the back key read it to step up one level,
 * and cityList lets the city list be rebuilt when backing out of zones. The screen closes when a
 * select.area.ok feedback arrives.
 */
package cn.evvavia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.local.data.AreaSqlHelper;

import java.util.List;

public class SelectProvinceAct extends BaseReceiverAct {

	/**
	 * Last city list shown, kept so stepping back from the zone level can rebuild it.
	 */
	private List<BaseModel> cityList;
	private boolean fromRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_select_provice);

		Intent intent = getIntent();
		// The launching intent's flags must equal exactly 1 to mark it as coming from
		// registration. Only the zone-level adapter receives this flag.
		if (intent != null && intent.getFlags() == 1) {
			fromRegister = true;
		}
		init();
		initData();
	}

	private ListView listViewSelectProvince;
	private SelectProvinceAdapter selectProvinceAdapter;
	private TextView tvTitle;
	private String title;

	private void init() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		listViewSelectProvince = (ListView) findViewById(R.id.listViewSelectProvince);

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The title is compared with the literal texts set in initData,
						// changeToCities and changeToZones. Changing any of those texts means
						// changing them here and in onKeyDown too.
						title = tvTitle.getText().toString().trim();
						if (title.equals("选择省份")) {
							SelectProvinceAct.this.finish();
						}
						if (title.equals("选择城市")) {
							initData();
						}
						if (title.equals("选择区域")) {
							changeToCities(cityList);
						}
					}
				});

	}

	private void initData() {
		tvTitle.setText("选择省份");
		// The province list is reloaded from AreaSqlHelper each time this level is entered,
		// including when backing out of cities.
		List<BaseModel> initData = AreaSqlHelper.getInstance(this)
				.getProvinces();
		selectProvinceAdapter = new SelectProvinceAdapter(initData,
				SelectProvinceAct.this) {

			@Override
			public void changeCityData(List<BaseModel> arr) {
				changeToCities(arr);
			}

			@Override
			public void changeZoneData(List<BaseModel> arr) {
				changeToZones(arr);
			}
		};
		listViewSelectProvince.setAdapter(selectProvinceAdapter);
		selectProvinceAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		String action = intent.getAction();
		if (action.equals("evvavia.action.select.area.ok")) {
			finish();
		}
	}

	private void changeToCities(List<BaseModel> cities) {
		cityList = cities;
		tvTitle.setText("选择城市");
		selectProvinceAdapter = new SelectProvinceAdapter(cities,
				SelectProvinceAct.this) {

			@Override
			public void changeCityData(List<BaseModel> arr) {
				changeToCities(arr);
			}

			@Override
			public void changeZoneData(List<BaseModel> arr) {
				changeToZones(arr);
			}

		};
		// Tags the adapter with a level marker string; the zone level uses a different marker.
		selectProvinceAdapter.setDataBelongs("市");
		listViewSelectProvince.setAdapter(selectProvinceAdapter);
		selectProvinceAdapter.notifyDataSetChanged();
	}

	private void changeToZones(List<BaseModel> zones) {
		tvTitle.setText("选择区域");
		selectProvinceAdapter = new SelectProvinceAdapter(zones,
				SelectProvinceAct.this) {

			// The zone-level callbacks do nothing, so the zone list is the deepest level.
			@Override
			public void changeCityData(List<BaseModel> arr) {
			}

			@Override
			public void changeZoneData(List<BaseModel> arr) {
			}
		};
		selectProvinceAdapter.setDataBelongs("区");
		listViewSelectProvince.setAdapter(selectProvinceAdapter);
		selectProvinceAdapter.setFromRegister(fromRegister);
		selectProvinceAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// handled becomes true only at the province level, where the screen finishes. The city and
		// zone branches step back but leave it false. Any other title is passed to super.
		boolean handled = false;
		title = tvTitle.getText().toString().trim();
		if (title.equals("选择省份")) {
			SelectProvinceAct.this.finish();
			handled = true;
		} else if (title.equals("选择城市")) {
			initData();

		} else if (title.equals("选择区域")) {
			changeToCities(cityList);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
