/*
 * Shows the people who have not commented, based on an id string passed in the "noCommentIds"
 * extra. A background task fetches them through SchoolCircleBiz.getNotCommentPerson while the
 * waiting view is shown. On the UI thread the task then hides that view and either reports a
 * failure or binds the list to a SchoolCircleNoReplyUserAdapter. The back button closes the screen
 * with an animation.
 */
package cn.evvavia.ui.findnew;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.SchoolCircleBiz;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class SchoolCircleNoReplyAct extends BaseReceiverAct implements
		View.OnClickListener {
	
	private String noCommentIds;
	
	private ListView lvNocomment;
	
	private List<BaseModel> noCommentUserList = new ArrayList<BaseModel>();
	private SchoolCircleNoReplyUserAdapter noCommentUserAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_circle_no_comment_user_act);
		Intent i = getIntent();
		// The views, including waitingView, are looked up only when the extra is present.
		if (i.hasExtra("noCommentIds")) {
			noCommentIds = i.getStringExtra("noCommentIds");
			initView();
		}
		initDate();
	}

	private void initView() {

		findViewById(R.id.btn_back).setOnClickListener(this);

		lvNocomment = (ListView) findViewById(R.id.lv_nocomment);


		waitingView = (WaitingView) findViewById(R.id.waiting_view);
	}

	private void initDate() {
		waitingView.show();
		new EasyLocalTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				try {
					// If the call throws, the list keeps its previous value, which starts as an
					// empty list, so an empty adapter is shown rather than the failure message.
					noCommentUserList = SchoolCircleBiz.getNotCommentPerson(noCommentIds);
				} catch (BizFailure e) {
					e.printStackTrace();
				} catch (ZYException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				waitingView.hide();
				// The failure message appears only when the call itself returned null.
				if (noCommentUserList == null) {
					App.Logger.t(SchoolCircleNoReplyAct.this, "数据加载失败！");
				} else {
					noCommentUserAdapter = new SchoolCircleNoReplyUserAdapter(
							noCommentUserList, SchoolCircleNoReplyAct.this);
					lvNocomment.setAdapter(noCommentUserAdapter);
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		
		default:
			break;
		}
	}

}
