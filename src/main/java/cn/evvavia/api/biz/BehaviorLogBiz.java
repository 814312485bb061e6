/*
 * Sends one usage-log record for a module through the BehaviorLog library. The record combines the
 * current user, the school and class of the matching organization, the device model and OS
 * release, and the app version name.
 */
package cn.evvavia.api.biz;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.model.Organization;

import com.jalvodor.behaviorlog.BehaviorLog;

import java.util.List;

public class BehaviorLogBiz {
	private int schoolid;
	private int classid;
	private String schoolname;
	private String classname;
	
	private List<Organization> orgList;
	private Context m_context;
	
	/**
	 * Sets the static BehaviorLog context before logging, and applies the default root URL only
	 * when none is set yet. If no organization matches orgid, the school and class fields keep the
	 * values from an earlier call on this instance, or zero and null on a new one.
	 */
	public void behavi(Context context,int orgid, String module)
	{
		BehaviorLog.Context = context;
		m_context = context;
		if(BehaviorLog.RootUrl == null)
			BehaviorLog.RootUrl = "http://log.schoolapp.example";
		orgList = App.getCurrentUser().getOrganizations();
		for (int i=0; i < orgList.size();i++)
		{
			Organization org = orgList.get(i);
			if (org.getId() == orgid)
			{
				schoolid = org.getSchoolId();
				classid = org.getId();
				schoolname = org.getSchoolName();
				classname = org.getShortName();
				break;
			}
		}
		
		int userid = App.getCurrentUser().getId();
		String username = App.getCurrentUser().getUserName();
		String usertype = App.getCurrentUser().getUserType();
		String sysname = (String)m_context.getResources().getText(R.string.phone_type) + Build.MODEL+" "+(String)m_context.getResources().getText(R.string.phone_system)+ Build.VERSION.RELEASE;
		
		String appver = getVersion();
		String remark = "";
		BehaviorLog.Log(userid,username,usertype,sysname,appver,schoolid,classid,schoolname,
				classname,module,remark);
	}
	
	/**
	 * 返回当前程序版本名
	 */
	public  String getVersion() {
		// Returns null when the package lookup fails for any reason.
		String versionName;
		try {
			// ---get the package info---
			PackageManager pm = m_context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(m_context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = null;
		}
		return versionName;
	}
}
