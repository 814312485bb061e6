/*
 * Collects a job category, a description, a work place and a contact email. The categories are
 * fetched the first time the category field is tapped and kept in postTypes, and later taps reuse
 * them. Confirm runs checkForm, which reports only the first problem. A valid form is packed into
 * a WeiboJobParam and passed to the inherited submit with the recruitment target. The base class
 * then waits for the job's feedback.
 */
package cn.evvavia.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.allrun.android.utils.SoftInputUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.RecruitmentBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.PostType;
import cn.evvavia.service.job.WeiboBackgroundJob;
import cn.evvavia.service.job.WeiboJobParam;

import java.util.List;

/**
 * 发布招聘: job category, job description, work place and contact email, published into the
 * default organization by the job service (RecruitmentBiz.publish).
 */
public class CreateRecruitmentAct extends BackgroundPublishAct implements View.OnClickListener {

	private TextView tvPostType;
	private EditText edtJobDescription;
	private EditText edtWorkPlace;
	private EditText edtEmail;
	/**
	 * This is null until a category load succeeds. Once it is non-null it is the cached list that
	 * each later dialog shows.
	 */
	private List<PostType> postTypes;
	/**
	 * This is null until the user picks a category in the dialog, and checkForm refuses to publish
	 * while it is null.
	 */
	private PostType postType;
	private BizDataAsyncTask<List<PostType>> postTypeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_recruitment);

		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		tvPostType = (TextView) findViewById(R.id.tv_post_type);
		edtJobDescription = (EditText) findViewById(R.id.edt_job_description);
		edtWorkPlace = (EditText) findViewById(R.id.edt_work_place);
		edtEmail = (EditText) findViewById(R.id.edt_email);
		tvPostType.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.tv_post_type:
			// The keyboard is hidden before a category load or the category dialog starts.
			SoftInputUtil.hideSoftKeyboard(edtJobDescription);
			// If a load fails, postTypes stays null, so the next tap tries the load again.
			if (postTypes == null) {
				loadPostTypes();
			} else {
				showPostTypeDialog();
			}
			break;
		case R.id.btn_confirm:
			if (checkForm()) {
				SoftInputUtil.hideSoftKeyboard(edtJobDescription);
				publish();
			}
			break;
		}
	}

	private void loadPostTypes() {
		postTypeTask = new BizDataAsyncTask<List<PostType>>(waitingView) {
			@Override
			protected List<PostType> doExecute() throws ZYException, BizFailure {
				return RecruitmentBiz.retrieveJobCategories();
			}

			@Override
			protected void onExecuteSucceeded(List<PostType> result) {
				postTypes = result;
				// The dialog opens as soon as the load finishes, so a single tap both loads and
				// shows the categories.
				showPostTypeDialog();
			}
		};
		postTypeTask.execute();
	}

	private void showPostTypeDialog() {
		// The names array runs parallel to postTypes, so the dialog's index "which" maps straight
		// back to the chosen PostType.
		String[] names = new String[postTypes.size()];
		for (int i = 0; i < postTypes.size(); i++) {
			names[i] = postTypes.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle(R.string.please_select_post_tpye)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						postType = postTypes.get(which);
						tvPostType.setText(postType.getName());
					}
				}).show();
	}

	private boolean checkForm() {
		// The email is read and trimmed once, so the empty check and the format check see the same
		// value.
		String email = edtEmail.getText().toString().trim();
		// The fields are checked in a fixed order: category, description, work place, then email
		// presence and email format. Only the first failure is shown, and focus moves to that
		// field.
		if (postType == null) {
			App.Logger.t(this, R.string.msg_post_type_not_choose);
		} else if (StringUtil.isEmpty(edtJobDescription.getText().toString().trim())) {
			App.Logger.t(this, R.string.please_input_job_desc);
			edtJobDescription.requestFocus();
		} else if (StringUtil.isEmpty(edtWorkPlace.getText().toString().trim())) {
			App.Logger.t(this, R.string.please_select_work_place);
			edtWorkPlace.requestFocus();
		} else if (StringUtil.isEmpty(email)) {
			App.Logger.t(this, R.string.please_input_email);
			edtEmail.requestFocus();
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			App.Logger.t(this, R.string.please_input_valid_email);
			edtEmail.requestFocus();
		} else {
			return true;
		}
		return false;
	}

	private void publish() {
		// The chosen category's id is sent as the post id.
		final int job = postType.getId();
		final String description = edtJobDescription.getText().toString().trim();
		final String workPlace = edtWorkPlace.getText().toString().trim();
		final String email = edtEmail.getText().toString().trim();
		WeiboJobParam param = new WeiboJobParam();
		param.setPostId(job);
		param.setJobDescription(description);
		param.setWorkplace(workPlace);
		param.setEmail(email);
		// The inherited submit clears the attachment lists, queues the job and shows the waiting
		// view.
		submit(WeiboBackgroundJob.JOB_TARGET_RECRUITMENT, param);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a category load that is still running when the screen closes.
		if (postTypeTask != null) {
			postTypeTask.cancel(true);
		}
	}
}
