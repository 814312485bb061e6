/*
 * Screen that shows the user's notices in a NotificationListView, backed by a NotificationAdapter
 * over a list that starts empty. On creation it first clears the pending system notification and
 * resets IMService's apply-notification state.
 */
package cn.evvavia.ui.privateletter;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.service.IMService;
import cn.evvavia.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知Activity
 */
public class NotificationAct extends BaseReceiverAct {
	
	private NotificationListView lvNotify;
	private NotificationAdapter adapter;
	private List<BaseModel> noticeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_act);
		// Runs before the layout is built, so the system notification is removed as soon as this
		// screen opens.
		resetSystemNotification();
		
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		
		lvNotify = (NotificationListView) findViewById(R.id.lv_notification);
		
		noticeList = new ArrayList<BaseModel>();
		adapter = new NotificationAdapter(noticeList, this);
		// The list starts empty; rows come from the list view's own refresh.
		lvNotify.setAdapter(adapter);
	}
	
	/**
	 * 重置系统的通知
	 */
	private void resetSystemNotification() {
		NotificationManager notify = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels only the notification posted under this fixed id; other notifications are left
		// alone.
		notify.cancel(8798393);
		IMService.resetApplyNotification();
	}
	
}
