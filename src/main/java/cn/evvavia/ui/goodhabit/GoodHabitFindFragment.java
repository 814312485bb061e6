/*
 * Browses habits by category and lets the user add one. onActivityCreated builds the list and
 * calls loadCategories, which fills the category strip from GetHabitFindInfoInit and selects the
 * first category. Each category tap marks that view selected and sets the list's cate before
 * loading it. FindListView pages through GetHabitFindInfo for cate, and HabitFindAdapter binds
 * rows and runs JoinHabit, marking the habit as added locally on success.
 */
package cn.evvavia.ui.goodhabit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.GoodHabitBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.GoodHabit;
import cn.evvavia.model.HabitCategory;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * "Find" tab of GoodHabitFragmentAct: the habit catalogue by category (GoodHabitApi/
 * GetHabitFindInfoInit, GetHabitFindInfo). A habit not yet taken up can be added (JoinHabit).
 */
public class GoodHabitFindFragment extends BaseTabFragment {

	private LinearLayout llCategory;
	private FindListView lvHabit;
	private HabitFindAdapter adapter;

	@Override
	protected int getContentViewID() {
		return R.layout.habit_find_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		llCategory = (LinearLayout) findViewById(R.id.ll_category);
		lvHabit = new FindListView(getAct(), null);
		FrameLayout flContainer = (FrameLayout) findViewById(R.id.fl_list_container);
		flContainer.addView(lvHabit, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Not attached yet: showCategory attaches it once the first category is known, so the list
		// waits on loadCategories.
		adapter = new HabitFindAdapter(new ArrayList<BaseModel>(), this);
		loadCategories();
	}

	private void loadCategories() {
		new BizDataAsyncTask<Map<String, List<BaseModel>>>(waitingView) {
			@Override
			protected Map<String, List<BaseModel>> doExecute() throws ZYException, BizFailure {
				Map<String, List<BaseModel>> result = GoodHabitBiz.GetHabitFindInfoInit();
				// A null answer becomes a ZYException, so it takes the task's failure path instead
				// of reaching onExecuteSucceeded.
				if (result == null) {
					throw new ZYException();
				}
				return result;
			}

			@Override
			protected void onExecuteSucceeded(Map<String, List<BaseModel>> result) {
				// Clears the strip of any earlier load before adding views again.
				llCategory.removeAllViews();
				List<BaseModel> categories = result.get("cateList");
				if (categories != null) {
					for (BaseModel category : categories) {
						addCategoryView((HabitCategory) category);
					}
				}
				// Clicking the first category selects it and loads its habits through its own
				// listener; with no categories the list loads with cate "0".
				if (llCategory.getChildCount() > 0) {
					llCategory.getChildAt(0).performClick();
				} else {
					showCategory(null);
				}
			}
		}.execute();
	}

	private void addCategoryView(final HabitCategory category) {
		final View view = View.inflate(getAct(), R.layout.choose_habit_category_item, null);
		((TextView) view.findViewById(R.id.tv_category_name)).setText(category.getName());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the tapped view stays selected; all others are cleared.
				for (int i = 0; i < llCategory.getChildCount(); i++) {
					llCategory.getChildAt(i).setSelected(llCategory.getChildAt(i) == view);
				}
				showCategory(category);
			}
		});
		llCategory.addView(view);
	}

	private void showCategory(HabitCategory category) {
		// null maps to "0", otherwise the category id as text, e.g. id 4 gives "4".
		lvHabit.cate = category == null ? "0" : String.valueOf(category.getId());
		// The first call attaches the adapter; later calls keep it and call refreshNew for the new
		// category.
		if (lvHabit.getAdapter() == null) {
			lvHabit.setAdapter(adapter);
		} else {
			lvHabit.refreshNew();
		}
	}

	@Override
	public void autoRefresh() {
		// Before any category is shown the list has no adapter, so there is nothing to refresh.
		if (lvHabit != null && lvHabit.getAdapter() != null) {
			lvHabit.refreshNew();
		}
	}

	@Override
	public void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// Habits are taken up in the user's default class, so a class change only reloads.
		if ("changeOrg".equals(intent.getAction())) {
			autoRefresh();
		}
	}

	/**
	 * Pages (from 1) through the habits of one category.
	 */
	static class FindListView extends BaseListView {

		/**
		 * Category id as text, set by showCategory before each reload.
		 */
		private String cate;
		/**
		 * Last page loaded; set to 1 by doRefreshNew.
		 */
		private int page;

		public FindListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
			List<BaseModel> result = GoodHabitBiz.GetHabitFindInfo(cate, 1);
			// Set only after the call returns, so a failed request leaves page unchanged.
			page = 1;
			return result;
		}

		@Override
		protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
			List<BaseModel> result = GoodHabitBiz.GetHabitFindInfo(cate, page + 1);
			// Example: after a refresh page is 1, the first footer load asks for 2 and then sets
			// page to 2; if the call throws, page stays 1 and page 2 is asked for again next time.
			page++;
			return result;
		}
	}

	/**
	 * Rows of habits with an add button; a habit already taken up (hasinsist 1) shows as added.
	 */
	static class HabitFindAdapter extends ZYAdapter {

		HabitFindAdapter(List<BaseModel> baseModels, GoodHabitFindFragment fragment) {
			super(baseModels, fragment);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry the previous habit's button state, so text, enabled state and
			// listener are set for every row.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.good_habit_find_list_item, null);
			}
			final GoodHabit habit = (GoodHabit) baseModelList.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(habit.getHabitName());
			Button btnJoin = (Button) convertView.findViewById(R.id.btn_join);
			// A habit already taken gets a disabled button with its listener removed.
			if (habit.getHasinsist() == 1) {
				btnJoin.setText(R.string.habit_find_added);
				btnJoin.setEnabled(false);
				btnJoin.setOnClickListener(null);
			} else {
				btnJoin.setText(R.string.habit_find_add);
				btnJoin.setEnabled(true);
				btnJoin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						join(habit);
					}
				});
			}
			return convertView;
		}

		private void join(final GoodHabit habit) {
			new BizDataAsyncTask<Boolean>(baseFragment.getWaitView()) {
				@Override
				protected Boolean doExecute() throws ZYException, BizFailure {
					// habitIdOf joins by habit_id when the server sent one.
					return GoodHabitBiz.JoinHabit(HabitFragment.habitIdOf(habit));
				}

				@Override
				protected void onExecuteSucceeded(Boolean result) {
					// On success the habit is marked taken locally and the row redrawn without
					// reloading the list; a toast reports the outcome either way.
					if (result) {
						habit.setHasinsist(1);
						notifyDataSetChanged();
						App.Logger.t(context, R.string.habit_find_added);
					} else {
						App.Logger.t(context, R.string.opreation_failure);
					}
				}
			}.execute();
		}
	}
}
