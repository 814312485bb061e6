/*
 * Shows one read dynamic (author, time, review text, book name and attached thumbnails) above two
 * tabs, comments and liked users, each with its own list view and adapter. The tab row is repeated
 * in a sticky header that onScrolling shows once the inline row reaches the top of the scroll
 * view, and switchView keeps both copies, the visible content block and the current list view in
 * step. Likes and new comments change readDynamic at once and set ifSendBor, so onPreFinish
 * broadcasts the changed object back. Reaching the bottom loads the next page of the shown list.
 */
package cn.evvavia.ui.read;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.widget.BetterHorizontalScrollView;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.ReadBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.model.Comment;
import cn.evvavia.model.ReadDynamic;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.home.CreateWeiboAct;
import cn.evvavia.ui.home.action.WeiboActionContentAdapter;
import cn.evvavia.ui.home.action.WeiboCommentAdapter;
import cn.evvavia.ui.home.action.WeiboDetailScrollView;
import cn.evvavia.ui.home.action.WeiboLikedUserAdapter;
import cn.evvavia.ui.home.action.XXListView;
import cn.evvavia.util.WeiboMoreOperationUtil;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class ReadDynamicDetailAct extends BaseReceiverAct implements
		View.OnClickListener, WeiboDetailScrollView.OnScrollingListener,
		WeiboDetailScrollView.onScrolledToBottomListener {

	/**
	 * The item on show. onFeedback and onDeleteSuccessReadDy swap in a new object, while
	 * changeLikeStatus and onActivityResult change it in place; the list views and adapters keep
	 * the object handed to them in initView.
	 */
	private ReadDynamic readDynamic;

	/**
	 * Of the callbacks written here only onDeleteSuccessReadDy acts: it takes the returned item,
	 * redraws the counts and marks the screen for a refresh broadcast.
	 */
	private WeiboActionContentAdapter.WeiboActionCountChangedListener weiboActionCountChangedListener;

	private WeiboLikedUserAdapter likeAdapter;
	private WeiboCommentAdapter commentAdapter;

	private LinearLayout llTabContainer;

	private TextView tvCommentTab, tvLikeTab;

	private LinearLayout llSticky;

	private TextView tvCommentTabInSticky, tvLikeTabInSticky;

	private WeiboDetailScrollView scrollView;

	private LinearLayout llCommentContent, llLikeContent;

	/**
	 * State of the selected tab: its id (0 until the first switchView), both its tab views, its
	 * content block, list view and adapter, all reassigned together by switchView.
	 */
	private XXListView curDisplayedListView;
	private LinearLayout curDisplayedContentView;

	private int curSelectedTabViewId;
	private TextView curSelectedTabView;
	private TextView curSelectedTabViewInSticky;
	private BaseAdapter curAdapter;

	/**
	 * Reused on every scroll event to receive the inline tab row's position.
	 */
	private int tabLocation[] = new int[2];

	// 记录ScrollView距屏幕顶部的距离
	private int stickyTabHeaderIndex;

	// 是否需要发送刷新广播
	private Boolean ifSendBor;
	/** Hears "refresh.dynamicdetail" beside the base receiver; unregistered in onDestroy. */
	private BroadcastReceiver detailReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_dynamic_detail_fragment);

		// 操作微博
		weiboActionCountChangedListener = new WeiboActionContentAdapter.WeiboActionCountChangedListener() {

			@Override
			public void onActionCountChanged() {

			}

			@Override
			public void onDeleteSuccessGrowUpDy(CareDynamicInfo careDynamicInfo) {

			}

			@Override
			public void onDeleteSuccessReadDy(ReadDynamic weibo) {
				readDynamic = weibo;
				updateWeiboActionCountViews();
				ifSendBor = true;
			}
		};

		Intent i = getIntent();
		detailReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onFeedback(intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("evvavia.action.refresh.dynamicdetail");
		// Registered before the extra is checked, so the unregister in onDestroy has a matching
		// registration also when the screen closes at once.
		registerReceiver(detailReceiver, filter);

		if (i.hasExtra("readDynamic")) {
			readDynamic = i.getParcelableExtra("readDynamic");
			// initView must run first: init and updateWeiboActionCountViews use the tab and like
			// views it binds.
			initView();
			init();
			findViewById(R.id.btn_back).setOnClickListener(this);
			// Posted so it runs after the first layout, when the scroll view's on-screen y is
			// real; that y becomes the sticky threshold, and the comment tab is then shown through
			// switchView's first-call branch.
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					int l[] = new int[2];
					scrollView.getLocationOnScreen(l);
					stickyTabHeaderIndex = l[1];
					switchView(R.id.tv_comment_tab);
				}
			});

		} else {
			// Without a readDynamic extra nothing is built and the screen closes.
			finishWithAnim();
		}

	}

	private void initView() {

		waitingView = (WaitingView) this
				.findViewById(WaitingView.WAITING_VIEW_ID);

		// 绑定tab容器
		llTabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);

		// 绑定ScrollView
		scrollView = (WeiboDetailScrollView) findViewById(R.id.scroll_view);
		scrollView.setOnScrollingListener(this);
		scrollView.setOnScrolledToBottomListener(this);

		// 绑定两个tab
		tvCommentTab = (TextView) llTabContainer
				.findViewById(R.id.tv_comment_tab);

		// Both tab rows carry the same ids, so each lookup is scoped to its own container; a plain
		// findViewById would return one row's view for both.
		tvLikeTab = (TextView) llTabContainer.findViewById(R.id.tv_like_tab);

		// 绑定粘连布局
		LinearLayout view = (LinearLayout) findViewById(R.id.ll_sticky);
		llSticky = view;

		// 绑定粘和布局中的tab
		tvCommentTabInSticky = (TextView) view
				.findViewById(R.id.tv_comment_tab);

		tvLikeTabInSticky = (TextView) view.findViewById(R.id.tv_like_tab);

		// 绑定内容布局
		llCommentContent = (LinearLayout) findViewById(R.id.ll_comment);
		llLikeContent = (LinearLayout) findViewById(R.id.ll_like);

		// 绑定ListView
		lvComment = (ReadDynamicCommentListView) findViewById(R.id.lv_comment);
		// Handed the item before switchView first shows the list.
		lvComment.setReadDynamic(readDynamic);
		mRelativeComment = (RelativeLayout) findViewById(R.id.relative_comment);
		mRelativeComment.setOnClickListener(this);
		mRelativeLike = (RelativeLayout) findViewById(R.id.relative_like);
		mRelativeLike.setOnClickListener(this);
		mImageLike = (ImageView) findViewById(R.id.image_like);
		lvComment
				.setRefreshFailueListener(new XXListView.onRefreshFailueListener() {

					@Override
					public void onRefreshFailue(BizFailure failure) {
						// A comment-list failure with code "00022" closes the screen; other codes
						// leave it open.
						if("00022".equals(failure.getCode())){
							finishWithAnim();
						}
					}
				});

		lvLike = (ReadDynamicLikedUserListView) findViewById(R.id.lv_like);
		lvLike.setReadDynamic(readDynamic);

		tvActionLike = (TextView) findViewById(R.id.tv_action_like);

		// 绑定adapter和数据源
		commentAdapter = new WeiboCommentAdapter(commentList, this);
		// Adapters are built over commentList and likeUserList now, but each is attached to its
		// list view only when its tab is first shown.
		commentAdapter.setReadDynamic(readDynamic);
		commentAdapter
				.setWeiboActionCountChangedListener(weiboActionCountChangedListener);
		likeAdapter = new WeiboLikedUserAdapter(likeUserList, this);
		likeAdapter.setReadDynamic(readDynamic);

	}

	private TextView tvActionLike;
	private RelativeLayout mRelativeComment;
	private RelativeLayout mRelativeLike;
	private ImageView mImageLike;

	private List<BaseModel> commentList = new ArrayList<BaseModel>();
	private List<BaseModel> likeUserList = new ArrayList<BaseModel>();

	private ReadDynamicCommentListView lvComment;
	private ReadDynamicLikedUserListView lvLike;

	private void init() {

		ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		ImageHolder.setAvatar(ivAvatar, readDynamic.getFace());
		ivAvatar.setOnClickListener(this);

		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(readDynamic.getUsername());

		TextView tvTimeAndFrom = (TextView) findViewById(R.id.tv_time_and_frome);
		tvTimeAndFrom.setText(DatetimeUtil.convertDateTime(readDynamic
				.getFinished_time()));

		TextView tvWeiboContent = (TextView) findViewById(R.id.tv_weibo_content);
		tvWeiboContent.setText(readDynamic.getReviews());
		// The text is captured once here, so the copy dialog offers the review as it was set at
		// init.
		final String content = tvWeiboContent.getText().toString();
		if (content != null) {
			tvWeiboContent
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							WeiboMoreOperationUtil.copyDialog(ReadDynamicDetailAct.this, content);
							return true;
						}
					});
		}

		TextView tvBookName = (TextView) findViewById(R.id.tv_book_name);
		// String concatenation turns a null book name into the text null between the brackets.
		tvBookName.setText("《" + readDynamic.getBookName() + "》");
		Button btnShowDetail = (Button) findViewById(R.id.btn_show_detail);

		btnShowDetail.setVisibility(View.GONE);

		BetterHorizontalScrollView hsAttachPicModule = (BetterHorizontalScrollView) findViewById(R.id.hs_attach_pic_module);
		// The thumbnail strip is shown only when at least one picture is attached.
		if (readDynamic.getAttachPics().size() > 0) {
			hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicModule, readDynamic.getAttachPics());
		} else {
			hsAttachPicModule.setVisibility(View.GONE);
		}

		TextView tvActionTranspond = (TextView) findViewById(R.id.tv_action_transpond);
		tvActionTranspond.setOnClickListener(this);

		TextView view = (TextView) findViewById(R.id.tv_action_comment);

		// Like state is set on both the text and the icon; updateWeiboActionCountViews below
		// repeats this and fills in the counts.
		tvActionLike.setSelected(readDynamic.isHasLike());
		mImageLike.setSelected(readDynamic.isHasLike());
		
		updateWeiboActionCountViews();

		tvCommentTab.setOnClickListener(this);
		// The comment tab starts selected to match the switchView call posted from onCreate.
		tvCommentTab.setSelected(true);
		this.tvCommentTabInSticky.setOnClickListener(this);
		tvLikeTab.setOnClickListener(this);
		tvLikeTabInSticky.setOnClickListener(this);
	}

	private void switchView(int clickedViewId) {

		// An id of 0 marks the first call, made from the posted runnable; nothing is shown yet, so
		// there is no old tab to deselect.
		if (curSelectedTabViewId == 0) {
			// 第一次进入该界面

			curSelectedTabViewId = clickedViewId;
			switch (curSelectedTabViewId) {
			case R.id.tv_comment_tab:

				curSelectedTabView = tvCommentTab;
				curSelectedTabViewInSticky = tvCommentTabInSticky;
				curDisplayedContentView = llCommentContent;
				curDisplayedListView = lvComment;
				curAdapter = commentAdapter;

				tvCommentTab.setSelected(true);
				tvLikeTab.setSelected(false);

				break;
			case R.id.tv_like_tab:

				curSelectedTabView = tvLikeTab;
				curSelectedTabViewInSticky = tvLikeTabInSticky;
				curDisplayedContentView = llLikeContent;
				curDisplayedListView = lvLike;
				curAdapter = likeAdapter;

				tvCommentTab.setSelected(false);

				tvLikeTab.setSelected(true);

				break;
			default:
				break;
			}
			curSelectedTabView.setSelected(true);
			curSelectedTabViewInSticky.setSelected(true);
			curDisplayedContentView.setVisibility(View.VISIBLE);
			// The adapter is attached only the first time a list view is shown and kept
			// afterwards.
			if (curDisplayedListView.getAdapter() == null) {
				curDisplayedListView.setAdapter(curAdapter);

			}

		} else if (curSelectedTabViewId == clickedViewId) {
			// 如果点击的tab是当前正被选中的

			if (llSticky.getVisibility() == View.VISIBLE) {
				// 粘连布局可见，滚动到粘连布局
				scrollView.requestChildFocus(scrollView.getChildAt(0),
						llTabContainer);
			}

			// Tapping the selected tab reloads it: both cursor ids go back to 0 and refreshNew
			// asks for the first page again.
			if (curDisplayedListView == lvComment) {
				lvComment.setSince_id(0);
				lvComment.setMax_id(0);
				curDisplayedListView = lvComment;
			} else if (curDisplayedListView == lvLike) {
				lvLike.setSince_id(0);
				lvLike.setMax_id(0);
				curDisplayedListView = lvLike;
			}
			curDisplayedListView.refreshNew();

		} else {
			// 点击的tab不是当前正被选中的

			curSelectedTabView.setSelected(false);
			// The old tab is deselected in both rows and its content hidden before the fields move
			// to the tapped tab.
			curSelectedTabViewInSticky.setSelected(false);
			curDisplayedContentView.setVisibility(View.GONE);

			curSelectedTabViewId = clickedViewId;

			switch (clickedViewId) {
			case R.id.tv_comment_tab:
				curSelectedTabView = tvCommentTab;
				curSelectedTabViewInSticky = tvCommentTabInSticky;
				curDisplayedContentView = llCommentContent;
				curDisplayedListView = lvComment;

				curAdapter = commentAdapter;

				tvCommentTab.setSelected(true);
				tvLikeTab.setSelected(false);

				break;
			case R.id.tv_like_tab:
				curSelectedTabView = tvLikeTab;
				curSelectedTabViewInSticky = tvLikeTabInSticky;
				curDisplayedContentView = llLikeContent;
				curDisplayedListView = lvLike;

				curAdapter = likeAdapter;

				tvCommentTab.setSelected(false);
				tvLikeTab.setSelected(true);

				break;

			default:
				break;
			}

			curSelectedTabView.setSelected(true);
			curSelectedTabViewInSticky.setSelected(true);
			curDisplayedContentView.setVisibility(View.VISIBLE);
			if (curDisplayedListView.getAdapter() == null) {
				// 如果该数据界面第一次打开
				curDisplayedListView.setAdapter(curAdapter);
			}
		}

	}

	// 广播
	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// Base handling runs first; only the dynamicdetail action replaces readDynamic with the
		// intent's extra. Just the tab counts and like state are redrawn, so the header text and
		// thumbnails keep what init set.
		if (intent.getAction().equals(
				"evvavia.action.refresh.dynamicdetail")) {
			readDynamic = (ReadDynamic) intent.getParcelableExtra("readDynamic");
			updateWeiboActionCountViews();
			ifSendBor = true;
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
		case R.id.tv_transpond_tab:
			switchView(v.getId());
			break;
		case R.id.relative_comment: {
			// Opens the comment editor with action code 100 and the item under isReadDynamic;
			// request code 100 is matched in onActivityResult.
			Intent gotoWriteComment = new Intent(
					ReadDynamicDetailAct.this, CreateWeiboAct.class);
			gotoWriteComment.putExtra(
					AppConfig.ActionCode.ACTION_KEY,
					100);
			gotoWriteComment.putExtra("isReadDynamic",
					readDynamic);
			ActivityUtil
					.startActivityForResult(ReadDynamicDetailAct.this,
							gotoWriteComment,
							100);
		}
			break;
		case R.id.relative_like:
			changeLikeStatus();
			break;
		default:
			break;
		}

	}

	private void setAttachPicView(View attachPicModule,
			final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		// Every picture after the first gets a 10 px left margin and the first gets none, so three
		// pictures sit at margins 0, 10 and 10.
		LinearLayout.LayoutParams narmalLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		narmalLayoutParams.setMargins(10, 0, 0, 0);

		LinearLayout.LayoutParams firstItemLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		firstItemLayoutParams.setMargins(0, 0, 0, 0);

		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The tag holds the picture's index, read back on click so ImageAct opens at that
			// picture within the full list.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ReadDynamicDetailAct.this,
							ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(ReadDynamicDetailAct.this, i);
				}
			});
			// A placeholder is set before ImageHolder loads the thumbnail.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				llImageContainer.addView(imageView, firstItemLayoutParams);

			} else {
				llImageContainer.addView(imageView, narmalLayoutParams);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}

	}

	private BizDataAsyncTask<Void> likeTask;

	private void changeLikeStatus() {
		// tag keeps the state before the tap. The item and the counts change at once, before any
		// request: liked with 5 likes becomes unliked with 4.
		final boolean tag = readDynamic.isHasLike();
		if (readDynamic.isHasLike()) {
			readDynamic.setHasLike(false);
			readDynamic.setPraise_count(readDynamic.getPraise_count() - 1);
		} else {
			readDynamic.setHasLike(true);
			readDynamic.setPraise_count(readDynamic.getPraise_count() + 1);
		}

		updateWeiboActionCountViews();

		likeTask = new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// tag true means the tap was an unlike.
				if (tag) {
					ReadBiz.UnLikeReadDynamic(readDynamic.getId());
				} else {
					ReadBiz.LikeReadDynamic(readDynamic.getId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				if (tag) {
					// The liked-user list is emptied after an unlike, so the old entries are
					// dropped when it is refreshed.
					likeUserList.clear();
					likeAdapter.notifyDataSetChanged();
				}

				// The like list is reloaded only while its tab is shown; success also marks the
				// screen for a refresh broadcast.
				if (curSelectedTabViewId == R.id.tv_like_tab) {
					lvLike.refreshNew();
				}
				ifSendBor = true;
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
			}

			@Override
			protected void onPostExecute(Boolean succeeded) {
				super.onPostExecute(succeeded);
				// Any failure, the server's or the network's, puts back the state before the tap.
				if (!succeeded) {
					readDynamic.setHasLike(tag);
					// Undo example: an unlike that took the count from 5 to 4 restores hasLike
					// true and a count of 4 + 1 = 5.
					readDynamic.setPraise_count(readDynamic.getPraise_count() + (tag ? 1 : -1));
					updateWeiboActionCountViews();
				}
			}
		};
		likeTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// Result 101 carries the updated item and the new comment: only the comment count is
			// copied from the item, and the comment is put at the top of commentList.
			if (resultCode == 101) {
				ReadDynamic tempReadDynamic = (ReadDynamic) data
						.getParcelableExtra("readDynamic");
				readDynamic.setCommont_count(tempReadDynamic.getCommont_count());
				Comment comment = data.getParcelableExtra("comment");
				commentList.add(0, comment);
				commentAdapter.notifyDataSetChanged();
				updateWeiboActionCountViews();
				ifSendBor = true;
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		// ifSendBor stays null until the first change, so the null check must come before
		// unboxing, which would throw on null.
		if (ifSendBor != null && ifSendBor) {
			Intent addSuccess = new Intent();
			addSuccess.setAction("evvavia.action.refresh.dynamic");
			addSuccess.putExtra("readDynamic", readDynamic);
			sendBroadcast(addSuccess);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(detailReceiver);
	}

	private void updateWeiboActionCountViews() {
		// Each label is the resource string followed directly by the count, written to both tab
		// rows, e.g. the comment string then 12.
		String commentTabStr = new StringBuilder(getString(R.string.comment))
				.append(readDynamic.getCommont_count()).toString();
		tvCommentTab.setText(commentTabStr);
		tvCommentTabInSticky.setText(commentTabStr);

		String likeTabStr = new StringBuilder(getString(R.string.like))
				.append(readDynamic.getPraise_count()).toString();
		tvLikeTab.setText(likeTabStr);
		tvLikeTabInSticky.setText(likeTabStr);
			
		tvActionLike.setSelected(readDynamic.isHasLike());
		
		mImageLike.setSelected(readDynamic.isHasLike());

	}

	@Override
	public void onScrolling(int newh, int newv, int oldh, int oldv) {
		llTabContainer.getLocationInWindow(tabLocation);
		// When the inline tab row's y reaches the recorded scroll view y or goes above it, the
		// sticky copy shows; e.g. with a recorded y of 200, a row at 200 or less shows it and 201
		// hides it.
		if (tabLocation[1] <= stickyTabHeaderIndex) {
			llSticky.setVisibility(View.VISIBLE);
		} else {
			llSticky.setVisibility(View.GONE);
		}

	}

	@Override
	public void onScrolledToBottom() {
		// Loads the next page of whichever list is on show, using that list view's own cursor.
		curDisplayedListView.refreshFooter();
	}

}
