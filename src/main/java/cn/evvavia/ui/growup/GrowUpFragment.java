/*
 * Shows the care ranking of students in one class: the first three and last three ranked students
 * fill six fixed slots, the rest fill a list, and tapping any of them opens that student's growup
 * page. onActivityCreated registers a broadcast receiver. init then picks the classes and looks up
 * views, and loadInitData fetches the ranking for curOrg in the background and fills the screen.
 * The header title opens a class popup; choosing another class, a matching broadcast or
 * autoRefresh reloads the ranking. The receiver is unregistered in onDestroyView, and
 * onResume/onPause report the page to Umeng analytics.
 */
package cn.evvavia.ui.growup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.DensityUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.CareStudentInfo;
import cn.evvavia.model.Organization;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.ui.fragment.BaseTabFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长秀类
 * 
 */
@SuppressLint("SimpleDateFormat")
public class GrowUpFragment extends BaseTabFragment implements View.OnClickListener {

	/**
	 * Key for View.setTag(int, Object), which requires an application resource id; the string
	 * resource id serves only as that key.
	 */
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;

	private final String SPACE = "";
	/**
	 * Class whose ranking is shown; it stays null when no class qualifies, and then init never
	 * looks up the views below.
	 */
	private Organization curOrg;
	/**
	 * Ranking from CareBiz.GetCareRank; loadInitData removes the entries it puts in the six slots,
	 * so afterwards it holds only the middle rows the list shows.
	 */
	private List<BaseModel> listCareStudentInfos;
	/**
	 * Classes of orgType 0 except the official one, in the user's organization order; the popup
	 * adapter reads the same list.
	 */
	private List<Organization> orgList = new ArrayList<Organization>();
	private TextView tvHeaderCenter;
	private TextView tvFirstNameAndCompareValue;
	private TextView tvSecondNameAndCompareValue;
	private TextView tvThirdNameAndCompareValue;
	private TextView tvLastFirstNameAndCompareValue;
	private TextView tvLastSecondNameAndCompareValue;
	private TextView tvLastThirdNameAndCompareValue;
	private ListView listViewCareRank;
	protected BroadcastReceiver receiver;

	public GrowUpFragment() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 注册一个receiver
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onFeedback(intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("evvavia.action.create.common.care.ok");
		filter.addAction("evvavia.action.refresh.care.rank.list");
		getAct().registerReceiver(receiver, filter);

		// init must run before loadInitData, since it sets curOrg and the slot views the load
		// fills.
		init();
		loadInitData();
	}

	private void loadInitData() {
		// 开始获取成长秀主页数据
		waitingView.show();
		new EasyLocalTask<Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (curOrg != null) {
						listCareStudentInfos = CareBiz.GetCareRank(SPACE + curOrg.getId());
					}
				} catch (Exception e) {
					// Any failure leaves the list null, which onPostExecute reports as the network
					// being unavailable.
					listCareStudentInfos = null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The missing class is checked first, so the views init left unset are never
				// touched.
				if (curOrg == null) {
					Toast.makeText(App.getAppContext(), R.string.msg_no_data, Toast.LENGTH_SHORT).show();
					waitingView.hide();
					return;
				}
				if (listCareStudentInfos == null) {
					onNetworkNotAvailable();
					waitingView.hide();
					return;
				}

				int nSize = listCareStudentInfos.size();
				// An empty ranking blanks all six slots and gives the list an empty adapter.
				if (nSize == 0) {
					ClearData();
					waitingView.hide();
					return;
				}
				// Six or more: the slots take indices 0-2 and the last three, and removal runs
				// from the highest index down so lower indices stay valid. With 8 entries, 7, 6,
				// 5, 2, 1, 0 are removed and the two middle entries remain; with exactly 6 the
				// list ends empty.
				if (nSize >= 6) {
					SetRankValue(tvFirstNameAndCompareValue, 0);
					SetRankValue(tvSecondNameAndCompareValue, 1);
					SetRankValue(tvThirdNameAndCompareValue, 2);
					SetRankValue(tvLastFirstNameAndCompareValue, nSize - 3);
					SetRankValue(tvLastSecondNameAndCompareValue, nSize - 2);
					SetRankValue(tvLastThirdNameAndCompareValue, nSize - 1);

					// 排行榜list让它删除排行榜前三名和倒数3名
					listCareStudentInfos.remove(nSize - 1);
					listCareStudentInfos.remove(nSize - 2);
					listCareStudentInfos.remove(nSize - 3);
					listCareStudentInfos.remove(2);
					listCareStudentInfos.remove(1);
					listCareStudentInfos.remove(0);

				} else
					switch (nSize) {
					// Fewer than six: the cases fall through with no break, so 5 fills the slots
					// for indices 4, 3, 2, 1, 0 in turn, each removing its own index from the top
					// down, while 3 sets only the first three slots. In every case the list ends
					// empty.
					case 5:
						SetRankValue(tvLastSecondNameAndCompareValue, 4);
						listCareStudentInfos.remove(4);
					case 4:
						SetRankValue(tvLastFirstNameAndCompareValue, 3);
						listCareStudentInfos.remove(3);
					case 3:
						SetRankValue(tvThirdNameAndCompareValue, 2);
						listCareStudentInfos.remove(2);
					case 2:
						SetRankValue(tvSecondNameAndCompareValue, 1);
						listCareStudentInfos.remove(1);
					case 1:
						SetRankValue(tvFirstNameAndCompareValue, 0);
						listCareStudentInfos.remove(0);
						break;
					default:
						break;
					}

				// The adapter gets the trimmed list, holding only the entries the slots did not
				// take.
				listViewCareRank.setAdapter(new CareRankListAdapter(listCareStudentInfos, GrowUpFragment.this));
				waitingView.hide();
			}
		}.execute();
	}

	protected void onNetworkNotAvailable() {
		Toast.makeText(App.getAppContext(), R.string.network_not_available, Toast.LENGTH_SHORT).show();
	}

	private void ClearData() {
		tvFirstNameAndCompareValue.setText(SPACE);
		tvSecondNameAndCompareValue.setText(SPACE);
		tvThirdNameAndCompareValue.setText(SPACE);
		tvLastFirstNameAndCompareValue.setText(SPACE);
		tvLastSecondNameAndCompareValue.setText(SPACE);
		tvLastThirdNameAndCompareValue.setText(SPACE);

		listViewCareRank.setAdapter(new CareRankListAdapter(listCareStudentInfos, GrowUpFragment.this));
	}

	/**
	 * 跳转到"成长秀页面"
	 */
	private void SkipToGrowup(int studentId, String studentFace, String studentName) {
		Intent i = new Intent(getAct(), GrowUpAct_new.class);
		i.putExtra("orgid", curOrg.getId());
		i.putExtra("studentid", studentId);
		i.putExtra("studentface", studentFace);
		i.putExtra("studentName", studentName);
		ActivityUtil.startActivity(getAct(), i);
	}

	private void SetRankValue(TextView textView, int nIndex) {
		// careStudentInfo is captured before loadInitData removes it from the list, so the slot's
		// click still opens this student.
		final CareStudentInfo careStudentInfo = (CareStudentInfo) listCareStudentInfos.get(nIndex);
		textView.setText(SPACE + careStudentInfo.getStudentName());
		// The compare value follows the name as an orange span from formatTextColor.
		textView.append(formatTextColor(careStudentInfo.getCompareValue()));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkipToGrowup(careStudentInfo.getStudentId(), careStudentInfo.getStudentFace(),
						careStudentInfo.getStudentName());
			}
		});
	}

	private void init() {
		List<Organization> organizations = App.getCurrentUser().getOrganizations();
		// orgList is only appended to here, so calling init a second time on the same fragment
		// would list each class twice.
		for (Organization organization : organizations) {
			if (organization.getOrgType() == 0) {
				orgList.add(organization);
			}
		}
		// Removal relies on Organization.equals matching this probe, built from the official id,
		// to the official entry.
		orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));
		
		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		if (orgList != null && orgList.size() > 0) {
			curOrg = orgList.get(0);
		}
		
		tvHeaderCenter.setOnClickListener(this);
		// 默认显示用户第一个班级
		if (curOrg != null) {
			if (orgList != null) {
				tvHeaderCenter.setText(curOrg.getShortName());
			}
			// Each slot layout holds its own tv_student_name, so each lookup goes through its
			// layout, not the fragment root.
			FrameLayout flFirstLayout = (FrameLayout) findViewById(R.id.fl_first);
			FrameLayout flSecondLayout = (FrameLayout) findViewById(R.id.fl_second);
			FrameLayout flThirdLayout = (FrameLayout) findViewById(R.id.fl_third);
			FrameLayout flLastFirstLayout = (FrameLayout) findViewById(R.id.fl_last_first);
			FrameLayout flLastSecondLayout = (FrameLayout) findViewById(R.id.fl_last_second);
			FrameLayout flLastThirdLayout = (FrameLayout) findViewById(R.id.fl_last_third);

			tvFirstNameAndCompareValue = (TextView) flFirstLayout.findViewById(R.id.tv_student_name);
			tvSecondNameAndCompareValue = (TextView) flSecondLayout.findViewById(R.id.tv_student_name);
			tvThirdNameAndCompareValue = (TextView) flThirdLayout.findViewById(R.id.tv_student_name);
			tvLastFirstNameAndCompareValue = (TextView) flLastFirstLayout.findViewById(R.id.tv_student_name);
			tvLastSecondNameAndCompareValue = (TextView) flLastSecondLayout.findViewById(R.id.tv_student_name);
			tvLastThirdNameAndCompareValue = (TextView) flLastThirdLayout.findViewById(R.id.tv_student_name);
			listViewCareRank = (ListView) findViewById(R.id.lv_growup_rank_list);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_header_center:
			getOrgList();
			break;

		default:
			break;
		}
	}

	@Override
	public void autoRefresh() {
		loadInitData();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.growup_fragment;
	}

	private class CareRankListAdapter extends ZYAdapter {

		public CareRankListAdapter(List<BaseModel> baseModels, Context context) {
			super(baseModels, context);
		}

		public CareRankListAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
			super(baseModels, baseFragment);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row builds its ViewHolder and stores it under CONVERT_VIEW_HOLDER_TAG; a
			// recycled row reads it back.
			ViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.growup_rank_list_item, null);
	
				vh = new ViewHolder();
				vh.tvStudentName = (TextView) convertView.findViewById(R.id.tv_student_name);
				vh.tvParentValue = (TextView) convertView.findViewById(R.id.tv_parent_value);
				vh.tvTeacherValue = (TextView) convertView.findViewById(R.id.tv_teacher_value);
				convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
			} else {
				vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
			}

			final CareStudentInfo careStudentInfo = (CareStudentInfo) baseModelList
					.get(position);
			// A value at or above the app-wide care threshold gets the smile background and
			// anything lower the cry one; with a threshold of 5, value 5 smiles and 4 cries.
			if (careStudentInfo.getCompareValue() >= App.AppExtend()
					.getCareCompareValue()) {
				vh.tvStudentName.setBackgroundResource(R.drawable.bg_showgrow_smile);
			} else {
				vh.tvStudentName.setBackgroundResource(R.drawable.bg_showgrow_cry);
			}
			vh.tvStudentName.setText(SPACE + careStudentInfo.getStudentName() + " ");
			vh.tvStudentName.append(formatTextColor(careStudentInfo.getCompareValue()));
			vh.tvParentValue.setText(careStudentInfo.getParentsValue() + SPACE);
			vh.tvTeacherValue.setText(careStudentInfo.getTeacherValue() + SPACE);
			// The listener is set again on every bind so a recycled row opens the student it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SkipToGrowup(careStudentInfo.getStudentId(),
							careStudentInfo.getStudentFace(), careStudentInfo.getStudentName());
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		TextView tvStudentName;
		TextView tvParentValue;
		TextView tvTeacherValue;
	}

	@Override
	public void onFeedback(Intent intent) {
		String action = intent.getAction();
			// Both registered actions reload, and the refresh action also overwrites the locally
			// cached care draft. The changeOrg branch switches to the class in the curorg extra
			// before reloading.
			if (action.equals("evvavia.action.create.common.care.ok")) {
				loadInitData();
			} else if (action.equals("changeOrg")) {
				curOrg = intent.getParcelableExtra("curorg");
				loadInitData();
			} else if (action.equals("evvavia.action.refresh.care.rank.list")) {
				loadInitData();
				AppLocalCache.saveCareDraft("");
			}
	}

	// 获取班级列表
	private void getOrgList() {
		showOrgListWindow(tvHeaderCenter);
	}

	/**
	 * 显示班级列表的窗口
	 */
	private void showOrgListWindow(View view) {
		
		//统计
		MobclickAgent.onEvent(getActivity(), UmengEventKey.SELECTC);
		
		
		final PopupWindow window = new PopupWindow(getActivity());
		View windowView = View.inflate(getActivity(), R.layout.org_list_window, null);
		ListView lvOrgList = (ListView) windowView.findViewById(R.id.lv_org_list);
		lvOrgList.setAdapter(new OrgListAdapter());
		window.setContentView(windowView);

		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				window.dismiss();
				// position indexes orgList directly, matching OrgListAdapter, which shows the same
				// list in the same order.
				Organization selectedOrg = orgList.get(position);
				// Picking the class already shown just closes the popup without a reload.
				if (!selectedOrg.equals(curOrg)) {
					curOrg = selectedOrg;
					tvHeaderCenter.setText(selectedOrg.getShortName());
					loadInitData();
				}
			}
		});
		int windwoHeight;
		// Up to six classes wrap their content; more cap the height at half the screen plus 18dp.
		if (orgList.size() <= 6) {
			windwoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			windwoHeight = App.screenHeight / 2 + DensityUtil.dip2px(getActivity(), 18);
		}
		window.setHeight(windwoHeight);
		// Width is 9/16 of the screen, centred: on a 1080-pixel screen it is 607 px and xPos is
		// 540 - 303 = 237.
		int windowWidth = App.screenWidth * 9 / 16;
		window.setWidth(windowWidth);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_image));
		window.setFocusable(true);
		int arrowHeight = DensityUtil.dip2px(getActivity(), 10);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int xPos = App.screenWidth / 2 - windowWidth / 2;
		// The popup top sits 44dp below the title's top edge, raised by the 10dp arrow height.
		int yPos = location[1] + DensityUtil.dip2px(getActivity(), 44) - arrowHeight;
		window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	private class OrgListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orgList.size();
		}

		@Override
		public Object getItem(int position) {
			return orgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvOrgName;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.org_item_in_window, null);
				tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
				convertView.setTag(tvOrgName);
			} else {
				// The row's TextView itself is the tag, so recycled rows skip the lookup.
				tvOrgName = (TextView) convertView.getTag();
			}

			Organization org = orgList.get(position);
			tvOrgName.setText(org.getShortName());
			return convertView;
		}
	}

	private Spanned formatTextColor(int count) {
		return Html.fromHtml("<font color='#FF8E01'>" + count + "</font>");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//Umeng
		String pageName = "cn.evvavia.ui.growup.rankTab";
		MobclickAgent.onPageStart(pageName);
	}
	
	@Override
	public void onDestroyView() {
		// Unregisters the receiver registered in onActivityCreated; nulling it stops a second call
		// from unregistering it again.
		if (receiver != null) {
			getAct().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		//友盟
		String pageName = "cn.evvavia.ui.growup.rankTab";
		// Ends the same page name started in onResume, so each visible period is reported as one
		// page view.
		MobclickAgent.onPageEnd(pageName);
	}

}
