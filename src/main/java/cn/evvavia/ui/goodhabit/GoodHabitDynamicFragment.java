/*
 * Shows the check-ins of one class as a pageable list and keeps it current. onActivityCreated
 * picks the class and attaches DynamicAdapter to a DynamicListView. autoRefresh and a "changeOrg"
 * broadcast reload the list from the top, and a refresh broadcast swaps one changed check-in in
 * place. DynamicListView fetches pages from GoodHabitBiz, using the last shown item's id to
 * continue. DynamicAdapter binds each HabitDynamic to a row, deletes one's own check-ins and opens
 * the detail screen; HabitFragment reuses it for its record list.
 */
package cn.evvavia.ui.goodhabit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.GoodHabitBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.HabitDynamic;
import cn.evvavia.model.Organization;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.ui.listview.BaseListView;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.widget.NineGridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * "Dynamic" tab of GoodHabitFragmentAct: the habit check-ins of the current class, newest first.
 * A row opens GoodHabitDynamicDetailAct; the detail's changes come back as the
 * "evvavia.action.refresh.habit.dynamic" broadcast.
 */
public class GoodHabitDynamicFragment extends BaseTabFragment {

	/**
	 * Built in onActivityCreated, so it is null until then; autoRefresh and onFeedback check for
	 * that.
	 */
	private DynamicListView lvDynamic;
	private DynamicAdapter adapter;

	@Override
	protected int getContentViewID() {
		return R.layout.habit_dynamic_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lvDynamic = new DynamicListView(getAct(), null);
		// The starting class is the first organization of type 0 other than the official one; if
		// none matches, orgId keeps its default 0.
		for (Organization organization : App.getCurrentUser().getOrganizations()) {
			if (organization.getOrgType() == 0 && organization.getId() != AppConfig.OFFICIAL_ORG_ID) {
				lvDynamic.orgId = organization.getId();
				break;
			}
		}
		// The list is built in code and placed into the layout's container, filling it.
		FrameLayout flContainer = (FrameLayout) findViewById(R.id.fl_list_container);
		flContainer.addView(lvDynamic, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The adapter starts empty; the list fills it as pages arrive.
		adapter = new DynamicAdapter(new ArrayList<BaseModel>(), this);
		lvDynamic.setAdapter(adapter);
	}

	@Override
	public void autoRefresh() {
		if (lvDynamic != null) {
			lvDynamic.refreshNew();
		}
	}

	@Override
	public void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// Broadcasts that arrive before the views exist are ignored.
		if (lvDynamic == null) {
			return;
		}
		if ("evvavia.action.refresh.habit.dynamic".equals(intent.getAction())) {
			// The changed dynamic replaces the one with the same id.
			HabitDynamic changed = intent.getParcelableExtra("habitDynamic");
			// Edits the list's own data in place, so the adapter only needs notifying. Example: if
			// item 2 has id 15 and the broadcast carries id 15, item 2 is replaced; an id not in
			// the list changes nothing.
			List<BaseModel> list = lvDynamic.getListData();
			for (int i = 0; i < list.size(); i++) {
				if (((HabitDynamic) list.get(i)).getId() == changed.getId()) {
					list.set(i, changed);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		} else if ("changeOrg".equals(intent.getAction())) {
			// A missing "curorg" extra gives class 0; the list is then reloaded from its first
			// page.
			lvDynamic.orgId = intent.getIntExtra("curorg", 0);
			lvDynamic.refreshNew();
		}
	}

	/**
	 * Pages through GoodHabitApi/getHabitDynamic of one class; the next page ends below the last
	 * dynamic shown.
	 */
	static class DynamicListView extends BaseListView {

		/**
		 * Set by the fragment before a reload; doRefreshNew and doRefreshFooter read it for every
		 * request.
		 */
		private int orgId;

		public DynamicListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
			// The zeros ask for the newest page, with no id bound.
			return GoodHabitBiz.getHabitDynamic(orgId, 0, 0);
		}

		@Override
		protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
			// With nothing shown there is no last id to continue from, so no request is made.
			if (listData.size() == 0) {
				return new ArrayList<BaseModel>();
			}
			// The id of the last row is passed as the bound for the next page; e.g. rows ending
			// with id 230 pass 230.
			return GoodHabitBiz.getHabitDynamic(orgId, 0, ((HabitDynamic) listData.get(listData.size() - 1)).getId());
		}
	}

	/**
	 * Rows of habit dynamics.
	 */
	static class DynamicAdapter extends ZYAdapter {

		/**
		 * The fragment supplies the waiting view shown while deleting.
		 */
		DynamicAdapter(List<BaseModel> baseModels, BaseFragment fragment) {
			super(baseModels, fragment);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows keep their old content, so every field, visibility and listener below is
			// set anew on each call.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.habit_dynamic_list_item, null);
			}
			final HabitDynamic habitDynamic = (HabitDynamic) baseModelList.get(position);
			ImageHolder.setAvatar((ImageView) convertView.findViewById(R.id.iv_avatar), habitDynamic.getFace());
			((TextView) convertView.findViewById(R.id.tv_name)).setText(habitDynamic.getUsername());
			// The day count is shown in blue after the habit name, preceded by two non-breaking
			// spaces.
			String days = "<font color='#0099ff'>&nbsp;&nbsp;" + habitDynamic.getInsistDays() + "天</font>";
			((TextView) convertView.findViewById(R.id.tv_habit_name))
					.setText(Html.fromHtml("坚持 #" + habitDynamic.getHabitName() + "#" + days));
			((TextView) convertView.findViewById(R.id.tv_time_and_frome)).setText(
					DatetimeUtil.convertDateTime(habitDynamic.getCreateTime()) + " " + habitDynamic.getFromString());
			((TextView) convertView.findViewById(R.id.tv_weibo_content)).setText(habitDynamic.getContent());
			NineGridLayout nglPics = (NineGridLayout) convertView.findViewById(R.id.hs_attach_pic_module);
			// Rows without pictures hide the grid, so a reused row shows no stale images.
			if (habitDynamic.getAttachPics().size() > 0) {
				nglPics.setVisibility(View.VISIBLE);
				nglPics.setImagesData(habitDynamic.getAttachPics());
			} else {
				nglPics.setVisibility(View.GONE);
			}
			// The like count is shown, and the view is marked selected when the current user has
			// liked it.
			TextView tvLike = (TextView) convertView.findViewById(R.id.tv_wb_action_like);
			tvLike.setText(String.valueOf(habitDynamic.getPraise_count()));
			tvLike.setSelected(habitDynamic.isHasLike());
			((TextView) convertView.findViewById(R.id.tv_wb_action_comment)).setText(String.valueOf(habitDynamic
					.getCommont_count()));

			// One's own check-in can be deleted from its row.
			View tvDelete = convertView.findViewById(R.id.tv_wb_action_delete);
			// Compares the author's id with the current user's to decide whether the delete action
			// shows.
			tvDelete.setVisibility(habitDynamic.getUid() == App.getCurrentUser().getId() ? View.VISIBLE : View.GONE);
			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(habitDynamic);
				}
			});
			// Tapping the row opens the detail screen with this dynamic as the "habitDynamic"
			// extra; changes made there come back through onFeedback.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, GoodHabitDynamicDetailAct.class);
					i.putExtra("habitDynamic", habitDynamic);
					ActivityUtil.startActivity(context, i);
				}
			});
			return convertView;
		}

		/**
		 * Deletes on the server with the fragment's waiting view showing, and removes the row only
		 * when the server answers true; false leaves the list as it is.
		 */
		private void delete(final HabitDynamic habitDynamic) {
			new BizDataAsyncTask<Boolean>(baseFragment.getWaitView()) {
				@Override
				protected Boolean doExecute() throws ZYException, BizFailure {
					return GoodHabitBiz.DeleteHabitDynamic(habitDynamic.getId());
				}

				@Override
				protected void onExecuteSucceeded(Boolean result) {
					if (result) {
						// Removal is by object, so it matches the instance bound to this row even
						// if positions have moved.
						baseModelList.remove(habitDynamic);
						notifyDataSetChanged();
					}
				}
			}.execute();
		}
	}
}
