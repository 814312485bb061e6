/*
 * Shows the detail page of one habit dynamic: the poster, the habit title with its days, the time,
 * the text and the pictures. Below that, a tab strip switches between the comment list and the
 * list of users who liked it, and there are actions to like or comment. The dynamic comes in as an
 * intent extra, and without it the activity closes. Both the in-content tab row and a sticky copy
 * route clicks to switchView, which keeps their selection in step; onScrolling shows the sticky
 * copy once the real row scrolls up to the top. Likes and new or removed comments update the
 * counts and set ifSendBor, so onPreFinish broadcasts the changed dynamic when the page closes.
 */
package cn.evvavia.ui.goodhabit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.GoodHabitBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.model.Comment;
import cn.evvavia.model.HabitDynamic;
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
import cn.evvavia.widget.NineGridLayout;

import java.util.ArrayList;
import java.util.List;

public class GoodHabitDynamicDetailAct extends BaseReceiverAct implements View.OnClickListener, WeiboDetailScrollView.OnScrollingListener, WeiboDetailScrollView.onScrolledToBottomListener, WeiboActionContentAdapter.WeiboActionCountChangedListener {
	/**
	 * The cur* fields describe the selected tab in both tab rows, its content container, list and
	 * adapter; they are only set inside switchView.
	 */
	private TextView curSelectedTabViewInSticky;
	private TextView curSelectedTabView;
	private LinearLayout curDisplayedContentView;
	private XXListView curDisplayedListView;
	/**
	 * 0 means no tab has been selected yet; switchView uses this to skip deselecting a previous
	 * tab.
	 */
	private int curSelectedTabViewId;

	private TextView tvCommentTab;
	private TextView tvLikeTab;
	private LinearLayout llTabContainer;
	/**
	 * Screen y of the scroll view's top, captured once after layout; onScrolling compares the tab
	 * row's position against it.
	 */
	private int stickyTabHeaderIndex;
	/**
	 * Reused buffer for getLocationInWindow so scrolling allocates no array per event.
	 */
	private int[] tabLocation = new int[2];

	private WeiboDetailScrollView scrollView;
	private TextView tvCommentTabInSticky;
	private TextView tvLikeTabInSticky;
	private LinearLayout llSticky;
	private LinearLayout llCommentContent;
	private LinearLayout llLikeContent;
	private GoodHabitDynamicCommentListView lvComment;
	private GoodHabitDynamicLikedUserListView lvLike;

	private WeiboLikedUserAdapter likeAdapter;
	private WeiboCommentAdapter commentAdapter;
	/**
	 * Backing lists for the two adapters; commentList also receives newly written comments at
	 * index 0.
	 */
	private List<BaseModel> commentList = new ArrayList<BaseModel>();
	private List<BaseModel> likeUserList = new ArrayList<BaseModel>();
	private TextView tvActionLike;
	private BaseAdapter curAdapter;

	/**
	 * Stays null until something about the dynamic changes; onPreFinish treats null as false.
	 */
	private Boolean ifSendBor;
	/** Hears "refresh.dynamicdetail" beside the base receiver; unregistered in onDestroy. */
	private BroadcastReceiver detailReceiver;
	private HabitDynamic habitDynamic;

	/**
	 * Holds the like task started by the latest tap.
	 */
	private BizDataAsyncTask<Void> likeTask;

	private RelativeLayout mRelativeComment;
	private RelativeLayout mRelativeLike;
	private ImageView mImageLike;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.habit_dynamic_detail_act);
		Intent i = getIntent();

		// 注册广播接收者
		detailReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onFeedback(intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("evvavia.action.refresh.dynamicdetail");
		// Registered before the extra is checked, so the unregister in onDestroy has a registered
		// receiver even when the activity finishes at once.
		registerReceiver(detailReceiver, filter);

		if (i.hasExtra("habitDynamic")) {
			habitDynamic = (HabitDynamic) i.getParcelableExtra("habitDynamic");
			initView();
			init();
			findViewById(R.id.btn_back).setOnClickListener(this);
			// Posting defers this until the scroll view has been laid out, so its screen location
			// is valid; the comment tab is then selected as the initial tab.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					int[] l = new int[2];
					scrollView.getLocationOnScreen(l);
					stickyTabHeaderIndex = l[1]; // 这个位置是不变的
					switchView(R.id.tv_comment_tab);
				}
			});
		} else {
			finishWithAnim();
		}
	}

	private void initView() {
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		llTabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);
		scrollView = (WeiboDetailScrollView) findViewById(R.id.scroll_view);
		scrollView.setOnScrollingListener(this);
		scrollView.setOnScrolledToBottomListener(this);

		tvCommentTab = (TextView) llTabContainer.findViewById(R.id.tv_comment_tab);
		tvLikeTab = (TextView) llTabContainer.findViewById(R.id.tv_like_tab);

		llSticky = (LinearLayout) findViewById(R.id.ll_sticky);
		tvCommentTabInSticky = (TextView) llSticky.findViewById(R.id.tv_comment_tab);
		tvLikeTabInSticky = (TextView) llSticky.findViewById(R.id.tv_like_tab);

		llCommentContent = (LinearLayout) findViewById(R.id.ll_comment);
		llLikeContent = (LinearLayout) findViewById(R.id.ll_like);

		lvComment = (GoodHabitDynamicCommentListView) findViewById(R.id.lv_comment);
		lvComment.setHabitDynamic(habitDynamic);

		// Tab labels are the localized word followed by the count; a count of 5 gives that word
		// plus "5".
		final String commentTabStr = getString(R.string.comment) + habitDynamic.getCommont_count();
		tvCommentTab.setText(commentTabStr);

		mRelativeComment = (RelativeLayout) findViewById(R.id.relative_comment);
		mRelativeComment.setOnClickListener(this);
		mRelativeLike = (RelativeLayout) findViewById(R.id.relative_like);
		mRelativeLike.setOnClickListener(this);
		mImageLike = (ImageView) findViewById(R.id.image_like);

		lvComment.setRefreshFailueListener(new XXListView.onRefreshFailueListener() {
			@Override
			public void onRefreshFailue(BizFailure failure) {
				// A refresh failure with this code closes the detail page; any other code leaves
				// it open.
				if ("00022".equals(failure.getCode())) {
					finishWithAnim();
				}
			}
		});

		lvLike = (GoodHabitDynamicLikedUserListView) findViewById(R.id.lv_like);
		lvLike.setHabitDynamic(habitDynamic);
		tvActionLike = (TextView) findViewById(R.id.tv_action_like); // 点赞按钮

		commentAdapter = new WeiboCommentAdapter(commentList, this);
		commentAdapter.setHabitDynamic(habitDynamic);
		commentAdapter.setWeiboActionCountChangedListener(this);
		likeAdapter = new WeiboLikedUserAdapter(likeUserList, this);
		likeAdapter.setHabitDynamic(habitDynamic);
	}

	private void init() {
		// 头像
		ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		ImageHolder.setAvatar(ivAvatar, habitDynamic.getFace());
		ivAvatar.setOnClickListener(this);

		// 姓名
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(habitDynamic.getUsername());

		// 习惯标题
		TextView tvHabitName = (TextView) findViewById(R.id.tv_habit_name);
		// The insist days are wrapped in coloured HTML and appended after the habit name. For 12
		// days this gives 坚持 #name# followed by two spaces and 12天 in blue.
		String days = "<font color='#0099ff'>&nbsp;&nbsp;" + habitDynamic.getInsistDays() + "天</font>";
		tvHabitName.setText(Html.fromHtml("坚持 #" + habitDynamic.getHabitName() + "#" + days));

		// 发表时间和设备
		TextView tvTimeAndFrom = (TextView) findViewById(R.id.tv_time_and_frome);
		tvTimeAndFrom.setText(DatetimeUtil.convertDateTime(habitDynamic.getCreateTime()) + " " + habitDynamic.getFromString());

		// 内容
		TextView tvWeiboContent = (TextView) findViewById(R.id.tv_weibo_content);
		tvWeiboContent.setText(habitDynamic.getContent());
		tvWeiboContent.setOnLongClickListener(new View.OnLongClickListener() {// 长按复制
					public boolean onLongClick(View v) {
						WeiboMoreOperationUtil.copyDialog(GoodHabitDynamicDetailAct.this, habitDynamic.getContent());
						return true;
					};
				});
		// 转发内容阅读全文
		Button btnShowDetail = (Button) findViewById(R.id.btn_show_detail);
		btnShowDetail.setVisibility(View.GONE);

		// 图片
		NineGridLayout hsAttachPicModule = (NineGridLayout) findViewById(R.id.hs_attach_pic_module);
		// getAttachPics must not return null here; an empty list hides the picture grid.
		if (habitDynamic.getAttachPics().size() > 0) {
			hsAttachPicModule.setVisibility(View.VISIBLE);
			hsAttachPicModule.setImagesData(habitDynamic.getAttachPics());
		} else {
			hsAttachPicModule.setVisibility(View.GONE);
		}

		TextView tvActionTranspond = (TextView) findViewById(R.id.tv_action_transpond);
		tvActionTranspond.setOnClickListener(this);
		TextView view = (TextView) findViewById(R.id.tv_action_comment);

		// The like button and like icon both mirror isHasLike; updateWeiboActionCountViews keeps
		// them in step afterwards.
		tvActionLike.setSelected(habitDynamic.isHasLike());

		mImageLike.setSelected(habitDynamic.isHasLike());

		updateWeiboActionCountViews();

		tvCommentTab.setOnClickListener(this);
		tvCommentTab.setSelected(true);

		tvCommentTabInSticky.setOnClickListener(this);
		tvLikeTab.setOnClickListener(this);
		tvLikeTabInSticky.setOnClickListener(this);
	}

	/**
	 * Clicking the tab that is already selected reloads it from scratch. It scrolls back to the
	 * tab row if the sticky copy is showing, zeroes the paging cursors and calls refreshNew.
	 * Clicking the other tab deselects the old one in both rows and hides its content.
	 */
	private void switchView(int clickedViewId) {
		if (curSelectedTabViewId != 0) {
			if (curSelectedTabViewId == clickedViewId) {
				if (llSticky.getVisibility() == View.VISIBLE) {
					scrollView.requestChildFocus(scrollView.getChildAt(0), llTabContainer); // 跳到初始位置
				}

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
				return;
			}
			curSelectedTabView.setSelected(false);
			curSelectedTabViewInSticky.setSelected(false);
			curDisplayedContentView.setVisibility(View.GONE);
		}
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
		// Both tab rows are marked selected, so the sticky copy and the in-content row always show
		// the same tab.
		curSelectedTabView.setSelected(true);
		curSelectedTabViewInSticky.setSelected(true);
		curDisplayedContentView.setVisibility(View.VISIBLE);
		// Each list gets its adapter only the first time its tab is shown; later switches reuse
		// it.
		if (curDisplayedListView.getAdapter() == null) {
			curDisplayedListView.setAdapter(curAdapter);
		}
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		if (intent.getAction().equals("evvavia.action.refresh.dynamicdetail")) {
			// The broadcast's copy of the dynamic replaces the current one, but only the counts
			// and like state are redrawn, not the header text.
			habitDynamic = (HabitDynamic) intent.getParcelableExtra("habitDynamic");
			updateWeiboActionCountViews();
			ifSendBor = true;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finishWithAnim();
			break;

		case R.id.tv_comment_tab: // 评论列表
		case R.id.tv_like_tab: // 赞列表
		// The transpond tab id is routed to switchView like the other tabs.
		case R.id.tv_transpond_tab: // 转发列表
			switchView(v.getId());
			break;

		case R.id.relative_comment: // 评论
			Intent gotoWriteComment = new Intent(this, CreateWeiboAct.class);
			// Request code 103 is matched in onActivityResult, where result code 104 carries the
			// posted comment back.
			gotoWriteComment.putExtra(AppConfig.ActionCode.ACTION_KEY, 103);
			gotoWriteComment.putExtra("isHabitDynamic", habitDynamic);
			ActivityUtil.startActivityForResult(this, gotoWriteComment, 103);
			break;

		case R.id.relative_like: // 点赞
			changeLikeStatus();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a horizontal row of thumbnails, each tagged with its index so a click opens ImageAct
	 * at that picture with the full list. The first image has no left margin and the rest have a
	 * margin of 10.
	 */
	private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> pics) {
		final ArrayList<AttachPic> pics2 = pics;
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageLp.setMargins(10, 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.setTag(Integer.valueOf(i));
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(GoodHabitDynamicDetailAct.this, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics2);
					ActivityUtil.startActivity(GoodHabitDynamicDetailAct.this, i);
				}

			});
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}

	private void changeLikeStatus() {

		// Captures the like state before the tap. The task uses it to choose unlike or like, and
		// onPostExecute uses it to roll back.
		final boolean tag = habitDynamic.isHasLike();
		// The counts change immediately, before the server call. Not liked with 3 likes becomes
		// liked with 4 on screen.
		if (habitDynamic.isHasLike()) {
			habitDynamic.setHasLike(false);
			habitDynamic.setPraise_count(habitDynamic.getPraise_count() - 1);
		} else {
			habitDynamic.setHasLike(true);
			habitDynamic.setPraise_count(habitDynamic.getPraise_count() + 1);
		}
		updateWeiboActionCountViews();

		likeTask = new BizDataAsyncTask<Void>() {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if (tag) {
					GoodHabitBiz.UnLikeHabitDynamic(habitDynamic.getId());
				} else {
					GoodHabitBiz.LikeHabitDynamic(habitDynamic.getId());

				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// After a successful unlike, the liker list is emptied; it is reloaded only if the
				// like tab is showing.
				if (tag) {
					likeUserList.clear();
					likeAdapter.notifyDataSetChanged();
				}
				if (curSelectedTabViewId == R.id.tv_like_tab) {
					lvLike.refreshNew();
				}
				ifSendBor = true;
			}

			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
			}

			@Override
			protected void onPostExecute(Boolean succeeded) {
				super.onPostExecute(succeeded);
				// Any failure, the server's or the network's, puts back the state before the tap.
				if (!succeeded) {
					habitDynamic.setHasLike(tag);
					// Reverses the earlier change. If it was liked (tag true), the count went from
					// 4 to 3 and is now set back to 4.
					habitDynamic.setPraise_count(habitDynamic.getPraise_count() + (tag ? 1 : -1));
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
		case 103:
			// Result 104 supplies the updated dynamic, whose comment count is copied over, and the
			// new comment, which is prepended to the comment list.
			if (resultCode == 104) {
				HabitDynamic tempHabitDynamic = data.getParcelableExtra("habitDynamic");
				habitDynamic.setCommont_count(tempHabitDynamic.getCommont_count());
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
		// The null check keeps the Boolean from unboxing null; the broadcast carries the possibly
		// changed dynamic back to the list screen.
		if (ifSendBor != null && ifSendBor == true) {
			Intent addSuccess = new Intent();
			addSuccess.setAction("evvavia.action.refresh.habit.dynamic");
			addSuccess.putExtra("habitDynamic", habitDynamic);
			sendBroadcast(addSuccess);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(detailReceiver);
	}

	private void updateWeiboActionCountViews() {
		final String commentTabStr = getString(R.string.comment) + habitDynamic.getCommont_count();
		tvCommentTab.setText(commentTabStr);
		tvCommentTabInSticky.setText(commentTabStr);
		final String likeTabStr = getString(R.string.like) + habitDynamic.getPraise_count();
		tvLikeTab.setText(likeTabStr);
		tvLikeTabInSticky.setText(likeTabStr);
		tvActionLike.setSelected(habitDynamic.isHasLike());
		mImageLike.setSelected(habitDynamic.isHasLike());
	}

	@Override
	public void onScrolling(int newh, int newv, int oldh, int oldv) {
		llTabContainer.getLocationInWindow(tabLocation);

		// The sticky tab row appears once the real row's top reaches the captured top; with index
		// 200, a row at 180 shows it and one at 260 hides it.
		if (tabLocation[1] <= stickyTabHeaderIndex) {
			llSticky.setVisibility(View.VISIBLE);
		} else {
			llSticky.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrolledToBottom() {
		// Pages only the list of the selected tab.
		curDisplayedListView.refreshFooter();
	}

	@Override
	public void onActionCountChanged() {
		// Called through the listener set on the comment adapter; only the comment count drops by
		// one (5 becomes 4), and the like views are left as they are.
		habitDynamic.setCommont_count(habitDynamic.getCommont_count() - 1);
		final String commentTabStr = getString(R.string.comment) + habitDynamic.getCommont_count();
		tvCommentTab.setText(commentTabStr);
		tvCommentTabInSticky.setText(commentTabStr);
		ifSendBor = true;

	}

	@Override
	public void onDeleteSuccessGrowUpDy(CareDynamicInfo careDynamicInfo) {

	}

	@Override
	public void onDeleteSuccessReadDy(ReadDynamic readDynamic) {

	}
}
