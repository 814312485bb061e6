/*
 * Shows a class's reading figures per student for today, this week or this month. showRange stores
 * the start and end of the chosen range in AppLocalCache as epoch seconds, then calls load. load
 * reads those values back and fetches the list for curOrgId. On first use curOrgId is the first of
 * the user's type-0 organizations after the official one is removed. With no such organization it
 * stays 0 and nothing loads until a "changeOrg" feedback supplies one. Broadcast feedback can
 * reload the list or switch the class.
 */
package cn.evvavia.ui.read;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.ReadBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.Organization;
import cn.evvavia.model.ReadBankUserInfo;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 书库 tab of ReadFragmentAct: how many books and words each student of the class read today,
 * this week or this month (ReadBiz.GetReadingBankForTeacher). The class is the first of the
 * user's classes (org type 0, not the official one) until ReadFragmentAct sends "changeOrg".
 */
public class ReadBankTab extends BaseTabFragment implements View.OnClickListener {

	/**
	 * The three range values double as indexes into tvRanges, whose order is today, week, month.
	 */
	private static final int RANGE_TODAY = 0;
	private static final int RANGE_WEEK = 1;
	private static final int RANGE_MONTH = 2;

	private TextView[] tvRanges;
	private int range = RANGE_TODAY;
	private int curOrgId;
	private List<BaseModel> readBankList = new ArrayList<BaseModel>();
	private ReadBankAdapter adapter;
	private BizDataAsyncTask<List<BaseModel>> loadTask;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		tvRanges = new TextView[] { (TextView) findViewById(R.id.tv_today),
				(TextView) findViewById(R.id.tv_week), (TextView) findViewById(R.id.tv_month) };
		for (TextView tv : tvRanges) {
			tv.setOnClickListener(this);
		}
		ListView listViewReadBank = (ListView) findViewById(R.id.listViewReadBank);
		adapter = new ReadBankAdapter(readBankList, this);
		listViewReadBank.setAdapter(adapter);

		List<Organization> orgList = new ArrayList<Organization>();
		for (Organization org : App.getCurrentUser().getOrganizations()) {
			// Only type-0 organizations are class candidates; list order decides which one is
			// shown first.
			if (org.getOrgType() == 0) {
				orgList.add(org);
			}
		}
		// The official organization is removed through Organization.equals against one built from
		// its id; nothing changes if it is absent.
		orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));
		if (orgList.size() > 0) {
			curOrgId = orgList.get(0).getId();
		}
		showRange(RANGE_TODAY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_today:
			showRange(RANGE_TODAY);
			break;
		case R.id.tv_week:
			showRange(RANGE_WEEK);
			break;
		case R.id.tv_month:
			showRange(RANGE_MONTH);
			break;
		}
	}

	private void showRange(int newRange) {
		range = newRange;
		for (int i = 0; i < tvRanges.length; i++) {
			// Exactly the tab whose index equals the range is marked selected.
			tvRanges[i].setSelected(i == range);
		}
		// The range is kept in the local cache, from where each load reads it.
		AppLocalCache.setStartDate(rangeStart(range));
		// Every range ends now, so a week range runs from Monday 00:00 to the current second.
		AppLocalCache.setEndDate(System.currentTimeMillis() / 1000);
		load();
	}

	/**
	 * Reads the ranking of the current range; nothing without a class.
	 */
	private void load() {
		// 0 means no class is known, so the call returns without a request.
		if (curOrgId == 0) {
			return;
		}
		if (loadTask != null) {
			// An earlier request is cancelled first, so a slower reply for an older range or class
			// cannot overwrite the newer list.
			loadTask.cancel(true);
		}
		// The class id and dates are copied into finals, so the request uses the values from when
		// load was called even if they change while it runs.
		final int orgId = curOrgId;
		final int startDate = (int) AppLocalCache.getStartDate();
		// The end is reset to now on every load, so a reload after a refresh broadcast counts up
		// to the current moment.
		AppLocalCache.setEndDate(System.currentTimeMillis() / 1000);
		final int endDate = (int) AppLocalCache.getEndDate();
		loadTask = new BizDataAsyncTask<List<BaseModel>>(waitingView) {
			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				return ReadBiz.GetReadingBankForTeacher(orgId, 0, 0, startDate, endDate);
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				readBankList.clear();
				readBankList.addAll(result);
				adapter.notifyDataSetChanged();
			}
		};
		loadTask.execute();
	}

	/**
	 * Seconds since the epoch at the start of today, of this week (Monday) or of this month.
	 */
	private static int rangeStart(int range) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (range == RANGE_WEEK) {
			// With Monday as the week's first day, setting DAY_OF_WEEK to Monday moves to the
			// Monday of the current week at 00:00.
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		} else if (range == RANGE_MONTH) {
			// For example, any time on the 17th becomes the 1st of that month at 00:00:00.000
			// local time, before conversion to seconds.
			c.set(Calendar.DAY_OF_MONTH, 1);
		}
		return (int) (c.getTimeInMillis() / 1000);
	}

	/**
	 * The list reloads only when viewFlag is true.
	 */
	public void refreshView(boolean viewFlag) {
		if (viewFlag) {
			load();
		}
	}

	@Override
	public void autoRefresh() {
	}

	@Override
	protected int getContentViewID() {
		return R.layout.read_bank_fragment;
	}

	@Override
	public void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// A booklist refresh reloads with the class and range already chosen.
		if ("evvavia.action.refresh.booklist".equals(intent.getAction())) {
			load();
		} else if ("changeOrg".equals(intent.getAction())) {
			// The class comes from "curorg"; when the extra is missing it becomes -1, which is not
			// 0, so load still sends a request.
			curOrgId = intent.getIntExtra("curorg", -1);
			load();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending reply from updating the list after the fragment is gone.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	private static class ReadBankAdapter extends ZYAdapter {

		ReadBankAdapter(List<BaseModel> baseModels, ReadBankTab tab) {
			super(baseModels, tab);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.read_bank_list_item, null);
			}
			// Each row shows one student's avatar, name, book count and word count for the loaded
			// range.
			ReadBankUserInfo info = (ReadBankUserInfo) baseModelList.get(position);
			ImageHolder.setAvatar((ImageView) convertView.findViewById(R.id.iv_avatar), info.getFace());
			((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getUsername());
			((TextView) convertView.findViewById(R.id.tv_book_count)).setText(String.valueOf(info.getBookCount()));
			((TextView) convertView.findViewById(R.id.tv_word_count)).setText(String.valueOf(info.getWordCount()));
			return convertView;
		}
	}
}
