package cn.evvavia.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.allrun.android.utils.ActivityUtil;
import cn.evvavia.R;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.Auth;
import cn.evvavia.model.User;
import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;
import cn.evvavia.ui.GuideAct;
import cn.evvavia.ui.MainAct;
import cn.evvavia.ui.home.OrgAppsAct;

/**
 * 申请加入班级 after the first login of a user who is in no class yet: join a class as JoinOrgAct
 * does, or create one in CreateOrgAct. Once in a class the login is kept, "apply.org.ok" closes
 * LoginAct and the app starts.
 */
public class OrgApplyAct extends JoinOrgAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.btn_apply_create_org).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrgApplyAct.this, CreateOrgAct.class);
				intent.putExtra(OrgAppsAct.KEY_CURRENT_USER, currentUser);
				ActivityUtil.startActivity(OrgApplyAct.this, intent);
			}
		});
	}

	@Override
	protected int getContentViewId() {
		return R.layout.org_apply;
	}

	@Override
	protected void onJoined(User user) {
		// The user is initialised now, so the login is stored as LoginAct stores one.
		getAppSession().cacheAuthInfo(new Auth(getAppSession().getToken(), user), true);
		sendBroadcast(new Intent(BaseReceiverAction.ACTION_APPLY_ORG_OK));
		if (AppLocalCache.isGuideReaded()) {
			Intent intent = new Intent(this, MainAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ActivityUtil.startActivity(this, intent);
		} else {
			ActivityUtil.startActivity(this, new Intent(this, GuideAct.class));
		}
		finish();
	}
}
