/*
 * Loads one campus activity post, shows its text and pictures, and hands its comments to
 * CommentSection, a helper that the package's other detail screens also use. onCreate reads the
 * post id from the ExtraConfig.KEY_CHANCE_RELEVANCY extra, builds the comment section for the
 * activity app type, then load() fetches the post in the background. A null result is treated as a
 * deleted post, and the screen closes. CommentSection ignores its buttons until show() has run, so
 * comments cannot be sent or paged before the post id and author are known.
 */
package cn.evvavia.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.android.utils.SoftInputUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.SquareBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.Activity;
import cn.evvavia.model.ActivityInfo;
import cn.evvavia.model.AppComment;
import cn.evvavia.model.AppCommentInfo;
import cn.evvavia.model.AttachPic;
import cn.evvavia.ui.BaseAct;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.ExtraConfig;
import cn.evvavia.util.ui.PromptOkCancel;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.widget.NineGridLayout;

import java.util.List;

/**
 * Detail of a campus activity post (SquareApi/getActivityInfo) with its comments. Started with
 * the activity id as int "id".
 */
public class ActivityDetailAct extends BaseReceiverAct implements View.OnClickListener {

	private int activityId;
	private CommentSection commentSection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_activity_detail_back).setOnClickListener(this);

		// A missing extra gives 0, and that value is still sent to the server.
		activityId = getIntent().getIntExtra(ExtraConfig.KEY_CHANCE_RELEVANCY, 0);
		// Built before loading so its buttons are wired. Taps stay ignored until show is called
		// from the load result.
		commentSection = new CommentSection(this, ExtraConfig.APP_ACTIVITY,
				(TextView) findViewById(R.id.tv_comment_count), findViewById(R.id.tv_load_more));
		load();
	}

	private void load() {
		new BizDataAsyncTask<ActivityInfo>(waitingView) {
			@Override
			protected ActivityInfo doExecute() throws ZYException, BizFailure {
				return SquareBiz.retrieveActivityInfo(activityId);
			}

			@Override
			protected void onExecuteSucceeded(ActivityInfo result) {
				// A null result means the post is gone: it reports app_info_deleted_by_author
				// through App.Logger.t and closes the screen without filling any view.
				if (result == null) {
					App.Logger.t(ActivityDetailAct.this, R.string.app_info_deleted_by_author);
					finishWithAnim();
					return;
				}
				Activity activity = result.getActivity();
				((TextView) findViewById(R.id.tv_title)).setText(activity.getTitle());
				((TextView) findViewById(R.id.tv_org_name)).setText(activity.getOrgName());
				((TextView) findViewById(R.id.tv_time)).setText(DatetimeUtil.convertDateTime(activity.getPublishTime()));
				((TextView) findViewById(R.id.tv_content)).setText(activity.getContent());
				showPics((NineGridLayout) findViewById(R.id.hs_attach_pic_module), activity.getAttachPics());
				// The creator id stored here is later sent with each new comment.
				commentSection.show(activity.getId(), activity.getCreator(), result.getActivityComment());
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_activity_detail_back) {
			finishWithAnim();
		}
	}

	/**
	 * Shows the post's pictures, or hides the grid when there are none.
	 */
	static void showPics(NineGridLayout nglPics, List<AttachPic> pics) {
		// A null or empty list sets GONE, so the grid takes no space in the layout.
		if (pics != null && pics.size() > 0) {
			nglPics.setVisibility(View.VISIBLE);
			nglPics.setImagesData(pics);
		} else {
			nglPics.setVisibility(View.GONE);
		}
	}

	/**
	 * The comments of an app post (activity, policy, recruitment, supply or demand) and the box to
	 * add one, shared by the detail screens of this package. The layout holds ll_comments,
	 * edt_comment and btn_comment_send; the count and "more" views are passed in. type is the
	 * app id of ExtraConfig (APP_RECRUIT ... APP_POLICY).
	 */
	public static class CommentSection implements View.OnClickListener {
		private final BaseAct act;
		private final int type;
		private final LinearLayout llComments;
		private final EditText edtComment;
		private final TextView tvCommentCount;
		private final View vLoadMore;

		/**
		 * Both ids are set by show and are read later by loadMore and send.
		 */
		private int appId;
		private int appUid;
		/**
		 * The server's total number of comments, not the number of rows shown. updateCount
		 * compares it with the child count of llComments.
		 */
		private int commentCount;
		/**
		 * The paging cursor: the id of the last comment row appended. It is 0 after a show that
		 * had no comments.
		 */
		private int lastCommentId;
		/**
		 * Stays false until the first show; onClick returns early while it is false.
		 */
		private boolean loaded;

		public CommentSection(BaseAct act, int type, TextView tvCommentCount, View vLoadMore) {
			this.act = act;
			this.type = type;
			this.tvCommentCount = tvCommentCount;
			this.vLoadMore = vLoadMore;
			llComments = (LinearLayout) act.findViewById(R.id.ll_comments);
			edtComment = (EditText) act.findViewById(R.id.edt_comment);
			act.findViewById(R.id.btn_comment_send).setOnClickListener(this);
			vLoadMore.setOnClickListener(this);
			// Hidden until updateCount finds fewer rows than the total.
			vLoadMore.setVisibility(View.GONE);
		}

		/**
		 * Shows the first page of comments of the post appId written by appUid.
		 */
		public void show(int appId, int appUid, AppCommentInfo info) {
			this.appId = appId;
			this.appUid = appUid;
			loaded = true;
			// Clearing the rows and resetting the cursor makes a repeat call to show replace the
			// list instead of appending to it.
			llComments.removeAllViews();
			lastCommentId = 0;
			// A null info counts as zero comments and adds no rows.
			commentCount = info == null ? 0 : info.getCommentCount();
			if (info != null && info.getComments() != null) {
				for (AppComment comment : info.getComments()) {
					llComments.addView(genCommentView(comment));
					lastCommentId = comment.getId();
				}
			}
			updateCount();
		}

		private View genCommentView(final AppComment comment) {
			final View view = View.inflate(act, R.layout.comment_list_item, null);
			ImageHolder.setAvatar((ImageView) view.findViewById(R.id.iv_avatar), comment.getFace());
			((TextView) view.findViewById(R.id.tv_name)).setText(comment.getUserName());
			((TextView) view.findViewById(R.id.tv_comment_content)).setText(comment.getContent());
			((TextView) view.findViewById(R.id.tv_time)).setText(DatetimeUtil.convertDateTime(comment.getCreateTime()));
			// One's own comment is deleted by a long press, once confirmed.
			if (comment.getUid() == App.getCurrentUser().getId()) {
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new PromptOkCancel(act) {
							@Override
							protected void onOk() {
								delete(comment, view);
							}
						}.show(R.string.delete, R.string.confirm_delete_this_comment);
						// Returning true consumes the long press, so no click follows it.
						return true;
					}
				});
			}
			return view;
		}

		private void delete(final AppComment comment, final View view) {
			new BizDataAsyncTask<Void>(act.getWaitingView()) {
				@Override
				protected Void doExecute() throws ZYException, BizFailure {
					SquareBiz.deleteComment(comment.getId());
					return null;
				}

				@Override
				protected void onExecuteSucceeded(Void result) {
					// The row and the total both drop by one. With 10 in total and 5 shown, a
					// delete leaves 9 and 4, and "more" stays visible.
					llComments.removeView(view);
					commentCount--;
					updateCount();
					App.Logger.t(act, R.string.delete_success);
				}
			}.execute();
		}

		private void updateCount() {
			tvCommentCount.setText(act.getString(R.string.comment) + " " + commentCount);
			// With a total of 12 and 10 rows shown, "more" is VISIBLE. Once the last 2 rows are
			// loaded, 12 is not less than 12, so it becomes GONE.
			vLoadMore.setVisibility(llComments.getChildCount() < commentCount ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(View v) {
			// Ignores both the send and the more buttons before the post has been shown.
			if (!loaded) {
				return;
			}
			if (v.getId() == R.id.btn_comment_send) {
				send();
			} else if (v == vLoadMore) {
				loadMore();
			}
		}

		private void loadMore() {
			new BizDataAsyncTask<AppCommentInfo>(act.getWaitingView()) {
				@Override
				protected AppCommentInfo doExecute() throws ZYException, BizFailure {
					// Asks for the comments that come after lastCommentId.
					return SquareBiz.retrieveComment(appId, type, lastCommentId);
				}

				@Override
				protected void onExecuteSucceeded(AppCommentInfo result) {
					// An empty page hides "more" even when commentCount is still larger than the
					// number of rows.
					if (result.getComments() == null || result.getComments().size() == 0) {
						App.Logger.t(act, R.string.no_more_comments);
						vLoadMore.setVisibility(View.GONE);
						return;
					}
					for (AppComment comment : result.getComments()) {
						llComments.addView(genCommentView(comment));
						lastCommentId = comment.getId();
					}
					// The total from the server replaces the local count.
					commentCount = result.getCommentCount();
					updateCount();
				}
			}.execute();
		}

		private void send() {
			final String content = edtComment.getText().toString().trim();
			// Text that is empty after trimming gets the care_empty message, and nothing is sent.
			if (content.length() == 0) {
				App.Logger.t(act, R.string.care_empty);
				return;
			}
			SoftInputUtil.hideSoftKeyboard(edtComment);
			new BizDataAsyncTask<AppComment>(act.getWaitingView()) {
				@Override
				protected AppComment doExecute() throws ZYException, BizFailure {
					// Sends the app type, the post id, the post author's id and the text.
					return SquareBiz.comment(type, appId, appUid, content, 0);
				}

				@Override
				protected void onExecuteSucceeded(AppComment result) {
					edtComment.setText("");
					// Index 0 puts the new comment at the top, while loadMore appends at the
					// bottom. lastCommentId is left unchanged, so paging still continues from the
					// older rows.
					llComments.addView(genCommentView(result), 0);
					// Rows and total both grow by one, so whether "more" is visible does not
					// change.
					commentCount++;
					updateCount();
					App.Logger.t(act, R.string.comment_weibo_success);
				}
			}.execute();
		}
	}
}
