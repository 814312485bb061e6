/*
 * Screen where the user picks organizations, plus a Sina Weibo entry, as sync targets. The
 * caller's earlier choices arrive in the "org_list" extra; after each list load, the refresh
 * listener marks matching entries as selected. Taps on a row toggle both the Organization's flag
 * and selectedOrgList. OK returns the list with result code 47, while back finishes without
 * setting a result. A Sina authorization broadcast selects the first entry.
 */
package cn.evvavia.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.Organization;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class SyncListAct extends BaseReceiverAct implements View.OnClickListener {

	private ZYAdapter adapter;
	private SyncListSelectListView lvSyncSelect;
	private List<BaseModel> syncList;
	private ArrayList<Organization> selectedOrgList = new ArrayList<Organization>();
	private boolean needFilterCurOrg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_list_act);

		// Only the presence of the extra matters; its value is not read.
		if (getIntent().hasExtra("need_filter_cur_org")) {
			needFilterCurOrg = true;
		}

		init();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		lvSyncSelect = (SyncListSelectListView) findViewById(R.id.lv_sync_select);
		// The list from the caller replaces the empty one the field started with.
		selectedOrgList = getIntent().getParcelableArrayListExtra("org_list");
		syncList = new ArrayList<BaseModel>();
		adapter = new SyncListSelectAdapter(syncList, this);
		lvSyncSelect.setOnPostRefreshNewListener(new SyncListSelectListView.OnPostRefreshNewListener() {
			@Override
			public void onPostRefreshNew(List<BaseModel> dataList) {
				// Runs from the list view's doRefreshNew before the rows show; contains relies on
				// Organization equality to find earlier choices.
				for (BaseModel baseModel : dataList) {
					if (selectedOrgList.contains(baseModel)) {
						((Organization) baseModel).setSelected(true);
					}
				}
			}
		});
		//用于设置是否需要过滤掉当前组织
		lvSyncSelect.setNeedFilterCurOrg(needFilterCurOrg);
		lvSyncSelect.setAdapter(adapter);
	}

	@Override
	protected void onFeedback(Intent intent) {
		if ("evvavia.action.auth.sina.ok".equals(intent.getAction())) {
			// Index 0 is the Sina entry, because SyncListSelectListView inserts it first on every
			// load.
			Organization org = (Organization) syncList.get(0);
			org.setSelected(true);
			selectedOrgList.add(org);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// No result is set here, so the caller gets no org_list back.
			finishWithAnim(R.anim.none, R.anim.top_to_bottom);
			break;
		case R.id.btn_ok:
			Intent i = new Intent();
			i.putParcelableArrayListExtra("org_list", selectedOrgList);
			// The caller reads the chosen organizations from org_list under result code 47.
			setResult(47, i);
			finishWithAnim(R.anim.none, R.anim.top_to_bottom);
			break;
		}
	}

	private class SyncListSelectAdapter extends ZYAdapter {

		public SyncListSelectAdapter(List<BaseModel> baseModels, Context context) {
			super(baseModels, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Rows are reused: a new row inflates and stores its ViewHolder in the tag, and a
			// recycled row reads it back.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.org_select_item, null);
				vh = new ViewHolder();
				vh.ivLogo = (ImageView) convertView.findViewById(R.id.iv_org_logo);
				vh.ivMarkSelected = (ImageView) convertView.findViewById(R.id.iv_mark_selected);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_org_name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final Organization org = (Organization) baseModelList.get(position);
			// Organizations with a logo url load it remotely; the Sina entry has no url and uses
			// its icon id.
			if (!StringUtil.isEmpty(org.getLogUrl())) {
				ImageHolder.setAvatar(vh.ivLogo, org.getLogUrl(), R.drawable.default_org_logo);
			} else {
				vh.ivLogo.setImageResource(org.getIconID());
			}
			vh.tvName.setText(org.getShortName());
			if (org.isSelected()) {
				vh.ivMarkSelected.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the mark's space, so the row layout does not shift when
				// selection changes.
				vh.ivMarkSelected.setVisibility(View.INVISIBLE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deselecting always works; selecting the Sina entry needs a stored token that
					// has not expired, and otherwise the tap changes nothing.
					if (org.isSelected()) {
						selectedOrgList.remove(org);
						org.setSelected(false);
					} else {
						// 只有新浪微博需要检查授权，未授权或授权过期时不选中
						if (org.getId() == SyncListSelectListView.SINA_WEIBO_ORG_ID) {
							if (AppLocalCache.getSinaToken() == null || AppLocalCache.isSinaAuthExpired()) {
								return;
							}
						}
						selectedOrgList.add(org);
						org.setSelected(true);
					}

					// Redraws the list so the selection mark follows the new state.
					adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView ivLogo;
			ImageView ivMarkSelected;
			TextView tvName;
		}
	}

	@Override
	protected void finishWithAnim() {
		finish();
		this.overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}
}
