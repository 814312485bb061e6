package cn.evvavia.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.PersonalLetterBiz;
import cn.evvavia.local.data.PLMsgGroupSqlHelper;
import cn.evvavia.local.data.PLMsgSqlHelper;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.PersonalLetter;
import cn.evvavia.model.Weibo;
import cn.evvavia.service.job.BackgroundJob;
import cn.evvavia.service.job.BackgroundJobTask;
import cn.evvavia.service.job.PersonalLetterBackgroundJob;
import cn.evvavia.service.job.PersonalLetterGroupBackgroundJob;
import cn.evvavia.service.job.PersonalLetterGroupJobParam;
import cn.evvavia.service.job.PersonalLetterJobParam;
import cn.evvavia.service.job.WeiboBackgroundJob;
import cn.evvavia.service.job.WeiboBackgroundJobTask;
import cn.evvavia.service.job.WeiboJobParam;
import cn.evvavia.ui.care.CareBackgroundJob;
import cn.evvavia.ui.care.CareBackgroundJobTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the weibo, care and private-letter jobs the screens hand it, one at a time in the order
 * submitted, on one worker thread, and reports each outcome on the main thread by broadcast (and
 * for weibo jobs by a status notification). Screens bind to it; MainAct starts and stops it.
 */
public class BackgroundJobService extends Service {

	/** Results posted by WeiboBackgroundJobTask. */
	private static final int WHAT_WEIBO_OK = 1;
	private static final int WHAT_WEIBO_NG = 2;
	private static final int WHAT_PL_GROUP_OK = 3;
	private static final int WHAT_PL_GROUP_NG = 4;
	private static final int WHAT_PL_OK = 5;
	private static final int WHAT_PL_NG = 6;
	/** Results posted by CareBackgroundJobTask. */
	private static final int WHAT_CARE_OK = 8;
	private static final int WHAT_CARE_NG = 9;

	/** Next to IMService's notification ids (8798392-8798395), none of which it replaces. */
	private static final int BG_JOB_NOTIFICATION_ID = 8798396;
	private static final String NOTIFICATION_CHANNEL_ID = "background_job";

	/** Handed to the screens that bind to this service. */
	public class BackgroundJobBinder extends Binder {
		public BackgroundJobService getBackgroundJobService() {
			return BackgroundJobService.this;
		}
	}

	/** Told the outcome of a letter-group job (IMService). */
	public interface OnPersonalLetterGroupJobListener {
		void onPersonalLetterGroupJobOK(PersonalLetterGroupBackgroundJob<BaseModel> job);

		void onPersonalLetterGroupJobNG(PersonalLetterGroupBackgroundJob<BaseModel> job);
	}

	private final BackgroundJobBinder binder = new BackgroundJobBinder();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	private final List<BackgroundJob<BaseModel>> weiboJobs = new ArrayList<BackgroundJob<BaseModel>>();
	private final List<BackgroundJob<BaseModel>> careJobs = new ArrayList<BackgroundJob<BaseModel>>();
	private final List<BackgroundJob<BaseModel>> plJobs = new ArrayList<BackgroundJob<BaseModel>>();
	private final List<BackgroundJob<BaseModel>> plGroupJobs = new ArrayList<BackgroundJob<BaseModel>>();

	private OnPersonalLetterGroupJobListener onPersonalLetterGroupJobListener;
	private boolean personalLetterListActAlive;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_WEIBO_OK:
			case WHAT_WEIBO_NG:
				onWeiboJobDone((WeiboBackgroundJob<BaseModel>) msg.obj, msg.what == WHAT_WEIBO_OK);
				break;
			case WHAT_CARE_OK:
				sendBroadcast(new Intent("evvavia.action.create.common.care.ok"));
				sendBroadcast(new Intent("evvavia.action.refresh.care.rank.list"));
				break;
			case WHAT_CARE_NG:
				sendBroadcast(new Intent("evvavia.action.create.common.care.ng"));
				break;
			case WHAT_PL_OK:
			case WHAT_PL_NG:
				onPersonalLetterJobDone((BackgroundJob<BaseModel>) msg.obj, msg.what == WHAT_PL_OK);
				break;
			case WHAT_PL_GROUP_OK:
				if (onPersonalLetterGroupJobListener != null) {
					onPersonalLetterGroupJobListener.onPersonalLetterGroupJobOK(
							(PersonalLetterGroupBackgroundJob<BaseModel>) msg.obj);
				}
				break;
			case WHAT_PL_GROUP_NG:
				if (onPersonalLetterGroupJobListener != null) {
					onPersonalLetterGroupJobListener.onPersonalLetterGroupJobNG(
							(PersonalLetterGroupBackgroundJob<BaseModel>) msg.obj);
				}
				break;
			}
		}
	};

	private final WeiboBackgroundJobTask<BaseModel> weiboTask = new WeiboBackgroundJobTask<BaseModel>(handler, weiboJobs);
	private final CareBackgroundJobTask<BaseModel> careTask = new CareBackgroundJobTask<BaseModel>(handler, careJobs);
	private final PersonalLetterJobTask plTask = new PersonalLetterJobTask(handler, plJobs);
	private final PersonalLetterGroupJobTask plGroupTask = new PersonalLetterGroupJobTask(handler, plGroupJobs);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		worker.shutdown();
	}

	public void submitWeiboJob(WeiboBackgroundJob<BaseModel> job) {
		submit(weiboJobs, job, weiboTask);
	}

	public void submitCareJob(CareBackgroundJob<BaseModel> job) {
		submit(careJobs, job, careTask);
	}

	public void submitPersonalLetterJob(PersonalLetterBackgroundJob<BaseModel> job) {
		submit(plJobs, job, plTask);
	}

	public void submitPersonalLetterGroupJob(PersonalLetterGroupBackgroundJob<BaseModel> job) {
		submit(plGroupJobs, job, plGroupTask);
	}

	public void setOnPersonalLetterGroupJobListener(OnPersonalLetterGroupJobListener listener) {
		this.onPersonalLetterGroupJobListener = listener;
	}

	public void setPersonalLetterListActAlive(boolean alive) {
		this.personalLetterListActAlive = alive;
	}

	/**
	 * Shows the background job status in the notification bar; an ongoing one stays until the
	 * next status replaces it.
	 */
	public void notifyBgJobStatus(int tickerRes, int contentRes, boolean ongoing) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.notification_icon)
				.setTicker(getString(tickerRes))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(contentRes))
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing);
		nm.notify(BG_JOB_NOTIFICATION_ID, builder.build());
	}

	private void submit(List<BackgroundJob<BaseModel>> queue, BackgroundJob<BaseModel> job, Runnable task) {
		synchronized (queue) {
			queue.add(job);
		}
		worker.execute(task);
	}

	/**
	 * A post replaces (ok) or removes (ng) the placeholder the screens show under the job's cache
	 * id. A comment or forward has the detail screen reload its comments (ok), or takes back the
	 * placeholders and counts CreateWeiboAct added (ng).
	 */
	private void onWeiboJobDone(WeiboBackgroundJob<BaseModel> job, boolean ok) {
		WeiboJobParam param = (WeiboJobParam) job.getParam();
		int target = job.getJobTarget();
		if (target == WeiboBackgroundJob.JOB_TARGET_COMMENT
				|| target == WeiboBackgroundJob.JOB_TARGET_TRANSPOND) {
			Weibo operated = param.getOperatedWeibo();
			if (ok) {
				Intent i = new Intent("evvavia.action.update.ctresult");
				i.putExtra("operated_weibo_id", operated.getWeiboId());
				sendBroadcast(i);
			} else {
				Intent remove = new Intent("evvavia.action.remove.ctresult");
				remove.putExtra("operated_weibo_id", operated.getWeiboId());
				if (param.getCacheComment() != null) {
					operated.setComment(operated.getComment() - 1);
					remove.putExtra("comment", param.getCacheComment());
				}
				if (param.getCacheTransWeibo() != null) {
					operated.setTranspondCount(operated.getTranspondCount() - 1);
					remove.putExtra("weibo", param.getCacheTransWeibo());
				}
				Intent updated = new Intent("evvavia.action.updated.one.weibo");
				updated.putExtra("model", operated);
				sendBroadcast(updated);
				sendBroadcast(remove);
				sendBroadcast(new Intent("evvavia.action.create.common.weibo.ng"));
			}
			if (target == WeiboBackgroundJob.JOB_TARGET_COMMENT) {
				int res = ok ? R.string.notification_weibo_comment_ok : R.string.notification_weibo_comment_ng;
				notifyBgJobStatus(res, res, false);
			} else {
				int res = ok ? R.string.notification_weibo_transpond_ok : R.string.notification_weibo_transpond_ng;
				notifyBgJobStatus(res, res, false);
			}
			return;
		}

		Weibo result = ok ? (Weibo) job.getResult() : null;
		if (result != null) {
			result.setCacheId(job.getCacheId());
			Intent i = new Intent("evvavia.action.create.common.weibo.ok");
			i.putExtra("model", result);
			sendBroadcast(i);
			notifyBgJobStatus(R.string.notification_weibo_send_ok, R.string.notification_weibo_send_ok, false);
		} else {
			Weibo placeholder = new Weibo();
			placeholder.setWeiboId(job.getCacheId());
			placeholder.setCacheId(job.getCacheId());
			Intent i = new Intent("evvavia.action.create.common.weibo.ng");
			i.putExtra("model", placeholder);
			sendBroadcast(i);
			notifyBgJobStatus(R.string.notification_weibo_send_ng, R.string.notification_weibo_send_ng, false);
		}
	}

	/**
	 * Tells the screens the letter's new state with its group (the server's group when sent). A
	 * failure the letter screen cannot show goes to the notification bar.
	 */
	private void onPersonalLetterJobDone(BackgroundJob<BaseModel> job, boolean ok) {
		PersonalLetterJobParam param = (PersonalLetterJobParam) job.getParam();
		PLMessage group = ok ? (PLMessage) job.getResult() : param.getPlGroup();
		Intent i = new Intent(ok ? "evvavia.action.personal_letter_send_ok"
				: "evvavia.action.personal_letter_send_ng");
		i.putExtra("personal_letter", param.getPl());
		i.putExtra("pl_group", group);
		sendBroadcast(i);
		if (!ok && !personalLetterListActAlive) {
			notifyBgJobStatus(R.string.notification_weibo_send_ng, R.string.notification_weibo_send_ng, false);
		}
	}

	/**
	 * Sends one letter. On success the letter takes the server's message id, time and group id
	 * and is marked sent (0), and letter and group are stored; on failure the letter is marked
	 * failed (1) and stored.
	 */
	private class PersonalLetterJobTask extends BackgroundJobTask<BaseModel> {

		PersonalLetterJobTask(Handler mainHandler, List<BackgroundJob<BaseModel>> jobQueue) {
			super(mainHandler, jobQueue);
		}

		@SuppressWarnings("unchecked")
		@Override
		public BaseModel doExecute(BackgroundJob<BaseModel> job) throws BizFailure, ZYException {
			PersonalLetterBackgroundJob<BaseModel> plJob = (PersonalLetterBackgroundJob<BaseModel>) job;
			PersonalLetterJobParam param = (PersonalLetterJobParam) job.getParam();
			PersonalLetter pl = param.getPl();
			PLMessage localGroup = param.getPlGroup();
			int listId = plJob.getJobTarget() == PersonalLetterBackgroundJob.JOB_TARGET_SEND_TO_NEW_GROUP
					? 0 : localGroup.getGroupId();
			PLMessage group = PersonalLetterBiz.send(param.getOrgId(), param.getToUids(), listId, pl);
			PersonalLetter sent = group.getLastMessage();
			if (sent != null) {
				pl.setMessageId(sent.getMessageId());
				pl.setMtime(sent.getMtime());
			}
			pl.setListId(group.getGroupId());
			pl.setSendStatus(0);
			group.setGroupCacheId(localGroup.getGroupCacheId());
			group.setLastMessage(pl);
			group.setUnreadCount(0);
			PLMsgSqlHelper.getInstance(BackgroundJobService.this).insertOrUpdatePersonlLetter(pl);
			PLMsgGroupSqlHelper.getInstance(BackgroundJobService.this).insertOrUpdatePlMsgGroup(group);
			return group;
		}

		@Override
		public void onResult(BackgroundJob<BaseModel> job, Handler mainHandler) {
			mainHandler.sendMessage(mainHandler.obtainMessage(WHAT_PL_OK, job));
		}

		@Override
		public void onFailure(BackgroundJob<BaseModel> job, Handler mainHandler) {
			PersonalLetter pl = ((PersonalLetterJobParam) job.getParam()).getPl();
			pl.setSendStatus(1);
			PLMsgSqlHelper.getInstance(BackgroundJobService.this).insertOrUpdatePersonlLetter(pl);
			mainHandler.sendMessage(mainHandler.obtainMessage(WHAT_PL_NG, job));
		}
	}

	/**
	 * Gets the group of a pushed letter: from the server when it is unknown here or has changed,
	 * else from the local cache. The letter becomes the group's last message and one more unread
	 * one, and both are stored.
	 */
	private class PersonalLetterGroupJobTask extends BackgroundJobTask<BaseModel> {

		PersonalLetterGroupJobTask(Handler mainHandler, List<BackgroundJob<BaseModel>> jobQueue) {
			super(mainHandler, jobQueue);
		}

		@Override
		public BaseModel doExecute(BackgroundJob<BaseModel> job) throws BizFailure, ZYException {
			PersonalLetterGroupJobParam param = (PersonalLetterGroupJobParam) job.getParam();
			PersonalLetter pl = param.getPl();
			PLMsgGroupSqlHelper groupHelper = PLMsgGroupSqlHelper.getInstance(BackgroundJobService.this);
			PLMessage cached = groupHelper.getPlMsgByGroupId(pl.getListId());
			PLMessage group = cached;
			if (cached == null || param.isNeedFetchPlMsgGroup() || param.isNeedUpdatePlMsgGroup()) {
				group = PersonalLetterBiz.getGroup(pl.getListId());
			}
			group.setUnreadCount((cached == null ? 0 : cached.getUnreadCount()) + 1);
			group.setLastMessage(pl);
			group.setModifyTime(pl.getMtime());
			PLMsgSqlHelper.getInstance(BackgroundJobService.this).insertOrUpdatePersonlLetter(pl);
			groupHelper.insertOrUpdatePlMsgGroup(group);
			return group;
		}

		@Override
		public void onResult(BackgroundJob<BaseModel> job, Handler mainHandler) {
			mainHandler.sendMessage(mainHandler.obtainMessage(WHAT_PL_GROUP_OK, job));
		}

		@Override
		public void onFailure(BackgroundJob<BaseModel> job, Handler mainHandler) {
			mainHandler.sendMessage(mainHandler.obtainMessage(WHAT_PL_GROUP_NG, job));
		}
	}
}
