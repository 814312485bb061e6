/*
 * Shows grow-up dynamics for the user's classes in a list view, starting with the first
 * organization of type 0 other than the official one. onActivityCreated registers a receiver for
 * the care-list refresh action before building the widgets, and onDestroyView unregisters it.
 * onFeedback swaps an updated item into the list in place, or on an org change resets both cursors
 * and reloads. Pausing or hiding the fragment resets the shared audio player.
 */
package cn.evvavia.ui.growup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.model.Organization;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.util.audio.ZYAudioPlayer;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GrowUpDynamicFragment extends BaseTabFragment
{
	/**
	 * list view adapter
	 */
	private GrowUpDynamicAdapter adapter;
	
	/**
	 * listview
	 */
	private GrowUpDynamicListView lvGrowUpDynamic;
	
	/**
	 * 当前机构
	 */
	private Organization curOrg;
	
	private List<Organization> orgList = new ArrayList<Organization>();
	
	/**
	 * 广播接收者，用于更新列表中的动态
	 */
	protected BroadcastReceiver receiver;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The receiver only forwards to onFeedback, and the filter below lets only the care-list
		// refresh action through.
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				GrowUpDynamicFragment.this.onFeedback(intent);
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("evvavia.action.refresh.carelist");
        
		getAct().registerReceiver(receiver, filter);
		
		initWidget();
	}
	
	private void initWidget()
	{
		//set waitingview
	    waitingView=(WaitingView)findViewById(R.id.waiting_view);
	    
		//set listview
		lvGrowUpDynamic=(GrowUpDynamicListView)findViewById(R.id.lv_growup_dynamic);
		List<BaseModel> list = new ArrayList<BaseModel>(); 
		adapter = new GrowUpDynamicAdapter(list, this);
		
		List<Organization> organizations=App.getCurrentUser().getOrganizations();
		for(Organization organization:organizations)
		{
			// Only organizations of type 0 are kept.
			if(organization.getOrgType()==0)
			{
				orgList.add(organization);
			}
		}
		
		// 去掉官方机构
		orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));
		
		// 取第一个班级
		if(orgList != null && orgList.size()>0)
		{
			// The first kept org becomes current. If none is left, curOrg stays null, the block
			// below is skipped, and the list view gets neither an org id nor an adapter.
			curOrg = orgList.get(0);
		}
		// 默认显示第一个班级
		if(curOrg!=null)
		{
			lvGrowUpDynamic.setCurOrg_id(curOrg.getId());
			// Both cursors start at 0 for a fresh first load.
			lvGrowUpDynamic.setSince_id(0);
			lvGrowUpDynamic.setMax_id(0);
			
			lvGrowUpDynamic.setAdapter(adapter);
		}
	}
	
	@Override
	public void autoRefresh()
	{
	}
	
	@Override
	protected int getContentViewID()
	{
		return R.layout.growup_fragment_dynamic;
	}
	
	@Override
	public void onFeedback(Intent intent)
	{	
		super.onFeedback(intent);
		//try only refresh the parts that changed....
		if(intent.getAction().equals("evvavia.action.refresh.carelist"))
		{
			CareDynamicInfo tempCareDynamic= intent.getParcelableExtra("careDynamicInfo");
			List<BaseModel> tempRD=this.lvGrowUpDynamic.getListData();
			
			int remeber_position=-1;
			// Finds the first entry with the broadcast item's id; if none matches, the broadcast
			// changes nothing.
			for(int i=0;i<tempRD.size();i++)
			{
				if(tempCareDynamic.getId() == ((CareDynamicInfo)tempRD.get(i)).getId())
				{
					remeber_position=i;
					break;
				}
			}
			if(remeber_position>=0)
			{
				// Removing and then inserting at the same index keeps the item's row position.
				tempRD.remove(remeber_position);
				tempRD.add(remeber_position,tempCareDynamic);
				lvGrowUpDynamic.setListData(tempRD);//because we need refresh listdata from listview
				adapter.notifyDataSetChanged();
			}
		}
		
		else if(intent.getAction().equals("changeOrg"))
		{
			Organization curOrg = intent.getParcelableExtra("curorg");
			
			// A missing org, or an id of 0 or less, becomes -1; both cursors reset to 0 before the
			// reload.
			if(curOrg != null && curOrg.getId() > 0)
			{
				lvGrowUpDynamic.setCurOrg_id(curOrg.getId());
			}
			else
			{
				lvGrowUpDynamic.setCurOrg_id(-1);
			}
			
			lvGrowUpDynamic.setSince_id(0);
			lvGrowUpDynamic.setMax_id(0);
			
			lvGrowUpDynamic.refreshNew();
		}
	}
	
	public void refreshView(boolean viewFlag) 
	{
		if (viewFlag)
		{
			lvGrowUpDynamic.refreshNew();
		}
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("cn.evvavia.ui.growup.dynamicTab");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("cn.evvavia.ui.growup.dynamicTab");
		ZYAudioPlayer.getInstance().resetPlayer();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) 
	{
		super.onHiddenChanged(hidden);
		ZYAudioPlayer.getInstance().resetPlayer();
	}
	
	@Override
	public void onDestroyView()
	{
		if (receiver != null)
		{
			getAct().unregisterReceiver(receiver);
			// Set to null so a second call does not try to unregister the receiver again.
			receiver = null;
		}
		super.onDestroyView();
	}
}
