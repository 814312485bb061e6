package cn.evvavia.poll;

import android.content.Context;
import android.content.Intent;

import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.api.biz.SchoolCircleBiz;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.local.data.BaseMessageSqlHelper;
import cn.evvavia.local.data.SqlHelperFunction;
import cn.evvavia.model.BaseMessage;
import cn.evvavia.model.NewMessageCount;
import cn.evvavia.model.User;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Polls the unread counts every interval ms (or at once on executeImmediately): the counts of the
 * default organization (UserApi/countNew, school circle from the data centre) and the message
 * centre list (UserApi/countRoll), which is stored in the message cache. Each poll broadcasts
 * "evvavia.action.new.message.count.changed" with the list and the homework count. One instance,
 * started by MainAct.
 */
public class MessageCountPollThread extends Thread {

	private static final int DEFAULT_INTERVAL = 30000;
	private static final String NEW_MESSAGE_COUNT_CHANGED_ACTION = "evvavia.action.new.message.count.changed";

	private static MessageCountPollThread instance;

	private final Context context;
	private final int interval;
	private boolean cancelled;
	private boolean immediately;
	private volatile NewMessageCount newMessageCount = new NewMessageCount();
	private volatile List<BaseMessage> newMessageList = new ArrayList<BaseMessage>();

	private MessageCountPollThread(Context context, int interval) {
		this.context = context.getApplicationContext();
		this.interval = interval;
	}

	public static synchronized MessageCountPollThread getInstance(Context context, int interval) {
		if (instance == null) {
			instance = new MessageCountPollThread(context, interval);
		}
		return instance;
	}

	public static synchronized MessageCountPollThread getInstance() {
		return getInstance(App.getAppContext(), DEFAULT_INTERVAL);
	}

	public NewMessageCount getNewMessageCount() {
		return newMessageCount;
	}

	public List<BaseMessage> getNewMessageList() {
		return newMessageList;
	}

	/** Wakes the thread for a poll now. */
	public synchronized void executeImmediately() {
		immediately = true;
		notifyAll();
	}

	public synchronized void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
		notifyAll();
	}

	/** Ends the thread and drops the instance, so the next getInstance makes a new one. */
	public void destroy() {
		synchronized (MessageCountPollThread.class) {
			if (instance == this) {
				instance = null;
			}
		}
		setCancelled(true);
	}

	@Override
	public void run() {
		while (!isCancelled()) {
			poll();
			synchronized (this) {
				if (!cancelled && !immediately) {
					try {
						wait(interval);
					} catch (InterruptedException e) {
						return;
					}
				}
				immediately = false;
			}
		}
	}

	private synchronized boolean isCancelled() {
		return cancelled;
	}

	private void poll() {
		User user = App.getCurrentUser();
		if (user == null) {
			return;
		}
		try {
			int orgId = user.getDefaultOrgId();
			int schoolId = user.getDefaultOrganization().getSchoolId();
			NewMessageCount count = UserBiz.countNew(orgId,
					SqlHelperFunction.getMaxWeiboId(orgId, 1, context),
					SqlHelperFunction.getMaxWeiboId(orgId, 2, context),
					SqlHelperFunction.getMaxWeiboId(orgId, 3, context),
					SqlHelperFunction.getMaxWeiboId(orgId, 4, context),
					SqlHelperFunction.getMaxWeiboId(schoolId, 5, context), schoolId);
			NewMessageCount circleCount = SchoolCircleBiz.countNew(orgId, schoolId);
			// The school circle count comes from the data centre, the rest from the app server.
			Gson gson = new Gson();
			JsonObject merged = gson.toJsonTree(count).getAsJsonObject();
			merged.add("school_circle_count",
					gson.toJsonTree(circleCount).getAsJsonObject().get("school_circle_count"));
			newMessageCount = gson.fromJson(merged, NewMessageCount.class);

			JSONArray ja = new JSONArray(UserBiz.countNew());
			ArrayList<BaseMessage> messages = new ArrayList<BaseMessage>();
			for (int i = 0; i < ja.length(); i++) {
				messages.add(new BaseMessage(ja.getJSONObject(i)));
			}
			BaseMessageSqlHelper.getInstance(context).addMessage(messages);
			newMessageList = messages;

			int homeworkCount = 0;
			for (BaseMessage bm : messages) {
				if (bm.getType() == BaseMessage.Type.HOMEWORK && bm.getOrgId() == orgId) {
					homeworkCount += bm.getUnreadCount();
				}
			}
			Intent intent = new Intent(NEW_MESSAGE_COUNT_CHANGED_ACTION);
			intent.putParcelableArrayListExtra("newMessageList", messages);
			intent.putExtra("n_homework", homeworkCount);
			context.sendBroadcast(intent);
		} catch (ZYException e) {
			App.Logger.e("MessageCountPollThread", "poll failed", e);
		} catch (JSONException e) {
			App.Logger.e("MessageCountPollThread", "poll failed", e);
		}
	}
}
