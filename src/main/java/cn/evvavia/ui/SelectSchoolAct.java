/*
 * Shows the schools of one zone and returns the chosen one through a broadcast. onCreate requires
 * a non-zero zoneId extra, then init wires the views and getSchoolList fetches the full school
 * list over HTTP on a background task. onPostExecute parses the JSON into City objects, and
 * getZoneSchool keeps those whose cKey equals zoneId. areaInfoList and schooles are shared by the
 * loader, the search box and the refresh button, so searching only works once a load has filled
 * them. Picking a school saves its sch_id in AppConfig, broadcasts the full area name and closes
 * the activity.
 */
package cn.evvavia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.java.utils.PinYinUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.model.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSchoolAct extends BaseReceiverAct implements View.OnClickListener {
	private EditText editSearch;
	private TextView tvRefresh;
	private Button btnBack;
	private ListView listViewSelectSchool;
	private List<City> areaInfoList;
	private List<BaseModel> schooles;
	private List<BaseModel> resultSchooles;
	private SelectSchoolAdapter selectSchoolAdapter;
	/**
	 * Zone whose schools are shown; 0 means the extra was absent.
	 */
	private int zoneId;
	/**
	 * City and zone names joined with '-', built in init; onSchoolSelect appends the school name.
	 */
	private String areaName;
	private boolean fromRegister;// 此activity是否是注册流程的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_select_city);
		Intent receiveDataIt = getIntent();
		zoneId = receiveDataIt.getIntExtra("zoneId", 0);
		fromRegister = receiveDataIt.getBooleanExtra("isFromRegister", false);
		// Without a zone id nothing can be filtered, so the screen logs a message and closes.
		if (zoneId != 0) {
			init();
			getSchoolList();
		} else {
			App.Logger.t(this, "获取信息失败，请重试");
			finish();
		}
	}

	private void getSchoolList() {
		waitingView.show();
		new EasyLocalTask<Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String tempResult = "";
				HttpGet httpGet = null;
				// The register flag picks between the two school-list endpoints in AppConfig.
				if (fromRegister) {
					 httpGet = new HttpGet(AppConfig.REGISTER_SCHOOL_LIST_URL);
				}else{
					 httpGet = new HttpGet(AppConfig.SCHOOL_LIST_URL);
				}				
				HttpResponse httpResponses;
				try
				{
					httpResponses = new DefaultHttpClient().execute(httpGet);
					if (httpResponses.getStatusLine().getStatusCode() == 200)
					{
						InputStream is = httpResponses.getEntity().getContent();
						BufferedReader buReader = new BufferedReader(new InputStreamReader(is));
						// Lines are appended without separators, so the whole response becomes a
						// single JSON string.
						String s = buReader.readLine();
						while(null != s)
						{
							tempResult += s;
							s = buReader.readLine();
						}
						is.close();
						return tempResult;
					}	
				} catch (ClientProtocolException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				// A non-200 status or an I/O error yields the empty string, which onPostExecute
				// treats as no data.
				return tempResult;
			}
			
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					waitingView.hide();
					// The list is replaced on every load, so a refresh discards earlier results; a
					// JSON error partway through keeps the entries parsed before it.
					areaInfoList = new ArrayList<City>();
				if (result != null && !result.trim().equals("")) {
					try {
						JSONArray tempJSA = new JSONArray(result.toString());
						for (int i = 0; i < tempJSA.length(); i++) {
							JSONObject tempJSO = new JSONObject(tempJSA.get(i)
									.toString());
							areaInfoList.add(new City(tempJSO));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs even when parsing produced nothing, so the failure message comes from
				// getZoneSchool.
				getZoneSchool();
			}
		}.execute();
	}

	/**
	 * <p>
	 * Title: init
	 * </p>
	 * <p>
	 * Description: 初始化控件
	 * </p>
	 */
	private void init() {
		// Must be assigned here before getSchoolList calls show on it.
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		editSearch = (EditText) findViewById(R.id.edt_search);
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke rebuilds the filtered list from the current trimmed text.
				searchSchool(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		tvRefresh = (TextView) findViewById(R.id.tv_refresh);
		tvRefresh.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		listViewSelectSchool = (ListView) findViewById(R.id.listViewSelectSchool);
		// Read once at init, so names saved later in AppConfig are not reflected in the broadcast.
		areaName = AppConfig.getCityName() + "-" + AppConfig.getZoneName();
	}

	/**
	 * 获得此区域的所有学校
	 */
	private void getZoneSchool() {
		if (areaInfoList != null && areaInfoList.size() != 0) {
			schooles = new ArrayList<BaseModel>();
			for (City c : areaInfoList) {
				// For example, with zoneId 12 only entries whose cKey is 12 are kept.
				if (c.getcKey() == zoneId) {
					schooles.add(c);
				}
			}
			if (schooles.size() != 0) {
				// The anonymous subclass routes row taps to onSchoolSelect.
				selectSchoolAdapter = new SelectSchoolAdapter(schooles, this) {

					@Override
					void onCitySelect(View view) {
						onSchoolSelect(view);
					}

				};
				listViewSelectSchool.setAdapter(selectSchoolAdapter);
				selectSchoolAdapter.notifyDataSetChanged();
			} else {
				App.Logger.t(this, "此区域下没有学校信息，请重新选择");
			}
		} else {
			App.Logger.t(this, "获取学校信息失败，请重试！");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			finishWithAnim();
			break;
		// 刷新
		case R.id.tv_refresh:
			// Refresh repeats the whole download and replaces the adapter.
			getSchoolList();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据name搜索学校，获得搜索结果列表
	 * 
	 * @param name
	 *            学校名称
	 */
	private void searchSchool(String name) {
		if (areaInfoList != null && areaInfoList.size() != 0) {
			// schooles is set whenever areaInfoList is non-empty, so this is reached only after a
			// successful load.
			if (schooles.size() != 0) {
				resultSchooles = new ArrayList<BaseModel>();
				for (BaseModel s : schooles) {
					String schoolName = ((City) s).getcName().toString();
					String pinYinSchoolName = PinYinUtil.getPinYin(schoolName);
					String schoolNamePinYinHeader = PinYinUtil
							.getPinYinHeadChar(schoolName);
					// Matching is a case-sensitive substring test on the name, its full pinyin and
					// its pinyin initials; an empty query matches every school.
					if (schoolName.contains(name)
							|| pinYinSchoolName.contains(name)
							|| schoolNamePinYinHeader.contains(name)) {
						resultSchooles.add(s);
					}
				}
				// A new adapter replaces the old one on each search instead of updating its data.
				selectSchoolAdapter = new SelectSchoolAdapter(resultSchooles,
						this) {

					@Override
					void onCitySelect(View view) {
						onSchoolSelect(view);
					}

				};
				listViewSelectSchool.setAdapter(selectSchoolAdapter);
				selectSchoolAdapter.notifyDataSetChanged();
			} else {
				App.Logger.t(this, "此区域下没有学校信息，请重新选择");
			}
		} else {
			App.Logger.t(this, "获取学校信息失败，请重试！");
		}
	}

	/**
	 * 选择学校
	 * 
	 * @param v
	 */
	private void onSchoolSelect(View v) {
		// The row's City comes from the tag set in SelectSchoolAdapter.getView.
		City tempC = (City) v.getTag();
		AppConfig.setSch_id(tempC.getSch_id());
		// Receivers of this action get areaName in the form city-zone-school.
		Intent i = new Intent("evvavia.action.select.area.ok");
		i.putExtra("areaName", areaName + "-" + tempC.getcName());
		App.getAppContext().sendBroadcast(i);
		finish();
	}
}
