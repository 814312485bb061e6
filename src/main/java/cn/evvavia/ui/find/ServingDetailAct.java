/*
 * Shows the logo and name of a service passed in the start intent. Its subscribe button sends a
 * background subscribe request for the current user. On success the screen broadcasts the
 * subscribe action with the service, opens the service's message screen and closes itself. On
 * failure it shows a message and stays open. An intent without the service closes the screen at
 * once.
 */
package cn.evvavia.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.ServingBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.Serving;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;
import cn.evvavia.ui.privateletter.ServingMessageAct;
import cn.evvavia.util.ui.image.ImageHolder;

/**
 * Detail of a service the user has not subscribed to (Parcelable "SERVING_ITEM") with a subscribe
 * button. After subscribing, the change is broadcast and the service's messages open.
 */
public class ServingDetailAct extends BaseReceiverAct implements View.OnClickListener {

	/**
	 * Extra key for the Parcelable service. ServingAdapter uses it when it starts this screen.
	 */
	public static final String SERVING_ITEM = "SERVING_ITEM";

	private Serving serving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serving_detail);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_subscribe).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_header_center)).setText(R.string.serving_detail);

		// Without the service there is nothing to show or subscribe to. So the screen closes, and
		// the return skips the view setup that would dereference it.
		serving = getIntent().getParcelableExtra(SERVING_ITEM);
		if (serving == null) {
			finishWithAnim();
			return;
		}
		ImageHolder.setAvatar((ImageView) findViewById(R.id.iv_logo), serving.getLogo(), R.drawable.default_serving_logo);
		((TextView) findViewById(R.id.tv_serving_detail_name)).setText(serving.getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_subscribe:
			subscribe();
			break;
		default:
			break;
		}
	}

	private void subscribe() {
		new BizDataAsyncTask<Boolean>(waitingView) {
			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				// This is the background step. It uses the current user's id and the service
				// passed in.
				return ServingBiz.subscribe(serving.getId(), App.getCurrentUser().getId());
			}

			@Override
			protected void onExecuteSucceeded(Boolean result) {
				// A false answer leaves the user on this screen with a failure message.
				if (!result) {
					App.Logger.t(ServingDetailAct.this, R.string.opreation_failure);
					return;
				}
				// The broadcast goes out before the message screen opens, so listening lists see
				// the subscription right away.
				Intent subscribed = new Intent(BaseReceiverAction.ACTION_SUBSCRIBE_ONE_SERVING);
				subscribed.putExtra("serving", serving);
				sendBroadcast(subscribed);

				Intent i = new Intent(ServingDetailAct.this, ServingMessageAct.class);
				i.putExtra("serving", serving);
				ActivityUtil.startActivity(ServingDetailAct.this, i);
				// Plain finish, so this detail page does not stay under the message screen.
				finish();
			}
		}.execute();
	}
}
