/*
 * Shows the messages exchanged with one subscribed service and sends new ones. The Serving from
 * the intent supplies the id, organization and name used by every request and by the header.
 * Messages live in `messages`, which MessageAdapter reads. Both the first load and every send end
 * in loadMessages, which replaces the whole list and scrolls to the last entry. Both tasks are
 * cancelled when the screen is destroyed.
 */
package cn.evvavia.ui.privateletter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.android.utils.SoftInputUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.ServingBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.Serving;
import cn.evvavia.model.ServingMessage;
import cn.evvavia.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

/**
 * The message stream of a subscribed service ("serving"): its messages (ServingBiz.retrieveMessages)
 * and a box to send it one (ServingBiz.publish).
 */
public class ServingMessageAct extends BaseReceiverAct implements View.OnClickListener {

	private Serving serving;
	private EditText edtContent;
	private ListView lvMessages;
	/**
	 * Holds ServingMessage items only; the adapter casts each entry.
	 */
	private List<BaseModel> messages = new ArrayList<BaseModel>();
	private MessageAdapter adapter;
	private BizDataAsyncTask<List<BaseModel>> loadTask;
	private BizDataAsyncTask<List<BaseModel>> sendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serving_message_act);

		serving = getIntent().getParcelableExtra("serving");
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		((TextView) findViewById(R.id.tv_header_center_text)).setText(serving.getName());
		edtContent = (EditText) findViewById(R.id.edt_content);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);

		lvMessages = (ListView) findViewById(R.id.lv_serving_message);
		adapter = new MessageAdapter();
		lvMessages.setAdapter(adapter);

		loadMessages();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_send:
			// The text is trimmed first, so a box holding only spaces counts as empty and is
			// rejected with a prompt instead of sent.
			String content = edtContent.getText().toString().trim();
			if (StringUtil.isEmpty(content)) {
				App.Logger.t(this, R.string.please_input_content);
			} else {
				// The keyboard is hidden before the send starts so the list can be seen while it
				// reloads.
				SoftInputUtil.hideSoftKeyboard(edtContent);
				send(content);
			}
			break;
		}
	}

	private void loadMessages() {
		loadTask = new BizDataAsyncTask<List<BaseModel>>(waitingView) {
			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				return ServingBiz.retrieveMessages(serving.getId(), 0);
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				// The list is replaced, not appended, so a reload after sending does not duplicate
				// earlier messages.
				messages.clear();
				messages.addAll(result);
				adapter.notifyDataSetChanged();
				// Scrolls to the newest entry, which is last in the list.
				lvMessages.setSelection(messages.size() - 1);
			}
		};
		loadTask.execute();
	}

	/**
	 * After sending, the stream is read again, so the sent message and any answer show.
	 */
	private void send(final String content) {
		sendTask = new BizDataAsyncTask<List<BaseModel>>(waitingView) {
			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				return ServingBiz.publish(serving.getId(), serving.getOrgId(), content, "[]");
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				// The box is cleared only after a successful publish, so a failed send keeps the
				// typed text.
				edtContent.setText("");
				// The publish result is ignored; the stream is read again instead.
				loadMessages();
			}
		};
		sendTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each load replaces loadTask, so only the most recent load task is cancelled here.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (sendTask != null) {
			sendTask.cancel(true);
		}
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ServingMessageAct.this, R.layout.serving_in_message_item, null);
			}
			ServingMessage message = (ServingMessage) messages.get(position);
			// A message whose uid is the current user's is labelled with the user's own name; any
			// other message is labelled with the service name.
			String from = message.getUid() == App.getCurrentUser().getId()
					? App.getCurrentUser().getUserName() : serving.getName();
			((TextView) convertView.findViewById(R.id.tv_name)).setText(from);
			((TextView) convertView.findViewById(R.id.tv_content)).setText(message.getContent());
			((TextView) convertView.findViewById(R.id.tv_time))
					.setText(DatetimeUtil.convertDateTime(message.getPublishTime()));
			return convertView;
		}
	}
}
