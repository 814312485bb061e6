/*
 * Shows a student's cares as paired rows, with teacherCares and parentCares as parallel lists that
 * one adapter reads position by position. load replaces both lists with the first page; scrolling
 * to the end calls loadOlder, which appends the cares before the oldest one shown. loading and
 * allLoaded gate those calls, and deleting a teacher's care either blanks that side or drops the
 * row.
 */
package cn.evvavia.ui.growup;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.Care;
import cn.evvavia.model.CareInitInfo;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.util.ui.image.ImageHolder;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * One student's growth timeline (CareApi/GetInitCareInfoList): teachers' cares on the left,
 * parents' on the right; the list's end loads older ones (CareApi/GetCareInfoList). Extras: int "orgid", int "studentid", String "studentface" and
 * "studentName".
 */
public class GrowUpAct_new extends BaseReceiverAct implements View.OnClickListener {

	private int orgId;
	private int studentId;
	private List<BaseModel> teacherCares = new ArrayList<BaseModel>();
	private List<BaseModel> parentCares = new ArrayList<BaseModel>();
	private GrowUpAdapter adapter;
	/**
	 * True while loadOlder's task runs, so further scrolling does not start a second one.
	 */
	private boolean loading;
	/**
	 * Set once a load of older cares brings no teacher cares; no further loads follow.
	 */
	private boolean allLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growup_time_line_new);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_back).setOnClickListener(this);

		orgId = getIntent().getIntExtra("orgid", 0);
		studentId = getIntent().getIntExtra("studentid", 0);
		((TextView) findViewById(R.id.tv_header_center)).setText(getIntent().getStringExtra("studentName"));
		ImageHolder.setAvatar((ImageView) findViewById(R.id.iv_avatar), getIntent().getStringExtra("studentface"));

		// Both lists are passed in and edited in place, so notifyDataSetChanged is enough after
		// each change.
		adapter = new GrowUpAdapter(teacherCares, parentCares, this) {
			@Override
			protected void deleteCare(int position) {
				// The teacher's care leaves the row; a row left with no care at all goes.
				if (((Care) parentCares.get(position)).getIsEmpty() == 1) {
					teacherCares.remove(position);
					parentCares.remove(position);
				} else {
					Care empty = new Care();
					empty.setIsEmpty(1);
					teacherCares.set(position, empty);
				}
				notifyDataSetChanged();
			}
		};
		ListView lvGrowup = (ListView) findViewById(R.id.lv_growup);
		lvGrowup.setAdapter(adapter);
		lvGrowup.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Reaching the last row loads the cares before the oldest shown, from its month back.
				if (!loading && !allLoaded && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadOlder();
				}
			}
		});
		load();
	}

	private void loadOlder() {
		Care oldest = null;
		// Finds the smallest careId among the non-placeholder cares of both sides; with none there
		// is nothing to continue from.
		for (List<BaseModel> side : Arrays.asList(teacherCares, parentCares))
			for (BaseModel m : side)
				if (((Care) m).getIsEmpty() != 1 && (oldest == null || ((Care) m).getCareId() < oldest.getCareId()))
					oldest = (Care) m;
		if (oldest == null) {
			return;
		}
		final int maxId = oldest.getCareId();
		final Calendar month = Calendar.getInstance();
		// The timestamp is multiplied by 1000, so it is read as seconds.
		month.setTimeInMillis(oldest.getTimestamp() * 1000L);
		loading = true;
		new BizDataAsyncTask<CareInitInfo>() {
			@Override
			protected CareInitInfo doExecute() throws ZYException, BizFailure {
				try {
					// Calendar months start at 0, so 1 is added and March is sent as "3"; the
					// oldest care's id is the upper bound.
					return CareBiz.getCareInfoList(String.valueOf(month.get(Calendar.YEAR)),
							String.valueOf(month.get(Calendar.MONTH) + 1), studentId, 0, maxId);
				} catch (JSONException e) {
					throw new ZYException(e);
				}
			}

			@Override
			protected void onExecuteSucceeded(CareInitInfo result) {
				// Only an empty teacher side ends the loading, whatever the parent side holds.
				allLoaded = result.getTeacherCares().isEmpty();
				teacherCares.addAll(result.getTeacherCares());
				parentCares.addAll(result.getParentCares());
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Cleared in onPostExecute rather than in onExecuteSucceeded.
				loading = false;
			}
		}.execute();
	}

	private void load() {
		new BizDataAsyncTask<CareInitInfo>(waitingView) {
			@Override
			protected CareInitInfo doExecute() throws ZYException, BizFailure {
				try {
					return CareBiz.getInitCareInfoList(String.valueOf(orgId), studentId);
				} catch (JSONException e) {
					throw new ZYException(e);
				}
			}

			@Override
			protected void onExecuteSucceeded(CareInitInfo result) {
				// Refills the same list objects instead of assigning new ones, since the adapter
				// holds these instances.
				teacherCares.clear();
				teacherCares.addAll(result.getTeacherCares());
				parentCares.clear();
				parentCares.addAll(result.getParentCares());
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finishWithAnim();
		}
	}
}
