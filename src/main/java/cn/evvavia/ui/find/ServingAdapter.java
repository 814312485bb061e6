/*
 * Binds service rows to the serving_item layout: logo, name and, outside the main screen, a
 * subscribe or unsubscribe button. Tapping a row opens the service's message screen if the user is
 * subscribed, otherwise its detail screen. The button runs a background subscribe or unsubscribe
 * request for the current user. On success it broadcasts the matching action with the service, and
 * screens such as FindTabMoreService listen for that to reload. The owner must call setFromMain
 * and setWaitingView before rows are shown.
 */
package cn.evvavia.ui.find;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.ServingBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.Serving;
import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;
import cn.evvavia.ui.privateletter.ServingMessageAct;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.List;

/**
 * Rows of services. A subscribed service opens its messages, another its detail page. Outside the
 * main screen each row has a subscribe / unsubscribe button; the change is broadcast with the
 * service as "serving".
 */
public class ServingAdapter extends ZYAdapter {

	/**
	 * When true, rows hide the subscribe button. FindTabMoreService sets it to false.
	 */
	private boolean fromMain;
	/**
	 * Given to each subscription task. It is null until setWaitingView is called.
	 */
	private WaitingView waitingView;

	public ServingAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	public void setFromMain(boolean fromMain) {
		this.fromMain = fromMain;
	}

	public void setWaitingView(WaitingView waitingView) {
		this.waitingView = waitingView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row and inflates only when none is given.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.serving_item, null);
		}
		// Final so the click listeners created below capture this row's service.
		final Serving serving = (Serving) baseModelList.get(position);
		ImageHolder.setAvatar((ImageView) convertView.findViewById(R.id.iv_logo), serving.getLogo(),
				R.drawable.default_serving_logo);
		((TextView) convertView.findViewById(R.id.tv_serving_name)).setText(serving.getName());

		// A recycled row may have had a different visibility and listener, so the branches below
		// set both every time.
		Button btnSubscribe = (Button) convertView.findViewById(R.id.btn_subscribe);
		if (fromMain) {
			btnSubscribe.setVisibility(View.GONE);
		} else {
			btnSubscribe.setVisibility(View.VISIBLE);
			// The label names the action a tap will take, the opposite of the current state. A
			// subscribed service reads "unsubscribe".
			btnSubscribe.setText(serving.isSubscribed() ? R.string.unsubscribe : R.string.subscribe);
			btnSubscribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeSubscription(serving);
				}
			});
		}

		// isSubscribed is read when the row is tapped, not when the row is bound.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (serving.isSubscribed()) {
					Intent i = new Intent(context, ServingMessageAct.class);
					i.putExtra("serving", serving);
					ActivityUtil.startActivity(context, i);
				} else {
					Intent i = new Intent(context, ServingDetailAct.class);
					i.putExtra(ServingDetailAct.SERVING_ITEM, serving);
					ActivityUtil.startActivity(context, i);
				}
			}
		});
		return convertView;
	}

	private void changeSubscription(final Serving serving) {
		// The target state is fixed once, before the task starts. The request and the broadcast
		// action therefore agree with each other.
		final boolean subscribe = !serving.isSubscribed();
		new BizDataAsyncTask<Boolean>(waitingView) {
			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				// The current user's id is read inside the background step.
				int uid = App.getCurrentUser().getId();
				if (subscribe) {
					return ServingBiz.subscribe(serving.getId(), uid);
				}
				return ServingBiz.unSubscribe(serving.getId(), uid);
			}

			@Override
			protected void onExecuteSucceeded(Boolean result) {
				// A false answer shows a failure message and sends no broadcast.
				if (!result) {
					App.Logger.t(context, R.string.opreation_failure);
					return;
				}
				// The serving object itself is not changed here. Other screens learn of the new
				// state only from this broadcast.
				Intent i = new Intent(subscribe ? BaseReceiverAction.ACTION_SUBSCRIBE_ONE_SERVING
						: BaseReceiverAction.ACTION_UNSUBSCRIBE_ONE_SERVING);
				i.putExtra("serving", serving);
				context.sendBroadcast(i);
			}
		}.execute();
	}
}
