/*
 * Shows sign-in records read from local storage in a list through SigninAdapter. init reads the
 * list on the UI thread while waitingView is up and hides it either way. When the helper returns
 * null, no adapter is set and the list stays empty.
 */
package cn.evvavia.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.local.data.SignInSqlHelper;
import cn.evvavia.ui.BaseReceiverAct;

import java.util.List;

/**
 * 老师签到列表
 * 
 */
public class SigninAct extends BaseReceiverAct {

	private Button btnBack;
	private SigninAdapter adapter;
	private List<BaseModel> listSignIn;
	private ListView lvSignInList;
	private WaitingView waitingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.signin_list);

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		btnBack = (Button) findViewById(R.id.btn_back);
		lvSignInList = (ListView) findViewById(R.id.lv_signin);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		waitingView.show();
		// The read is synchronous, so the waiting view is shown and hidden within this one call.
		listSignIn = SignInSqlHelper.getInstance(SigninAct.this).getSignInList();
		if (listSignIn == null) {
			waitingView.hide();
		} else {
			adapter = new SigninAdapter(this, listSignIn);
			lvSignInList.setAdapter(adapter);
			waitingView.hide();
		}
	}

}
