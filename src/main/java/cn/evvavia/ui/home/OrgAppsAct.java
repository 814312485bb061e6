/*
 * Lists the apps of the current user's default organisation, split into an organisation section
 * and a public section. On create it binds the back button and starts a task that fetches the
 * apps, showing the waiting view until it ends. On success each app becomes an inflated row added
 * to one of two containers by its type. Tapping a row opens the app's entry URL in WebAct. Before
 * that, a flag in AppLocalCache is checked; if it is not yet set, the current organisation is
 * first sent to the server.
 */
package cn.evvavia.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.AppBiz;
import cn.evvavia.api.biz.OrganizationBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.OrgApp;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.util.ui.WebAct;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.List;

public class OrgAppsAct extends BaseReceiverAct {
	public static String KEY_CURRENT_USER = "key_current_user";

	private LinearLayout llOrgApps, llPublicApps;
	private WaitingView waitingView;
	private BizDataAsyncTask<Void> setCurrentOrgIdTask;

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				OrgAppsAct.this.finishWithAnim();
				break;
			}
		}
	};
	/**
	 * Holds the app list task started in retrieveAllApps; onDestroy does not read this field.
	 */
	BizDataAsyncTask<List<OrgApp>> task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_apps);
		init();
	}

	private void init() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(listener);

		llOrgApps = (LinearLayout) findViewById(R.id.ll_org_apps);
		llPublicApps = (LinearLayout) findViewById(R.id.ll_public_apps);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);

		retrieveAllApps();
	}

	private void retrieveAllApps() {
		task = new BizDataAsyncTask<List<OrgApp>>() {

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
			protected List<OrgApp> doExecute() throws ZYException, BizFailure {

				// Uses the default organisation id of App's current user, while the server call in
				// open3rdApp sends AppLocalCache's current organisation id.
				return AppBiz.retrieveAllApps(App.getCurrentUser()
						.getDefaultOrgId());
			}

			@Override
			protected void onExecuteSucceeded(List<OrgApp> result) {
				// Only a non-empty result makes llOrgApps visible and builds rows; llPublicApps
				// visibility is not changed here.
				if (result.size() != 0) {
					llOrgApps.setVisibility(View.VISIBLE);
					constructAppsView(result);
				}
			}

		};
		task.execute();
	}

	private void constructAppsView(List<OrgApp> oas) {
		int size = oas.size();
		for (int i = 0; i < size; i++) {
			final OrgApp oa = oas.get(i);
			RelativeLayout llAppItem = (RelativeLayout) View.inflate(this,
					R.layout.app_item, null);

			TextView tvAppName = (TextView) llAppItem
					.findViewById(R.id.tv_app_name);
			ImageView ivAppLogo = (ImageView) llAppItem
					.findViewById(R.id.iv_app_logo);

			tvAppName.setText(oa.getAppName());
			ImageHolder.setAvatar(ivAppLogo,
					AppConfig.SERVER_STORAGE_APP_URL + oa.getLargeIconUrl(),
					R.drawable.default_serving_logo);

			// The app is put in the row's tag and read back in the click listener.
			llAppItem.setTag(oa);
			llAppItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final OrgApp oa = (OrgApp) v.getTag();
					open3rdApp(oa);
				}
			});

			// A divider view goes into the same container right after each row.
			View div = new View(this);
			div.setBackgroundResource(R.drawable.common_divider_line);
			// Type 2 goes to the organisation section; every other type goes to the public
			// section.
			if (oa.getType() == 2) {
				llOrgApps.addView(llAppItem);
				llOrgApps.addView(div);
			} else {
				llPublicApps.addView(llAppItem);
				llPublicApps.addView(div);
			}
		}
	}

	private void open3rdApp(final OrgApp oa) {

		// Once the flag is set, taps open the app at once. Otherwise the app opens only after the
		// server call succeeds, and the flag is set first so later taps skip the call; if the call
		// fails, nothing opens and the flag stays unset.
		if (AppLocalCache.isServerOrgIdModified()) {
			doOpen3rdApp(oa);
		} else {
			// 先在服务端设置当前机构，成功后再打开应用
			setCurrentOrgIdTask = new BizDataAsyncTask<Void>() {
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
				protected void onExecuteSucceeded(Void _result) {
					AppLocalCache.saveServerOrgIdModified(true);
					doOpen3rdApp(oa);
				}

				@Override
				protected Void doExecute() throws ZYException, BizFailure {
					OrganizationBiz.setCurrentOrgForMobile(AppLocalCache
							.getCurrentOrgId());
					return null;
				}
			};

			setCurrentOrgIdTask.execute();
		}
	}

	private void doOpen3rdApp(OrgApp oa) {
		// The app name and entry URL are passed under the keys "title" and "url".
		Intent intent = new Intent(OrgAppsAct.this, WebAct.class);
		intent.putExtra("title", oa.getAppName());
		intent.putExtra("url", oa.getAppEntry());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The field stays null until a tap takes the server path, so this check avoids cancelling
		// a task that was never created.
		if (setCurrentOrgIdTask != null) {
			setCurrentOrgIdTask.cancel(true);
		}
	}
}
