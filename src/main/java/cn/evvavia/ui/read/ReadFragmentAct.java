/*
 * Activity that hosts three reading tabs (activity, book bank and personal) and an organization
 * picker in the header. A tab fragment is created on first selection, cached by its tab label's
 * view id, and afterwards toggled with hide/show in one transaction, and the tab being shown is
 * asked to refresh. Picking another organization builds a "changeOrg" intent and routes it through
 * onFeedback. onFeedback forwards that intent, and the broadcast refresh actions, to whichever tab
 * fragments exist.
 */
package cn.evvavia.ui.read;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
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
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.ReadBiz;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.model.Organization;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.ui.BaseReceiverFragmentAct;
import cn.evvavia.ui.fragment.BaseFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the dynamic, bookshelf and book bank tabs. Each fragment is created once, cached by its tab view id,
 * and switched by hide/show.
 */
public class ReadFragmentAct extends BaseReceiverFragmentAct implements View.OnClickListener {

	private static final int CONTAINER_ID = R.id.linearLayoutContainer;
	protected BroadcastReceiver receiver;

	private TextView tvHeaderCenter;

	private Organization curOrg;

	private List<Organization> orgList = new ArrayList<Organization>();

	/**
	 * Cap for the picker popup: half the screen height plus 100 dp, computed once when the class
	 * loads.
	 */
	private static final int windowMaxHeight = App.screenHeight / 2 + DensityUtil.dip2px(App.getAppContext(), 100);


	private Button btnBack;
	private TextView textViewDynamic;
	private TextView textViewBank;
	private TextView textViewPersonal;

	/**
	 * Passed to the activity and bank tabs' refreshView when they are shown again; setup sets both
	 * to true.
	 */
	private boolean dyFlag;
	private boolean baFlag;

	/**
	 * Keyed by tab label view id, so reselecting a tab reuses its fragment instead of adding
	 * another.
	 */
	private Map<Integer, BaseFragment> tabFragmentCache = new LinkedHashMap<Integer, BaseFragment>();

	private BaseFragment curFragment;
	private int curViewId;

	private ReadDynamicTab readDynamicTab;
	private ReadBankTab readBankTab;
	private ReadPersonalTab readPersonalTab;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_fragment);
		initWidget();
	}

	private void initWidget() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		textViewDynamic = (TextView)findViewById(R.id.textViewDynamic);
		textViewBank = (TextView)findViewById(R.id.textViewBank);
		textViewBank.setSelected(true);
		textViewDynamic.setOnClickListener(this);
		textViewBank.setOnClickListener(this);
		textViewPersonal = (TextView) findViewById(R.id.textViewPersonal);
		textViewPersonal.setOnClickListener(this);
		// Matches the bank tab being the last one switched to in setup, so the first bank click
		// only updates highlights.
		curViewId = textViewBank.getId();
		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		tvHeaderCenter.setOnClickListener(this);
		
		List<Organization> organizations = App.getCurrentUser().getOrganizations();
		for(Organization org:organizations){
			if(org.getOrgType() == 0){
				orgList.add(org);
			}
		}
		orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));//去除官方机构
		if(orgList!=null && orgList.size()>0){
			curOrg = orgList.get(0);
		}	

		if (curOrg != null) {
			tvHeaderCenter.setText(curOrg.getShortName());
		}
		
		
		// The first switchTab runs with curFragment null and creates the activity tab; the second
		// hides it and creates the bank tab, so both exist and the bank tab is left visible.
		dyFlag = true;
		switchTab(textViewDynamic);
		
		baFlag = true;
		switchTab(textViewBank);
	}
	
	
	@SuppressLint("UseSparseArrays")
	private void getBookCa(){
		//获取阅读分类
		new EasyLocalTask<Void, Map<Integer, String>>(){
			@Override
			protected Map<Integer, String> doInBackground(Void... params) {
				try {
					return ReadBiz.getBookCategory();
				} catch (BizFailure e) {
					e.printStackTrace();
				} catch (ZYException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Map<Integer, String> result) {
				super.onPostExecute(result);
				App.bookCa = (result==null)?new HashMap<Integer, String>() : result;
			}
			
		}.execute();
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
		case R.id.textViewDynamic:
			textViewDynamic.setSelected(true);
			textViewBank.setSelected(false);
			textViewPersonal.setSelected(false);
			// Highlights update on every click, but the fragment switches only when a different
			// tab is chosen.
			if (v.getId() != curViewId) {
				curViewId = v.getId();
				switchTab(v);
			}
			break;
		case R.id.textViewBank:
			textViewBank.setSelected(true);
			textViewDynamic.setSelected(false);
			textViewPersonal.setSelected(false);
			if (v.getId() != curViewId) {
				curViewId = v.getId();
				switchTab(v);
			}
			break;
		case R.id.textViewPersonal:
			textViewPersonal.setSelected(true);
			textViewDynamic.setSelected(false);
			textViewBank.setSelected(false);
			if (v.getId() != curViewId) {
				curViewId = v.getId();
				switchTab(v);
			}
			break;
		}
	}

	/**
	 * 动态 书库管理切换
	 * @param v
	 */
	private void switchTab(View v) {
		
		// Hide and show/add go into one transaction; commitAllowingStateLoss does not throw if the
		// activity state was already saved.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		try {
			if (curFragment == null) {
				// With no current fragment, the container is cleared of restored fragments and the
				// activity tab is created whatever view was passed, then cached under that view's
				// id.
				removeRestoredFragments(CONTAINER_ID);
				
				try {
					curFragment = (BaseFragment) ReadDynamicTab.class.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
				readDynamicTab=(ReadDynamicTab)curFragment;
				transaction.add(CONTAINER_ID, curFragment);
				tabFragmentCache.put(v.getId(), curFragment);
				
				
			} else {
				// Tab控制
				// 1、 tab是否已经创建
				// 2、 tab是否已经隐藏
				// 3、 当前tab是否可见
				transaction.hide(curFragment);
				
				
				if (tabFragmentCache.containsKey(v.getId())) {
					// tab已经被创建
					curFragment = tabFragmentCache.get(v.getId());
					transaction.show(curFragment);
					// A cached tab refreshes when shown again: the activity and bank tabs follow
					// their flags, and the personal tab always reloads.
					switch (v.getId()) {
					case R.id.textViewDynamic:
						readDynamicTab.refreshView(dyFlag);
						break;
					case R.id.textViewBank:
						readBankTab.refreshView(baFlag);
						break;
					case R.id.textViewPersonal:
						readPersonalTab.refreshView(true);
						break;
					default:
						break;
					}
				} else {
					try {
						switch (v.getId()) {
						case R.id.textViewDynamic:
							curFragment = (BaseFragment) ReadDynamicTab.class.newInstance();
							readDynamicTab = (ReadDynamicTab) curFragment;
							break;
						case R.id.textViewBank:
							curFragment = (BaseFragment) ReadBankTab.class.newInstance();
							readBankTab = (ReadBankTab) curFragment;
							break;
						case R.id.textViewPersonal:
							curFragment = (BaseFragment) ReadPersonalTab.class.newInstance();
							readPersonalTab = (ReadPersonalTab) curFragment;
							break;
						default:
							break;
						}
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
					// A newly created tab is cached and added in the same transaction that hides
					// the previous one.
					if (!curFragment.isAdded()) {
						tabFragmentCache.put(v.getId(), curFragment);
						transaction.add(CONTAINER_ID, curFragment);
					}
				}
			}
			transaction.commitAllowingStateLoss();
		} catch (IllegalAccessException e) {
		}
	}

	private void getOrgList() {
		showOrgListWindow(tvHeaderCenter);
	}

	private void showOrgListWindow(View view) {

		// 要为popWindow布局，所以需要的这个view
		MobclickAgent.onEvent(this, UmengEventKey.SELECTC);
		final PopupWindow window = new PopupWindow(this);

		View windowView = View.inflate(this, R.layout.org_list_window, null);
		ListView lvOrgList = (ListView) windowView.findViewById(R.id.lv_org_list);
		lvOrgList.setAdapter(new OrgListAdapter());
		window.setContentView(windowView);

		// 设置popWindow监听器
		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				window.dismiss();
				Organization selectedOrg = orgList.get(position);
				
				// Reselecting the current organization does nothing. A new one updates the title
				// and is sent as a "changeOrg" intent, with its id under "curorg", to this
				// activity's onFeedback, which passes it on to the tabs.
				if(!selectedOrg.equals(curOrg)){
					curOrg = selectedOrg;
					tvHeaderCenter.setText(selectedOrg.getShortName());
					Intent i=new Intent();
					i.putExtra("curorg", curOrg.getId());
					i.setAction("changeOrg");
					ReadFragmentAct.this.onFeedback(i);
				}
			}
		});

		// 根据listView的条目的个数计算popWindow的高度。
		int windwoHeight = DensityUtil.dip2px(this, 45 + (orgList.size() - 2) * 28 + 22 + 56);
		App.Logger.e("window", "height=" + windwoHeight + " maxHeight=" + windowMaxHeight);
		if (windwoHeight <= windowMaxHeight) {
			windwoHeight = -2;
		} else {
			windwoHeight = windowMaxHeight;
		}
		window.setHeight(windwoHeight);

		// 设置popWindow的宽度为屏幕宽度的9/16
		int windowWidth = App.screenWidth * 9 / 16;
		window.setWidth(windowWidth);

		// 设置popWindow的背景
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_image));

		// 能否被焦点获取
		window.setFocusable(true);

		// 获取箭头的高度（小三角）
		int arrowHeight = DensityUtil.dip2px(this, 10);

		// 获取menu的位置
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		// 计算popWindow显示的位置
		int xPos = App.screenWidth / 2 - windowWidth / 2;
		// Top sits 44 dp below the header view's top on screen, raised by the 10 dp arrow height.
		int yPos = location[1] + DensityUtil.dip2px(this, 44) - arrowHeight;

		window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);

	}

	/**
	 * Feeds orgList to the picker and marks the row whose id matches curOrg.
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
			if (convertView == null) {
				convertView = View.inflate(ReadFragmentAct.this, R.layout.org_item_in_window, null);
				tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
				convertView.setTag(tvOrgName);
			} else {
				tvOrgName = (TextView) convertView.getTag();
			}

			Organization org = orgList.get(position);
			tvOrgName.setText(org.getShortName());
			// curOrg is non-null whenever orgList has rows, because setup takes it from the first
			// entry.
			if(org.getId() == curOrg.getId()){
				tvOrgName.setSelected(true);
			}else{
				tvOrgName.setSelected(false);
			}

			return convertView;
		}

	}
	

	@Override
	public void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// Reload and organization-change actions go to every created tab; item-update actions go
		// only to the activity tab.
		if (intent.getAction().equals("evvavia.action.refresh.booklist")||"changeOrg".equals(intent.getAction())) {
			if(readDynamicTab!=null)readDynamicTab.onFeedback(intent);
			if(readBankTab!=null)readBankTab.onFeedback(intent);
			if(readPersonalTab!=null)readPersonalTab.onFeedback(intent);
		}else if(intent.getAction().equals("evvavia.action.refresh.dynamic")||intent.getAction().equals("evvavia.action.refresh.dynamicdetail")){
			if(readDynamicTab!=null)readDynamicTab.onFeedback(intent);
		}
	}
	
	
	

}
