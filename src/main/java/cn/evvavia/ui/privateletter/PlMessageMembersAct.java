/*
 * Lists the members of one letter conversation and controls whether new letters in it raise a
 * notice. The members are copied from the PLMessage in the intent into `members`, which both
 * MemberAdapter and the item-click handler read, so a row's position maps to the same User in
 * both. The notify switch is shown only for a positive group id. A change is saved to
 * AppLocalCache under that id and broadcast with the conversation, so other screens can follow it.
 */
package cn.evvavia.ui.privateletter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.android.view.SwitchButton;
import cn.evvavia.R;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.Organization;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.User;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of a letter conversation ("pl_group", in the organization "organization"); a tap shows a
 * member's profile. For a conversation the server knows, the new-letter notice can be switched
 * off (ACTION_PL_GROUP_NOTIFY_ON_OFF).
 */
public class PlMessageMembersAct extends BaseReceiverAct {

	private PLMessage plMessage;
	/**
	 * Stays empty when the conversation has no member list.
	 */
	private List<User> members = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pl_msg_members_act);

		plMessage = getIntent().getParcelableExtra("pl_group");
		// The organization extra is read without a null check; its short name becomes the header.
		Organization org = getIntent().getParcelableExtra("organization");
		if (plMessage.getMemberList() != null) {
			members.addAll(plMessage.getMemberList());
		}

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		((TextView) findViewById(R.id.tv_header_center_text)).setText(org.getShortName());

		ListView lvMembers = (ListView) findViewById(R.id.lv_members);
		lvMembers.setAdapter(new MemberAdapter());
		lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes `members` directly, which works because the adapter shows
				// that same list in the same order.
				User user = members.get(position);
				CommonOperation.showUserInfo(user.getId(), user.getUserName(), PlMessageMembersAct.this);
			}
		});

		SwitchButton sbNotify = (SwitchButton) findViewById(R.id.sb_notify);
		// Used both as the cache key and as the test for whether the switch appears.
		final int groupId = plMessage.getGroupId();
		if (groupId > 0) {
			// The saved state is applied before the listener is attached, so setting it does not
			// save again or send a broadcast.
			sbNotify.setChecked(AppLocalCache.getPlMessageIfNotify(groupId));
			sbNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each toggle writes the new flag and then broadcasts, so a receiver that
					// reads the cache sees the value already saved.
					AppLocalCache.savePlMessageIfNotify(groupId, isChecked);
					Intent intent = new Intent(BaseReceiverAction.ACTION_PL_GROUP_NOTIFY_ON_OFF);
					intent.putExtra("pl_group", plMessage);
					sendBroadcast(intent);
				}
			});
		} else {
			// Without a positive group id the whole notify row is hidden.
			findViewById(R.id.ll_notify).setVisibility(View.GONE);
		}
	}

	private class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no id of their own, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when there is none to reuse; name and avatar are set on
				// every call.
				convertView = View.inflate(PlMessageMembersAct.this, R.layout.selected_member_item, null);
			}
			User user = members.get(position);
			ImageHolder.setAvatar((ImageView) convertView.findViewById(R.id.iv_avatar), user.getFace());
			((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getUserName());
			return convertView;
		}
	}
}
