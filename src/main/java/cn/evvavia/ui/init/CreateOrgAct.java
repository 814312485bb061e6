/*
 * Screen that collects an organization's full and short names, validates them, and creates the
 * organization in a background task for the user passed in the launching intent. onCreate fills
 * the name and email fields from that user and connects the back, create and mark controls to
 * onClick. The create button runs checkForm first and calls doCreateOrg only if it passes. That
 * task reads the fields and sends them with the mark toggle state; on success it refreshes the
 * cached user, sends a broadcast and moves on to the main or guide screen. onDestroy cancels any
 * task still held in createTask.
 */
package cn.evvavia.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.SoftInputUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.OrganizationBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.User;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.GuideAct;
import cn.evvavia.ui.MainAct;
import cn.evvavia.ui.home.OrgAppsAct;

/**
 * 创建机构类
 */
public class CreateOrgAct extends BaseReceiverAct implements View.OnClickListener
{
	private WaitingView waitView;
	private EditText edtName;
	private EditText edtEmail;
	private EditText edtOrgName;
	private EditText edtOrgShortName;
	private ImageView ivMark;
	private LinearLayout llMark;
	/**
	 * Set once in onCreate from the launching user and sent as the creator's name when the
	 * organization is created.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_org);
		User currentUser = getIntent().getParcelableExtra(OrgAppsAct.KEY_CURRENT_USER);
		userName = currentUser.getUserName();
		// A user whose inited value is 1 does not see the step-three indicator.
		if (currentUser.getInited() == 1) {
			findViewById(R.id.iv_step_3).setVisibility(View.GONE);
		}
		waitView = (WaitingView) findViewById(R.id.waiting_view);
		edtName = (EditText) findViewById(R.id.edt_name);
		edtEmail = (EditText) findViewById(R.id.edt_email);
		edtOrgName = (EditText) findViewById(R.id.edt_org_name);
		edtOrgShortName = (EditText) findViewById(R.id.edt_org_short_name);
		if (currentUser != null) {
			edtName.setText(currentUser.getUserName());
			edtEmail.setText(currentUser.getEmail());
			edtOrgName.requestFocus();
		}
		ivMark = (ImageView) findViewById(R.id.iv_mark);
		llMark = (LinearLayout) findViewById(R.id.ll_mark);
		llMark.setOnClickListener(this);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		Button btnCreate = (Button) findViewById(R.id.btn_create);
		btnBack.setOnClickListener(this);
		btnCreate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_create:
			SoftInputUtil.hideSoftKeyboard(edtName);
			createOrg();
			break;
		case R.id.ll_mark:
			// Flips the selected state that doExecute later reads and passes as the last argument
			// to createOrganization; the view's state is the only place this choice is kept.
			ivMark.setSelected(!ivMark.isSelected());
			break;
		}
	}

	private boolean checkForm()
	{
		boolean chkResult = false;
		String orgName = edtOrgName.getText().toString().trim();
		String orgShortName = edtOrgShortName.getText().toString().trim();
		// Fields are checked in order, so when both are empty only the full-name message shows and
		// focus goes to the full-name field.
		if (StringUtil.isEmpty(orgName))
		{
			App.Logger.t(this, R.string.msg_full_org_name_needed);
			edtOrgName.requestFocus();
		} else if (StringUtil.isEmpty(orgShortName))
		{
			App.Logger.t(this, R.string.msg_short_org_name_needed);
			edtOrgShortName.requestFocus();
		} else {
			chkResult = true;
		}
		return chkResult;
	}

	private void createOrg()
	{
		if (checkForm())
		{
			doCreateOrg();
		}
	}

	private BizDataAsyncTask<User> createTask;

	private void doCreateOrg()
	{
		createTask = new BizDataAsyncTask<User>() {
			@Override
			protected User doExecute() throws ZYException, BizFailure
			{
				String orgName = edtOrgName.getText().toString().trim();
				String orgShortName = edtOrgShortName.getText().toString().trim();
				return OrganizationBiz.createOrganization(orgName, orgShortName, userName,
						ivMark.isSelected());
			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				waitView.show();
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				waitView.hide();
			}

			@Override
			protected void onExecuteSucceeded(User result)
			{
				// Runs only after a successful create: the user returned by the server replaces
				// the cached one before the broadcast announces the new organization.
				getAppSession().updateCacheUser(result);
				sendBroadcast(new Intent("evvavia.action.create.org.ok"));
				// Users who have already read the guide return to MainAct with the screens above
				// it cleared; all others are sent to GuideAct first.
				if (AppLocalCache.isGuideReaded()) {
					Intent intent = new Intent(CreateOrgAct.this, MainAct.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityUtil.startActivity(CreateOrgAct.this, intent);
				} else {
					ActivityUtil.startActivity(CreateOrgAct.this, new Intent(CreateOrgAct.this,
							GuideAct.class));
				}
				finish();
			}
		};
		createTask.execute();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (createTask != null)
		{
			// Cancels with interruption allowed, so a create still in progress when the screen is
			// destroyed is abandoned.
			createTask.cancel(true);
		}
	}
}
