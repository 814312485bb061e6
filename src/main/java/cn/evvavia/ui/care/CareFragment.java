package cn.evvavia.ui.care;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.CareGroup;
import cn.evvavia.model.Employee;
import cn.evvavia.model.OrgStructNode;
import cn.evvavia.model.Organization;
import cn.evvavia.model.Student;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * "Care" tab of GrowUpFragmentAct: the students of the current class, then the teacher's care
 * groups. Tapping a student marks or unmarks it, tapping a group marks its students; "publish"
 * opens CreateCareAct for the marked students.
 */
public class CareFragment extends BaseTabFragment {

	private ListView lvStudent;
	private StudentAdapter adapter;
	private List<Employee> students = new ArrayList<Employee>();
	private List<CareGroup> groups = new ArrayList<CareGroup>();
	private List<CareGroup> loadedGroups;
	private Organization curOrg;
	private BizDataAsyncTask<List<OrgStructNode>> loadTask;

	@Override
	protected int getContentViewID() {
		return R.layout.care_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lvStudent = (ListView) findViewById(R.id.lv_student);
		adapter = new StudentAdapter();
		lvStudent.setAdapter(adapter);
		lvStudent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= students.size()) {
					markGroup(groups.get(position - students.size()));
					return;
				}
				Employee student = students.get(position);
				student.setSelected(!student.isSelected());
				adapter.notifyDataSetChanged();
			}
		});

		// The same first class as the other grow-up tabs: type 0, not the official organization.
		for (Organization organization : App.getCurrentUser().getOrganizations()) {
			if (organization.getOrgType() == 0 && organization.getId() != AppConfig.OFFICIAL_ORG_ID) {
				curOrg = organization;
				break;
			}
		}
		loadStudents();
	}

	@Override
	public void autoRefresh() {
		loadStudents();
	}

	private void loadStudents() {
		if (curOrg == null) {
			return;
		}
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		final int orgId = curOrg.getId();
		loadTask = new BizDataAsyncTask<List<OrgStructNode>>(waitingView) {
			@Override
			protected List<OrgStructNode> doExecute() throws ZYException, BizFailure {
				List<OrgStructNode> contacts = CareBiz.retrieveContacts(orgId);
				loadedGroups = CareBiz.retrieveGroups(orgId, App.getCurrentUser().getId());
				return contacts;
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				// Marks survive a reload of the same class.
				Set<Integer> selectedIds = new HashSet<Integer>();
				for (Employee student : students) {
					if (student.isSelected()) {
						selectedIds.add(student.getId());
					}
				}
				students.clear();
				for (OrgStructNode node : result) {
					if (!node.isDepartment()) {
						Employee student = node.getEmployee();
						student.setSelected(selectedIds.contains(student.getId()));
						students.add(student);
					}
				}
				groups = loadedGroups;
				adapter.notifyDataSetChanged();
			}
		};
		loadTask.execute();
	}

	private void markGroup(final CareGroup group) {
		new BizDataAsyncTask<List<Student>>(waitingView) {
			@Override
			protected List<Student> doExecute() throws ZYException, BizFailure {
				return CareBiz.getStudentsInGroup(group.getId());
			}

			@Override
			protected void onExecuteSucceeded(List<Student> result) {
				for (Student member : result) {
					for (Employee student : students) {
						if (student.getId() == member.getId()) {
							student.setSelected(true);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	private void publish() {
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (Employee student : students) {
			if (student.isSelected()) {
				if (ids.length() > 0) {
					ids.append(",");
					names.append("、");
				}
				ids.append(student.getId());
				names.append(student.getName());
			}
		}
		if (ids.length() == 0) {
			App.Logger.t(getAct(), R.string.please_choose_care_student);
			return;
		}
		Intent i = new Intent(getAct(), CreateCareAct.class);
		i.putExtra(AppConfig.ActionCode.ACTION_KEY, 60);
		i.putExtra("receiver", ids.toString());
		i.putExtra("receivername", names.toString());
		i.putExtra("orgid", String.valueOf(curOrg.getId()));
		i.putExtra("type", 1);
		ActivityUtil.startActivity(getAct(), i);
	}

	@Override
	public void onFeedback(Intent intent) {
		super.onFeedback(intent);
		String action = intent.getAction();
		if ("publish".equals(action)) {
			publish();
		} else if ("update".equals(action)) {
			loadStudents();
		} else if ("evvavia.action.create.common.care.ok".equals(action)) {
			// The care is sent: the marks are cleared and the counts reloaded.
			for (Employee student : students) {
				student.setSelected(false);
			}
			loadStudents();
		} else if ("changeOrg".equals(action)) {
			Organization org = intent.getParcelableExtra("curorg");
			if (org != null) {
				curOrg = org;
				students.clear();
				adapter.notifyDataSetChanged();
				loadStudents();
			}
		}
	}

	private class StudentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return students.size() + groups.size();
		}

		@Override
		public Object getItem(int position) {
			return position < students.size() ? students.get(position) : groups.get(position - students.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getAct(), R.layout.care_child_list_item, null);
			}
			if (position >= students.size()) {
				((TextView) convertView.findViewById(R.id.tv_student_name)).setText(groups.get(position - students.size()).getName());
				((TextView) convertView.findViewById(R.id.tv_care_count)).setText("");
				convertView.findViewById(R.id.iv_mark_selected).setSelected(false);
				return convertView;
			}
			Employee student = students.get(position);
			ImageHolder.setAvatar((ImageView) convertView.findViewById(R.id.iv_avatar), student.getUserface());
			((TextView) convertView.findViewById(R.id.tv_student_name)).setText(student.getName());
			((TextView) convertView.findViewById(R.id.tv_care_count)).setText(String.valueOf(student.getCareCount()));
			convertView.findViewById(R.id.iv_mark_selected).setSelected(student.isSelected());
			return convertView;
		}
	}
}
