/*
 * Collects an account and password, authenticates on a background task, and routes the user by the
 * returned user type and init flag. The user goes to MainAct or GuideAct, to OrgApplyAct for
 * accounts not yet initialized, or only sees a message for parent and student accounts. The
 * account and area fields are prefilled from AppConfig. Feedback intents from the registration,
 * password reset, organization apply and area selection screens fill in fields or close this
 * screen. On creation it also fetches a prompt text whenever the stored prompt date differs from
 * today, and shows it in a dialog if the server asks for that.
 */
package cn.evvavia.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.DeviceUtil;
import cn.allrun.android.utils.SoftInputUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.AppSession;
import cn.evvavia.R;
import cn.evvavia.api.biz.Oauth2Biz;
import cn.evvavia.api.biz.SchoolCircleBiz;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.Auth;
import cn.evvavia.model.City;
import cn.evvavia.model.Token;
import cn.evvavia.model.User;
import cn.evvavia.ui.home.OrgAppsAct;
import cn.evvavia.ui.init.InputCodeAct;
import cn.evvavia.ui.init.OrgApplyAct;
import cn.evvavia.ui.init.PasswordForgottenAct;
import cn.evvavia.util.ui.PromptOk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAct extends BaseReceiverAct implements View.OnClickListener {

	private BizDataAsyncTask<Auth> loginTask;
	private EditText edtAccount;
	private EditText edtPassword;
	private WaitingView waitingView;
	private EditText edtArea;
	private String promptDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.login);

		init();
		checkPrompt();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null) {
			// A "user" parcelable extra refills both the account and password fields when this
			// activity receives a new intent.
			User user = (User) intent.getParcelableExtra("user");
			if (user != null) {
				edtAccount.setText(user.getPhoneNumber());
				edtPassword.setText(user.getPassword());
			}
		}
	}

	@Override
	protected void onFeedback(Intent intent) {
		// The action is read without a null check, so every intent delivered here must carry an
		// action.
		String action = intent.getAction();
		if (action.equals("evvavia.action.create.org.ok")) {
			finish();
		}

		if (action.equals("evvavia.action.reset.password.ok")) {
			edtAccount.setText(intent.getStringExtra("account"));
			edtPassword.requestFocus();
		}
		if (action.equals("evvavia.action.apply.org.ok") || action.equals("evvavia.action.register.ok")) {
			finish();
		}
		if (action.equals("evvavia.action.select.area.ok")) {
			String areaname = intent.getStringExtra("areaName");
			if (areaname != null) {
				edtArea.setText(areaname);
			}
		}
		if (action.equals("evvavia.action.register.ok.set.phonenumber")) {
			String phoneNumber = intent.getStringExtra("phoneNumber");
			if (phoneNumber != null && !phoneNumber.equals("")) {
				// 注册成功后，设置phoneNumber
				edtAccount.setText(phoneNumber);
				// After registering with a phone number, the account field takes that number and
				// the password field takes a fixed default value.
				edtPassword.setText("888888");

			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void init() {

		((ImageView) findViewById(R.id.iv_icon_login)).setImageResource(R.drawable.icon);

		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);

		edtAccount = (EditText) findViewById(R.id.edt_account);
		if (AppConfig.getPhoneNumber() != null && !AppConfig.getPhoneNumber().equals("")) {
			edtAccount.setText(AppConfig.getPhoneNumber());
		}
		edtPassword = (EditText) findViewById(R.id.edt_password);

		edtArea = (EditText) findViewById(R.id.edt_area);
		edtArea.setOnClickListener(selectAreaListener);
		String areaname = AppConfig.getAreaName();
		// A stored area name is shown only when it is non-blank and not the literal "error".
		if (areaname != null && !areaname.trim().equals("") && !areaname.equals("error")) {
			edtArea.setText(areaname);
		}

		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		TextView tvRegist = (TextView) findViewById(R.id.tv_regist);
		tvRegist.setOnClickListener(this);
		TextView tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
		tvForgetPassword.setOnClickListener(this);

		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		tvVersion.setText("V" + DeviceUtil.getVesionName(this));

	}

	/**
	 * Maps each City to its name in the same order; an empty list gives an empty array.
	 */
	private String[] processData(List<City> tempC) {

		String[] tempCities = new String[tempC.size()];
		for (int i = 0; i < tempC.size(); i++) {
			tempCities[i] = tempC.get(i).getcName();
		}
		return tempCities;
	}

	/**
	 * Opens SelectProvinceAct. The chosen area name comes back through the select.area.ok feedback
	 * handled in onFeedback.
	 */
	View.OnClickListener selectAreaListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent gotoSelectProvince = new Intent(LoginAct.this, SelectProvinceAct.class);
			ActivityUtil.startActivity(LoginAct.this, gotoSelectProvince);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_regist: {
			Intent i = new Intent(this, InputCodeAct.class);
			ActivityUtil.startActivity(this, i);
			break;
		}
		case R.id.tv_forget_password: {
			Intent intent = new Intent(this, PasswordForgottenAct.class);
			// Passes the trimmed account so the reset screen can prefill it; the reset.password.ok
			// feedback later sends an account back.
			intent.putExtra("account", edtAccount.getText().toString().trim());
			ActivityUtil.startActivity(this, intent);
			break;
		}
		}
	}

	/**
	 * Both fields are trimmed first, so whitespace-only input counts as empty. The account is
	 * checked before the password, so only one message shows and focus moves to the first empty
	 * field.
	 */
	private void login() {
		String account = edtAccount.getText().toString().trim();
		String password = edtPassword.getText().toString().trim();

		if (StringUtil.isEmpty(account)) {
			App.Logger.t(App.getAppContext(), R.string.msg_account_empty);
			edtAccount.requestFocus();
			return;
		}

		if (StringUtil.isEmpty(password)) {
			App.Logger.t(App.getAppContext(), R.string.msg_password_empty);
			edtPassword.requestFocus();
			return;
		}

		// The keyboard is hidden only after both fields pass validation.
		SoftInputUtil.hideSoftKeyboard(edtAccount);
		doLogin(account, password);

	}

	private void doLogin(final String account, final String password) {

		// Kept in a field so onDestroy can cancel it.
		loginTask = new BizDataAsyncTask<Auth>() {

			@Override
			protected Auth doExecute() throws ZYException, BizFailure {
				User user = new User(account, password);
				// 保存密码
				AppConfig.savePassword(StringUtil.toMD5String(password));
				// 保存账号
				AppConfig.savePhoneNumber(account);

				Token token = Oauth2Biz.accessToken(user);
				// 获取数据中心的token
				String dataCenterToken = AppConfig.getDataCenterToken();
				// A null or blank stored data-center token triggers a new request; otherwise the
				// saved one is kept.
				if (dataCenterToken == null || dataCenterToken.trim().equals("")) {
					Token token2 = SchoolCircleBiz.accessToken(user);
					AppConfig.saveDataCenterToken(token2.getAccessToken());
				}

				User usrInfo = UserBiz.getUserInfo(token.getAccessToken());

				return new Auth(token.getAccessToken(), usrInfo);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Auth result) {

				User user = result.getUser();
				// User types "P" and "S" only get a message and stay on this screen; any other
				// type continues.
				if ("P".equals(user.getUserType())) {
					// 工夫微课不能登录家长账号
					App.Logger.t(LoginAct.this, R.string.msg_user_twi_parent_type);
				} else if ("S".equals(user.getUserType())) {
					App.Logger.t(LoginAct.this, R.string.msg_user_twi_student_type);
					// 工夫微课不能登录学生账号
				} else {

					// With init flag 1, the auth is cached with persistence and the next screen
					// depends on the guide flag. Otherwise the auth is cached without persistence
					// and the user goes to OrgApplyAct with the typed password put back on the
					// user and "from" set to 0. In that case this screen stays open until an
					// apply.org.ok or register.ok feedback closes it.
					if (result.getUser().getInited() == 1) {
						cacheAuthInfo(result, true);
						if (AppLocalCache.isGuideReaded()) {
							ActivityUtil.startActivity(LoginAct.this, new Intent(LoginAct.this, MainAct.class));
						} else {
							ActivityUtil.startActivity(LoginAct.this, new Intent(LoginAct.this, GuideAct.class));
						}
						LoginAct.this.finish();
					} else {
						cacheAuthInfo(result, false);
						App.Logger.t(LoginAct.this, R.string.msg_user_not_init);
						Intent intent = new Intent(LoginAct.this, OrgApplyAct.class);
						user.setPassword(password);
						intent.putExtra("from", 0);
						intent.putExtra(OrgAppsAct.KEY_CURRENT_USER, user);
						ActivityUtil.startActivity(LoginAct.this, intent);

					}
					// Runs in both init branches but not for parent or student accounts.
					cacheAppExtend();
				}
			}
		};
		loginTask.execute();
	}

	private void cacheAuthInfo(Auth auth, boolean persistence) {
		AppSession session = getAppSession();
		session.cacheAuthInfo(auth, persistence);
	}

	private void cacheAppExtend() {
		AppLocalCache.cacheAppExtend();
	}

	@Override
	public void onBackPressed() {
		App.exit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending login task when this screen is destroyed.
		if (loginTask != null) {
			loginTask.cancel(true);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void checkPrompt() {
		Calendar lastTime = Calendar.getInstance();
		Date date = lastTime.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String strDate = format.format(date);
		promptDate = AppConfig.getPromptDate();
		if (!strDate.equals(promptDate)) {
			// promptDate now holds today's string; onPostExecute saves it only if it shows the
			// dialog.
			promptDate = strDate;
			new EasyLocalTask<Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					HttpGet httpGet = new HttpGet(AppConfig.PROMPT_TEXT_URL);
					// Stays empty on a non-200 status or an I/O error, and onPostExecute treats an
					// empty result as nothing to show.
					String tempResult = "";
					try {
						HttpResponse httpResponses = new DefaultHttpClient().execute(httpGet);
						if (httpResponses.getStatusLine().getStatusCode() == 200) {
							InputStream is = httpResponses.getEntity().getContent();
							BufferedReader buReader = new BufferedReader(new InputStreamReader(is));
							String s = buReader.readLine();

							while (s != null) {
								// Lines are joined without separators, so a JSON body spread over
								// several lines becomes one string.
								tempResult += s;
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
					if (null != result) {
						JSONObject tempJSO;
						try {
							if (result == null || result.trim().equals("")) {
								return;
							}
							tempJSO = new JSONObject(result.toString());
							// The dialog appears only when "show" equals 1 and "msg" exists.
							// Malformed JSON or a non-integer "show" throws JSONException, which
							// is printed and ignored.
							if (tempJSO.has("show") && tempJSO.getInt("show") == 1 && tempJSO.has("msg")) {
								String msg = tempJSO.getString("msg");
								new PromptOk(LoginAct.this) {
								}.show("提示", msg, "确定");
								AppConfig.savePromptDate(promptDate);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// doinbackgroud的返回值在该方法中
			}.execute();
		}

	}
}
