/*
 * Lets a teacher pick one of their habits, see the class ranking or the check-in records for it,
 * and check in. onActivityCreated builds a ranking list and a hidden record list in one container,
 * then loadHabits fetches the user's habits and showHabit selects one, setting the habit id on the
 * lists. showList switches between the two lists; signIn uploads chosen pictures with the Qiniu
 * UploadManager and sendSignIn posts the check-in. curHabit, habits and pics are shared by these
 * steps, and habitIdOf gives the id used for habit requests here and in GoodHabitFindFragment.
 */
package cn.evvavia.ui.goodhabit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.allrun.exception.BizFailure;
import cn.allrun.model.ImageInFolder;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.GoodHabitBiz;
import cn.evvavia.api.biz.QINiuBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.GoodHabit;
import cn.evvavia.model.Organization;
import cn.evvavia.model.SchoolCircleFile;
import cn.evvavia.model.UserDynamic;
import cn.evvavia.model.UserHabit;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.ui.listview.BaseListView;
import cn.evvavia.util.ui.image.ImageSelectAct;
import cn.evvavia.util.ui.image.SelectPictureUtil;

import com.jalvodor.common.StringUtility;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * "Habit" tab of GoodHabitFragmentAct: the habits the teacher has taken up and, for the chosen
 * one, the ranking of the current class by days signed in (HabitAdapter), one's own records or the
 * others' (rows of the dynamic tab), and the check-in with text and pictures (habitSignIn).
 */
public class HabitFragment extends BaseTabFragment implements View.OnClickListener {

	private TextView tvHabitName;
	private RankListView lvRank;
	private RecordListView lvRecord;
	private EditText edtSignIn;
	private TextView tvAddPic;
	/**
	 * Pictures picked in the image selector; replaced by onActivityResult and cleared after a
	 * successful check-in.
	 */
	private ArrayList<ImageInFolder> pics = new ArrayList<ImageInFolder>();
	/**
	 * Habits of the last loadHabits, in the order the chooser dialog lists them.
	 */
	private List<BaseModel> habits = new ArrayList<BaseModel>();
	/**
	 * The habit shown; null until loadHabits finds one, and signIn does nothing while it is null.
	 */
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
		// Same class choice as the dynamic tab: the first type-0 organization other than the
		// official one, else 0.
		for (Organization organization : App.getCurrentUser().getOrganizations()) {
			if (organization.getOrgType() == 0 && organization.getId() != AppConfig.OFFICIAL_ORG_ID) {
				lvRank.orgId = organization.getId();
				break;
			}
		}
		FrameLayout flContainer = (FrameLayout) findViewById(R.id.fl_list_container);
		flContainer.addView(lvRank, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Both lists share the container; the record list stays hidden until showList asks for
		// records.
		lvRecord = new RecordListView(getAct(), null);
		lvRecord.setVisibility(View.GONE);
		flContainer.addView(lvRecord, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		edtSignIn = (EditText) findViewById(R.id.edt_signin_content);
		tvAddPic = (TextView) findViewById(R.id.tv_add_pic);
		for (int id : new int[] { R.id.tv_add_pic, R.id.btn_signin, R.id.tv_habit_rank, R.id.tv_habit_record,
				R.id.tv_habit_my_record }) {
			findViewById(id).setOnClickListener(this);
		}
		loadHabits();
	}

	/**
	 * The id a habit is known by: habit_id when the server sent one, else id.
	 */
	static int habitIdOf(GoodHabit habit) {
		// Example: habit_id 0 and id 7 give 7; habit_id 12 gives 12 whatever id is.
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
				// Keeps the habit chosen before the reload when its id is still in the list, else
				// takes the first; with no habits nothing is shown and the header keeps its
				// prompt.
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
		// The first habit attaches the ranking adapter; later choices reload the list for the new
		// habit.
		if (lvRank.getAdapter() == null) {
			lvRank.setAdapter(new HabitAdapter(new ArrayList<BaseModel>(), this));
		} else {
			lvRank.refreshNew();
		}
		// If records are showing, they are reloaded for the new habit with the same own-or-others
		// choice.
		if (lvRecord.getVisibility() == View.VISIBLE) {
			showList(true, lvRecord.mine);
		}
	}

	/**
	 * The ranking, or the records of the chosen habit: one's own (mine) or the others'.
	 */
	private void showList(boolean records, boolean mine) {
		lvRank.setVisibility(records ? View.GONE : View.VISIBLE);
		lvRecord.setVisibility(records ? View.VISIBLE : View.GONE);
		// The lists switch even without a chosen habit, but records are only loaded once one
		// exists.
		if (records && curHabit != null) {
			lvRecord.habitId = habitIdOf(curHabit);
			lvRecord.mine = mine;
			if (lvRecord.getAdapter() == null) {
				lvRecord.setAdapter(new GoodHabitDynamicFragment.DynamicAdapter(new ArrayList<BaseModel>(), this));
			} else {
				lvRecord.refreshNew();
			}
		}
	}

	/**
	 * Uploads the chosen pictures under new keys, then checks in the chosen habit with the text
	 * and the pictures' list.
	 */
	private void signIn() {
		final String content = edtSignIn.getText().toString().trim();
		// Nothing happens without a chosen habit, and text that is empty after trimming is refused
		// with a message.
		if (curHabit == null) {
			return;
		}
		if (content.length() == 0) {
			App.Logger.t(getAct(), R.string.please_input_content);
			return;
		}
		new BizDataAsyncTask<String>(waitingView) {
			@Override
			protected String doExecute() throws ZYException, BizFailure {
				// An upload token is fetched only when there are pictures; otherwise the empty
				// string is passed on and not used.
				return pics.size() == 0 ? "" : QINiuBiz.getUploadToken();
			}

			@Override
			protected void onExecuteSucceeded(String token) {
				final List<String> picJsons = new ArrayList<String>();
				// The counter is held in a one-element array so the upload callbacks can change
				// it.
				final int[] uploaded = { 0 };
				if (pics.size() == 0) {
					sendSignIn(content, "[]");
				}
				// Each picture gets a new unique key, and its JSON entry is added to picJsons in
				// the order of pics.
				for (ImageInFolder pic : pics) {
					SchoolCircleFile file = new SchoolCircleFile();
					file.setKey(StringUtility.getUniqueId());
					file.setType("image");
					new UploadManager().put(pic.getPath(), file.getKey(), token, new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info, JSONObject response) {
							if (!info.isOK()) {
								App.Logger.t(getAct(), R.string.notification_upload_ng);
							} else if (++uploaded[0] == pics.size()) {
								sendSignIn(content, "[" + TextUtils.join(",", picJsons) + "]");
							}
						}
					}, null);
					picJsons.add(file.getJsonString());
				}
			}
		}.execute();
	}

	private void sendSignIn(final String content, final String picJson) {
		new BizDataAsyncTask<Boolean>(waitingView) {
			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				// Reads curHabit when the task runs, so it uses the habit chosen at that moment.
				return GoodHabitBiz.habitSignIn(curHabit.getInsistId(), content, picJson);
			}

			@Override
			protected void onExecuteSucceeded(Boolean result) {
				App.Logger.t(getAct(), result ? R.string.sign_in_success : R.string.sign_in_error);
				// On success the form is reset and one's own records are shown, now including the
				// new check-in.
				if (result) {
					edtSignIn.setText("");
					pics.clear();
					tvAddPic.setText(R.string.habit_add_pic);
					showList(true, true);
				}
			}
		}.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == ImageSelectAct.RESULT_SELECTED) {
			// The selection replaces the earlier list, and the label shows its size, e.g. the
			// add-picture text followed by 3.
			pics = data.getParcelableArrayListExtra("selected_image_list");
			tvAddPic.setText(getString(R.string.habit_add_pic) + pics.size());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_pic:
			// The current pictures are passed to the picker.
			SelectPictureUtil.selectPicFromSdCard(getAct(), pics);
			return;
		case R.id.btn_signin:
			signIn();
			return;
		case R.id.tv_habit_rank:
		case R.id.tv_habit_record:
		case R.id.tv_habit_my_record:
			// The ranking tab shows the ranking, the record tab the others' records, and the
			// my-record tab one's own.
			showList(v.getId() != R.id.tv_habit_rank, v.getId() == R.id.tv_habit_my_record);
			return;
		}
		// The chooser opens only once habits have loaded; picking one shows it.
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
		// lvRank is null before onActivityCreated; afterwards a refresh reloads the habits and,
		// through showHabit, the lists.
		if (lvRank != null) {
			loadHabits();
		}
	}

	@Override
	public void onFeedback(Intent intent) {
		super.onFeedback(intent);
		if ("changeOrg".equals(intent.getAction()) && lvRank != null) {
			lvRank.orgId = intent.getIntExtra("curorg", 0);
			// Without a chosen habit there is no habit id, so the ranking reloads only when one
			// exists; the record list holds no class and is left alone.
			if (curHabit != null) {
				lvRank.refreshNew();
			}
		}
	}

	/**
	 * Pages through the records of one habit in the default class, one's own (getMyHabitDynamic)
	 * or the others' (getHabitDynamicWithoutMe); the next page ends below the last shown.
	 */
	static class RecordListView extends BaseListView {

		private int habitId;
		private boolean mine;

		public RecordListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
			// The zeros ask for the newest page of records.
			return mine ? GoodHabitBiz.getMyHabitDynamic(habitId, 0, 0) : GoodHabitBiz.getHabitDynamicWithoutMe(habitId, 0, 0);
		}

		@Override
		protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
			// With nothing shown there is no last id, so no request is made; otherwise the last
			// row's id bounds the next page.
			if (listData.size() == 0) {
				return new ArrayList<BaseModel>();
			}
			int maxId = ((UserDynamic) listData.get(listData.size() - 1)).getId();
			return mine ? GoodHabitBiz.getMyHabitDynamic(habitId, 0, maxId) : GoodHabitBiz.getHabitDynamicWithoutMe(habitId, 0, maxId);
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
			// Same paging as the find list: page becomes 1 after a refresh and advances only after
			// each later call returns.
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
