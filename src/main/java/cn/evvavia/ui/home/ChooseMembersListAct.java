package cn.evvavia.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.data.ContactSqlHelper;
import cn.evvavia.model.Employee;
import cn.evvavia.model.MemberItem;
import cn.evvavia.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @-mention picker over the members of the default organization: members are grouped under the
 * first letter of their names and toggled by a tap; the chosen ones go back as result code 33
 * with the ParcelableArrayList "members".
 */
public class ChooseMembersListAct extends BaseReceiverAct implements View.OnClickListener {

	public static final int RESULT_MEMBERS_CHOSEN = 33;

	private List<MemberItem> memberItems = new ArrayList<MemberItem>();
	private MemberItemForChooseAdapter adapter;
	private BizDataAsyncTask<List<Employee>> loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());

		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);

		ListView lvMembers = (ListView) findViewById(R.id.lv_members);
		adapter = new MemberItemForChooseAdapter(memberItems, this);
		lvMembers.setAdapter(adapter);
		lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MemberItem item = memberItems.get(position);
				if (!item.isCategory()) {
					item.setSelected(!item.isSelected());
					adapter.notifyDataSetChanged();
				}
			}
		});

		loadMembers(App.getCurrentUser().getDefaultOrgId());
	}

	protected int getContentViewId() {
		return R.layout.choose_member;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim(R.anim.none, R.anim.top_to_bottom);
			break;
		case R.id.btn_confirm:
			ArrayList<MemberItem> chosen = new ArrayList<MemberItem>();
			for (MemberItem item : memberItems) {
				if (!item.isCategory() && item.isSelected()) {
					chosen.add(item);
				}
			}
			if (chosen.size() == 0) {
				App.Logger.t(this, R.string.please_choose_dialog_members);
			} else {
				onMembersChosen(chosen);
			}
			break;
		}
	}

	/**
	 * Loads the members of the organization into the list, the own user left out.
	 */
	protected void loadMembers(final int orgId) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new BizDataAsyncTask<List<Employee>>(waitingView) {
			@Override
			protected List<Employee> doExecute() throws ZYException, BizFailure {
				return retrieveEmployees(orgId);
			}

			@Override
			protected void onExecuteSucceeded(List<Employee> result) {
				memberItems.clear();
				memberItems.addAll(genMemberItemList(result));
				adapter.notifyDataSetChanged();
			}
		};
		loadTask.execute();
	}

	/**
	 * Runs in the background: the cached contacts of the organization, fetched from the server
	 * when none are cached.
	 */
	protected List<Employee> retrieveEmployees(int orgId) throws ZYException, BizFailure {
		int uid = App.getCurrentUser().getId();
		ContactSqlHelper helper = ContactSqlHelper.getInstance(this);
		List<Employee> emps = helper.getEmployeeList(uid, orgId);
		if (emps.size() == 0) {
			helper.updateContactsCache(WeiboBiz.retrieveContacts(orgId), uid, orgId);
			emps = helper.getEmployeeList(uid, orgId);
		}
		return emps;
	}

	/**
	 * The chosen members go back to the caller.
	 */
	protected void onMembersChosen(ArrayList<MemberItem> chosen) {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("members", chosen);
		setResult(RESULT_MEMBERS_CHOSEN, intent);
		finishWithAnim(R.anim.none, R.anim.top_to_bottom);
	}

	/**
	 * Each category header (the first letter of the name) is followed by its members; categories
	 * in sorted order, members without a category left out.
	 */
	private List<MemberItem> genMemberItemList(List<Employee> emps) {
		int myId = App.getCurrentUser().getId();
		Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
		for (Employee emp : emps) {
			if (emp == null || emp.getId() == myId) {
				continue;
			}
			String key = emp.getCategoryString();
			if (key == null || key.length() == 0) {
				continue;
			}
			if (!map.containsKey(key)) {
				map.put(key, new ArrayList<MemberItem>());
			}
			map.get(key).add(new MemberItem(emp));
		}
		List<String> categorys = new ArrayList<String>(map.keySet());
		Collections.sort(categorys);
		List<MemberItem> items = new ArrayList<MemberItem>();
		for (String categoryName : categorys) {
			items.add(new MemberItem(categoryName));
			items.addAll(map.get(categoryName));
		}
		return items;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}
}
