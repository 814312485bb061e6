/*
 * Lets the user mark any number of their organizations and share one post to all of them in a
 * single request. onCreate reads the post from the intent, closing the screen if it is missing,
 * then takes the shareable organizations with all marks cleared and shows them with
 * OrganizationSelectAct's adapter. Each tap flips the selected flag on the Organization object
 * itself and redraws. Confirm joins the marked ids and passes them to OrganizationSelectAct.share,
 * which posts and closes the screen.
 */
package cn.evvavia.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.android.widget.WaitingView;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.model.AppBaseModel;
import cn.evvavia.model.Organization;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.util.CommonOperation;

import java.util.List;

/**
 * Shares an app post (AppProcessor.KEY_APP_BASE_MODEL) to several of the user's classes at once:
 * the user marks classes and confirms.
 */
public class GroupSelectAct extends BaseReceiverAct implements View.OnClickListener {

	private AppBaseModel appModel;
	private List<Organization> orgList;
	private OrganizationSelectAct.OrgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_select);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_header_center)).setText(R.string.select_class);

		appModel = getIntent().getParcelableExtra(CommonOperation.AppProcessor.KEY_APP_BASE_MODEL);
		if (appModel == null) {
			finishWithAnim();
			return;
		}
		orgList = OrganizationSelectAct.getShareableOrgs();

		ListView lvGroup = (ListView) findViewById(R.id.lv_group);
		adapter = new OrganizationSelectAct.OrgAdapter(this, orgList);
		lvGroup.setAdapter(adapter);
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Organization org = orgList.get(position);
				// The adapter reads isSelected to draw the mark, so flipping the flag and
				// notifying is enough to update the row.
				org.setSelected(!org.isSelected());
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_confirm:
			StringBuilder orgIds = new StringBuilder();
			for (Organization org : orgList) {
				if (org.isSelected()) {
					// A comma goes only between ids, so marks on 3 and 7 give "3,7".
					if (orgIds.length() > 0) {
						orgIds.append(",");
					}
					orgIds.append(org.getId());
				}
			}
			// When nothing is marked, a message is shown and the screen stays open.
			if (orgIds.length() == 0) {
				App.Logger.t(this, R.string.please_select_group_for_share);
				return;
			}
			OrganizationSelectAct.share(this, orgIds.toString(), appModel);
			break;
		default:
			break;
		}
	}
}
