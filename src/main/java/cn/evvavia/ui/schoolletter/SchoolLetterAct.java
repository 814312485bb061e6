/*
 * Activity showing school letters for the default organization's school. onCreate binds the list
 * and buttons, then reads cached letters through the local SQL helper on a background task and
 * attaches them to the list in onPostExecute. A network refresh follows when the cache is empty or
 * the launching intent's flags equal 1. An empty cache also updates the shared school-letter count
 * and broadcasts the change. Results returned from other screens replace or delete single letters
 * in both the in-memory list and the local cache.
 */
package cn.evvavia.ui.schoolletter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.data.WeiboSchoolLetterSqlHelper;
import cn.evvavia.model.Weibo;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.MainAct;

import java.util.List;

public class SchoolLetterAct extends BaseReceiverAct implements
		View.OnClickListener {

	private SchoolLetterListView lvHome;
	private TextView btnMy;
	private Button btnBack;
	private List<BaseModel> weiboList;
	private SchoolLetterAdapter adapter;
	/**
	 * The launching intent is kept so that onPostExecute can read its flags after the background
	 * load.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolletter_fragment);
		intent = getIntent();
		init();
		loadData();
	}

	private void init() {
		lvHome = (SchoolLetterListView) findViewById(R.id.lv_home);
		btnMy = (TextView) findViewById(R.id.btn_my);
		btnMy.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}

	private void loadData() {
		new EasyLocalTask<Void, Void>() {
			protected Void doInBackground(Void... params) {
				// The school id and the value 5 match what SchoolLetterListView uses for its
				// network loads and cache writes.
				weiboList = WeiboSchoolLetterSqlHelper.getInstance(
						SchoolLetterAct.this).getWeiBoList(
						App.getCurrentUser().getDefaultOrganization()
								.getSchoolId(), 5);
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The adapter is built even for a null or empty list, so the list view has an
				// adapter before refreshNew fills it.
				adapter = new SchoolLetterAdapter(weiboList, SchoolLetterAct.this);
				lvHome.setAdapter(adapter);
				// Example: the cache returns 3 letters; with flags 0 no refresh runs, and with
				// flags 1 refreshNew runs despite the cached data.
				if (weiboList == null || weiboList.size() == 0
						|| intent.getFlags() == 1){
					lvHome.refreshNew();
				}
				if (weiboList == null || weiboList.size() == 0) {
					MessageCountPollThread
							.getInstance()
							.getNewMessageCount()
							.updateSchoolLetterCount();
					sendBroadcast(new Intent(
							"evvavia.action.new.message.count.changed"));
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent mIntent = new Intent();
			// setResult has to come before finish, so the caller receives result code 199.
			setResult(199, mIntent);
			finish();
			break;
		case R.id.btn_my:
			Intent toMy = new Intent();
			toMy.setClass(this, MainAct.class);
			toMy.putExtra("show_my_fragment", true);
			// MainAct is started with show_my_fragment set to true; this activity is not finished
			// and stays on the back stack.
			startActivity(toMy);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 10 and 11 act only on result codes 30 and 31; request 30 acts on any
		// result that carries data.
		switch (requestCode) {
		case 10:
			if (resultCode == 30) {
				Weibo changedWeibo = (Weibo) data.getParcelableExtra("weibo");
				// The entry to replace is found by Weibo equality, so the returned letter must
				// equal the one in the list; the cache is then updated with the same object.
				weiboList.set(weiboList.indexOf(changedWeibo), changedWeibo);
				adapter.notifyDataSetChanged();
				WeiboSchoolLetterSqlHelper
						.getInstance(SchoolLetterAct.this).updateOneWeibo(changedWeibo);
			}
			break;
		case 11:
			if (resultCode == 31) {
				Weibo changedWeibo = (Weibo) data.getParcelableExtra("weibo");
				weiboList.set(weiboList.indexOf(changedWeibo), changedWeibo);
				adapter.notifyDataSetChanged();
				WeiboSchoolLetterSqlHelper
						.getInstance(SchoolLetterAct.this).updateOneWeibo(changedWeibo);
			}
			break;
		case 30:
			if (data != null) {
				Weibo weibo = (Weibo) data.getParcelableExtra("weibo");
				// A deleted letter is removed from the list and from the cache by its weibo id.
				// Otherwise the list entry is replaced only when found, but the cache is updated
				// either way.
				if (weibo.isDel()) {
					weiboList.remove(weibo);
					WeiboSchoolLetterSqlHelper
							.getInstance(SchoolLetterAct.this).deleteOneWeibo(weibo.getWeiboId());
				} else {
					int index = weiboList.indexOf(weibo);
					if (index != -1) {
						weiboList.set(index, weibo);
					}
					WeiboSchoolLetterSqlHelper
							.getInstance(SchoolLetterAct.this).updateOneWeibo(weibo);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
