package cn.evvavia.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.DeviceUtil;
import cn.allrun.android.utils.HttpUtil;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.BadgeUtil;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.BehaviorLogBiz;
import cn.evvavia.api.biz.SquareBiz;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.PLMsgGroupSqlHelper;
import cn.evvavia.local.data.SqlHelper;
import cn.evvavia.model.BehaviorLogKey;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.model.VersionDescription;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.service.BackgroundJobService;
import cn.evvavia.service.IMService;
import cn.evvavia.ui.findnew.FindFragmentNew;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.ui.home.ClassActivity;
import cn.evvavia.ui.home.HomeWorkFragment;
import cn.evvavia.ui.home.WeiboDetailAct;
import cn.evvavia.ui.my.AboutAct;
import cn.evvavia.ui.my.MyFragment;
import cn.evvavia.ui.my.MySettingAct;
import cn.evvavia.ui.privateletter.NotificationAct;
import cn.evvavia.ui.privateletter.PersonalLetterListAct;
import cn.evvavia.ui.schoolletter.SchoolLetterAct;
import cn.evvavia.util.NetworkFileUtil;
import cn.evvavia.util.ui.NewVersionHelper;
import cn.evvavia.util.ui.PromptOk;

import com.jalvodor.behaviorlog.BehaviorLog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainAct extends BaseReceiverFragmentAct {

	private final static int TAB_FRAGMENT_CONTAINER_ID = R.id.ll_tab_fragment_container;

	private Map<Integer, BaseFragment> tabFragmentCache = new LinkedHashMap<Integer, BaseFragment>();

	private List<TabItem> tabItemList;

	private BizDataAsyncTask<VersionDescription> versionDetectTask;

	private BizDataAsyncTask<File> apkDownloadTask;

	private TabItem curTabItem;

	private MyFragment myFragment;

	private BaseFragment curFragment;

	private HomeWorkFragment homeWorkFragment;

	private FindFragmentNew findFragmentNew;

	private int messageCount;

	private int homeWorkCount;

	private int classCount;

	private TextView tvNewMessageCount;

	private TextView tvNewHomeWorkCount;

	public static boolean isAlive = false;

	private String promptDate;

	private int switchFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initPollThread();

		super.onCreate(savedInstanceState);

		App.Logger.e("MainAct_CREATED", "MainAct_CREATED");

		setContentView(R.layout.main);

		// 得到宽度值
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		int width = metric.widthPixels;

		AppLocalCache.savewidth(width);
		BehaviorLog.BeginLog();
		init();

		// 拿到后台图片设置值，并保存local
		new BizDataAsyncTask<String>() {

			@Override
			protected String doExecute() throws ZYException, BizFailure {
				return UserBiz.getInitConfig();
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				AppLocalCache.saveimagesize(Integer.valueOf(result));

			}

		}.execute();

		detectVersion(true);
		startService(new Intent(this, BackgroundJobService.class));
		startService(new Intent(this, IMService.class));

		checkPrompt();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent intent = new Intent(this, MySettingAct.class);
			ActivityUtil.startActivity(this, intent);
			break;
		case R.id.action_checkupdate:
			sendBroadcast(new Intent(
					"evvavia.action.detect.version"));
			break;
		case R.id.action_about:
			ActivityUtil.startActivity(this, new Intent(this, AboutAct.class));
			break;
		case R.id.action_exit:
			finish();
			break;

		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		App.Logger.e("MainAct","onNewIntent");
		receiveNewIntent(intent);
		super.onNewIntent(intent);
	}

	private void receiveNewIntent(Intent intent) {
		if (intent != null) {
			switchFragment = 0;
			if (intent != null && intent.hasExtra("show_school_letter_fragment")) {// 显示校园通知
				Intent toSchoolLetter = new Intent(this, SchoolLetterAct.class);
				toSchoolLetter.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(toSchoolLetter);
			}

			if (intent.hasExtra("show_notice")) {// 通知
				// 班级
				AppLocalCache.saveCurrentCategoryId(2);
				Intent intentClass = new Intent(this, ClassActivity.class);
				startActivity(intentClass);

			}
			if (intent.hasExtra("show_activity")) {// 活动
				// 活动
				AppLocalCache.saveCurrentCategoryId(4);
				Intent intentClass = new Intent(this, ClassActivity.class);
				startActivity(intentClass);

			}

			if (intent.hasExtra("show_homework_fragment")) {// 跳转到做业tab
				if (homeWorkFragment != null) {
					homeWorkFragment.autoRefresh();
				}
				switchFragment = 1;
			}

			if (intent.hasExtra("show_my_fragment")) {// 跳转到我的tab
				switchFragment = 3;
			}

			if (intent != null && intent.hasExtra("show_msg_fragment")) {

				String plGroupId = intent.getStringExtra("id");
				if (plGroupId == null) {// 班级、群组申请的通知
					startActivity(new Intent(this, NotificationAct.class));
				} else if (!plGroupId.equals("")) {

					PLMessage plMessage = PLMsgGroupSqlHelper.getInstance(this)
							.getPlMsgByGroupId(Integer.valueOf(plGroupId));

					plMessage.setUnreadCount(0);
					Intent i = new Intent(this, PersonalLetterListAct.class);
					i.putExtra("pl_group", plMessage);

					startActivity(i);
				}

			}
			Intent i = null;
			if (intent != null
					&& (intent.hasExtra("show_class_like_page")
							|| intent.hasExtra("show_class_comment_page")
							|| intent.hasExtra("show_homework_like_page") || intent
								.hasExtra("show_homework_comment_page"))) {
				i = new Intent(this, WeiboDetailAct.class);
				i.putExtra("weibo_id", intent.getStringExtra("weibo_id"));

				String type = "";

				if (intent.hasExtra("show_class_like_page")
						|| intent.hasExtra("show_homework_like_page")) {
					type = "like";
					i.putExtra("showLike", "1");// like
				} else if (intent.hasExtra("show_class_comment_page")
						|| intent.hasExtra("show_homework_comment_page")) {
					type = "comment";
				}

				i.putExtra("type", type);// type--like|comment
				if (intent.hasExtra("show_homework_like_page")
						|| intent.hasExtra("show_homework_comment_page")) {
					// 跳转到做业tab并且全部刷新
					if (homeWorkFragment != null) {
						homeWorkFragment.autoRefresh();
					}
					switchFragment = 1;
				}

			}
			if (i != null) {
				startActivity(i);
				switchTab(tabItemList.get(switchFragment));
			} else {
				switchTab(tabItemList.get(switchFragment));
			}

			IMService.reset();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isAlive = true;
		setVisible(true);
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);

		String action = intent.getAction();
		if (action.equals("evvavia.action.new.message.count.changed")) {
			if (intent.hasExtra("n_homework")) {
				homeWorkCount = intent.getIntExtra("n_homework", 0);
				if (homeWorkCount != 0) {
					tvNewHomeWorkCount.setVisibility(View.VISIBLE);
					tvNewHomeWorkCount
							.setText(homeWorkCount >= 100 ? "99+" : String
									.valueOf(homeWorkCount));
				} else {
					tvNewHomeWorkCount.setVisibility(View.GONE);
				}
			}

			int count = homeWorkCount + classCount + messageCount;
			BadgeUtil.setBadgeCount(this, count);

		} else if (action.equals("evvavia.action.detect.version")) {
			detectVersion(false);
		} else if (action.equals("evvavia.action.token.exception")) {
			startActivity(new Intent(this, LoginAct.class));
			finish();
			// 通告消息 数量改变
		} else if (action
				.equals("evvavia.action.message.count.changed")) {
			if (intent.hasExtra("msgCount")) {
				messageCount = intent.getIntExtra("msgCount", 0);
				if (messageCount != 0) {
					tvNewMessageCount.setVisibility(View.VISIBLE);
					tvNewMessageCount
							.setText(messageCount >= 100 ? "99+" : String
									.valueOf(messageCount));
				} else {
					tvNewMessageCount.setVisibility(View.GONE);
				}
			}

		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void init() {

		// 加载后台配置内容
		AppLocalCache.loadAppExtend();

		initScreenSize();
		initTabView();

		switchTab(tabItemList.get(1));
		switchTab(tabItemList.get(2));
		switchTab(tabItemList.get(3));
		switchTab(tabItemList.get(0));
	}

	private void initScreenSize() {
		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point point = new Point();
			display.getSize(point);
			App.screenWidth = point.x;
			App.screenHeight = point.y;
		} else {
			App.screenWidth = display.getWidth();
			App.screenHeight = display.getHeight();
		}
	}

	private void initTabView() {
		tabItemList = TabItem.genTabItems();
		for (TabItem tabItem : tabItemList) {
			FrameLayout flTab = (FrameLayout) findViewById(tabItem
					.getTabViewID());
			ImageView ivTabIcon = (ImageView) flTab
					.findViewById(R.id.iv_tab_icon);
			TextView tvTabName = (TextView) flTab
					.findViewById(R.id.tv_tab_name);
			TextView tvTabNewCount = (TextView) flTab
					.findViewById(R.id.tv_tab_new_count);

			ivTabIcon.setImageResource(tabItem.getTabIconID());
			tvTabName.setText(tabItem.getTabNameID());

			if (tabItem.getTabNameID() == R.string.tab_message) {
				tvTabName.setTextColor(getResources().getColor(
						R.color.main_text_color_select));

			} else {
				tvTabName.setTextColor(getResources().getColor(
						R.color.main_text_color_notselect));
			}

			flTab.setTag(tabItem);
			flTab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TabItem tabItem = (TabItem) v.getTag();
					BehaviorLogBiz behaviorLogBiz = new BehaviorLogBiz();
					if (tabItem.getTabNameID() == R.string.tab_message) {// 留言
						MobclickAgent.onEvent(MainAct.this,
								UmengEventKey.MESSAGE_TAB);
						behaviorLogBiz.behavi(MainAct.this, App
								.getCurrentUser().getDefaultOrgId(),
								BehaviorLogKey.MESSAGE);
					}
					if (tabItem.getTabNameID() == R.string.tab_homework) {// 作业
						MobclickAgent.onEvent(MainAct.this,
								UmengEventKey.HOMEWORK_TAB);
						behaviorLogBiz.behavi(MainAct.this, App
								.getCurrentUser().getDefaultOrgId(),
								BehaviorLogKey.HOMEWORK);
					}
					if (tabItem.getTabNameID() == R.string.tab_find) {// 发现
						MobclickAgent.onEvent(MainAct.this,
								UmengEventKey.FIND_TAB);
						behaviorLogBiz.behavi(MainAct.this, App
								.getCurrentUser().getDefaultOrgId(),
								BehaviorLogKey.FIND);
					}
					if (tabItem.getTabNameID() == R.string.tab_my) {// 我的
						MobclickAgent.onEvent(MainAct.this,
								UmengEventKey.MY_TAB);
						behaviorLogBiz.behavi(MainAct.this, App
								.getCurrentUser().getDefaultOrgId(),
								BehaviorLogKey.MY);
					}
					if (curTabItem.getTabNameID() != tabItem.getTabNameID()) {
						switchTab(tabItem);
						switchTabcolor(tabItem);
					} else {
						((BaseTabFragment) curFragment).autoRefresh();
					}
				}
			});

			if (tabItem.getTabNameID() == R.string.tab_message) {
				tvNewMessageCount = tvTabNewCount;
			}

			if (tabItem.getTabNameID() == R.string.tab_homework) {
				tvNewHomeWorkCount = tvTabNewCount;
			}
		}
	}

	private void setCurTabViewToNormalStatus() {
		if (curTabItem != null) {
			View tabView = findViewById(curTabItem.getTabViewID());
			ImageView ivTabIcon = (ImageView) tabView
					.findViewById(R.id.iv_tab_icon);
			TextView tvTabName = (TextView) tabView
					.findViewById(R.id.tv_tab_name);

			ivTabIcon.setSelected(false);
			tvTabName.setSelected(false);
			tabView.setSelected(false);

		}
	}

	private void setTabViewToSelectedStatus(TabItem tabItem) {
		View tabView = findViewById(tabItem.getTabViewID());
		ImageView ivTabIcon = (ImageView) tabView
				.findViewById(R.id.iv_tab_icon);
		TextView tvTabName = (TextView) tabView
				.findViewById(R.id.tv_tab_name);

		ivTabIcon.setSelected(true);
		tvTabName.setSelected(true);
		tabView.setSelected(true);

		this.curTabItem = tabItem;
	}

	/**
	 * 改变底部标签文字的颜色
	 * 
	 * @param tabItem
	 */
	private void switchTabcolor(TabItem tabItem) {
		for (TabItem item : tabItemList) {
			FrameLayout flTab = (FrameLayout) findViewById(item
					.getTabViewID());

			TextView tvTabName = (TextView) flTab
					.findViewById(R.id.tv_tab_name);

			if (tabItem.getTabViewID() == item.getTabViewID()) {
				tvTabName.setTextColor(getResources().getColor(
						R.color.main_text_color_select));

			} else {
				tvTabName.setTextColor(getResources().getColor(
						R.color.main_text_color_notselect));
			}

		}
	}

	private void switchTab(TabItem tabItem) {

		setCurTabViewToNormalStatus();
		setTabViewToSelectedStatus(tabItem);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		try {
			if (curFragment == null) {
				removeRestoredFragments(TAB_FRAGMENT_CONTAINER_ID);
				curFragment = (BaseFragment) tabItem.getTabFragmentClass().newInstance();
				homeWorkFragment = (HomeWorkFragment) curFragment;
				transaction.add(TAB_FRAGMENT_CONTAINER_ID, curFragment);
				tabFragmentCache.put(tabItem.getTabNameID(), curFragment);
			} else {
				transaction.hide(curFragment);
				if (tabFragmentCache.containsKey(tabItem.getTabNameID())) {
					curFragment = tabFragmentCache.get(tabItem.getTabNameID());
					if (tabItem.getTabNameID() == R.string.tab_homework) {
						homeWorkFragment.setCateId();
					}
					transaction.show(curFragment);
				} else {
					curFragment = (BaseFragment) tabItem.getTabFragmentClass().newInstance();
					tabFragmentCache.put(tabItem.getTabNameID(), curFragment);
					transaction.add(TAB_FRAGMENT_CONTAINER_ID, curFragment);
					switch (tabItem.getTabNameID()) {
					case R.string.tab_homework: {
						homeWorkFragment = (HomeWorkFragment) curFragment;
						break;
					}
					case R.string.tab_find: {
						findFragmentNew = (FindFragmentNew) curFragment;
						break;
					}
					case R.string.tab_my: {
						myFragment = (MyFragment) curFragment;
						break;
					}
					}
				}
			}
			transaction.commitAllowingStateLoss();
		} catch (IllegalAccessException e) {

		} catch (InstantiationException e) {

		}
	}

	long lastBackKeyDownTime = 0;

	@Override
	public void onBackPressed() {
		if (curFragment.isTabFragment()) {
			if (System.currentTimeMillis() - lastBackKeyDownTime > 2000L) {
				App.Logger.t(this, R.string.click_again_to_exit);
				lastBackKeyDownTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		curFragment.onActivityResult(requestCode, resultCode, data);
	}

	private void initPollThread() {
		int interval = 30000;
		MessageCountPollThread.getInstance(this, interval).start();
	}

	private void detectVersion(final boolean silent) {
		versionDetectTask = new BizDataAsyncTask<VersionDescription>() {

			@Override
			protected VersionDescription doExecute() throws ZYException,
					BizFailure {
				return SquareBiz.detectNewVersion();
			}

			@Override
			protected void onExecuteSucceeded(final VersionDescription result) {

				if (!DeviceUtil.getVesionName(MainAct.this).equals(
						result.getVersionName())) {
					new NewVersionHelper() {

						@Override
						protected void onDownloadApk() {
							downloadApk();
						}

					}.promptNewVersion(result.getVersionDescription());
				} else if (!silent) {
					App.Logger.t(MainAct.this, R.string.already_new_version);
				}
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				if (!silent) {
					App.Logger.t(MainAct.this, R.string.no_new_version);
				}
			}

			@Override
			protected void onExecuteException(ZYException exception) {
				if (!silent) {
					App.Logger.t(MainAct.this, R.string.no_new_version);
				}
			}

		};
		versionDetectTask.execute();
	}

	private void downloadApk() {
		apkDownloadTask = new BizDataAsyncTask<File>() {

			@Override
			protected void onExecuteSucceeded(File result) {
				NetworkFileUtil.installApk(MainAct.this, result);
			}

			@Override
			protected void onExecuteException(ZYException exception) {
				App.Logger.t(MainAct.this,
						R.string.msg_new_version_detect_exception);
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				App.Logger.t(MainAct.this,
						R.string.msg_new_version_detect_exception);
			}

			@Override
			protected File doExecute() throws ZYException, BizFailure {

				File file = new File(AppConfig.EXT_STORAGE_ROOT + File.separator
						+ "evvavia", AppConfig.APK_NAME_FOR_UPGRADE);

				try {
					HttpUtil.downloadFile(AppConfig.NEW_VERSION_APK_URL, file,
							new ApkDownloadCallback());
					return file;
				} catch (IOException e) {
					throw new ZYException("download apk failure");
				}
			}
		};

		apkDownloadTask.execute();
	}

	private class ApkDownloadCallback implements HttpUtil.IDownloadCallback {

		private NotificationManager updateNotificationManager = null;
		private Notification updateNotification = null;
		private Intent updateIntent = null;
		private PendingIntent updatePendingIntent = null;

		@Override
		public void onProgress(long currentSize, long totalSize) {
			updateNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			updateNotification = new Notification();
			updateIntent = new Intent(Intent.ACTION_VIEW);
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			updateIntent.setType("application/vnd.android.package-archive");
			updatePendingIntent = PendingIntent.getActivity(MainAct.this, 0,
					updateIntent, 0);

			updateNotification.icon = R.drawable.about_icon;
			updateNotification.tickerText = "开始下载";
			if (currentSize != totalSize) {
				updateNotification.setLatestEventInfo(MainAct.this, "正在下载", (currentSize * 100 / totalSize) + "%", null);
			} else {
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotification.setLatestEventInfo(MainAct.this, "下载完成", "100%", updatePendingIntent);
			}
			updateNotificationManager.notify(0, updateNotification);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		App.Logger.e("MainAct","MainAct onDestroy");
		MessageCountPollThread m = MessageCountPollThread.getInstance();
		m.setCancelled(true);
		m.destroy();
		isAlive = false;
		if (versionDetectTask != null) {
			versionDetectTask.cancel(true);
		}
		if (apkDownloadTask != null) {
			apkDownloadTask.cancel(true);
		}
		stopService(new Intent(this, BackgroundJobService.class));
		stopService(new Intent(this, IMService.class));
		SqlHelper.closeDb();
	}

	@Override
	protected void onPause() {
		super.onPause();
		setVisible(false);
	}

	@SuppressLint("SimpleDateFormat")
	private void checkPrompt(){

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String strDate =  format.format(date);
        promptDate = AppConfig.getPromptDate();

        // 每天最多提示一次
        if(!strDate.equals(promptDate)){
            promptDate = strDate;
            new EasyLocalTask<Void, String> (){

                @Override
                protected String doInBackground(Void... params) {
                    String tempResult = "";
                    HttpGet httpGet = new HttpGet(AppConfig.PROMPT_TEXT_URL);
                    try {
                        HttpResponse httpResponses = new DefaultHttpClient().execute(httpGet);

						if (httpResponses.getStatusLine().getStatusCode() == 200) {

							InputStream is = httpResponses.getEntity().getContent();

							BufferedReader buReader = new BufferedReader( new InputStreamReader(is));

							String s = buReader.readLine();
							while (s != null) {

								Log.e("LoginAct java ", "the result is : " + s);

								tempResult = tempResult + s;
								s = buReader.readLine();
							}

							is.close();
							return tempResult;
						}

                    } catch (ClientProtocolException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();

                    }


                    return tempResult;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    if(result != null && !result.trim().equals("")){
                        try {
                            JSONObject tempJSO = new JSONObject(
                                    result.toString());

                            if (tempJSO.has("show")
                                    && tempJSO.getInt("show") == 1) {
                                    if (tempJSO.has("msg")) {
                                        String msg = tempJSO.getString("msg");
                                        new PromptOk(MainAct.this){
                                        }.show("提示",msg,"确定");
                                        AppConfig.savePromptDate(promptDate);
                                    }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                }
            }.execute();
        }
    }
}
