/*
 * Keeps an MQTT push connection open for the signed-in user and routes each arriving JSON push, by
 * its type field, to broadcasts, status-bar notifications or background personal-letter jobs.
 * connect runs on its own thread, subscribes to a user topic, a shared topic and two school
 * topics, and on failure schedules retries through two handlers. MyReceiver reacts to
 * connectivity, screen and chat-screen broadcasts by reconnecting and updating state flags. Paho
 * callbacks only post to handler, which parses on the main thread. Personal letters are tracked
 * per group in plMsgCache and sent to the bound BackgroundJobService, whose results come back
 * through jobListener to pick vibration, ring or a notification.
 */
package cn.evvavia.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import cn.allrun.android.utils.Installation;
import cn.allrun.android.utils.NetworkDetector;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.PLMsgGroupSqlHelper;
import cn.evvavia.local.data.PLMsgSqlHelper;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.PersonalLetter;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.service.job.PersonalLetterGroupBackgroundJob;
import cn.evvavia.service.job.PersonalLetterGroupJobParam;
import cn.evvavia.ui.MainAct;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

public class IMService extends Service {

	/**
	 * One entry per personal-letter group. Lookups build a fresh entry from a list id and call
	 * indexOf or remove, so they only match a stored entry when PlMsgMemCache equality treats the
	 * two as equal. The list is cleared and refilled by the onCreate task and changed by handler,
	 * MyReceiver and jobListener.
	 */
	private List<PlMsgMemCache > plMsgCache = new ArrayList<PlMsgMemCache>();
	
	/**
	 * These ids are also the PendingIntent request codes in showNotification, so a newer
	 * notification with the same id replaces the older one and its intent extras.
	 */
	public final static int APPLY_NOTIFICATION_ID= 8798393;
	public final static int MSG_NOTIFICATION_ID= 8798392;
	
	public static final int HOME_NOTIFICATION_ID= 8798394;
	
	public static final int SCHOOL_LETTER_NOTIFICATION_ID= 8798395;
	
	/**
	 * When true, connectionLost does not reconnect.
	 */
	private boolean iWantStopService = false;
	private BackgroundJobService bgJobService;
	
	/**
	 * Each value becomes a boolean extra key on the intent to MainAct; showNotification accepts it
	 * with ";id" or ",id" appended and splits that off first.
	 */
	public static final String SHOW_HOMEWORK_FRAGMENT = "show_homework_fragment";
	public static final String SHOW_MSG_FRAGMENT = "show_msg_fragment";
	public static final String SHOW_SCHOOL_LETTER_FRAGMENT = "show_school_letter_fragment";
	public static final String SHOW_ACTIVITY = "show_activity";
	public static final String SHOW_NOTICE = "show_notice";
	public static final String SHOW_CLASS_LIKE_PAGE = "show_class_like_page";
	public static final String SHOW_CLASS_COMMENT_PAGE = "show_class_comment_page";
	public static final String SHOW_HOMEWORK_LIKE_PAGE = "show_homework_like_page";
	public static final String SHOW_HOMEWORK_COMMENT_PAGE = "show_homework_comment_page";
	
	public static final String SHOW_CATEGORY = "category";
	

	// 服务标识
	public static String BROKER_URL;
	
	/**
	 * Broadcast actions handled by MyReceiver; the open, back and add/remove actions read an int
	 * extra ("list_id" or "id") and fall back to -1 when it is absent.
	 */
	public static final String ACTION_REMOVE_ONE_PLMEM_FROM_CACHE = "action.remove.one.plmem.from.chche";
	public static final String ACTION_ADD_ONE_PLMEM_TO_CACHE = "action.add.one.plmem.to.chche";
	public static final String ACTION_ON_LEAVE_PL_ACT = "action.on.leave.pl.act";
	public static final String ACTION_ON_BACK_TO_PL_ACT = "action.on.back.to.pl.act";
	public static final String ACTION_ON_CLOSE_PL_ACT = "action.on.close.pl.act";
	public static final String ACTION_ON_OPEN_PL_ACT = "action.on.open.pl.act";

	// 保持服务工作标识
	private static final int KEEP_ALIVE_INTERVAL_TIME = 30;
	
	/**
	 * Connection timeout in seconds for MqttConnectOptions; the keep-alive interval above is also
	 * in seconds.
	 */
	private static final int TIME_OUT = 10;
	
	// topic
	public static final String TOPIC1 = "startcity.android";
	
	
	public static final String TOPIC_SCHOOL_TEACHER = "topic_school_teacher";
	
	public static final String TOPIC_SCHOOL_PARENT = "topic_school_parent";
	
	/**
	 * Appends the default organization's school id, e.g. school id 42 gives
	 * "topic_school_parent_42"; it needs a current user with a default organization.
	 */
	private String genTopicSchoolParent(){
		return TOPIC_SCHOOL_PARENT + "_" + App.getCurrentUser().getDefaultOrganization().getSchoolId();
	}

	/**
	 * The persistence is created once and reused by every client that connect builds, while
	 * mqttClient is replaced on each attempt.
	 */
	private MemoryPersistence mMemoryPersistence;
	private MqttClient mqttClient;

	private static final String TAG = "IMService";

	// 消息
	private static final int WHAT_CONNECT_ERROR = 123;
	/**
	 * What codes posted to handler from the Paho callback thread; WHAT_CONNECT_LOST is received
	 * but triggers no action.
	 */
	private static final int WHAT_MESSAGE_ARRIVED = 124;
	private static final int WHAT_CONNECT_LOST = 125;
	private static final int WHAT_TIMEING_CONNECT = 16;
	

	/**
	 * Values expected in the "type" field of a pushed JSON payload.
	 */
	private static final String TYPE_NOTICE = "notice";
	private static final String TYPE_ACTIVITY = "activity";
	private static final String TYPE_SCHOOL_NEWS = "schoolnews";
	private static final String TYPE_SCHOOL_LETTER = "schoolletter";
	private static final String TYPE_HOMEWORK = "homework";
	private static final String TYPE_LIKE_HOMEWORK = "like_homework";
	private static final String TYPE_COMMENT_HOMEWORK = "comment_homework";
	private static final String TYPE_ORG = "org";
	private static final String TYPE_GROUP = "group";
	private static final String TYPE_MSG = "message";
	
	/**
	 * Broadcast sent whenever a push changes a count the UI shows.
	 */
	private static final String NEW_MESSAGE_COUNT_CHANGED_ACTION = "evvavia.action.new.message.count.changed";
	
	/**
	 * Chat-screen state from MyReceiver: openedPlAct spans open to close, leavedPlAct spans leave
	 * to back, and curPlmgListId is the group on screen.
	 */
	private boolean leavedPlAct;
	private boolean openedPlAct;
	private int curPlmgListId;
	
	/**
	 * Decides in jobListener whether a letter for the visible group rings or vibrates.
	 */
	private boolean isScreenOff;
	
	private MyReceiver receiver = new MyReceiver();
	
	/**
	 * Built on the thread that constructs the service, so parsing and dispatch run on that
	 * thread's looper, one push at a time.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_MESSAGE_ARRIVED:
				String type = "";
				MqttMessage message = (MqttMessage) msg.obj;
				
				try {
					// Payload shape is {"type": ..., "data": ...}; a missing field or malformed
					// text throws JSONException and the push is only logged.
					JSONObject jo = new JSONObject(message.toString());
					type = jo.getString("type");
					if (type.equals(TYPE_MSG)) {
						PersonalLetter pl = new PersonalLetter(jo.getJSONObject("data"), true);
						
						// Unknown group: add an entry built with true and submit a job that
						// fetches the group; jobListener later clears the entry's fetching flag.
						PlMsgMemCache cache = new PlMsgMemCache(pl.getListId(),true);
						int index = plMsgCache.indexOf(cache);
						if(index == -1){
							plMsgCache.add(cache);
							processPushedPlMsg(pl,true,false);
							printLog("私信组不存在_开始获取私信组 list_id=" + pl.getListId());
						}else{
							// Known group: type 2 asks the job to update the group, type 3 is
							// processed plainly, and other types go through the fetching check
							// below.
							if (pl.getType() == 2) {
								processPushedPlMsg(pl,false,true);
								printLog("收到了通知类的私信_需要重后台更新私信组 content=" + pl.getContent());
								
							}else if(pl.getType() == 3){
								processPushedPlMsg(pl,false,false);
								
								printLog("收到了通知类的私信中的踢人类私信 content="+ pl.getContent());
							}else{
								// While the group is still being fetched the letter is only stored
								// locally, so no broadcast or notification comes from this path.
								if(plMsgCache.get(index).isFetching()){
									printLog("正在获取私信组 list_id="+pl.getListId() + " 先将私信存储到本地");
									PLMsgSqlHelper.getInstance(IMService.this).insertOrUpdatePersonlLetter(pl);
								}else{
									Log.e("Message", "message"+pl.getContent());
									processPushedPlMsg(pl,false,false);
								}
							}
						}
					} else if (type.equals(TYPE_GROUP) || type.equals(TYPE_ORG)) {
						// For group and org pushes "data" is an object whose "message" text
						// becomes the first notification line; the counter increase comes before
						// the broadcast so receivers read the new count.
						String pushContent = jo.getJSONObject("data").getString("message");
						
						if (type.equals(TYPE_ORG)) {
							MessageCountPollThread.getInstance().getNewMessageCount().increaseFreshmanCount();
						}

						if (type.equals(TYPE_GROUP)) {
							MessageCountPollThread.getInstance().getNewMessageCount().increaseGroupApplyMsgCount();
						}
						
						Intent i = new Intent(NEW_MESSAGE_COUNT_CHANGED_ACTION);
						sendBroadcast(i);
						showNotification(APPLY_NOTIFICATION_ID , genApplyNotificationContent(type,pushContent), SHOW_MSG_FRAGMENT	);
					} else if (type.equals(TYPE_NOTICE) || type.equals(TYPE_SCHOOL_NEWS)) {
						// Shown only when the home-notice setting is on; notices, activities,
						// homework and homework likes share HOME_NOTIFICATION_ID, so each replaces
						// the last.
						if (AppLocalCache.getHomeNoticeState()) {
							Intent i = new Intent(NEW_MESSAGE_COUNT_CHANGED_ACTION);
							sendBroadcast(i);
							showNotification(HOME_NOTIFICATION_ID,getResources().getString(R.string.notice_have_new) , SHOW_NOTICE	);
						}
					} else if (type.equals(TYPE_ACTIVITY) || type.equals(TYPE_SCHOOL_NEWS)) {
						if (AppLocalCache.getHomeNoticeState()) {
							Intent i = new Intent(NEW_MESSAGE_COUNT_CHANGED_ACTION);
							sendBroadcast(i);
							showNotification(HOME_NOTIFICATION_ID,getResources().getString(R.string.activity_have_new) , SHOW_ACTIVITY	);
						}
					} else if (type.equals(TYPE_HOMEWORK)) {
						Intent i = new Intent(NEW_MESSAGE_COUNT_CHANGED_ACTION);
						sendBroadcast(i);
						showNotification(HOME_NOTIFICATION_ID,getResources().getString(R.string.homework_have_new) , SHOW_HOMEWORK_FRAGMENT	);
					} else if (type.equals(TYPE_SCHOOL_LETTER)) {
						
						// Needs both a school-letter flag and its notice setting to be on.
						if(AppLocalCache.isHaveSchoolLetter() && AppLocalCache.getSchoolLetterNoticeState()){
							Intent i = new Intent(NEW_MESSAGE_COUNT_CHANGED_ACTION);
							sendBroadcast(i);
							showNotification(SCHOOL_LETTER_NOTIFICATION_ID,getResources().getString(R.string.school_news_have_new) , SHOW_SCHOOL_LETTER_FRAGMENT	);
						}
					} else if (type.equals(TYPE_LIKE_HOMEWORK) || type.equals(TYPE_COMMENT_HOMEWORK)) {
						
						// Here "data" is a plain string id, not an object.
						String weibo_id = jo.getString("data");
						String notifyMsg = "";
						String showPage = "";
						
						if (type.equals(TYPE_LIKE_HOMEWORK)) {
							notifyMsg = getResources().getString(
									R.string.home_have_new_like_homework);
							showPage = SHOW_HOMEWORK_LIKE_PAGE;
						} else if (type.equals(TYPE_COMMENT_HOMEWORK)) {
							notifyMsg = getResources().getString(
									R.string.home_have_new_comment_homework);
							showPage = SHOW_HOMEWORK_COMMENT_PAGE;
						}
						// E.g. a like on id 123 gives "show_homework_like_page;123", which
						// showNotification splits into the page key and a weibo_id extra.
						showPage = showPage + ";" + weibo_id;
						showNotification(HOME_NOTIFICATION_ID, notifyMsg,
								showPage);
					}

				} catch (JSONException e) {
					// A malformed push is dropped without retry.
					printLog("构造推送消息返回值时发生异常!! MESSAGE:" + message.toString());
				}
				break;
			case WHAT_CONNECT_LOST:
				
				break;
			default:
				break;
			}
		}

	};
	
	private boolean isConnecting;
	private long lastVibrateTime;
	private long lastShowSoundNotificationTime;
	private int connectFailedTime;
	private Thread connectThread;
	private boolean isWaitingProxyAvailable;
	
	/**
	 * Lets open screens add the letter and its group; both objects go in as intent extras, so they
	 * must be Serializable or Parcelable.
	 */
	private void notifyPushedOnePl(PersonalLetter pl,PLMessage plGroup){
		
		Intent i = new Intent("evvavia.action.pushed.one.personal.letter");
		i.putExtra("personal_letter", pl);
		i.putExtra("pl_group", plGroup);
		sendBroadcast(i);
	}
	
	/**
	 * Wraps the letter and the two flags into a job for BackgroundJobService. Before
	 * onServiceConnected has run, bgJobService is null and the job is not submitted.
	 */
	private void processPushedPlMsg(PersonalLetter pl, boolean isNeedFetchPlMsgGroup,boolean isNeedUpdatePlMsgGroup) {
		
		PersonalLetterGroupBackgroundJob<BaseModel> plGroupBgJob = new PersonalLetterGroupBackgroundJob<BaseModel>(); 
		
		PersonalLetterGroupJobParam param = new PersonalLetterGroupJobParam();
		param.setPl(pl);
		param.setNeedFetchPlMsgGroup(isNeedFetchPlMsgGroup);
		param.setNeedUpdatePlMsgGroup(isNeedUpdatePlMsgGroup);
		plGroupBgJob.setParam(param);
		plGroupBgJob.setJobTimeMillis(System.currentTimeMillis());
		
		if(bgJobService != null){
			bgJobService.submitPersonalLetterGroupJob(plGroupBgJob);
		}
		
	}


	/**
	 * Binding returns null; the service runs only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Registers MyReceiver, loads the group cache, and binds the job service. It does not connect
	 * itself; connections start from the broadcasts MyReceiver handles.
	 */
	@Override
	public void onCreate() {
		printLog("onCreate");
		// With clean session off, the broker keeps subscriptions and queued messages per client
		// id, so phone number plus installation id keeps the id stable per user and device.
		clientId = App.getCurrentUser().getPhoneNumber() + Installation.id(App.getAppContext());

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(ACTION_ON_OPEN_PL_ACT);
		filter.addAction(ACTION_ON_CLOSE_PL_ACT);
		filter.addAction(ACTION_ON_BACK_TO_PL_ACT);
		filter.addAction(ACTION_ON_LEAVE_PL_ACT);
		filter.addAction(ACTION_ADD_ONE_PLMEM_TO_CACHE);
		filter.addAction(ACTION_REMOVE_ONE_PLMEM_FROM_CACHE);
		
		registerReceiver(receiver, filter);
		
		// Loads stored groups off the main thread; until it finishes, letters for stored groups
		// find no entry and take the fetch path.
		new EasyLocalTask<Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				plMsgCache.clear();
				plMsgCache.addAll(PLMsgGroupSqlHelper.getInstance(IMService.this).getAllPlMsgMemCache());
				return null;
			}

			@Override
			protected void onPostExecute(Void nothing) {
				super.onPostExecute(nothing);
			}

		}.execute();
		
		
		// bgJobService stays null until the connection callback below runs.
		bindService(new Intent(this, BackgroundJobService.class), bgJobServiceConn, BIND_AUTO_CREATE);
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Disconnect is a network call, so it runs on a background task; disconnect(0) gives no
	 * quiesce time. Pending retry messages are removed so neither handler reconnects after
	 * destruction.
	 */
	@Override
	public void onDestroy() {
		printLog("onDestroy");
		
		if (mqttClient != null) {
			new EasyLocalTask<Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						mqttClient.disconnect(0);
					} catch (MqttException e) {
						printLog("Something went wrong on disconnect()! REASON_\tCODE: " + e.getReasonCode() + " MESSAGE " + e.getMessage());
					}
					return null;
				}

			}.execute();
		}
		
		if (timmingConnectHandler != null) {
			timmingConnectHandler.removeMessages(WHAT_TIMEING_CONNECT);
		}
		
		if (waitProxyAvailableHandler != null) {
			waitProxyAvailableHandler.removeMessages(WHAT_WAIT_PROXY_AVAILABLE);
		}
		
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		
		// Unbinds only if the connection was established, as tracked by bgJobService.
		if (bgJobServiceConn != null && bgJobService != null) {
			unbindService(bgJobServiceConn);
		}
	}

	ServiceConnection bgJobServiceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Keeps the service reference and registers jobListener so job results come back here.
			BackgroundJobService.BackgroundJobBinder binder = (BackgroundJobService.BackgroundJobBinder) service;
			bgJobService = binder.getBackgroundJobService();
			bgJobService.setOnPersonalLetterGroupJobListener(jobListener);
		}
	};

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Any change that leaves an active network triggers a reconnect attempt; connect
			// itself ignores it when already connected.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

				if (activeNetInfo != null) {
					connect("监听到网络状态变化，重新建立连接");
				}

			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {

				isScreenOff = true;
				printLog("屏幕进入待机");

			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {

				isScreenOff = false;
				connect("屏幕唤醒_重新建立连接");

			} else if (action.equals(ACTION_ON_OPEN_PL_ACT)) {
				
				openedPlAct = true;
				curPlmgListId = intent.getIntExtra("list_id", -1);
				printLog("curPlmgListId=" + curPlmgListId);
				connect("打开了私信会话界面_重新建立连接");

			} else if (action.equals(ACTION_ON_BACK_TO_PL_ACT)) {
				leavedPlAct = false;
				printLog("curPlmgListId=" + curPlmgListId);
				connect("回到了了私信会话界面_onResume");
				
				curPlmgListId = intent.getIntExtra("list_id", -1);

			} else if (action.equals(ACTION_ON_LEAVE_PL_ACT)) {
				
				printLog("离开了私信会话界面");
				leavedPlAct = true;
			} else if (action.equals(ACTION_ON_CLOSE_PL_ACT)) {
				openedPlAct = false;
			}else if (action.equals(ACTION_ADD_ONE_PLMEM_TO_CACHE)) {
				// Entries added here use the one-argument constructor; -1 is used when the "id"
				// extra is missing.
				plMsgCache.add(new PlMsgMemCache(intent.getIntExtra("id", -1)));
			}else if (action.equals(ACTION_REMOVE_ONE_PLMEM_FROM_CACHE)) {
				plMsgCache.remove(new PlMsgMemCache(intent.getIntExtra("id", -1)));
			}

		}
	}

	/**
	 * Paho calls these methods on its own thread; they only log, post to handler or call connect.
	 */
	public class PushCallback implements MqttCallback {

		public PushCallback(ContextWrapper context) {
			super();
		}

		@Override
		public void connectionLost(Throwable cause) {
			printLog("XXX connectionLost");
			Message msg = Message.obtain();
			msg.what = WHAT_CONNECT_LOST;
			handler.sendMessage(msg);

			if (!iWantStopService) {
				connect("收到connectionLost的回调后，调用重新连接");
			}
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) throws Exception {
			printLog("XXX messageArrived: TOPIC " + topic + " MESSAGE " + message.toString());
			Message msg = Message.obtain();
			msg.what = WHAT_MESSAGE_ARRIVED;
			msg.obj = message;
			handler.sendMessage(msg);
		}
	}

	/**
	 * E.g. user id 7 gives "uid_7".
	 */
	private String genTopic() {
		return "uid_" + App.getCurrentUser().getId();
	}
	
	/**
	 * Same prefix text as TOPIC_SCHOOL_TEACHER plus the school id.
	 */
	private String genTopicSchoolTeacher(){
		return "topic_school_teacher_" + App.getCurrentUser().getDefaultOrganization().getSchoolId();
	}
	
	/**
	 * Retry handler fed by connect's failure path; it skips the retry when a connection is in
	 * progress or there is no network.
	 */
	@SuppressLint("HandlerLeak")
	private Handler timmingConnectHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			if(!isConnecting){
				if(NetworkDetector.isNetworkAvailable(IMService.this)){
					connect("由于建立连接失败，定时建立连接的HANDLER请求再次建立连接，当前连接失败次数" + connectFailedTime);
				}
			}
		}
	};
	
	/**
	 * Fires 45 s after a reason-code-3 failure; clearing the wait flag first is required,
	 * otherwise connect would refuse.
	 */
	@SuppressLint("HandlerLeak")
	private Handler waitProxyAvailableHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			isWaitingProxyAvailable = false;
			
			connect("等待服务器可用时间已到，请求重新连接");
			
		}
	};
	
	/**
	 * Guards run in order: no network, already connecting, waiting for the server, already
	 * connected; each just logs and returns. isConnecting is set before the thread starts so a
	 * second call in between is rejected.
	 */
	private void connect(String operator) {
		printLog(operator);
		
		if(!NetworkDetector.isNetworkAvailable(this)){
			printLog("当前网络不可用,不能建立连接");
			return;
		}
		
		if(isConnecting){
			printLog("正在建立连接 ，不可再次执行连接操作！");
			return;
		}
		
		if(isWaitingProxyAvailable){
			printLog("正在等待服务器可用,不可执行连接操作");
			return;
		}
		
		if(mqttClient != null && mqttClient.isConnected()){
			printLog("连接状态良好，无需重新连接");
			return;
		}
		
		isConnecting = true;
		connectThread = new Thread() {

			@Override
			public void run() {
				
				try {
					isConnecting = true;
					
					if (BROKER_URL == null || BROKER_URL.equals("") || !BROKER_URL.startsWith("tcp://")) {
						BROKER_URL = "tcp://" + AppConfig.getMqtt();
					}
					
					if (mMemoryPersistence == null)
						mMemoryPersistence = new MemoryPersistence();

					mqttClient = new MqttClient(BROKER_URL, clientId, mMemoryPersistence);
					mqttClient.setCallback(new PushCallback(IMService.this));
					MqttConnectOptions mco = new MqttConnectOptions();
					// With clean session off and QoS 2 subscriptions, messages published while
					// offline can be delivered on the next connect with the same client id.
					mco.setCleanSession(false);
					mco.setKeepAliveInterval(KEEP_ALIVE_INTERVAL_TIME);
					mco.setConnectionTimeout(TIME_OUT);
					
					printLog("连接中...");
					mqttClient.connect(mco);
					mqttClient.subscribe(genTopic(), 2);
					mqttClient.subscribe(TOPIC1, 2);
					mqttClient.subscribe(genTopicSchoolTeacher(), 2);
					mqttClient.subscribe(genTopicSchoolParent(), 2);
					
					// Success cancels any pending timed retry and resets the failure count.
					timmingConnectHandler.removeMessages(WHAT_TIMEING_CONNECT);
					connectFailedTime = 0;
					printLog("连接成功");

				} catch (MqttException e) {
					// Reason code 3 schedules one retry after 45 s instead of the backoff below
					// and does not count as a failure; finally still clears isConnecting.
					if(e.getReasonCode() == 3){
						printLog("连接失败_当前服务器不可以重新连接,请等待45.0秒 CODE:" + e.getReasonCode());
						isWaitingProxyAvailable = true;
						waitProxyAvailableHandler.sendEmptyMessageDelayed(WHAT_WAIT_PROXY_AVAILABLE, 45000);
						return;
					}
					
					if (e.getCause() != null) {
						printLog("连接失败 CODE:" + e.getReasonCode() + "REASON:" + e.getCause().toString());
					} else {
						printLog("连接失败 CODE:" + e.getReasonCode());
					}
					
					// Failures 1 to 3 retry at once; from the fourth, each retry waits
					// TIMED_CONNECT_TIME. E.g. the fourth failure waits 30 minutes.
					connectFailedTime++;
					
					if(connectFailedTime <= 3){
						timmingConnectHandler.sendEmptyMessage(WHAT_TIMEING_CONNECT);
					}else{
						timmingConnectHandler.sendEmptyMessageDelayed(WHAT_TIMEING_CONNECT, TIMED_CONNECT_TIME);
					}
					
					
					
				}finally{
					isConnecting = false;
				}
			}
		};
		
		connectThread.start();
		
	}
	
	private static final int WHAT_WAIT_PROXY_AVAILABLE = 21;
	
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes.
	 */
	private static final int TIMED_CONNECT_TIME = 30 * 60 * 1000;

	/**
	 * Set in onCreate before any connect can run.
	 */
	public String clientId = "";

	/**
	 * One player reused for every ring; playNotificationRing resets it each time.
	 */
	private MediaPlayer mp = new MediaPlayer();

	NotificationManager notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Throttled to one 200 ms buzz per 3 s, e.g. letters 1 s apart vibrate once.
	 */
	private void vibrate(){
		
		if(System.currentTimeMillis() - lastVibrateTime > 3000){
			Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			vibrator.vibrate(200);
			lastVibrateTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Plays the default notification sound on the notification stream; any failure is ignored and
	 * nothing plays.
	 */
	private void playNotificationRing() {
		try {
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// the player has to be reset before it can take a new data source
			mp.reset();
			mp.setDataSource(this, alert);
			mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mp.prepare();
			mp.start();
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
	}
	/**
	 * Sound is added at most once per 5 s. The last argument is a page key, optionally with
	 * ";weibo_id" or ",groupId", e.g. "show_msg_fragment,15" puts "15" as a String extra "id" and
	 * show_msg_fragment=true.
	 */
	private void showNotification(int id, String message,String strShowWitchFragment) {
		boolean playSound = false;

		if (System.currentTimeMillis() - lastShowSoundNotificationTime > 5000) {
			playSound = true;
		}

		Notification notification = new Notification(R.drawable.ic_launcher, getString(R.string.app_name), System.currentTimeMillis());
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

		if (playSound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			lastShowSoundNotificationTime = System.currentTimeMillis();
		}

		CharSequence contentTitle = getString(R.string.app_name);
		Intent notificationIntent = new Intent(this,MainAct.class);

		// 显示 微博详情是用到
		if (strShowWitchFragment.indexOf(";") > -1 ) {
			String showPage = strShowWitchFragment.split(";")[0];
			String weibo_id = strShowWitchFragment.split(";")[1];
			
			notificationIntent.putExtra("weibo_id", weibo_id);
			strShowWitchFragment = showPage;
		}
		
		//显示私信会话
		if (strShowWitchFragment.indexOf(",") > -1 ) {
			String showPage = strShowWitchFragment.split(",")[0];
			String plGroupId = strShowWitchFragment.split(",")[1];
			
			notificationIntent.putExtra("id", plGroupId);
			strShowWitchFragment = showPage;
		}
				
		notificationIntent.putExtra(strShowWitchFragment, true);

		// FLAG_UPDATE_CURRENT with the notification id as request code makes the existing intent
		// take the new extras.
		PendingIntent contentItent = PendingIntent.getActivity(this, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, contentTitle, message, contentItent);
		notificationManager.notify(id, notification);
	}

	/**
	 * Skipped when notifications are turned off for that group.
	 */
	private void showNotification(int id,PersonalLetter pl) {
		int plGroupId = pl.getListId();

		if (AppLocalCache.getPlMessageIfNotify(plGroupId)) {
			showNotification(id, genMsgNotificationContent(pl), SHOW_MSG_FRAGMENT + "," + plGroupId);
		}
	}

	/**
	 * Static, so counts survive across service instances until one of the reset methods clears
	 * them.
	 */
	private static String orgContent;
	private static String groupContent;
	private static String plContent;

	private static int orgNum;
	private static int groupNum;
	private static int plNum;

	/**
	 * First push of a kind shows its own text, later ones a count. E.g. org "A" gives "A;", a
	 * second org push gives "2" plus the org string, and a group push "B" then yields the org
	 * text, "\r\n", then "B;".
	 */
	private String genApplyNotificationContent(String type,String pushContent) {

		String content = "";

		if (type.equals(TYPE_ORG)) {
			if (orgNum == 0) {
				orgContent = pushContent + ";";
				orgNum++;
			} else {
				orgNum++;
				orgContent = orgNum + App.getAppContext().getString(R.string.notification_info_org);
			}
		} else if (type.equals(TYPE_GROUP)) {
			if (groupNum == 0) {
				groupContent = pushContent + ";";
				groupNum++;
			} else {
				groupNum++;
				groupContent = groupNum + App.getAppContext().getString(R.string.notification_info_group);
			}
		}

		if (orgContent != null) {
			content = content + orgContent;
		}

		if (groupContent != null) {
			if (orgContent == null) {
				content = content + groupContent;
			} else {
				content = content + "\r\n" + groupContent;
			}
		}
		
		return content;
	}
	
	/**
	 * Same scheme for letters: the sender name plus a string on the first, then e.g. "3" plus the
	 * count string on the third.
	 */
	private String genMsgNotificationContent(PersonalLetter pl){
		if (plNum == 0) {
			plContent = pl.getFromUname() + getString(R.string.notification_info_someone_send_one_msg);
			plNum++;
		} else {
			plNum++;
			plContent = plNum + getString(R.string.notification_info_plmsg);
		}
		
		
		return plContent;
	}
	
	/**
	 * Only logs the screen and chat state against listID; it changes nothing.
	 */
	protected void debugCondition(final int listID){
		if(isScreenOff){
			printLog("屏幕待机");
		}else{
			printLog("屏幕唤醒");
		}
		
		if(openedPlAct){
			printLog("私信会话界面是打开的");
			
		}else{
			printLog("私信会话界面是关闭的");
		}
		
		if(curPlmgListId == listID){
			printLog("listID相同");
		}else{
			printLog("listID不同" + " cur=" + curPlmgListId + " listID" + listID);
		}
	}
	
	/**
	 * Writes to standard output with the class name as prefix.
	 */
	private void printLog(String message) { 
		System.out.println(this.getClass().getSimpleName() + " : " + message);
	}
	

	
	/**
	 * Clears all merged notification state so the next push shows its own text again.
	 */
	public static void reset() {
		plNum = 0;
		orgNum = 0;
		groupNum = 0;
		plContent = null;
		orgContent = null;
		groupContent = null;
	}
	
	public static void resetApplyNotification() {
		orgNum = 0;
		groupNum = 0;
		orgContent = null;
		groupContent = null;
	}
	
	public static void resetPlMsgNotification() {
		plNum = 0;
		plContent = null;
	}

	public static String getBROKER_URL() {
		return BROKER_URL;
	}

	public static void setBROKER_URL(String bROKER_URL) {
		BROKER_URL = "tcp://" + bROKER_URL;
	}
	
	private BackgroundJobService.OnPersonalLetterGroupJobListener jobListener = new BackgroundJobService.OnPersonalLetterGroupJobListener() {

		@Override
		public void onPersonalLetterGroupJobOK(PersonalLetterGroupBackgroundJob<BaseModel> job) {
			
			// The result is cast to PLMessage, so the job must return a group.
			final PLMessage plMsgGroup = (PLMessage) job.getResult();
			printLog("获取私信组成功" + plMsgGroup.getMemberIds());
			final PersonalLetterGroupJobParam param = (PersonalLetterGroupJobParam) job.getParam();
			final PersonalLetter pl = param.getPl();

			// After a fetch, the cache entry's fetching flag is cleared, and type 1 letters notify
			// regardless of chat-screen state.
			if (param.isNeedFetchPlMsgGroup()) {
				PlMsgMemCache cache = new PlMsgMemCache(plMsgGroup.getGroupId());
				int index = plMsgCache.indexOf(cache);
				if (index != -1) {
					PlMsgMemCache temp = plMsgCache.get(index);
					temp.setFetching(false);
				}

				notifyPushedOnePl(pl, plMsgGroup);
				if(pl.getType() == 1){
					showNotification(MSG_NOTIFICATION_ID, pl);
				}
			} else {
				// Otherwise, a letter for the open group resets its unread count; if that screen
				// is in front it rings when the screen is off or vibrates, and if it was left a
				// type 1 letter notifies. E.g. group 5 open, not left, screen on, letter for 5:
				// unread 0, vibrate, no notification.
				if(openedPlAct){
					if(pl.getListId() == curPlmgListId){
						plMsgGroup.setUnreadCount(0);
						PLMsgGroupSqlHelper.getInstance(IMService.this).resetUnreadCount(curPlmgListId);
						if(!leavedPlAct){
							if (isScreenOff) {
								printLog("不弹出通知,只是声音提示");
								playNotificationRing();
							} else {
								printLog("不弹出通知,只是震动");
								vibrate();
							}
						}else{
							if(pl.getType() == 1){
								showNotification(MSG_NOTIFICATION_ID, pl);
							}
						}
					}else{
						if(pl.getType() == 1){
							showNotification(MSG_NOTIFICATION_ID, pl);
						}
					}
				}else{
					if(pl.getType() == 1){
						showNotification(MSG_NOTIFICATION_ID, pl);
					}
				}
				
				// The broadcast goes out on every non-fetch path, after the unread reset.
				notifyPushedOnePl(pl, plMsgGroup);
			}
		}

		@Override
		public void onPersonalLetterGroupJobNG(PersonalLetterGroupBackgroundJob<BaseModel> job) {
			printLog("获取私信组失败");
			PersonalLetterGroupJobParam param = (PersonalLetterGroupJobParam) job.getParam();
			PersonalLetter pl = param.getPl();
			//如果获取私信组信息失败，就将他从列表中删除
			PlMsgMemCache cache = new PlMsgMemCache(pl.getListId());

			plMsgCache.remove(cache);
		}
	};
	
}
