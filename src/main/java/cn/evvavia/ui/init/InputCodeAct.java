/*
 * Screen where the user enters either a school code or a teacher invitation code and is sent to
 * the matching registration screen. On creation it downloads the school list as a JSON array from
 * AppConfig.SCHOOL_CODE_LIST_URL into schoolList, and closes itself if nothing comes back. The
 * next button reads the code. An empty code opens general registration, a code starting with 1 is
 * checked with the server as an invitation code, and a code starting with 0 is matched against the
 * downloaded schools. The screen also closes once a registration broadcast reports that the phone
 * number has been set.
 */
package cn.evvavia.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.TrustAppBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.model.City;
import cn.evvavia.ui.BaseReceiverAct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入学校码或教师邀请码
 */

public class InputCodeAct extends BaseReceiverAct implements View.OnClickListener{
	private EditText editCode;
	private Button btnBack;
	private Button btnNext;

	/**
	 * Filled by the post-execute step of getSchoolInfo; school codes are looked up here, so a
	 * lookup made before the download finishes finds nothing.
	 */
	private List<City> schoolList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_code_act);
		init();
		getSchoolInfo();
	}

	private void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		schoolList = new ArrayList<City>();
		editCode = (EditText) findViewById(R.id.editTextCode);

	}

	private void getSchoolInfo() {
		waitingView.show();
		new EasyLocalTask<Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				String url = AppConfig.SCHOOL_CODE_LIST_URL;
				HttpGet httpRequest = new HttpGet(url);
				try {
					HttpResponse httpReponse = new DefaultHttpClient()
							.execute(httpRequest);
					// Only a 200 response is read; any other status or an I/O failure leaves
					// result empty, which onPostExecute treats as a failed download.
					if (httpReponse.getStatusLine().getStatusCode() == 200) {
						InputStream input = httpReponse.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(
								input));
						String line = reader.readLine();
						while (line != null) {
							result += line;
							line = reader.readLine();
						}
						input.close();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				waitingView.hide();
				// A blank body shows an error and closes the screen; a JSON error partway through
				// leaves the schools parsed so far in the list.
				if (result != null && !result.trim().equals("")) {
					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = new JSONObject(jsonArray.get(i)
									.toString());
							schoolList.add(new City(obj));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else{
					App.Logger.t(InputCodeAct.this, "获取学校信息失败，请重试");
					finishWithAnim();
				}
			}
		}.execute();

	}

	public void openActivityByDifferentCode() {
		String code = editCode.getText().toString().trim();
		if (code != null && !code.equals("")) {
			// Invitation codes are verified asynchronously; because they start with 1, the
			// school-code branch below never applies to them.
			if (code.startsWith("1")) {//邀请码
				checkCode(code);
			}
		}
		else{
			Intent intent = new Intent(this, RegisterActNew.class);
			startActivityForResult(intent, 0);
			return ;
		}
		if (code.startsWith("0")) {

			int codeInt;
			try {
				// The digits after the leading 0, minus 10000, give the school id: for 010023,
				// 10023 - 10000 = 23, which matches a school whose id is 23.
				codeInt = Integer.parseInt(code.substring(1));
			} catch (NumberFormatException e) {
				App.Logger.t(InputCodeAct.this, "学校码有误，请输入正确的学校码！");
				return ;
			}
			// The error shows only when the last school fails to match, so it appears at most
			// once, and an empty list shows no message. Codes starting with anything other than 0
			// or 1 do nothing.
			for (int i = 0; i < this.schoolList.size(); i++) {
				City c = this.schoolList.get(i);
				if (c.getSch_id() == codeInt-10000) {
					// The matched school id is stored in AppConfig, and its name is broadcast as
					// the selected area before RegisterBySchoolCodeAct opens.
					AppConfig.setSch_id(c.getSch_id());
					Intent areaReceiver = new Intent(
							"evvavia.action.select.area.ok");
					areaReceiver.putExtra("areaName", c.getcName());
					App.getAppContext().sendBroadcast(areaReceiver);
					Intent intent = new Intent(this, RegisterBySchoolCodeAct.class);
					startActivityForResult(intent, 0);
					return ;		
				}else if(i==(this.schoolList.size()-1)){
					App.Logger.t(InputCodeAct.this, "学校码有误，请输入正确的学校码！");
				} 
			}
		}
	}

	private void checkCode(final String code){

		BizDataAsyncTask<Integer> task = new BizDataAsyncTask<Integer>(waitingView) {
			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				// The server's answer is parsed as an integer; 1 means the code is valid and is
				// passed on to RegisterInvitationCodeAct, and any other value shows a toast.
				int validate = Integer.parseInt(TrustAppBiz.checkInvitationCode("T", code));
				return validate;
			}

			@Override
			protected void onExecuteSucceeded(Integer result) {
				if(result != null && result==1){
					Intent intent =new Intent(InputCodeAct.this,RegisterInvitationCodeAct.class);
					intent.putExtra("invitationCode",code);
					startActivityForResult(intent, 0);
				}else{
					Toast.makeText(InputCodeAct.this, "请输入有效的学校码或教师邀请码", Toast.LENGTH_LONG).show();
				}

			}
		};
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;

		case R.id.btn_next:
			openActivityByDifferentCode();
			break;
		}
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		String action = intent.getAction();
		// Once a registration flow reports that the phone number is set, this screen closes too,
		// so the user does not return to code entry.
		if (action.equals("evvavia.action.register.ok.set.phonenumber")) {
			finishWithAnim();
		}
	}
}
