/*
 * Tab fragment showing the reading-activity list for one organization. onActivityCreated picks the
 * user's first ordinary organization and wires it, with an adapter and the waiting view, into
 * ReadDynamicListView. onFeedback then handles intents forwarded by the host activity: it reloads,
 * switches organization, or swaps one edited item in place. refreshView reloads only when the host
 * passes true.
 */
package cn.evvavia.ui.read;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.model.Organization;
import cn.evvavia.model.ReadDynamic;
import cn.evvavia.ui.fragment.BaseTabFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读动态
 */
public class ReadDynamicTab extends BaseTabFragment implements View.OnClickListener {

	private ReadDynamicListView listViewReadDynamic;
	private ReadDynamicAdapter readDynamicAdapter;
	private List<Organization> orgList=new ArrayList<Organization>();
	private Organization curOrg;

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		waitingView = (WaitingView)findViewById(R.id.waiting_view);
		listViewReadDynamic = (ReadDynamicListView)findViewById(R.id.listViewReadDynamic);
		readDynamicAdapter  = new ReadDynamicAdapter(new ArrayList<BaseModel>(),this);
		
		// Only type-0 organizations are kept and the official one is dropped; if none remain,
		// curOrg stays null and the list view gets no organization and no adapter.
		List<Organization> organizations = App.getCurrentUser().getOrganizations();
		for(Organization org:organizations){
			if(org.getOrgType() == 0){
				orgList.add(org);
			}
		}
		// Removal uses Organization.equals against an instance built from the official id with an
		// empty name.
		orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));//去除官方机构
		
		if(orgList!=null && orgList.size()>0){
			curOrg = orgList.get(0);
		}
		if (curOrg != null) {
			listViewReadDynamic.setCurOrgId(curOrg.getId());
			listViewReadDynamic.setSince_id(0);// since_id是本页中流水的id
			listViewReadDynamic.setMax_id(0);// max_id是手机上现有数据流水的id
			listViewReadDynamic.setWaitingView(waitingView);
			listViewReadDynamic.setAdapter(readDynamicAdapter);		
		}
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void autoRefresh() {
		
		
	}

	public void refreshView(boolean viewFlag) {
		if (viewFlag) {
			listViewReadDynamic.refreshNew();
		}
	}



	@Override
	protected int getContentViewID() {
		return R.layout.read_dynamic_fragment;
	}
	@Override
	public void onFeedback(Intent intent) {
		super.onFeedback(intent);
		if (intent.getAction().equals("evvavia.action.refresh.booklist")) {
			listViewReadDynamic.setSince_id(0);// since_id是本页中流水的id
			listViewReadDynamic.setMax_id(0);// max_id是手机上现有数据流水的id
			listViewReadDynamic.refreshNew();
		}else if(intent.getAction().equals("evvavia.action.refresh.dynamic")){
			// The incoming item replaces the loaded item with the same id at that item's index, so
			// the row keeps its position; for ids [5, 8, 9] and an incoming id 8, index 1 is
			// replaced. An id that is not in the list changes nothing.
			ReadDynamic tempReadDynamic = (ReadDynamic)(intent.getParcelableExtra("readDynamic"));
			List<BaseModel> tempRD = listViewReadDynamic.getListData();
			int remeber_position =  -1;
			for(int i=0;i<tempRD.size();i++){
				if(tempReadDynamic.getId() == ((ReadDynamic)tempRD.get(i)).getId()){
					remeber_position = i;
					break;
				}
			}
			if(remeber_position>=0){
				tempRD.remove(remeber_position);
				tempRD.add(remeber_position, tempReadDynamic);
				listViewReadDynamic.setListData(tempRD);
				readDynamicAdapter.notifyDataSetChanged();
			}
		}else if("changeOrg".equals(intent.getAction())){
			//需要刷新数据
			listViewReadDynamic.setCurOrgId(intent.getIntExtra("curorg", -1)) ;
			listViewReadDynamic.setSince_id(0);// since_id是本页中流水的id
			listViewReadDynamic.setMax_id(0);// max_id是手机上现有数据流水的id
			listViewReadDynamic.refreshNew();
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    // Paired with onPageEnd in onPause, so the analytics page time covers only the visible
	    // period.
	    MobclickAgent.onPageStart("cn.evvavia.ui.read.dynamicTab"); 

	}

	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("cn.evvavia.ui.read.dynamicTab");
	}


}
