/*
 * Lists every service, with subscribe and unsubscribe buttons on each row. The screen uses a
 * ServingListView and a ServingAdapter, both set to not-main mode. When this screen's receiver
 * gets a subscribe or unsubscribe broadcast, the list is refreshed from the first page. It sets
 * RESULT_OK as soon as it is created, so the caller gets that result however the screen is closed.
 */
package cn.evvavia.ui.find.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;
import cn.evvavia.ui.find.ServingAdapter;
import cn.evvavia.ui.find.ServingListView;

import java.util.ArrayList;

/**
 * Catalogue of all services with subscribe buttons. It returns RESULT_OK so that ServiceAct
 * reloads the user's services.
 */
public class FindTabMoreService extends BaseReceiverAct implements View.OnClickListener {

	private ServingListView lvServing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_tab_service);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_header_center)).setText(R.string.more_service);
		// This is set before anything else, so even pressing back right away returns RESULT_OK to
		// the caller.
		setResult(RESULT_OK);

		lvServing = (ServingListView) findViewById(R.id.lv_serving);
		// Not-main mode makes the list request all services instead of only the user's subscribed
		// ones.
		lvServing.setFromMain(false);
		ServingAdapter adapter = new ServingAdapter(new ArrayList<BaseModel>(), this);
		// In not-main mode the rows show their subscribe buttons.
		adapter.setFromMain(false);
		// The adapter's subscription tasks use this screen's waiting view.
		adapter.setWaitingView(waitingView);
		lvServing.setAdapter(adapter);
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		String action = intent.getAction();
		// The list is read again so that each row shows its new state.
		if (action.equals(BaseReceiverAction.ACTION_SUBSCRIBE_ONE_SERVING)
				|| action.equals(BaseReceiverAction.ACTION_UNSUBSCRIBE_ONE_SERVING)) {
			lvServing.refreshNew();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finishWithAnim();
		}
	}
}
