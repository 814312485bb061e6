/*
 * Hosts three tab fragments in one container, each keyed by the id of its tab TextView, and lets
 * the user pick one of the user's organizations from a popup under the header title. initWidget
 * collects the organizations and then calls switchTab once per tab, so all three fragments are
 * created, cached and added at start-up, with the care tab left visible. Later tab clicks hide the
 * current fragment and show the cached one for that tab. onFeedback routes action intents to the
 * fragments held in careTab, rankingTab and careDynamicTab. The popup list and the header text
 * share orgList and curOrg.
 */
package cn.evvavia.ui.growup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.allrun.android.utils.DensityUtil;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.model.Organization;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.ui.BaseReceiverFragmentAct;
import cn.evvavia.ui.care.CareFragment;
import cn.evvavia.ui.fragment.BaseFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GrowUpFragmentAct extends BaseReceiverFragmentAct implements View.OnClickListener {

	private static final int CONTAINER_ID = R.id.linearLayoutContainer_150323;
	/**
	 * Half the screen height plus 100dp converted to pixels. It is computed once, when the class
	 * is initialized, from App's static screen values at that moment.
	 */
	private static final int windowMaxHeight = App.screenHeight / 2 + DensityUtil.dip2px(App.getAppContext(), 100);
	
	private BaseFragment curFragment;
	private boolean dyFlag;
	
	private int curViewId;
	
	private RelativeLayout rlPublish;
	
	private TextView textViewDynamic;
	private TextView textViewRanking;
	private TextView textViewCare;
	
	private TextView tvHeaderCenter;
	private Button btnBack;
	private Button btn_publish;
	
	private CareFragment careTab;
	private GrowUpFragment rankingTab;
	private GrowUpDynamicFragment careDynamicTab;

	/**
	 * Maps a tab view id to the fragment created for it; switchTab reuses an entry instead of
	 * creating a new fragment, and LinkedHashMap keeps the tabs in the order they were created.
	 */
	private Map<Integer, BaseFragment> tabFragmentCache = new LinkedHashMap<Integer, BaseFragment>();
	
	private Organization curOrg;
	private List<Organization> orgList = new ArrayList<Organization>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growup_fragment_150323);
		
		initWidget();
	}
	
	private void initWidget() {
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		rlPublish=(RelativeLayout)findViewById(R.id.rl_create);
		textViewDynamic = (TextView) findViewById(R.id.textViewDynamic);
		textViewCare = (TextView) findViewById(R.id.textViewCare);
		textViewRanking = (TextView) findViewById(R.id.textViewRanking);
	
		btn_publish=(Button)findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(this);
		rlPublish.setVisibility(View.VISIBLE);
		textViewCare.setSelected(true);
		
		textViewDynamic.setOnClickListener(this);
		textViewCare.setOnClickListener(this);
		textViewRanking.setOnClickListener(this);
		
		// Starts at the care tab, the one switchTab leaves visible last, so clicking care first
		// does not switch again.
		curViewId = textViewCare.getId();
		
		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		tvHeaderCenter.setOnClickListener(this);
		
		// Only organizations with orgType 0 are offered; the official one is then removed through
		// Organization.equals against an instance built from OFFICIAL_ORG_ID and an empty name.
		List<Organization> organizations = App.getCurrentUser().getOrganizations();
		for(Organization organization : organizations) {
			if(organization.getOrgType() == 0) {
				orgList.add(organization);
			}
		}
		orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));
		
		// orgList is created at field initialization, so only the size test matters; with no
		// organizations curOrg stays null and the header keeps its layout text.
		if(orgList!= null && orgList.size()>0) {
			curOrg = orgList.get(0);
		}
		
		if(curOrg != null) {
			tvHeaderCenter.setText(curOrg.getShortName());
		}
		
		
		
		// Call order matters: the first call, with curFragment null, creates the fragment for the
		// dynamic tab; the second hides it and creates the ranking fragment; the third hides that
		// and creates the care fragment. Each call commits its own transaction.
		dyFlag = true;
		switchTab(textViewDynamic);
		switchTab(textViewRanking);
		switchTab(textViewCare); 
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.tv_header_center:
			getOrgList();
			break;
		// The publish button is shown only with the care tab, so the action is forwarded, through
		// onFeedback, to careTab.
		case R.id.btn_publish:
			//调取onFeedback更改curFragment的内容
			Intent publishIt = new Intent();
			publishIt.setAction("publish");
			onFeedback(publishIt);
			break;
		case R.id.textViewDynamic:
			textViewDynamic.setSelected(true);
			textViewCare.setSelected(false);
			textViewRanking.setSelected(false);
			// The selection highlight is set on every click, but the fragment switch and hiding
			// the publish bar only run when a different tab is chosen.
			if(v.getId() != curViewId) {
				rlPublish.setVisibility(View.GONE);
				curViewId = v.getId();
				switchTab(v);
			}
			break;
		case R.id.textViewCare:
			textViewCare.setSelected(true);
			textViewDynamic.setSelected(false);
			textViewRanking.setSelected(false);
			// Unlike the other tabs, "update" is sent even when care is already current, so each
			// click on care forwards it to careTab again.
			rlPublish.setVisibility(View.VISIBLE);
			if(v.getId() != curViewId) {
				curViewId = v.getId();
				switchTab(v);
			}
			//调取onFeedback更改curFragment的内容
			Intent updateIt = new Intent();
			updateIt.setAction("update");
			onFeedback(updateIt);
			break;
		case R.id.textViewRanking:
			textViewRanking.setSelected(true);
			textViewDynamic.setSelected(false);
			textViewCare.setSelected(false);
			
			if(v.getId() != curViewId) {
				rlPublish.setVisibility(View.GONE);
				curViewId = v.getId();
				switchTab(v);
			}
			break;
		}
	}
	
	
	
	private void switchTab(View v) {
		
		FragmentManager fm = getSupportFragmentManager();
		
		FragmentTransaction transaction = fm.beginTransaction();
		
		try {
			
			// This first-call branch always builds the dynamic fragment, whatever v is; initWidget
			// relies on its first call passing textViewDynamic so the cache key matches.
			if (curFragment == null) {
				removeRestoredFragments(CONTAINER_ID);
				try {
					curFragment =  (BaseFragment)GrowUpDynamicFragment.class.newInstance();
				} catch (InstantiationException e1) {
						e1.printStackTrace();
				}
				careDynamicTab = (GrowUpDynamicFragment) curFragment;
				transaction.add(CONTAINER_ID, curFragment);
				tabFragmentCache.put(v.getId(), curFragment);
			} else {
				// Only the visible fragment is hidden; the others stay added but hidden, so their
				// state survives tab changes.
				transaction.hide(curFragment);

				if (tabFragmentCache.containsKey(v.getId())) {
					curFragment = tabFragmentCache.get(v.getId());
					
					transaction.show(curFragment);
					
					// Cached dynamic and ranking fragments refresh on every return; the care
					// fragment is refreshed instead by the "update" intent sent from onClick.
					switch (v.getId()) {
					case R.id.textViewDynamic:
						careDynamicTab.refreshView(dyFlag);
						break;
					case R.id.textViewRanking:
						rankingTab.autoRefresh();
						break;
					}
						
				} else {
					try {
						switch (v.getId()) {
						case R.id.textViewDynamic:
							curFragment =  (BaseFragment)GrowUpDynamicFragment.class.newInstance();
							careDynamicTab = (GrowUpDynamicFragment) curFragment;
							break;
						case R.id.textViewCare:
							curFragment = (BaseFragment)CareFragment.class.newInstance();
							careTab = (CareFragment) curFragment;
							break;
						case R.id.textViewRanking:
							curFragment = (BaseFragment) GrowUpFragment.class.newInstance();
							rankingTab = (GrowUpFragment) curFragment;
							break;
						}
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
					// The fragment is cached and added only if it is not already attached, so a
					// tab id is never added to the container twice.
					if (!curFragment.isAdded()) {
						tabFragmentCache.put(v.getId(), curFragment);
						transaction.add(CONTAINER_ID, curFragment);
					}
				}
			}
			// commitAllowingStateLoss lets the transaction run even if the activity state has
			// already been saved.
			transaction.commitAllowingStateLoss();
			
		} catch (IllegalAccessException e) {
			
		}
	}
	
	private void getOrgList() {
		
			showOrgListWindow(tvHeaderCenter);
	
	}
	
	private void showOrgListWindow(View view) {
		MobclickAgent.onEvent(this, UmengEventKey.SELECTC);
		final PopupWindow window = new PopupWindow(this);
		View windowView = View.inflate(this, R.layout.org_list_window, null);

		ListView lvOrgList = (ListView) windowView.findViewById(R.id.lv_org_list);
		lvOrgList.setAdapter(new OrgListAdapter());
		window.setContentView(windowView);

		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				window.dismiss();

				// position indexes orgList directly because OrgListAdapter builds its rows from
				// the same list in the same order.
				Organization selectedOrg = orgList.get(position);
				// Selecting the current organization again only closes the popup; a different one
				// updates the header and sends "changeOrg" with the organization to every tab
				// through onFeedback.
				if (!selectedOrg.equals(curOrg)) {
					curOrg = selectedOrg;
					tvHeaderCenter.setText(selectedOrg.getShortName());
					
					Intent i = new Intent();
					i.putExtra("curorg", curOrg);
					i.setAction("changeOrg");
					onFeedback(i);
				}
			}

		});

		// 设置弹出窗体的高、宽
		int windwoHeight = DensityUtil.dip2px(this, 45 + (orgList.size() - 2) * 28 + 22 + 56);
		
		App.Logger.e("window", "height=" + windwoHeight + " maxHeight=" + windowMaxHeight);

		// The estimate is 45 + (n − 2) × 28 + 22 + 56 dp for n organizations, e.g. n = 4 gives
		// 179dp; if it fits within windowMaxHeight the height becomes -2 (WRAP_CONTENT), otherwise
		// it is capped at the maximum.
		if (windwoHeight <= windowMaxHeight) {
			windwoHeight = -2;
		} else {
			windwoHeight = windowMaxHeight;
		}

		window.setHeight(windwoHeight);

		// 9/16 of the screen width in integer pixels, e.g. 1080 × 9 / 16 = 607.
		int windowWidth = App.screenWidth * 9 / 16;
		window.setWidth(windowWidth);

		window.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.transparent_image));
		window.setFocusable(true);

		int arrowHeight = DensityUtil.dip2px(GrowUpFragmentAct.this, 10f);

		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Centres the popup horizontally: with width 1080 and popup 607, xPos = 540 − 303 = 237.
		// yPos places it 44dp below the header view's top, raised by the 10dp arrow height.
		int xPos = App.screenWidth / 2 - windowWidth / 2;
		int yPos = location[1] + DensityUtil.dip2px(GrowUpFragmentAct.this, 44f) - arrowHeight;
		window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);

	}
	
	
	
	/**
	 * The base class sees every intent first. "update" and "publish" go only to careTab, which the
	 * third switchTab call in initWidget has already set; the two broadcast actions reach each tab
	 * fragment that exists; other actions go no further than super.
	 */
	@Override
	public void onFeedback(Intent intent) {
		super.onFeedback(intent);
		if (intent.getAction().equals("update")||intent.getAction().equals("publish")) {
			careTab.onFeedback(intent);
		} else if (intent.getAction().equals("evvavia.action.create.common.care.ok")||"changeOrg".equals(intent.getAction())) {
			if (careDynamicTab != null) {
				careDynamicTab.onFeedback(intent);
			}
			if (rankingTab != null) {
				rankingTab.onFeedback(intent);
			}
			if (careTab != null) {
				careTab.onFeedback(intent);
			}
		}
	}

	/**
	 * Serves orgList to the popup's ListView and marks the row whose id matches curOrg as
	 * selected.
	 */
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
			// The row's TextView is stored as the tag of a new row view, so recycled rows skip
			// findViewById.
			if (null == convertView) {
				convertView = View.inflate(GrowUpFragmentAct.this, R.layout.org_item_in_window, null);
				tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
				convertView.setTag(tvOrgName);
			} else {
				tvOrgName = (TextView) convertView.getTag();
			}

			Organization org = orgList.get(position);
			tvOrgName.setText(org.getShortName());

			// Ids are compared as primitives with ==; setting both branches matters because
			// recycled rows may still carry an earlier selected state.
			if (org.getId() == curOrg.getId()) {
				tvOrgName.setSelected(true);
			} else {
				tvOrgName.setSelected(false);
			}

			return convertView;
		}

	}

}
