/*
 * Edits the user's pen name and saves it through UserBiz.setPenName on a background task. The
 * current name arrives in the "penName" extra and fills the edit box. Save and the system back key
 * both compare the trimmed text with that name, then either leave at once or start the save. The
 * server reply is JSON whose errcode decides which prompt is shown. Only a success reply returns
 * the new name to the caller with RESULT_OK.
 */
package cn.evvavia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.ui.BaseAct;
import cn.evvavia.util.ui.PromptOk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc：笔名设置
 * 
 */
public class MyPenNameSetAct extends BaseAct {

	private EditText editPanName;
	private String userPenName;
	/**
	 * Holds the trimmed text captured when a save starts; the background task and the success
	 * prompt both read this field.
	 */
	private String penName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_penname_set_act);
		// init must run first because it binds editPanName, which receives the extra below.
		init();
		Intent intent = getIntent();
		userPenName = "";
		if (intent.hasExtra("penName")) {
			if (intent.getStringExtra("penName") != null) {
				userPenName = intent.getStringExtra("penName");
				if (userPenName != "") {
					editPanName.setText(userPenName);
				}
			}
		}
	}

	private void init() {
		// waitingView is inherited from BaseAct and must be bound here before setPenName shows it.
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		editPanName = (EditText) findViewById(R.id.edt_penname);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		Button btnSave = (Button) findViewById(R.id.btn_save);

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				penName = editPanName.getText().toString().trim();
				// Unchanged text closes the screen without a request. For example, an original
				// "Tom" and typed " Tom " both trim to "Tom".
				if (penName.equals(userPenName) || penName == null) {
					finishWithAnim();
				} else {
					setPenName();
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back saves a changed name instead of leaving, and the screen stays open until the reply
		// arrives.
		penName = editPanName.getText().toString().trim();
		if (penName.equals(userPenName) || penName == null) {
			super.onBackPressed();
		} else {
			setPenName();
		}
	}

	private void setPenName() {
		waitingView.show();
		new BizDataAsyncTask<String>() {

			@Override
			protected String doExecute() throws ZYException, BizFailure {
				// This call runs off the UI thread; its string result is handed to
				// onExecuteSucceeded.
				return UserBiz.setPenName(penName);
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				waitingView.hide();
				// An empty or null reply only reports failure, and the screen stays open for
				// another try.
				if (result == null || result.equals("")) {
					App.Logger.t(MyPenNameSetAct.this, "修改笔名失败");
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("errcode")) {
						String errcode = jsonObject.getString("errcode");
						// An errcode of 01 means success, and the name is returned to the caller
						// only after the user confirms the prompt.
						if (errcode.equals("01")) {
							new PromptOk(MyPenNameSetAct.this) {

								@Override
								protected void onOk() {
									Intent intent = new Intent();
									intent.putExtra("penName", penName);
									setResult(RESULT_OK, intent);
									finishWithAnim();

								}
							}.show("提示", "修改成功", "确定");
						}
						// An errcode of 14 means the name was rejected. An empty name gets a
						// prompt to set one; any other name gets a duplicate-name prompt.
						if (errcode.equals("14")) {
							if (penName.equals("")) {
								new PromptOk(MyPenNameSetAct.this) {
									@Override
									protected void onOk() {

									}
								}.show("提示", "还没有设置笔名,请设置", "确定");
							} else {
								new PromptOk(MyPenNameSetAct.this) {
									@Override
									protected void onOk() {
									}
								}.show("提示", "修改失败，笔名重复", "确定");
							}

						}
						// An errcode of 15 shows a generic failure prompt, and the screen stays
						// open.
						if (errcode.equals("15")) {
							new PromptOk(MyPenNameSetAct.this) {
								@Override
								protected void onOk() {

								}
							}.show("提示", "修改失败", "确定");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Both error paths hide the spinner after the base handling so the screen becomes
			// usable again.
			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				waitingView.hide();
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				waitingView.hide();
			}

		}.execute();
	}
}
