/*
 * Tab fragment that lists reading items for one organization. After the activity is created it
 * first binds the list view, then picks the first organization of type 0 from the current user's
 * organizations, leaving out the official one. It gives that organization's id and zeroed
 * since/max cursors to the list view and attaches an empty adapter. Later feedback intents either
 * reset the cursors and reload, or switch to another organization id and reload.
 */
package cn.evvavia.ui.read;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.model.Organization;
import cn.evvavia.ui.fragment.BaseTabFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReadPersonalTab extends BaseTabFragment implements
		View.OnClickListener {
	private ReadPersonalListView listViewReadPersonal;
	private List<BaseModel> readBankList;
	private ReadPersonalAdapter readPersonalAdapter;
	/**
	 * Holds only organizations whose type is 0; initData appends to it without clearing, so it
	 * assumes a single call per fragment instance.
	 */
	private List<Organization> orgList = new ArrayList<Organization>();
	private Organization curOrg;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initWidget must run before initData, because initData configures listViewReadPersonal,
		// which is null until it is found here.
		initWidget();
		initData();
	}

	private void initWidget() {
		listViewReadPersonal = (ReadPersonalListView) findViewById(R.id.listViewReadPersonal);
		listViewReadPersonal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
	}

	private void initData() {
		List<Organization> organizations = App.getCurrentUser()
				.getOrganizations();
		for (Organization org : organizations) {
			if (org.getOrgType() == 0) {
				orgList.add(org);
			}
		}
		
		// List.remove matches by Organization.equals against an instance built from the official
		// id and an empty name; if nothing is equal, the list is left as it was.
		orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));
		
		if (orgList != null && orgList.size() > 0) {
			curOrg = orgList.get(0);
		}

		// When the user has no qualifying organization, no adapter is set and the cursors are
		// never configured.
		if (curOrg != null) {
			listViewReadPersonal.setCurOrgId(curOrg.getId());
			listViewReadPersonal.setSince_id(0);
			listViewReadPersonal.setMax_id(0);
			readBankList = new ArrayList<BaseModel>();

			readPersonalAdapter = new ReadPersonalAdapter(readBankList, getAct());
			listViewReadPersonal.setAdapter(readPersonalAdapter);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void autoRefresh() {
	}
	
	/**
	 * Reloads only when the flag is true; passing false does nothing.
	 */
	public void refreshView(boolean viewFlag){
		if(viewFlag){	
				listViewReadPersonal.refreshNew();
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.read_personal_fragment;
	}

	@Override
	public void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// The booklist refresh keeps the current organization, while changeOrg replaces it with
		// the curorg extra, or with -1 when that extra is absent; both reset the cursors to 0
		// before reloading.
		if (intent.getAction().equals("evvavia.action.refresh.booklist")) {
			listViewReadPersonal.setSince_id(0);
			listViewReadPersonal.setMax_id(0);
			listViewReadPersonal.refreshNew();
		}else if("changeOrg".equals(intent.getAction())){
			listViewReadPersonal.setCurOrgId(intent.getIntExtra("curorg", -1));
			listViewReadPersonal.setSince_id(0);
			listViewReadPersonal.setMax_id(0);
			listViewReadPersonal.refreshNew();
		} 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start here pairs with page end in onPause, so analytics count only the time the tab
		// is visible.
		MobclickAgent.onPageStart("cn.evvavia.ui.read.ReadPersonalTab");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("cn.evvavia.ui.read.ReadPersonalTab");
	}
}
