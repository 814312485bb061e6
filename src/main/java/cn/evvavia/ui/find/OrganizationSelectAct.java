/*
 * Lists the user's organizations and shares one post to the tapped one. It also holds the helpers
 * that GroupSelectAct uses for sharing to several at once. Both screens take their list from
 * getShareableOrgs, draw it with OrgAdapter, and end in share. share maps the post's model class
 * to a relation type and id, picks a fixed sentence for each kind of post, publishes in the
 * background, and finishes the calling screen on success. On this screen a tap shares at once,
 * with that single id as the orgIds string.
 */
package cn.evvavia.ui.find;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.web.WeiboWeb;
import cn.evvavia.model.Activity;
import cn.evvavia.model.AppBaseModel;
import cn.evvavia.model.Organization;
import cn.evvavia.model.Policy;
import cn.evvavia.model.Recruitment;
import cn.evvavia.model.SupplyDemand;
import cn.evvavia.ui.BaseAct;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares an app post (AppProcessor.KEY_APP_BASE_MODEL) to one of the user's classes: the tapped
 * class gets a post that links to the shared item (reltype 9 to 13, relevancy = its id).
 */
public class OrganizationSelectAct extends BaseReceiverAct implements View.OnClickListener {

	private AppBaseModel appModel;
	/**
	 * Starts as an empty list so the field is never null, and onCreate replaces it.
	 */
	private List<Organization> orgList = new ArrayList<Organization>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_select);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_header_center)).setText(R.string.select_org);

		appModel = getIntent().getParcelableExtra(CommonOperation.AppProcessor.KEY_APP_BASE_MODEL);
		if (appModel == null) {
			finishWithAnim();
			return;
		}
		orgList = getShareableOrgs();

		ListView lvOrg = (ListView) findViewById(R.id.lv_org);
		lvOrg.setAdapter(new OrgAdapter(this, orgList));
		lvOrg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A single id, so 5 becomes "5" with no comma.
				share(OrganizationSelectAct.this, String.valueOf(orgList.get(position).getId()), appModel);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finishWithAnim();
		}
	}

	/**
	 * The user's organizations without the official one, none marked.
	 */
	static List<Organization> getShareableOrgs() {
		List<Organization> orgs = new ArrayList<Organization>();
		for (Organization org : App.getCurrentUser().getOrganizations()) {
			// The official organization is left out by its id.
			if (org.getId() != AppConfig.OFFICIAL_ORG_ID) {
				// The flag is set on the objects the current user returns, so clearing it here
				// makes each list start with no marks.
				org.setSelected(false);
				orgs.add(org);
			}
		}
		return orgs;
	}

	/**
	 * Posts the shared item to the organizations orgIds (comma separated) through
	 * StatusesApi/publish_sync, then closes the screen.
	 */
	static void share(final BaseAct act, final String orgIds, final AppBaseModel model) {
		final int relType;
		final int relevancy;
		final int contentRes;
		// Relation types: recruitment 9, supply 10, demand 11, activity 12, policy 13.
		if (model instanceof Recruitment) {
			relType = 9;
			relevancy = ((Recruitment) model).getId();
			contentRes = R.string.share_one_recruitment;
		} else if (model instanceof SupplyDemand) {
			SupplyDemand supplyDemand = (SupplyDemand) model;
			// Only the DEMAND type gives 11; every other SupplyDemand is shared as a supply with
			// 10.
			boolean demand = supplyDemand.getType() == SupplyDemand.SupplyDemandType.DEMAND;
			relType = demand ? 11 : 10;
			relevancy = supplyDemand.getId();
			contentRes = demand ? R.string.share_one_demand : R.string.share_one_supply;
		} else if (model instanceof Activity) {
			relType = 12;
			relevancy = ((Activity) model).getId();
			contentRes = R.string.share_one_activity;
		} else if (model instanceof Policy) {
			relType = 13;
			relevancy = ((Policy) model).getId();
			contentRes = R.string.share_one_policy;
		} else {
			// Any other model returns without posting, and the screen stays open.
			return;
		}
		// The text is resolved before the task starts, as one fixed sentence for each kind of
		// post.
		final String content = act.getString(contentRes);
		new BizDataAsyncTask<String>(act.getWaitingView()) {
			@Override
			protected String doExecute() throws ZYException, BizFailure {
				// Passes two empty JSON arrays in place of attachments.
				return WeiboWeb.publishSync(orgIds, content, "[]", "[]", relType, relevancy);
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				App.Logger.t(act, R.string.share_succeed);
				// Closes whichever screen called share, whether it is this one or GroupSelectAct.
				act.finish();
			}
		}.execute();
	}

	/**
	 * Rows of organizations; the mark shows Organization.isSelected().
	 */
	static class OrgAdapter extends BaseAdapter {
		private final BaseAct act;
		private final List<Organization> orgs;

		OrgAdapter(BaseAct act, List<Organization> orgs) {
			this.act = act;
			this.orgs = orgs;
		}

		@Override
		public int getCount() {
			return orgs.size();
		}

		@Override
		public Object getItem(int position) {
			return orgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids do not stay stable when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and every view in it is set below so no value from an
			// earlier row remains.
			if (convertView == null) {
				convertView = View.inflate(act, R.layout.org_select_item, null);
			}
			Organization org = orgs.get(position);
			ImageHolder.setAvatar((ImageView) convertView.findViewById(R.id.iv_org_logo), org.getLogUrl());
			((TextView) convertView.findViewById(R.id.tv_org_name)).setText(org.getShortName());
			// The selected state of the mark view follows isSelected, and that state drives how
			// the mark looks.
			convertView.findViewById(R.id.iv_mark_selected).setSelected(org.isSelected());
			return convertView;
		}
	}
}
