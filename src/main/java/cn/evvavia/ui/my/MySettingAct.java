/*
 * Settings screen for the signed-in user. onCreate starts a background fetch of the user's detail,
 * then wires the back, password-reset, version-check, clear-cache, about and logout rows to
 * onClick, plus a home-notice switch. The fetch stores its result in the user field, which the
 * password-reset row needs. Clearing the cache, logging out and toggling the switch each run a
 * task that shows waitingView while it works. Clearing and logging out ask for confirmation first.
 */
package cn.evvavia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.FileUtil;
import cn.allrun.android.view.SwitchButton;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.UserSqlHelper;
import cn.evvavia.local.data.WeiboActivitySqlHelper;
import cn.evvavia.local.data.WeiboHomeworkSqlHelper;
import cn.evvavia.local.data.WeiboInformationSqlHelper;
import cn.evvavia.local.data.WeiboNoticeSqlHelper;
import cn.evvavia.model.Organization;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.model.User;
import cn.evvavia.model.UserDetail;
import cn.evvavia.service.BackgroundJobService;
import cn.evvavia.service.IMService;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.LoginAct;
import cn.evvavia.ui.init.PasswordResetAct;
import cn.evvavia.util.ui.PromptOkCancel;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * <p>
 * 设置界面 1、设置密码 2、版本检测 3、清除缓存 4、关于 5、手动注销，退出到登录界面
 * </p>
 * 
 */
public class MySettingAct extends BaseReceiverAct implements View.OnClickListener {
	/**
	 * Holds the latest clear-cache task; each confirmed prompt replaces it with a new one.
	 */
	BizDataAsyncTask<Void> clearCacheTask;
	private SwitchButton homeNotice;
	/**
	 * Module and item keys sent with the home-notice switch; changeNoticeState also compares the
	 * module against MODULE_HOME to pick which local state to save.
	 */
	private static String MODULE_HOME = "home";// 模块
	private static String TYPE_HOME = "hmessonoff";// 设置项目的下标
	/**
	 * Non-null while a user-detail fetch is running, so retrieveUserDetailById will not start a
	 * second one until onPostExecute clears it.
	 */
	private BizDataAsyncTask<UserDetail> task;
	/**
	 * Filled by the detail fetch; stays null until it returns, and also when the server sends no
	 * user.
	 */
	private User user;
	private WaitingView waitingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.addActivity(this);
		setContentView(R.layout.my_set);

		retrieveUserDetailById();

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		LinearLayout btnLogout = (LinearLayout) findViewById(R.id.btn_logout);
		LinearLayout llVersionDetect = (LinearLayout) findViewById(R.id.ll_version_detect);
		LinearLayout llClearCache = (LinearLayout) findViewById(R.id.ll_clear_cache);
		LinearLayout llAbout = (LinearLayout) findViewById(R.id.ll_about_startcity);
		LinearLayout llSetPassword = (LinearLayout) findViewById(R.id.set_password_ll);

		homeNotice = (SwitchButton) findViewById(R.id.btn_home_notice);
		// The switch starts from the locally cached state. The listener is attached only after
		// setChecked, so this initial value sends no request.
		homeNotice.setChecked(AppLocalCache.getHomeNoticeState());
		homeNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle sends one request; the cached state changes only when the server
				// reports success.
				changeNoticeState(MODULE_HOME, TYPE_HOME, isChecked);
			}
		});

		waitingView = (WaitingView) findViewById(R.id.waiting_view);

		btnLogout.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		llSetPassword.setOnClickListener(this);
		llVersionDetect.setOnClickListener(this);
		llClearCache.setOnClickListener(this);
		llAbout.setOnClickListener(this);
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.set_password_ll:
			// The event is logged on every tap, even before the user detail has arrived.
			MobclickAgent.onEvent(this, UmengEventKey.PASSWORD_RESET);
			// Until the fetch from onCreate returns a user, the tap opens nothing.
			if (user != null) {
				Intent intent = new Intent(this, PasswordResetAct.class);
				intent.putExtra("account", user.getPhoneNumber());
				ActivityUtil.startActivity(this, intent);
			}
			break;
		case R.id.ll_clear_cache:
			clearCache();
			break;
		case R.id.ll_version_detect:
			detectVersion();
			break;
		case R.id.ll_about_startcity:
			showAbout();
			break;
		case R.id.btn_logout:
			logout();
			break;
		}
	}

	/**
	 * 检测版本
	 */
	private void detectVersion() {
		App.Logger.t(this, R.string.detecting_new_version);
		// This screen only shows the detecting message and broadcasts the action; the check itself
		// belongs to whatever receives it.
		sendBroadcast(new Intent("evvavia.action.detect.version"));
	}

	/**
	 * 清除缓存
	 */
	private void clearCache() {
		// Nothing is cleared until the user confirms the prompt.
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				clearCacheTask = new BizDataAsyncTask<Void>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						waitingView.show();
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						// Hidden here rather than in onExecuteSucceeded, which only shows the
						// success message.
						waitingView.hide();
					}

					@Override
					protected Void doExecute() throws ZYException, BizFailure {
						// 清除文件缓存
						File dir = new File(Environment.getExternalStorageDirectory(), "evvavia");
						// The evvavia folder is emptied only when it exists; without it the file
						// step is skipped and the Weibo tables are still cleared.
						if (dir.exists()) {
							FileUtil.deleteDir(dir, false);
						}
						// 清除微博缓存
						WeiboHomeworkSqlHelper.getInstance(MySettingAct.this).clearWeibo();

						WeiboInformationSqlHelper.getInstance(MySettingAct.this).clearWeibo();

						WeiboNoticeSqlHelper.getInstance(MySettingAct.this).clearWeibo();

						WeiboActivitySqlHelper.getInstance(MySettingAct.this).clearWeibo();
						return null;
					}

					@Override
					protected void onExecuteSucceeded(Void result) {
						App.Logger.t(MySettingAct.this, R.string.clear_cache_succeed);
					}
				};
				clearCacheTask.execute();
			}
		}.show(R.string.prompt, R.string.confirm_clear_cache);
	}

	/**
	 * 显示“关于”界面
	 */
	private void showAbout() {
		ActivityUtil.startActivity(this, new Intent(this, AboutAct.class));
	}

	/**
	 * 退出账号
	 */
	private void logout() {
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				// 清除帖子，评论，关心的数据
				AppLocalCache.saveWeiboDraft("");
				AppLocalCache.saveWeiboCommentDraft("");
				AppLocalCache.saveCareDraft("");
				doLogout();
			}
		}.show(R.string.logout, R.string.confirm_logout);
	}

	/**
	 * 退出账号
	 */
	private void doLogout() {
		new EasyLocalTask<Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// 显示进度条
				waitingView.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The stored user and the data-center token are cleared here; services are stopped
				// only after this finishes.
				UserSqlHelper uh = UserSqlHelper.getInstance(MySettingAct.this);
				uh.clearUser();
				AppConfig.saveDataCenterToken("");
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Order: the IM and background-job services stop, the logout broadcast goes out,
				// LoginAct starts, then this screen finishes and App.exit runs.
				stopService(new Intent(MySettingAct.this, IMService.class));
				stopService(new Intent(MySettingAct.this, BackgroundJobService.class));
				sendBroadcast(new Intent("evvavia.action.logout"));

				ActivityUtil.startActivity(MySettingAct.this, new Intent(MySettingAct.this, LoginAct.class), false);

				finish();
				App.exit();
				waitingView.hide();
			}
		}.execute();
	}

	/**
	 * Sends isChecked as 1 or 0 with module and type. waitingView is hidden on both success and
	 * failure. A true result saves the value as the home state when module equals MODULE_HOME, and
	 * as the school-letter state for any other module. A false result leaves the cache unchanged
	 * and shows a failure message.
	 */
	private void changeNoticeState(final String module, final String type, final boolean isChecked) {
		// 推送提醒开关
		waitingView.show();
		new BizDataAsyncTask<Boolean>() {

			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {

				return UserBiz.setMessOnOff(isChecked ? 1 : 0, module, type);
			}

			@Override
			protected void onExecuteSucceeded(Boolean result) {
				waitingView.hide();
				if (result) {
					if (module.equals(MODULE_HOME)) {
						AppLocalCache.saveHomeNoticeState(isChecked);
					} else {
						AppLocalCache.saveSchoolLetterNoticeState(isChecked);
					}
				} else {
					App.Logger.t(MySettingAct.this, "修改状态失败！");
				}
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				waitingView.hide();
			}

		}.execute();
	}

	/** 获取当前用户详情，选定默认机构并更新缓存的用户。 */
	private void retrieveUserDetailById() {
		// A call made while task is still set does nothing.
		if (task == null) {
			task = new BizDataAsyncTask<UserDetail>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected UserDetail doExecute() throws ZYException, BizFailure {

					UserDetail result = UserBiz.detail_new(App.getCurrentUser().getId(), null);
					user = result != null ? result.getUser() : null;
					if (result != null && user != null) {
						List<Organization> orgList = user.getOrganizations();
						// A missing or empty organization list skips choosing one and the cache
						// update; the detail is returned as fetched.
						if (orgList != null && orgList.size() != 0) {
							int mdefaultOrgid = 0;
							boolean bFlag = false;
							int orgid = 0;
							// Walks the organizations in order, stopping at the one whose id
							// equals the current default org id, and remembers the id of the last
							// orgType 0 entry seen before that. Example: with [id 5 type 1, id 7
							// type 0, id 9 type 0] and default 3, orgid becomes 9. With default 7,
							// the loop stops at id 7 with orgid 0 and mdefaultOrgid 7.
							for (Organization org : orgList) {
								if (App.getCurrentUser().getDefaultOrgId() == org.getId()) {
									mdefaultOrgid = App.getCurrentUser().getDefaultOrgId();
									bFlag = true;
									break;
								}
								if (org.getOrgType() == 0) {
									orgid = org.getId();
								}
							}

							// Choice order: the default if it was found and is non-zero, else a
							// non-zero orgid, else the first organization's id.
							if (bFlag == true && mdefaultOrgid != 0) {
								user.loadData(mdefaultOrgid);
							} else if (orgid != 0) {
								user.loadData(orgid);
							} else {
								user.loadData(orgList.get(0).getId());
							}

							// The cache update and the class-change broadcast happen only when an
							// organization was chosen.
							getAppSession().updateCacheUser(user);

							Intent intent = new Intent("evvavia.action.attention.class.change");
							sendBroadcast(intent);
							return result;
						}
					}

					return result;
				}

				@Override
				protected void onExecuteSucceeded(UserDetail result) {
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Clearing task lets a later call start a new fetch.
					task = null;
				}
			};
			task.execute();
		}

	}
}
