/*
 * Shows three tabs (habit list, dynamic and find) in one container and lets the user switch among
 * the current user's type-0 organizations through a popup under the header. init runs once from
 * onCreate: it builds the organization list, picks its first entry as current and opens the habit
 * tab. switchTab creates each tab's fragment on its first visit and caches it; later visits hide
 * the current fragment and show the cached one. Choosing a different organization sends a
 * "changeOrg" intent through onFeedback, which passes it on to whichever tab fragments already
 * exist. Activity results go only to the habit fragment.
 */
package cn.evvavia.ui.goodhabit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.allrun.android.utils.DensityUtil;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.model.Organization;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.ui.BaseReceiverFragmentAct;
import cn.evvavia.ui.fragment.BaseFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 好习惯界面
 */
public class GoodHabitFragmentAct extends BaseReceiverFragmentAct implements View.OnClickListener {

	private Button btnBack;
	private TextView textViewHabit, textViewDynamic, textViewFind, tvHeaderCenter;

	private static final int CONTAINER_ID = R.id.habitLinearLayoutContainer;
	private BaseFragment curFragment;
	/**
	 * Maps a tab view's id to that tab's fragment, so each tab's fragment is created at most once
	 * and then reused.
	 */
	private Map<Integer, BaseFragment> tabFragmentCache = new LinkedHashMap<Integer, BaseFragment>();
	private GoodHabitDynamicFragment dynamicFragment;
	private GoodHabitFindFragment findFragment;
	private HabitFragment habitFragment;
	private Organization curOrg;
	private List<Organization> orgList = new ArrayList<Organization>();

	/**
	 * Computed once, when the class is first initialized: half the screen height plus 100dp, using
	 * App.screenHeight as it is at that moment.
	 */
	private static final int windowMaxHeight = App.screenHeight / 2 + DensityUtil.dip2px(App.getAppContext(), 100);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.goodhabit_fragment);
		init();

	}

	private void init() {
		textViewDynamic = (TextView) findViewById(R.id.textViewDynamic);
		textViewFind = (TextView) findViewById(R.id.textViewFind);
		textViewHabit = (TextView) findViewById(R.id.textViewHabit);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		textViewHabit.setSelected(true);
		textViewFind.setOnClickListener(this);
		textViewDynamic.setOnClickListener(this);
		textViewHabit.setOnClickListener(this);

		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		tvHeaderCenter.setOnClickListener(this);
		List<Organization> organizations = App.getCurrentUser().getOrganizations();
		for (Organization organization : organizations) {
			if (organization.getOrgType() == 0) {
				orgList.add(organization);
			}
		}
		// List.remove matches by Organization.equals, so the entry equal to one built from
		// AppConfig.OFFICIAL_ORG_ID is left out of the picker.
		orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));
		// If no organization is left, curOrg stays null and the header text is not changed.
		if (orgList != null && orgList.size() > 0) {
			curOrg = orgList.get(0);
		}

		if (curOrg != null) {
			tvHeaderCenter.setText(curOrg.getShortName());
		}
		switchTab(textViewHabit);
	}

	private void switchTab(View v) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		try {
			// On the very first call the habit fragment is always created, whichever view is
			// passed in, and it is cached under that view's id.
			if (curFragment == null) {
				removeRestoredFragments(CONTAINER_ID);
				try {
					curFragment = HabitFragment.class.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
				habitFragment = (HabitFragment) curFragment;
				transaction.add(CONTAINER_ID, curFragment);
				tabFragmentCache.put(v.getId(), curFragment);
			} else {
				transaction.hide(curFragment);

				// On a tab that was visited before, the cached fragment is shown again and asked
				// to refresh itself. The per-tab fields were set when each fragment was first
				// created.
				if (tabFragmentCache.containsKey(v.getId())) {
					curFragment = tabFragmentCache.get(v.getId());
					transaction.show(curFragment);

					switch (v.getId()) {
					case R.id.textViewHabit:
						habitFragment.autoRefresh();
						break;
					case R.id.textViewDynamic:
						dynamicFragment.autoRefresh();
						break;
					case R.id.textViewFind:
						findFragment.autoRefresh();
						break;
					}

				} else {
					// On a first visit the new fragment is also kept in its typed field, so
					// onFeedback and autoRefresh can reach it later.
					try {
						switch (v.getId()) {
						case R.id.textViewHabit:
							curFragment = HabitFragment.class.newInstance();
							habitFragment = (HabitFragment) curFragment;
							break;
						case R.id.textViewDynamic:
							curFragment = GoodHabitDynamicFragment.class.newInstance();
							dynamicFragment = (GoodHabitDynamicFragment) curFragment;
							break;
						case R.id.textViewFind:
							curFragment = GoodHabitFindFragment.class.newInstance();
							findFragment = (GoodHabitFindFragment) curFragment;
							break;
						default:
							break;
						}

					} catch (InstantiationException e) {
						e.printStackTrace();
					}
					tabFragmentCache.put(v.getId(), curFragment);
					transaction.add(CONTAINER_ID, curFragment);
				}
			}
			// commitAllowingStateLoss lets a tab switch go through even after the activity state
			// has been saved.
			transaction.commitAllowingStateLoss();
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * Each tab click marks only that tab as selected before switching, so exactly one tab label
	 * shows as highlighted.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.tv_header_center:
			getOrgList();
			break;
		case R.id.textViewHabit:
			textViewHabit.setSelected(true);
			textViewDynamic.setSelected(false);
			textViewFind.setSelected(false);
			switchTab(textViewHabit);
			break;
		case R.id.textViewDynamic:
			textViewDynamic.setSelected(true);
			textViewFind.setSelected(false);
			textViewHabit.setSelected(false);
			switchTab(textViewDynamic);
			break;
		case R.id.textViewFind:
			textViewFind.setSelected(true);
			textViewDynamic.setSelected(false);
			textViewHabit.setSelected(false);
			switchTab(textViewFind);
			break;
		default:
			break;
		}
	}

	private void getOrgList() {
		showOrgListWindow(tvHeaderCenter);
	}

	private void showOrgListWindow(View v) {
		MobclickAgent.onEvent(this, UmengEventKey.SELECTC);
		final PopupWindow window = new PopupWindow(this);
		View view = View.inflate(this, R.layout.org_list_window, null);
		ListView lvOrgList = (ListView) view.findViewById(R.id.lv_org_list);
		lvOrgList.setAdapter(new OrgListAdapter());
		window.setContentView(view);
		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				window.dismiss();
				// The position indexes orgList directly, because OrgListAdapter shows orgList in
				// the same order.
				Organization selectedOrg = orgList.get(position);
				// Picking the organization that is already current only closes the popup; nothing
				// is sent.
				if (!selectedOrg.equals(curOrg)) {
					curOrg = selectedOrg;
					tvHeaderCenter.setText(selectedOrg.getShortName());
					Intent i = new Intent();
					i.putExtra("curorg", curOrg.getId());
					i.setAction("changeOrg");
					onFeedback(i);

				}
			}
		});

		// Estimates the popup height in dp from the number of organizations. For example, with 4
		// organizations it is 45 + 2*28 + 22 + 56 = 179dp. If the estimate fits under
		// windowMaxHeight the window wraps its content; otherwise it is capped and the list
		// scrolls.
		int windwoHeight = DensityUtil.dip2px(this, 45 + (orgList.size() - 2) * 28 + 22 + 56);
		App.Logger.e("window", "height=" + windwoHeight + " maxHeight=" + windowMaxHeight);
		if (windwoHeight <= windowMaxHeight) {
			windwoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			windwoHeight = windowMaxHeight;
		}
		window.setHeight(windwoHeight);
		// For example, a 1080px-wide screen gives 1080*9/16 = 607px.
		int windowWidth = App.screenWidth * 9 / 16;
		window.setWidth(windowWidth);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_image));
		// Making the window focusable lets it take touches and close when the user taps outside
		// it.
		window.setFocusable(true);

		int arrowHeight = DensityUtil.dip2px(this, 10);

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Centers the window horizontally. Its top is placed 44dp below the header's top edge,
		// then moved up by the 10dp arrow height.
		int xPos = App.screenWidth / 2 - windowWidth / 2;
		int yPos = location[1] + DensityUtil.dip2px(this, 44) - arrowHeight;
		window.showAtLocation(v, Gravity.NO_GRAVITY, xPos, yPos);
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

		/**
		 * Reuses the row's TextView from the tag when a row is recycled. The row whose id equals
		 * the current organization's id is shown as selected.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvOrgName = null;
			if (null == convertView) {
				convertView = View.inflate(GoodHabitFragmentAct.this, R.layout.org_item_in_window, null);
				tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
				convertView.setTag(tvOrgName);
			} else {
				tvOrgName = (TextView) convertView.getTag();
			}

			Organization org = orgList.get(position);
			tvOrgName.setText(org.getShortName());
			if (org.getId() == curOrg.getId()) {
				tvOrgName.setSelected(true);
			} else {
				tvOrgName.setSelected(false);
			}

			return convertView;
		}
	}

	/**
	 * Calls super first, then routes the action. The dynamic-refresh action goes only to the
	 * dynamic tab, and "changeOrg" goes to all three tabs. A tab that was never opened has a null
	 * field and is skipped.
	 */
	public void onFeedback(Intent intent) {
		// 接收异步任务回调结果，智能转发
		super.onFeedback(intent);

		if (intent.getAction().equals("evvavia.action.refresh.habit.dynamic")) {
			if (dynamicFragment != null)
				dynamicFragment.onFeedback(intent);
		} else if ("changeOrg".equals(intent.getAction())) {
			if (dynamicFragment != null)
				dynamicFragment.onFeedback(intent);

			if (findFragment != null)
				findFragment.onFeedback(intent);

			if (habitFragment != null)
				habitFragment.onFeedback(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check-in's pictures come back from the picker the habit tab started.
		if (habitFragment != null) {
			habitFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
