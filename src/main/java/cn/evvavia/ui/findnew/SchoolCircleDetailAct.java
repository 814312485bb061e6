/*
 * Shows one school-circle post: avatar, name, time and source, text and pictures. Below it are two
 * tabs, the comment list and the liked-user list, and only one is shown at a time. The like button
 * flips the like state and counts on screen at once. It then sends the request and puts the old
 * state back if the request fails. Comments come back through onActivityResult and are inserted at
 * the top of the list. Any like, comment or deletion sets a flag. When the flag is set, leaving
 * the screen broadcasts a circle refresh with the updated post.
 */
package cn.evvavia.ui.findnew;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.SchoolCircleBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.model.Comment;
import cn.evvavia.model.ReadDynamic;
import cn.evvavia.model.SchoolCircle;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;
import cn.evvavia.ui.home.action.WeiboActionContentAdapter;
import cn.evvavia.ui.home.action.WeiboCommentAdapter;
import cn.evvavia.ui.home.action.WeiboDetailScrollView;
import cn.evvavia.ui.home.action.WeiboLikedUserAdapter;
import cn.evvavia.ui.home.action.XXListView;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.widget.NineGridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one school-circle post (Parcelable "schoolCircle") with its comment and like tabs.
 * The post can be liked here and commented through CreateSchoolCircleAct (action 105). On leaving
 * after a change, the circle list is told to refresh.
 */
public class SchoolCircleDetailAct extends BaseReceiverAct implements View.OnClickListener,
		WeiboDetailScrollView.onScrolledToBottomListener, WeiboActionContentAdapter.WeiboActionCountChangedListener {

	/**
	 * Request code for the comment screen, matched in onActivityResult.
	 */
	private static final int REQUEST_COMMENT = 105;
	/** A reply to a comment, started by WeiboCommentAdapter. */
	private static final int REQUEST_REPLY = 106;
	/**
	 * The result code a comment or reply screen must return for its result to be applied.
	 */
	private static final int RESULT_COMMENTED = 0x6b;

	private SchoolCircle schoolCircle;
	/**
	 * Set by any like, comment or comment deletion. onPreFinish reads it to decide whether to
	 * broadcast.
	 */
	private boolean changed;

	private TextView tvCommentTab;
	private TextView tvLikeTab;
	private LinearLayout llCommentContent;
	private LinearLayout llLikeContent;
	private ImageView ivLike;
	private SchoolCircleCommentListView lvComment;
	private SchoolCircleLikedUserListView lvLike;
	/**
	 * Null until the first switchView. It is compared there to tell a new tab from a tap on the
	 * shown tab.
	 */
	private XXListView curDisplayedListView;

	/**
	 * The adapters get these lists as their data. onActivityResult adds a new comment here and
	 * then notifies the comment adapter.
	 */
	private List<BaseModel> commentList = new ArrayList<BaseModel>();
	private List<BaseModel> likeUserList = new ArrayList<BaseModel>();
	private WeiboCommentAdapter commentAdapter;
	private WeiboLikedUserAdapter likeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolcircle_detail_act);
		schoolCircle = getIntent().getParcelableExtra("schoolCircle");
		// Without a post nothing can be shown, so the screen closes before any view setup.
		if (schoolCircle == null) {
			finishWithAnim();
			return;
		}
		initView();
		showSchoolCircle();
		// curDisplayedListView is still null at this point, so this call takes the setup path and
		// opens the comment tab.
		switchView(R.id.tv_comment_tab);
	}

	private void initView() {
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.relative_comment).setOnClickListener(this);
		findViewById(R.id.relative_like).setOnClickListener(this);
		ivLike = (ImageView) findViewById(R.id.image_like);

		WeiboDetailScrollView scrollView = (WeiboDetailScrollView) findViewById(R.id.scroll_view);
		scrollView.setOnScrolledToBottomListener(this);

		tvCommentTab = (TextView) findViewById(R.id.tv_comment_tab);
		tvCommentTab.setOnClickListener(this);
		tvLikeTab = (TextView) findViewById(R.id.tv_like_tab);
		tvLikeTab.setOnClickListener(this);
		llCommentContent = (LinearLayout) findViewById(R.id.ll_comment);
		llLikeContent = (LinearLayout) findViewById(R.id.ll_like);

		lvComment = (SchoolCircleCommentListView) findViewById(R.id.lv_comment);
		lvComment.setSchoolCircle(schoolCircle);
		lvLike = (SchoolCircleLikedUserListView) findViewById(R.id.lv_like);
		lvLike.setSchoolCircle(schoolCircle);

		commentAdapter = new WeiboCommentAdapter(commentList, this);
		commentAdapter.setSchoolCircle(schoolCircle);
		commentAdapter.setWeiboActionCountChangedListener(this);
		likeAdapter = new WeiboLikedUserAdapter(likeUserList, this);
		likeAdapter.setSchoolCircle(schoolCircle);
	}

	private void showSchoolCircle() {
		ImageHolder.setAvatar((ImageView) findViewById(R.id.iv_avatar), schoolCircle.getUserface());
		((TextView) findViewById(R.id.tv_name)).setText(schoolCircle.getUsername());
		((TextView) findViewById(R.id.tv_time_and_frome)).setText(DatetimeUtil.convertDateTime(schoolCircle.getcTime())
				+ " " + schoolCircle.getFromString());
		((TextView) findViewById(R.id.tv_weibo_content)).setText(schoolCircle.getContent());
		NineGridLayout nglPics = (NineGridLayout) findViewById(R.id.hs_attach_pic_module);
		// A null or empty picture list hides the picture grid.
		if (schoolCircle.getAttachPics() != null && schoolCircle.getAttachPics().size() > 0) {
			nglPics.setVisibility(View.VISIBLE);
			nglPics.setSchoolCirclePics(schoolCircle.getAttachPics());
		} else {
			nglPics.setVisibility(View.GONE);
		}
		updateCountViews();
	}

	private void updateCountViews() {
		// The count is appended straight after the label, with no separator.
		tvCommentTab.setText(getString(R.string.comment) + schoolCircle.getComment());
		tvLikeTab.setText(getString(R.string.like) + schoolCircle.getLikes());
		// The selected state of the like icon follows isHasLike.
		ivLike.setSelected(schoolCircle.isHasLike());
	}

	/**
	 * Shows the comment or like tab. Tapping the shown tab again reloads it from the start.
	 */
	private void switchView(int tabId) {
		// Any id other than the comment tab's picks the like list.
		XXListView listView = tabId == R.id.tv_comment_tab ? lvComment : lvLike;
		if (listView == curDisplayedListView) {
			// The paging ids of both lists are reset, not just the shown one. The refresh then
			// starts from the newest items.
			lvComment.setSince_id(0);
			lvComment.setMax_id(0);
			lvLike.setSince_id(0);
			lvLike.setMax_id(0);
			listView.refreshNew();
			return;
		}
		curDisplayedListView = listView;
		boolean comment = tabId == R.id.tv_comment_tab;
		tvCommentTab.setSelected(comment);
		tvLikeTab.setSelected(!comment);
		llCommentContent.setVisibility(comment ? View.VISIBLE : View.GONE);
		llLikeContent.setVisibility(comment ? View.GONE : View.VISIBLE);
		// Each list gets its adapter the first time its tab is shown, and keeps it afterwards.
		if (listView.getAdapter() == null) {
			BaseAdapter adapter = comment ? commentAdapter : likeAdapter;
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.tv_comment_tab:
		case R.id.tv_like_tab:
			switchView(v.getId());
			break;
		case R.id.relative_comment:
			Intent i = new Intent(this, CreateSchoolCircleAct.class);
			// Action code 105 is passed to CreateSchoolCircleAct along with the post being
			// commented on.
			i.putExtra(AppConfig.ActionCode.ACTION_KEY, 105);
			i.putExtra("schoolCircle", schoolCircle);
			ActivityUtil.startActivityForResult(this, i, REQUEST_COMMENT);
			break;
		case R.id.relative_like:
			changeLikeStatus();
			break;
		default:
			break;
		}
	}

	/**
	 * The count and icon change at once; the request follows.
	 */
	private void changeLikeStatus() {
		// The state before the tap is captured here. It decides which request is sent and what a
		// failure restores.
		final boolean liked = schoolCircle.isHasLike();
		schoolCircle.setHasLike(!liked);
		// Example: 4 likes, not yet liked. The post becomes liked with 5 likes, and a failure
		// later takes it back to 4.
		schoolCircle.setLikes(schoolCircle.getLikes() + (liked ? -1 : 1));
		updateCountViews();
		// The flag is set at once, even if the request later fails and the change is undone.
		changed = true;
		new BizDataAsyncTask<Integer>() {
			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				if (liked) {
					return SchoolCircleBiz.UnLike(schoolCircle.getId());
				}
				return SchoolCircleBiz.Like(schoolCircle.getId());
			}

			@Override
			protected void onExecuteSucceeded(Integer result) {
				// The liked-user list is reloaded only while its tab is shown.
				if (curDisplayedListView == lvLike) {
					lvLike.refreshNew();
				}
			}

			@Override
			protected void onPostExecute(Boolean succeeded) {
				super.onPostExecute(succeeded);
				// Any failure, the server's or the network's, puts back the state before the tap.
				if (!succeeded) {
					schoolCircle.setHasLike(liked);
					// The rollback applies the opposite change to the current count instead of
					// restoring a saved number.
					schoolCircle.setLikes(schoolCircle.getLikes() + (liked ? 1 : -1));
					updateCountViews();
				}
			}
		}.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both comment and reply results are accepted, but only with the commented result code and
		// a data intent.
		if ((requestCode == REQUEST_COMMENT || requestCode == REQUEST_REPLY) && resultCode == RESULT_COMMENTED && data != null) {
			SchoolCircle commented = data.getParcelableExtra("schoolCircle");
			if (commented != null) {
				// The comment count is taken from the copy of the post the comment screen
				// returned.
				schoolCircle.setComment(commented.getComment());
			}
			Comment comment = data.getParcelableExtra("comment");
			if (comment != null) {
				// The new comment goes at the top of the list.
				commentList.add(0, comment);
				commentAdapter.notifyDataSetChanged();
			}
			updateCountViews();
			changed = true;
		}
	}

	@Override
	public void onScrolledToBottom() {
		// Loads the next page of whichever tab is shown.
		curDisplayedListView.refreshFooter();
	}

	@Override
	public void onActionCountChanged() {
		// Only the comment adapter reports here: one of the comments was deleted.
		schoolCircle.setComment(schoolCircle.getComment() - 1);
		updateCountViews();
		changed = true;
	}

	/**
	 * Required by the listener interface. This screen takes no action on these deletions.
	 */
	@Override
	public void onDeleteSuccessGrowUpDy(CareDynamicInfo careDynamicInfo) {
	}

	@Override
	public void onDeleteSuccessReadDy(ReadDynamic readDy) {
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		// The broadcast carries the post with its updated like and comment counts.
		if (changed) {
			Intent refresh = new Intent(BaseReceiverAction.REFRESH_SCHOOLCIRCLE);
			refresh.putExtra("schoolCircle", schoolCircle);
			sendBroadcast(refresh);
		}
	}
}
