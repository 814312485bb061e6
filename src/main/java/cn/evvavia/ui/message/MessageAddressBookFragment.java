/*
 * Tab fragment holding five entry rows: group chat, parent and teacher address books, service
 * number and school circle. Once the activity is created it looks up each row and makes itself
 * their click listener. A click logs a Umeng analytics event for that row, then opens the matching
 * screen through ActivityUtil, with mainAct as the context.
 */
package cn.evvavia.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.allrun.android.utils.ActivityUtil;
import cn.evvavia.R;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.ui.findnew.SchoolCircleAct;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.ui.privateletter.MyMessageFragmentAct;

import com.umeng.analytics.MobclickAgent;

/**
 * 通信录Fragment
 * 
 */
public class MessageAddressBookFragment extends  BaseTabFragment implements
		View.OnClickListener {
	
	// 教师通信录
	private LinearLayout llTeacherAddress;
	// 家长通信录
	private LinearLayout llParentAddress;
	//服务号
	private LinearLayout llServiceNumber;
	//群聊
	private LinearLayout llGroupChat;
	//学校圈
	private LinearLayout llSchoolCircle;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up only after super.onActivityCreated; each lookup must find its view,
		// or the setOnClickListener calls below throw a NullPointerException.
		init();
	}

	private void init() {
		// 找到view
		llGroupChat = (LinearLayout) findViewById(R.id.lin_group_chat);
		llParentAddress = (LinearLayout) findViewById(R.id.lin_parent_address);
		llTeacherAddress = (LinearLayout) findViewById(R.id.lin_teacher_address);
		llServiceNumber = (LinearLayout) findViewById(R.id.lin_service_number);
		llSchoolCircle = (LinearLayout) findViewById(R.id.lin_school_circle);
		// 事件
		llGroupChat.setOnClickListener(this);
		llParentAddress.setOnClickListener(this);
		llTeacherAddress.setOnClickListener(this);
		llServiceNumber.setOnClickListener(this);
		llSchoolCircle.setOnClickListener(this);
	}

	@Override
	public void autoRefresh() {

	}

	@Override
	protected int getContentViewID() {
		// The layout id handed to the base class must contain all five lin_ ids looked up in init.
		return R.layout.message_addressbook_fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		//服务号
		case R.id.lin_service_number:
			// Each case logs its analytics event before starting the screen, so the event is
			// already recorded even if the start call throws.
			MobclickAgent.onEvent(mainAct, UmengEventKey.SERVICE);
			intent = new Intent(mainAct, ServiceAct.class);
			ActivityUtil.startActivity(mainAct, intent);
			break;
		//群聊
		case R.id.lin_group_chat:
			MobclickAgent.onEvent(mainAct, UmengEventKey.GROUP_CHAT);
			//群聊
			intent = new Intent(mainAct, MyMessageFragmentAct.class);
			ActivityUtil.startActivity(mainAct, intent);
			break;
		//学校圈
		case R.id.lin_school_circle:
			MobclickAgent.onEvent(mainAct, UmengEventKey.SCHOOLCIRCLE);
			intent = new Intent(mainAct, SchoolCircleAct.class);
			ActivityUtil.startActivity(mainAct, intent);
			break;
		case R.id.lin_teacher_address:
			// 跳到教师通信录
			MobclickAgent.onEvent(mainAct, UmengEventKey.TCONTACTS);
			intent = new Intent(mainAct, TeacherAddressAct.class);
			ActivityUtil.startActivity(mainAct, intent);
			break;
		case R.id.lin_parent_address:
			// 跳到家长通信录
			MobclickAgent.onEvent(mainAct, UmengEventKey.PCONTACTS);
			intent = new Intent(mainAct, ParentsAddressAct.class);
			ActivityUtil.startActivity(mainAct, intent);
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}
}
