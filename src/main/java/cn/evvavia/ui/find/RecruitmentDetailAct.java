/*
 * Shows one recruitment post fetched on a background task: position, job category, organisation,
 * salary range, email, publish time, description and pictures. It then passes the post's id,
 * creator and comments to the comment section shared with ActivityDetailAct. The post id is read
 * from the start intent in onCreate. The comment section is built before load so the success
 * callback can fill it. A null result means the author removed the post: a message is shown and
 * the screen closes.
 */
package cn.evvavia.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.RecruitmentBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.Recruitment;
import cn.evvavia.model.RecruitmentInfo;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.ExtraConfig;
import cn.evvavia.widget.NineGridLayout;

/**
 * Detail of a recruitment post (RecruitmentApi/retrieveRecruitmentInfo) with its comments. Started
 * with the recruitment id as int "id".
 */
public class RecruitmentDetailAct extends BaseReceiverAct implements View.OnClickListener {

	private int recruitmentId;
	private ActivityDetailAct.CommentSection commentSection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recruitment_detail);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_back).setOnClickListener(this);

		// A missing extra gives 0, which is still sent to the server.
		recruitmentId = getIntent().getIntExtra(ExtraConfig.KEY_CHANCE_RELEVANCY, 0);
		// Typed with the recruitment app constant, so the comment section knows what kind of post
		// its comments belong to.
		commentSection = new ActivityDetailAct.CommentSection(this, ExtraConfig.APP_RECRUIT,
				(TextView) findViewById(R.id.tv_comment_count), findViewById(R.id.tv_load_more));
		load();
	}

	private void load() {
		new BizDataAsyncTask<RecruitmentInfo>(waitingView) {
			@Override
			protected RecruitmentInfo doExecute() throws ZYException, BizFailure {
				// This is the task's background step. The views are filled only in
				// onExecuteSucceeded.
				return RecruitmentBiz.retrieveRecruitmentInfo(recruitmentId);
			}

			@Override
			protected void onExecuteSucceeded(RecruitmentInfo result) {
				// A null info is how a deleted post shows up here, so the screen leaves instead of
				// rendering blanks.
				if (result == null) {
					App.Logger.t(RecruitmentDetailAct.this, R.string.app_info_deleted_by_author);
					finishWithAnim();
					return;
				}
				Recruitment recruitment = result.getRecruitment();
				((TextView) findViewById(R.id.tv_title)).setText(recruitment.getPosition());
				((TextView) findViewById(R.id.tv_type)).setText(recruitment.getJobCategoryName());
				((TextView) findViewById(R.id.tv_org_name)).setText(recruitment.getOrgName());
				((TextView) findViewById(R.id.tv_salary)).setText(recruitment.getSalaryMin() + "-" + recruitment.getSalaryMax());
				((TextView) findViewById(R.id.tv_email)).setText(recruitment.getEmail());
				((TextView) findViewById(R.id.tv_time)).setText(DatetimeUtil.convertDateTime(recruitment.getPublishTime()));
				((TextView) findViewById(R.id.tv_content)).setText(recruitment.getDescription());
				// Pictures are laid out by the same static helper the other detail screens use.
				ActivityDetailAct.showPics((NineGridLayout) findViewById(R.id.hs_attach_pic_module), recruitment.getAttachPics());
				// The creator is an Integer and may be null. Passing it straight to show would
				// unbox it, and unboxing null throws a NullPointerException.
				Integer creator = recruitment.getCreator();
				// So a missing creator is passed as 0.
				commentSection.show(recruitment.getId(), creator == null ? 0 : creator, result.getAppComment());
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
