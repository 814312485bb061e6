/*
 * Lets a user pick a class to join. The schools and their classes are loaded once into a flat
 * list, and a keyword narrows it into the shown list that the adapter draws. A confirmed tap sends
 * a join request, and then the user is read again. If the class id is among the user's
 * organizations onJoined runs, which a subclass may override; otherwise the user is told that
 * approval is pending. Both requests run as BizDataAsyncTasks, and onDestroy cancels them.
 */
package cn.evvavia.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.android.utils.SoftInputUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.OrganizationBiz;
import cn.evvavia.api.biz.TrustAppBiz;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.ClassInfo;
import cn.evvavia.model.Organization;
import cn.evvavia.model.SchoolInfo;
import cn.evvavia.model.User;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;
import cn.evvavia.ui.home.OrgAppsAct;
import cn.evvavia.util.ui.PromptOkCancel;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入班级: lists the classes of the schools (TrustApp/getSchoolInfo), filtered by a keyword on
 * the school or class name, and applies to join the tapped one. The user comes in the
 * OrgAppsAct.KEY_CURRENT_USER extra.
 */
public class JoinOrgAct extends BaseReceiverAct implements View.OnClickListener {

	/**
	 * Read from the intent in onCreate and left protected so a subclass can pass it on.
	 */
	protected User currentUser;
	private EditText edtKeyword;
	/**
	 * Every class of every school as loaded; filter copies matching rows from here into
	 * shownClasses, which is what the list draws and what click positions index.
	 */
	private List<ClassRow> allClasses = new ArrayList<ClassRow>();
	private List<ClassRow> shownClasses = new ArrayList<ClassRow>();
	private ClassAdapter adapter;
	private BizDataAsyncTask<List<SchoolInfo>> loadTask;
	private BizDataAsyncTask<User> applyTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass may supply its own layout through getContentViewId, but that layout must hold
		// every view id looked up below.
		setContentView(getContentViewId());
		currentUser = getIntent().getParcelableExtra(OrgAppsAct.KEY_CURRENT_USER);

		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		edtKeyword = (EditText) findViewById(R.id.edt_search_org);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_search_org).setOnClickListener(this);

		ListView lvClass = (ListView) findViewById(R.id.lv_org);
		adapter = new ClassAdapter();
		lvClass.setAdapter(adapter);
		lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header is added to this list, so the click position indexes shownClasses
				// directly.
				final ClassRow row = shownClasses.get(position);
				new PromptOkCancel(JoinOrgAct.this) {
					@Override
					protected void onOk() {
						apply(row.classInfo.getClass_id());
					}
				}.show(R.string.prompt, row.schoolName + " " + row.classInfo.getClass_name() + "\n"
						+ getString(R.string.confirm_join_org));
			}
		});

		loadClasses();
	}

	protected int getContentViewId() {
		return R.layout.enter_org;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.tv_search_org:
			SoftInputUtil.hideSoftKeyboard(edtKeyword);
			filter(edtKeyword.getText().toString().trim());
			break;
		}
	}

	private void loadClasses() {
		loadTask = new BizDataAsyncTask<List<SchoolInfo>>(waitingView) {
			@Override
			protected List<SchoolInfo> doExecute() throws ZYException, BizFailure {
				return TrustAppBiz.getSchoolInfo();
			}

			@Override
			protected void onExecuteSucceeded(List<SchoolInfo> result) {
				allClasses.clear();
				for (SchoolInfo school : result) {
					// Each class becomes one row that keeps its school's name, because both the
					// filter and the row view need it.
					for (ClassInfo classInfo : school.get_class()) {
						allClasses.add(new ClassRow(school.getSchool_name(), classInfo));
					}
				}
				// The keyword is applied again so that text typed before the load finished still
				// narrows the fresh list.
				filter(edtKeyword.getText().toString().trim());
			}
		};
		loadTask.execute();
	}

	/**
	 * An empty keyword shows every class.
	 */
	private void filter(String keyword) {
		shownClasses.clear();
		for (ClassRow row : allClasses) {
			// String.contains is case-sensitive, so a keyword matches only as typed; a match on
			// the school name shows all of that school's classes.
			if (keyword.length() == 0 || row.schoolName.contains(keyword)
					|| row.classInfo.getClass_name().contains(keyword)) {
				shownClasses.add(row);
			}
		}
		adapter.notifyDataSetChanged();
		if (shownClasses.size() == 0) {
			// The user is told nothing matched, and this also happens after a load that returned
			// no classes.
			App.Logger.t(this, R.string.msg_no_data);
		}
	}

	/**
	 * Applies to join the class, then reads the user again with the session token, so the result
	 * tells whether the user is now in the class or waits for approval.
	 */
	private void apply(final int orgId) {
		applyTask = new BizDataAsyncTask<User>(waitingView) {
			@Override
			protected User doExecute() throws ZYException, BizFailure {
				// The class id is sent as the organization id; the join call's result is not read,
				// and the fresh user alone decides the outcome.
				OrganizationBiz.applyOrganization(orgId);
				return UserBiz.getUserInfo(getAppSession().getToken());
			}

			@Override
			protected void onExecuteSucceeded(User result) {
				boolean joined = false;
				if (result.getOrganizations() != null) {
					for (Organization org : result.getOrganizations()) {
						// The loop does not stop at a match; joined becomes true only when one of
						// the user's organizations carries this class's id.
						if (org.getId() == orgId) {
							joined = true;
						}
					}
				}
				if (joined) {
					onJoined(result);
				} else {
					App.Logger.t(JoinOrgAct.this, R.string.msg_apply_org_need_verify_success);
				}
			}
		};
		applyTask.execute();
	}

	/**
	 * The user is in the class: the session takes the new user and the screen closes.
	 */
	protected void onJoined(User user) {
		// The cached user is updated first, so it already holds the new organization when the
		// broadcast goes out and the screen closes.
		getAppSession().updateCacheUser(user);
		App.Logger.t(this, R.string.msg_apply_org_no_need_verify_success);
		sendBroadcast(new Intent(BaseReceiverAction.ACTION_APPLY_ORG_WITHOUT_APPROVE_OK));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each task is null if it was never started; cancelling a running one keeps its success
		// callback from running after the screen is gone.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (applyTask != null) {
			applyTask.cancel(true);
		}
	}

	private static class ClassRow {
		final String schoolName;
		final ClassInfo classInfo;

		ClassRow(String schoolName, ClassInfo classInfo) {
			this.schoolName = schoolName;
			this.classInfo = classInfo;
		}
	}

	private class ClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shownClasses.size();
		}

		@Override
		public Object getItem(int position) {
			return shownClasses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled: a reused view keeps its inflated layout and only gets new
			// texts.
			if (convertView == null) {
				convertView = View.inflate(JoinOrgAct.this, R.layout.org_list_item, null);
			}
			ClassRow row = shownClasses.get(position);
			((TextView) convertView.findViewById(R.id.tv_org_name)).setText(row.classInfo.getClass_name());
			((TextView) convertView.findViewById(R.id.tv_school_name)).setText(row.schoolName);
			return convertView;
		}
	}
}
