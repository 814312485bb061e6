package cn.evvavia.ui.goodhabit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.GoodHabitBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.GoodHabit;
import cn.evvavia.model.Organization;
import cn.evvavia.model.UserHabit;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.ui.listview.BaseListView;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * "Habit" tab of GoodHabitFragmentAct: the habits the teacher has taken up and, for the chosen
 * one, the ranking of the current class by days signed in (HabitAdapter).
 */
public class HabitFragment extends BaseTabFragment implements View.OnClickListener {

	private TextView tvHabitName;
	private RankListView lvRank;
	private List<BaseModel> habits = new ArrayList<BaseModel>();
	private GoodHabit curHabit;

	@Override
	protected int getContentViewID() {
		return R.layout.habit_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tvHabitName = (TextView) findViewById(R.id.tv_habit_name);
		tvHabitName.setOnClickListener(this);
		tvHabitName.setText(R.string.choose_habit);

		lvRank = new RankListView(getAct(), null);
		for (Organization organization : App.getCurrentUser().getOrganizations()) {
			if (organization.getOrgType() == 0 && organization.getId() != AppConfig.OFFICIAL_ORG_ID) {
				lvRank.orgId = organization.getId();
				break;
			}
		}
		FrameLayout flContainer = (FrameLayout) findViewById(R.id.fl_list_container);
		flContainer.addView(lvRank, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		loadHabits();
	}

	/**
	 * The id a habit is known by: habit_id when the server sent one, else id.
	 */
	static int habitIdOf(GoodHabit habit) {
		return habit.getHabitId() != 0 ? habit.getHabitId() : habit.getId();
	}

	private void loadHabits() {
		new BizDataAsyncTask<UserHabit>(waitingView) {
			@Override
			protected UserHabit doExecute() throws ZYException, BizFailure {
				try {
					return GoodHabitBiz.getHabitByUser();
				} catch (JSONException e) {
					throw new ZYException(e);
				}
			}

			@Override
			protected void onExecuteSucceeded(UserHabit result) {
				habits = result.getHabits();
				GoodHabit chosen = null;
				for (BaseModel habit : habits) {
					if (curHabit != null && habitIdOf((GoodHabit) habit) == habitIdOf(curHabit)) {
						chosen = (GoodHabit) habit;
					}
				}
				if (chosen == null && habits.size() > 0) {
					chosen = (GoodHabit) habits.get(0);
				}
				if (chosen != null) {
					showHabit(chosen);
				}
			}
		}.execute();
	}

	private void showHabit(GoodHabit habit) {
		curHabit = habit;
		tvHabitName.setText(habit.getHabitName());
		lvRank.habitId = habitIdOf(habit);
		if (lvRank.getAdapter() == null) {
			lvRank.setAdapter(new HabitAdapter(new ArrayList<BaseModel>(), this));
		} else {
			lvRank.refreshNew();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_habit_name && habits.size() > 0) {
			String[] names = new String[habits.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = ((GoodHabit) habits.get(i)).getHabitName();
			}
			new AlertDialog.Builder(getAct()).setTitle(R.string.choose_habit)
					.setItems(names, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showHabit((GoodHabit) habits.get(which));
						}
					}).show();
		}
	}

	@Override
	public void autoRefresh() {
		if (lvRank != null) {
			loadHabits();
		}
	}

	@Override
	public void onFeedback(Intent intent) {
		super.onFeedback(intent);
		if ("changeOrg".equals(intent.getAction()) && lvRank != null) {
			lvRank.orgId = intent.getIntExtra("curorg", 0);
			if (curHabit != null) {
				lvRank.refreshNew();
			}
		}
	}

	/**
	 * Pages (from 1) through GoodHabitApi/getHabitInfo: the class's ranking in one habit.
	 */
	static class RankListView extends BaseListView {

		private int orgId;
		private int habitId;
		private int page;

		public RankListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
			List<BaseModel> result = GoodHabitBiz.getHabitInfo(orgId, habitId, 1);
			page = 1;
			return result;
		}

		@Override
		protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
			List<BaseModel> result = GoodHabitBiz.getHabitInfo(orgId, habitId, page + 1);
			page++;
			return result;
		}
	}
}
