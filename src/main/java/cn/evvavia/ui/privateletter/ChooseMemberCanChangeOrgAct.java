/*
 * Lets the user pick members from an organization they can switch, then opens a new letter
 * conversation for the picked members. curOrg starts as the current user's default organization,
 * and the header shows its name. A tap on the header lists all the user's organizations, and
 * picking a different one reloads the member list through loadMembers. When the base picker
 * reports the chosen members, they are turned into a PLMessage for curOrg and handed to
 * PersonalLetterListAct.
 */
package cn.evvavia.ui.privateletter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.model.Employee;
import cn.evvavia.model.MemberItem;
import cn.evvavia.model.Organization;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.User;
import cn.evvavia.ui.home.ChooseMembersListAct;

import java.util.ArrayList;
import java.util.List;

/**
 * Member picker whose organization can be switched from the header (tap the name). The chosen
 * members start a new conversation in PersonalLetterListAct: one member a private letter, several
 * a group letter that includes the current user.
 */
public class ChooseMemberCanChangeOrgAct extends ChooseMembersListAct {

	private Organization curOrg;
	private TextView tvHeaderCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the base class's onCreate runs, so curOrg is already valid while the screen
		// is built.
		curOrg = App.getCurrentUser().getDefaultOrganization();
		super.onCreate(savedInstanceState);
		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		tvHeaderCenter.setText(curOrg.getShortName());
		tvHeaderCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrgDialog();
			}
		});
	}

	@Override
	protected int getContentViewId() {
		return R.layout.choose_member_can_change_org;
	}

	private void showOrgDialog() {
		final List<Organization> orgs = App.getCurrentUser().getOrganizations();
		// The names are built in the same order as `orgs`, so the dialog's `which` index points
		// back to the matching Organization.
		String[] names = new String[orgs.size()];
		for (int i = 0; i < orgs.size(); i++) {
			names[i] = orgs.get(i).getShortName();
		}
		new AlertDialog.Builder(this).setTitle(R.string.select_org)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Organization org = orgs.get(which);
						// Picking the organization already shown does nothing; any other choice
						// changes curOrg, the header and the members.
						if (org.getId() != curOrg.getId()) {
							curOrg = org;
							tvHeaderCenter.setText(org.getShortName());
							loadMembers(org.getId());
						}
					}
				}).show();
	}

	@Override
	protected void onMembersChosen(ArrayList<MemberItem> chosen) {
		ArrayList<User> users = new ArrayList<User>();
		// Each chosen Employee is turned into a User with its id, name and face, which is the form
		// PLMessage's member list holds.
		for (MemberItem item : chosen) {
			Employee emp = item.getEmployee();
			users.add(new User(emp.getId(), emp.getName(), emp.getUserface()));
		}
		int plMsgId = StringUtil.genMinusUniqueId();
		PLMessage plMsg = new PLMessage(plMsgId);
		plMsg.setGroupCacheId(plMsgId);
		plMsg.setOrgId(curOrg.getId());
		plMsg.setOrgName(curOrg.getShortName());
		// With more than one member the current user is put first and the letter becomes type 2;
		// for example, 3 picks give a 4-member list. One pick, or none, gives type 1 with that
		// list.
		if (users.size() > 1) {
			User me = App.getCurrentUser();
			users.add(0, new User(me.getId(), me.getUserName(), me.getFace()));
			plMsg.setType(2);
		} else {
			plMsg.setType(1);
		}
		plMsg.setMemberList(users);
		Intent intent = new Intent(this, PersonalLetterListAct.class);
		intent.putExtra("pl_group", plMsg);
		ActivityUtil.startActivity(this, intent);
		// The picker closes, so going back from the conversation skips it.
		finish();
	}
}
