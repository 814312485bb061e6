/*
 * Loads up to TOPIC_COUNT hot topics of the current user's default organization in the background
 * and lists them. The user either taps a row or types a topic and confirms. Both routes end in
 * chooseTopic, which wraps the text in # marks, sets the result and closes. loadTask is kept so
 * that a load still running can be cancelled in onDestroy.
 */
package cn.evvavia.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.web.WeiboWeb;
import cn.evvavia.ui.BaseReceiverAct;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * #Topic# picker: a hot topic of the default organization (StatusesApi/topics) or a typed one
 * goes back as result code 32 with the String "topic", written as "#topic#".
 */
public class ChooseTopicAct extends BaseReceiverAct implements View.OnClickListener {

	/**
	 * This is the result code callers check for a chosen topic.
	 */
	public static final int RESULT_TOPIC_CHOSEN = 32;
	/**
	 * The number of topics asked of the server.
	 */
	private static final int TOPIC_COUNT = 20;

	private EditText edtTopic;
	private List<String> topics = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private BizDataAsyncTask<List<String>> loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_topic);

		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		edtTopic = (EditText) findViewById(R.id.edt_topic);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);

		ListView lvTopics = (ListView) findViewById(R.id.lv_topics);
		// The adapter wraps the topics list itself, so clearing and refilling that list, then
		// notifying, updates the rows.
		adapter = new ArrayAdapter<String>(this, R.layout.topic_list_item, R.id.tv_topic, topics);
		lvTopics.setAdapter(adapter);
		lvTopics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseTopic(topics.get(position));
			}
		});

		loadTopics();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim(R.anim.none, R.anim.top_to_bottom);
			break;
		case R.id.btn_confirm:
			// The typed text is trimmed, so a topic of only spaces counts as empty and is refused.
			String topic = edtTopic.getText().toString().trim();
			if (StringUtil.isEmpty(topic)) {
				App.Logger.t(this, R.string.please_insert_topic);
				edtTopic.requestFocus();
			} else {
				chooseTopic(topic);
			}
			break;
		}
	}

	private void chooseTopic(String topic) {
		Intent intent = new Intent();
		// For example, a typed "sports" goes back as "#sports#". A listed topic is wrapped the
		// same way.
		intent.putExtra("topic", "#" + topic + "#");
		setResult(RESULT_TOPIC_CHOSEN, intent);
		finishWithAnim(R.anim.none, R.anim.top_to_bottom);
	}

	/**
	 * The topics come as a JSON array of names, or of objects with a "name".
	 */
	private void loadTopics() {
		loadTask = new BizDataAsyncTask<List<String>>(waitingView) {
			@Override
			protected List<String> doExecute() throws ZYException, BizFailure {
				int orgId = App.getCurrentUser().getDefaultOrgId();
				// If the response text is not a JSON array, nothing is added and the result is an
				// empty list.
				JsonElement element = JsonParser.parseString(WeiboWeb.retrieveTopics(orgId, TOPIC_COUNT));
				List<String> result = new ArrayList<String>();
				if (element.isJsonArray()) {
					JsonArray array = element.getAsJsonArray();
					for (JsonElement item : array) {
						// Strings are taken as they are and objects give their "name". Objects
						// without a name and any other kind of element are skipped. For example,
						// ["a", {"name":"b"}, {"id":3}] gives ["a", "b"].
						if (item.isJsonPrimitive()) {
							result.add(item.getAsString());
						} else if (item.isJsonObject()) {
							JsonObject jo = item.getAsJsonObject();
							if (jo.has("name")) {
								result.add(jo.get("name").getAsString());
							}
						}
					}
				}
				return result;
			}

			@Override
			protected void onExecuteSucceeded(List<String> result) {
				// Any earlier rows are replaced, not appended to.
				topics.clear();
				topics.addAll(result);
				adapter.notifyDataSetChanged();
			}
		};
		loadTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the topic load if it is still running when the screen closes.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}
}
