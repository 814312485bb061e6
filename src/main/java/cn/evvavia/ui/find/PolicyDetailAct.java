/*
 * Loads one policy post on a background task, then fills the detail layout with its title,
 * organisation, publish time, text and pictures. The post's id, creator and comments then go to a
 * comment section shared with ActivityDetailAct. The post id comes from the start intent. The
 * comment section is built in onCreate before load runs, so the success callback can use it. A
 * null result means the author removed the post: a message is shown and the screen closes.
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
import cn.evvavia.api.biz.SquareBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.Policy;
import cn.evvavia.model.PolicyInfo;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.ExtraConfig;
import cn.evvavia.widget.NineGridLayout;

/**
 * Detail of a policy post (SquareApi/getPolicyInfo) with its comments. Started with the policy id
 * as int "id".
 */
public class PolicyDetailAct extends BaseReceiverAct implements View.OnClickListener {

	private int policyId;
	private ActivityDetailAct.CommentSection commentSection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_detail);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_back).setOnClickListener(this);

		// A missing extra yields 0, and load still sends that id to the server.
		policyId = getIntent().getIntExtra(ExtraConfig.KEY_CHANCE_RELEVANCY, 0);
		// The comment section is typed with the policy app constant, which tells it what kind of
		// post the comments belong to. It is handed the comment-count text and the load-more view
		// to drive.
		commentSection = new ActivityDetailAct.CommentSection(this, ExtraConfig.APP_POLICY,
				(TextView) findViewById(R.id.tv_comment_count), findViewById(R.id.tv_load_more));
		load();
	}

	private void load() {
		new BizDataAsyncTask<PolicyInfo>(waitingView) {
			@Override
			protected PolicyInfo doExecute() throws ZYException, BizFailure {
				// This is the task's background step. All view updates wait for
				// onExecuteSucceeded, which gets this return value.
				return SquareBiz.retrievePolicyInfo(policyId);
			}

			@Override
			protected void onExecuteSucceeded(PolicyInfo result) {
				// A null info, not an exception, signals a deleted post, so the screen closes
				// instead of showing empty fields.
				if (result == null) {
					App.Logger.t(PolicyDetailAct.this, R.string.app_info_deleted_by_author);
					finishWithAnim();
					return;
				}
				Policy policy = result.getPolicy();
				((TextView) findViewById(R.id.tv_title)).setText(policy.getTitle());
				((TextView) findViewById(R.id.tv_org_name)).setText(policy.getOrgName());
				((TextView) findViewById(R.id.tv_time)).setText(DatetimeUtil.convertDateTime(policy.getPublishTime()));
				((TextView) findViewById(R.id.tv_content)).setText(policy.getContent());
				ActivityDetailAct.showPics((NineGridLayout) findViewById(R.id.hs_attach_pic_module), policy.getAttachPics());
				// The comments passed here come from the same PolicyInfo response as the post
				// itself.
				commentSection.show(policy.getId(), policy.getCreator(), result.getPolicyComment());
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
