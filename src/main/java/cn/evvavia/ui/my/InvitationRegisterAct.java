/*
 * Shows an invitation screen that asks the server for an invitation code as soon as it opens, and
 * offers sharing once a non-blank code arrives. onCreate binds the views first and then starts the
 * fetch. The task's callbacks either turn the share button on or reveal a retry control in the
 * header. Clicks go to back, retry or share, and sharing passes on the code that the last
 * successful fetch stored.
 */
package cn.evvavia.ui.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.TrustAppBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.ui.BaseReceiverFragmentAct;
import cn.evvavia.ui.share.ShareUtil;

public class InvitationRegisterAct extends BaseReceiverFragmentAct implements
		View.OnClickListener {
	private WaitingView waitingView;
	private Button buttonShare;
	private TextView tv_header_rep;
	/**
	 * Only the fetch task's success callback assigns this. It stays null until the first result
	 * arrives.
	 */
	private String invitationCode;
	BizDataAsyncTask<String> invitationCodeTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.invitation_register_act);

		initView();
		// Must follow initView, because the task callbacks use waitingView, tv_header_rep and
		// buttonShare.
		getInvitationCode();

	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		tv_header_rep = (TextView) findViewById(R.id.tv_header_rep);
		buttonShare = (Button) findViewById(R.id.buttonShare);

		tv_header_rep.setOnClickListener(this);
		buttonShare.setOnClickListener(this);

		// setOnClickListener makes a view clickable, so this call has to come after it to keep
		// Share disabled until a code arrives.
		buttonShare.setClickable(false);
		TextView textView5 = (TextView) findViewById(R.id.textView5);
		// Assumes a logged-in user with a default organization; its short name is joined to a
		// fixed suffix.
		textView5.setText(new StringBuilder().append(App.getCurrentUser().getDefaultOrganization().getShortName()).append("孩子的成长").toString());

	}

	private void getInvitationCode() {
		waitingView.show();
		// Each call, including every retry tap, builds and starts a new task and replaces this
		// reference.
		invitationCodeTask = new BizDataAsyncTask<String>() {

			@Override
			protected String doExecute() throws ZYException, BizFailure {

				return TrustAppBiz.sendInvite();
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				invitationCode = result;

				// A whitespace-only result such as "  " trims to "" and takes the retry branch.
				if ((invitationCode != null) && !invitationCode.trim().equals("")) {
					tv_header_rep.setVisibility(View.GONE);
					buttonShare.setClickable(true);
					buttonShare.setText(getResources().getString(
							R.string.my_share));
					buttonShare.setBackgroundResource(R.drawable.invitation_btn_bg);

				} else {
					tv_header_rep.setVisibility(View.VISIBLE);
					Toast.makeText(InvitationRegisterAct.this,
							"获取邀请码失败，请点击右上角重新获取！", Toast.LENGTH_LONG).show();
				}
				// Both branches, and the failure callback, hide the spinner.
				waitingView.hide();
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				tv_header_rep.setVisibility(View.VISIBLE);
				Toast.makeText(InvitationRegisterAct.this,
						"获取邀请码失败，请点击右上角重新获取！", Toast.LENGTH_LONG).show();
				waitingView.hide();
			}
		};
		invitationCodeTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.tv_header_rep:
			getInvitationCode();
			break;
		case R.id.buttonShare:
			ShareUtil.ShareInvitationCode(this, invitationCode);
			break;
		default:
			break;
		}
	}

}
