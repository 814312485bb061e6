/*
 * Lets a member post text messages to one group and lists the messages sent during this visit.
 * onCreate wires the back and send buttons and reads the group from the intent, closing the screen
 * if it is absent; otherwise the header shows the group name. send() trims the text and publishes
 * it in the background with an empty attachment list and the group id. On success it clears the
 * box and appends a row built from the post the server returns. Rows come only from successful
 * sends made on this screen.
 */
package cn.evvavia.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.android.utils.SoftInputUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.Group;
import cn.evvavia.model.Weibo;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.util.ui.image.ImageHolder;

/**
 * Message screen of a group the user belongs to (Parcelable "GROUP_BUNDLE_KEY"): a message typed
 * here is posted to the group (StatusesApi/publish with the group as relevancy) and shown in the
 * list.
 */
public class GroupMessageAct extends BaseReceiverAct implements View.OnClickListener {

	public static final String GROUP_BUNDLE_KEY = "GROUP_BUNDLE_KEY";

	/**
	 * Kept in a field because send() later reads its id.
	 */
	private Group group;
	private EditText edtContent;
	private LinearLayout llMessages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_message);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		edtContent = (EditText) findViewById(R.id.edt_content);
		llMessages = (LinearLayout) findViewById(R.id.ll_messages);

		group = getIntent().getParcelableExtra(GROUP_BUNDLE_KEY);
		if (group == null) {
			finishWithAnim();
			return;
		}
		((TextView) findViewById(R.id.tv_header_center)).setText(group.getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_send:
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		final String content = edtContent.getText().toString().trim();
		// Text that is empty after trimming gets the care_empty message, and nothing is published.
		if (content.length() == 0) {
			App.Logger.t(this, R.string.care_empty);
			return;
		}
		SoftInputUtil.hideSoftKeyboard(edtContent);
		new BizDataAsyncTask<Weibo>(waitingView) {
			@Override
			protected Weibo doExecute() throws ZYException, BizFailure {
				// "[]" is an empty JSON array, so the post never carries attachments from this
				// screen.
				return WeiboBiz.publishWeibo(content, "[]", group.getId());
			}

			@Override
			protected void onExecuteSucceeded(Weibo result) {
				edtContent.setText("");
				// Reuses the comment row layout, whose four views are filled below.
				View view = View.inflate(GroupMessageAct.this, R.layout.comment_list_item, null);
				ImageHolder.setAvatar((ImageView) view.findViewById(R.id.iv_avatar), result.getUserface());
				((TextView) view.findViewById(R.id.tv_name)).setText(result.getUsername());
				((TextView) view.findViewById(R.id.tv_comment_content)).setText(result.getContent());
				((TextView) view.findViewById(R.id.tv_time)).setText(DatetimeUtil.convertDateTime(result.getTimestamp()));
				// Appended at the bottom, so the newest message is last.
				llMessages.addView(view);
			}
		}.execute();
	}
}
