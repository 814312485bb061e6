/*
 * Screen that lists private-letter groups. The groups are read from the local database on a
 * background task and shown through MessageGroupAdapter. Broadcasts delivered to onFeedback update
 * or reorder that same list, and most of them then reload it from the cache. The header shows the
 * current user's name, and an empty-state panel is shown whenever the list is empty.
 */
package cn.evvavia.ui.privateletter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.data.PLMsgGroupSqlHelper;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.User;
import cn.evvavia.ui.BaseReceiverFragmentAct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyMessageFragmentAct extends BaseReceiverFragmentAct {
	
	/**
	 * Static, so it is filled once when the class loads and one instance is shared by every
	 * screen; it holds a single PLMessage built with -2.
	 */
	public static final List<BaseModel> regularMessageList = new ArrayList<BaseModel>();
	
	static {
		regularMessageList.add(new PLMessage(-2));
	}
	
	private Button btnBack;
	private TextView tvHeaderCenterText;
	private ListView listVeiw;
	private MessageGroupAdapter adapter;
	private LinearLayout llNoHaveMessage;
	
	/**
	 * Owned by this screen and handed to the adapter by reference, so every change here must be
	 * followed by notifyDataSetChanged.
	 */
	private List<BaseModel> msgGroupList;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_fragment);
		tvHeaderCenterText = (TextView) findViewById(R.id.tv_header_center_text);
		tvHeaderCenterText.setText(App.getCurrentUser().getUserName());
		llNoHaveMessage = (LinearLayout)findViewById(R.id.ll_nohavemessage);
		
		Button btnSendPl = (Button) findViewById(R.id.btn_send_pl);
		btnSendPl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyMessageFragmentAct.this, ChooseMemberCanChangeOrgAct.class);
				// Opens the member chooser, passing the action code under ACTION_KEY so that
				// screen knows which flow it serves.
				i.putExtra(AppConfig.ActionCode.ACTION_KEY, 57);
				ActivityUtil.startActivity(MyMessageFragmentAct.this, i);
			}
		});
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		listVeiw = (ListView) findViewById(R.id.lv_msg_group);
		msgGroupList = new ArrayList<BaseModel>();
		adapter = new MessageGroupAdapter(msgGroupList, this);
		listVeiw.setAdapter(adapter);
		
		// Must run after the adapter is set, because onPostExecute fills msgGroupList and notifies
		// the adapter.
		loadCache();
	}
	
	private void loadCache() {
		new EasyLocalTask<Void, Void>() {
			// Rows are collected here on the worker thread and copied into msgGroupList only on
			// the UI thread, so the adapter never sees a half-filled list.
			private final List<BaseModel> loaded = new ArrayList<BaseModel>();
			@Override
			protected Void doInBackground(Void... params) {
				PLMsgGroupSqlHelper plMsgGroupSqlHelper = PLMsgGroupSqlHelper.getInstance(MyMessageFragmentAct.this);
				loaded.addAll(plMsgGroupSqlHelper.getPlMsgGroupList());
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Replaces the whole list with the cached rows, which discards any in-memory
				// reordering done before the task finished.
				msgGroupList.clear();
				msgGroupList.addAll(loaded);
				adapter.notifyDataSetChanged();
				setNoMessage();
			}
		}.execute();
	}
	
	/**
	 * Writes a member's new avatar into the cached group rows on a background task; the on-screen
	 * list is not reloaded here.
	 */
	private void updatePlMsgGroupListFace(final int updateUID, final String face) {
		new EasyLocalTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				PLMsgGroupSqlHelper plMsgGroupSqlHelper = PLMsgGroupSqlHelper.getInstance(MyMessageFragmentAct.this);
				plMsgGroupSqlHelper.updatePlMsgGroupListFace(updateUID, face);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	@Override
	public void onFeedback(Intent intent) {
		String action = intent.getAction();
		if (action.equals("evvavia.action.update_current_user")) {
			tvHeaderCenterText.setText(App.getCurrentUser().getUserName());
		} else if (action.equals("evvavia.action.exit.pl.group")) {
			PLMessage plMsg = intent.getParcelableExtra("pl_group");
			// The lookup depends on PLMessage equality; when no row matches, nothing is removed
			// but the adapter is still notified.
			int index = msgGroupList.indexOf(plMsg);
			if (index != -1) {
				msgGroupList.remove(index);
			}
			adapter.notifyDataSetChanged();
		} else if (action.equals("evvavia.action.personal_letter_sending") 
				|| action.equals("evvavia.action.personal_letter_send_ok") 
				|| action.equals("evvavia.action.personal_letter_send_ng")
				|| action.equals("evvavia.action.modified.pl.group.title")
				|| action.equals("evvavia.action.added.member.to.dual.pl.group")
				|| action.equals("evvavia.action.added.member.to.multiple.pl.group")
				|| action.equals("evvavia.action.kicked.member.from.pl.group")
				|| action.equals("evvavia.action.clear.pls.in.some.pl.group")) {
			// Each of these actions moves the group to the top: it is inserted at 0 if new, or
			// removed and re-inserted at 0 if already present.
			PLMessage plMsg = intent.getParcelableExtra("pl_group");
			int index = msgGroupList.indexOf(plMsg);
			if (index == -1) {
				msgGroupList.add(0, plMsg);
			} else {
				msgGroupList.remove(index);
				msgGroupList.add(0, plMsg);
			}
			// The cache reload that follows replaces this reordering with the database order once
			// it completes.
			loadCache();
		} else if (action.equals("evvavia.action.pushed.one.personal.letter")) {
			PLMessage plMsg = intent.getParcelableExtra("pl_group");
			// keep the sender's cached avatar in sync with the pushed message
			ArrayList<User> members = plMsg.getMemberList();
			for (User user : members) {
				// Only the first member whose id matches the last message's sender is checked, and
				// the cache is written only when the stored avatar differs.
				if (user.getId() == plMsg.getLastMessage().getFromUid()) {
					if (!user.getFace().equals(plMsg.getLastMessage().getFromFace())) {
						user.setFace(plMsg.getLastMessage().getFromFace());
						updatePlMsgGroupListFace(user.getId(), plMsg.getLastMessage().getFromFace());
					}
					break;
				}
			}
			int index = msgGroupList.indexOf(plMsg);
			if (index == -1) {
				msgGroupList.add(0, plMsg);
			} else {
				msgGroupList.remove(index);
				msgGroupList.add(0, plMsg);
			}
			loadCache();
		} else if(action.equals("evvavia.action.pl.group.notify.on.off")) {//修改组消息提醒
			adapter.notifyDataSetChanged();
		} else if(action.equals("action.remove.one.plmem.from.chche")) {
			loadCache();
		}
	}
	
	/**
	 * Sums unread counts starting from index 1, so the first row is skipped; for rows with 2, 5
	 * and 1 unread the result is 6. Every row must be a PLMessage or the cast fails.
	 */
	public int getNewPlCount() {
		int count = 0;
		for (int i = 1; i < msgGroupList.size(); i++) {
			PLMessage plMsgGroup = (PLMessage) msgGroupList.get(i);
			count += plMsgGroup.getUnreadCount();
		}
		return count;
	}

	/**
	 * Shows the empty-state panel only when the list has no rows; it is called after each cache
	 * load.
	 */
	public void setNoMessage() {
		if(msgGroupList.size() == 0)
			llNoHaveMessage.setVisibility(View.VISIBLE);
		else
			llNoHaveMessage.setVisibility(View.GONE);
	}
}
