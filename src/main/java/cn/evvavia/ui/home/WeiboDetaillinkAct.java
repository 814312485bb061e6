/*
 * Lists the users who liked one weibo. onCreate takes the weibo from the intent extra "weibo" and
 * binds the back button, list and waiting view. initDate then shows the waiting view and fetches
 * the liked users on a background task, using the current user's default organisation. When the
 * task finishes it hides the waiting view and either logs a failure message or attaches a
 * WeiboDetailLikedUserAdapter built from the result.
 */
package cn.evvavia.ui.home;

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
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.model.Weibo;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.home.action.WeiboDetailLikedUserAdapter;

import java.util.ArrayList;
import java.util.List;

public class WeiboDetaillinkAct extends BaseReceiverAct implements
		View.OnClickListener {
	private Weibo weibo;
	private WeiboDetailLikedUserAdapter likeAdapter;
	private ListView lvNocomment;
	private List<BaseModel> noCommentUserList = new ArrayList<BaseModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_detail_link);
		Intent i = getIntent();
		if (i.hasExtra("weibo")) {
			weibo = (Weibo) i.getParcelableExtra("weibo");
			initView();
		}
		initDate();
	}

	private void initView() {
		this.findViewById(R.id.btn_back).setOnClickListener(this);
		lvNocomment = (ListView) findViewById(R.id.lv_nocomment);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
	}

	private void initDate() {
		waitingView.show();
		new EasyLocalTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// A BizFailure or ZYException is only printed. The list then keeps its previous
				// value, which starts as an empty list, so the adapter is still built from it.
				try {
					noCommentUserList = WeiboBiz.getWeiboDetailLikedUsers(App
							.getCurrentUser().getDefaultOrgId(), weibo
							.getWeiboId());
				} catch (BizFailure e) {
					e.printStackTrace();
				} catch (ZYException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				waitingView.hide();
				// Only a null result from the fetch reaches this branch.
				if (noCommentUserList == null) {
					App.Logger.t(WeiboDetaillinkAct.this, "数据加载失败！");
				} else {
					likeAdapter = new WeiboDetailLikedUserAdapter(
							noCommentUserList, WeiboDetaillinkAct.this);
					lvNocomment.setAdapter(likeAdapter);
				}
			};
		}.execute();
	}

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
