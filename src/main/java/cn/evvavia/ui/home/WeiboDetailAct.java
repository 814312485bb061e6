/*
 * Shows one post in full: author, text, pictures, files, audio and video attachments, a forwarded
 * post, and a tabbed area listing its comments, liked users or forwards. The post either arrives
 * parceled in the intent, and the views are built at once, or arrives as an id, is fetched in the
 * background and handed over by a Handler message that builds the views on the main thread. Both
 * paths run initView then init, then after layout record the scroll view's screen position in
 * stickyTabHeaderIndex and open a tab through switchView; onScrolling compares the tab bar's
 * position with that value to show or hide the sticky copy of the tabs. Like taps are optimistic:
 * the model, the local database and the labels change at once and are put back if the request
 * fails. Broadcasts in onFeedback and results from CreateWeiboAct keep counts and lists in step,
 * and onPreFinish returns the possibly changed post to the caller.
 */
package cn.evvavia.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.widget.AudioPlayingImageView;
import cn.allrun.android.widget.BetterHorizontalScrollView;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.BehaviorLogBiz;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.SqlHelperFunction;
import cn.evvavia.model.AttachFile;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.BehaviorLogKey;
import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.model.Comment;
import cn.evvavia.model.ReadDynamic;
import cn.evvavia.model.Weibo;
import cn.evvavia.model.WeiboVideo;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.home.action.TranspondWeiboAdapter;
import cn.evvavia.ui.home.action.TranspondWeiboListView;
import cn.evvavia.ui.home.action.WeiboActionContentAdapter;
import cn.evvavia.ui.home.action.WeiboCommentAdapter;
import cn.evvavia.ui.home.action.WeiboCommentListView;
import cn.evvavia.ui.home.action.WeiboDetailScrollView;
import cn.evvavia.ui.home.action.WeiboLikedUserAdapter;
import cn.evvavia.ui.home.action.WeiboLikedUserListView;
import cn.evvavia.ui.home.action.XXListView;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.NetworkFileUtil;
import cn.evvavia.util.WeiboMoreOperationUtil;
import cn.evvavia.util.audio.ZYAudio;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.WeiboContentUtil;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.util.ui.video.ShowVideoAct;
import cn.evvavia.util.ui.video.Video;
import cn.evvavia.widget.NineGridLayout;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 博文详情界面
 */
public class WeiboDetailAct extends BaseReceiverAct implements View.OnClickListener, WeiboDetailScrollView.OnScrollingListener, WeiboDetailScrollView.onScrolledToBottomListener, WeiboActionContentAdapter.WeiboActionCountChangedListener {
	/**
	 * Tag key for the ZYAudio stored on each audio view; it is the same resource id passed to
	 * setTag in setAttachVideoView, so the shared click listener reads back the object stored
	 * there.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;
	/**
	 * The post on show; it must be set before initView and init run, is handed to the list views
	 * and adapters through setWeibo, and is changed in place by like taps and activity results or
	 * replaced in onFeedback.
	 */
	private Weibo weibo;
	private TextView tvtitle;
	private RelativeLayout mRelativeComment;
	private RelativeLayout mRelativeLike;
	private ImageView mImageLike;
	private TextView tvActionLike;
	private TextView tvTranspondTabInSticky;
	private TextView tvCommentTabInSticky;
	private TextView tvLikeTabInSticky;
	private TextView tvCommentTab;
	private TextView tvLikeTab;
	private WeiboDetailScrollView scrollView;
	/**
	 * Reused buffer for getLocationInWindow, so onScrolling allocates no array per scroll event.
	 */
	int[] tabLocation = new int[2];
	/**
	 * Only read on the id path: "like" opens the like tab, while a null, empty or other value
	 * opens the comment tab.
	 */
	private String type;

	private LinearLayout llTabContainer;
	private LinearLayout llSticky;

	private LinearLayout llTranspondContent;
	private LinearLayout llCommentContent;
	private LinearLayout llLikeContent;

	private TranspondWeiboListView lvTranspond;
	private WeiboCommentListView lvComment;
	private WeiboLikedUserListView lvLike;

	/**
	 * These three lists back the adapters built in initView; items inserted at index 0 elsewhere
	 * appear at the top once notifyDataSetChanged is called.
	 */
	private List<BaseModel> transpondWeiboList = new ArrayList<BaseModel>();
	private List<BaseModel> commentList = new ArrayList<BaseModel>();
	private List<BaseModel> likeUserList = new ArrayList<BaseModel>();

	private LinearLayout viewBack;
	private int categoryId;

	/**
	 * Zero means no tab has been chosen yet, which tells switchView there is no previous tab to
	 * deselect.
	 */
	private int curSelectedTabViewId;
	private TextView curSelectedTabView;
	private TextView curSelectedTabViewInSticky;
	private LinearLayout curDisplayedContentView;
	private XXListView curDisplayedListView;
	private BaseAdapter curAdapter;

	private TranspondWeiboAdapter transpondAdapter;
	private WeiboCommentAdapter commentAdapter;
	private WeiboLikedUserAdapter likeAdapter;

	// 吸顶tab框的属于整个框(容纳listview的框的顶部到屏幕顶部)的topMarginIndex
	private int stickyTabHeaderIndex;
	/**
	 * Holds the most recent like or unlike request started by changeLikeStatus.
	 */
	private BizDataAsyncTask<Void> likeTask;
	/**
	 * A value of "1" forces the like tab and like button visible; it can be null when the extra is
	 * missing on the parceled-post path, which initView checks for.
	 */
	private String showLike;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weibo_detail_fragment);
		showLike = "";
		viewBack = (LinearLayout) findViewById(R.id.view_back);
		viewBack.setOnClickListener(this);
		// Read once here and used as the category key for every local database write except the
		// one in onActionCountChanged.
		categoryId = AppLocalCache.getCurrentCategoryId();
		Intent i = getIntent();
		// A parceled post lets the screen be built at once; a post id alone needs a server fetch
		// first.
		if (i.hasExtra("weibo")) {
			weibo = i.getParcelableExtra("weibo");// 获取原始Weibo
			groupId = i.getIntExtra("group_id",-1);
			showLike=i.getStringExtra("showLike");
			initView();
			init();
			findViewById(R.id.btn_back).setOnClickListener(this);
			findViewById(R.id.btn_more).setOnClickListener(this);
			// The position is read in a posted Runnable because views are not yet laid out during
			// onCreate, so getLocationOnScreen would not give the real offset.
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					int[] l = new int[2];
					scrollView.getLocationOnScreen(l);
					stickyTabHeaderIndex = l[1];

					// First tab selection; curSelectedTabViewId is still 0 here, so switchView
					// skips its deselect step.
					switchView(R.id.tv_comment_tab);
				}
			});
		} else if (i.hasExtra("weibo_id")) {

			// The handler has to exist before doGetWeibo runs, because the background task checks
			// mUIHandler for null and finishes the activity if it is missing.
			initHandler();

			waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
			waitingView.show();
			if (i.hasExtra("type")) {
				type = i.getStringExtra("type");
			}
			if (i.hasExtra("showLike")) {
				showLike = i.getStringExtra("showLike");
			}
			// The id extra has to be a decimal integer string, since doExecute parses it with
			// Integer.parseInt.
			doGetWeibo(i.getStringExtra("weibo_id"));
		}
	}

	/**
	 * Created on the main thread in initHandler, so its handleMessage runs where views may be
	 * touched, while doGetWeibo posts to it from the background.
	 */
	private Handler mUIHandler;

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// handleMessage ignores the message's what value; any message it receives hides the
		// waiting view and builds the whole screen from the fetched weibo.
		mUIHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				waitingView.hide();
				// Posts opened by id carry no group, so the more-operations dialog gets -1.
				groupId = -1;
				initView();
				init();
				findViewById(R.id.btn_back).setOnClickListener(WeiboDetailAct.this);
				findViewById(R.id.btn_more).setOnClickListener(WeiboDetailAct.this);
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						int[] l = new int[2];
						scrollView.getLocationOnScreen(l);
						// With stickyTabHeaderIndex stored, the type extra decides the opening
						// tab: "like" opens the like tab, anything else opens comments.
						if (type == null || type.equals("") || !type.equals("like")) {
							stickyTabHeaderIndex = l[1];
							switchView(R.id.tv_comment_tab);

						} else {
							stickyTabHeaderIndex = l[0];
							switchView(R.id.tv_like_tab);

						}

					}
				});

			}
		};
	}

	/**
	 * Fetches the post by id in the background, converting the Gson JsonElement to an org.json
	 * JSONObject through its string form to build a Weibo; a parse failure finishes the activity,
	 * and success hands over through mUIHandler, so onExecuteSucceeded has nothing to do.
	 */
	private void doGetWeibo(final String weibo_id) {
		new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				JsonElement tempJE = WeiboBiz.getWeibo(Integer.parseInt(weibo_id));
				JSONObject weiboJO;
				try {
					weiboJO = new JSONObject(tempJE.toString());
					weibo = new Weibo(weiboJO);
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
					return null;
				}
				if (weibo != null && mUIHandler != null) {
					mUIHandler.sendEmptyMessage(1778);
				} else {
					finish();
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
			}
		}.execute();
	}

	/**
	 * Binds every view that init, switchView and the count updates use, so it has to run before
	 * init; it also gives the weibo to the three list views and their adapters.
	 */
	private void initView() {
		if (waitingView == null)
			waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		llTabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);
		scrollView = (WeiboDetailScrollView) findViewById(R.id.scroll_view);
		scrollView.setOnScrollingListener(this);
		scrollView.setOnScrolledToBottomListener(this);
		tvtitle = (TextView) findViewById(R.id.weibo_id);
		mRelativeComment = (RelativeLayout) findViewById(R.id.relative_comment);
		mRelativeComment.setOnClickListener(this);
		mRelativeLike = (RelativeLayout) findViewById(R.id.relative_like);
		mRelativeLike.setOnClickListener(this);
		mImageLike = (ImageView) findViewById(R.id.image_like);
		int cateId = AppLocalCache.getCurrentCategoryId();
		// The title depends on the current category: 2, 3 and 4 pick their own strings, and any
		// other value leaves the layout's text.
		switch (cateId) {
		case 2:
			tvtitle.setText(R.string.weibo_notice);
			break;

		case 3:
			tvtitle.setText(R.string.weibo_homework);
			break;

		case 4:
			tvtitle.setText(R.string.weibo_activity);
			break;
		}

		tvCommentTab = (TextView) llTabContainer.findViewById(R.id.tv_comment_tab);
		tvLikeTab = (TextView) llTabContainer.findViewById(R.id.tv_like_tab);
		llSticky = (LinearLayout) findViewById(R.id.ll_sticky);
		tvTranspondTabInSticky = (TextView) llSticky.findViewById(R.id.tv_transpond_tab);
		tvCommentTabInSticky = (TextView) llSticky.findViewById(R.id.tv_comment_tab);
		tvLikeTabInSticky = (TextView) llSticky.findViewById(R.id.tv_like_tab);
		llTranspondContent = (LinearLayout) findViewById(R.id.ll_transpond);
		llCommentContent = (LinearLayout) findViewById(R.id.ll_comment);
		llLikeContent = (LinearLayout) findViewById(R.id.ll_like);
		lvTranspond = (TranspondWeiboListView) findViewById(R.id.lv_transpond);
		lvTranspond.setWeibo(weibo);
		lvComment = (WeiboCommentListView) findViewById(R.id.lv_comment);
		lvComment.setWeibo(weibo);

		// A comment refresh failing with code "00022" is taken to mean the post is gone: it is
		// marked deleted, announced with the updated-one-weibo broadcast so other screens can
		// react, and this screen closes. Any other failure code is ignored here.
		lvComment.setRefreshFailueListener(new XXListView.onRefreshFailueListener() {

			@Override
			public void onRefreshFailue(BizFailure failure) {
				if ("00022".equals(failure.getCode())) {

					weibo.setDel(true);
					// 发送广播通知该博文已删除
					Intent intent = new Intent("evvavia.action.updated.one.weibo");
					intent.putExtra("model", weibo);
					sendBroadcast(intent);

					finishWithAnim();
				}
			}
		});

		lvLike = (WeiboLikedUserListView) findViewById(R.id.lv_like);
		lvLike.setWeibo(weibo);
		tvActionLike = (TextView) findViewById(R.id.tv_action_like);
		// The label reads the like string followed by the count in brackets, e.g. 5 likes gives
		// the like text plus "(5)".
		tvActionLike.setText(new StringBuilder(getString(R.string.like_with_space)).append("(").append(weibo.getLikes()).append(")").toString());
		transpondAdapter = new TranspondWeiboAdapter(transpondWeiboList, this);
		transpondAdapter.setWeibo(weibo);
		commentAdapter = new WeiboCommentAdapter(commentList, this);
		commentAdapter.setWeibo(weibo);
		commentAdapter.setWeiboActionCountChangedListener(this);
		likeAdapter = new WeiboLikedUserAdapter(likeUserList, this);
		likeAdapter.setWeibo(weibo);
		// The like tab and like button are shown for category 1 posts or when showLike is "1";
		// only the second case also reveals the sticky bar's like tab.
		if (weibo.getCateId() == 1) {
			tvLikeTab.setVisibility(View.VISIBLE);
			mRelativeLike.setVisibility(View.VISIBLE);
		}
		if (showLike!=null&&showLike.equals("1")) {
			tvLikeTab.setVisibility(View.VISIBLE);
			mRelativeLike.setVisibility(View.VISIBLE);
			tvLikeTabInSticky.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fills the post header, text, attachments and forwarded post, sets the like state and tab
	 * listeners, and writes the count labels.
	 */
	private void init() {
		ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		ImageHolder.setAvatar(ivAvatar, weibo.getUserface());
		ivAvatar.setOnClickListener(this);
		TextView tvName = (TextView) findViewById(R.id.tv_name);

		tvName.setText(weibo.getUsername());
		TextView tvTimeAndFrom = (TextView) findViewById(R.id.tv_time_and_frome);
		tvTimeAndFrom.setText(new StringBuilder(DatetimeUtil.convertDateTime(weibo.getTimestamp())).append("  ").append(weibo.getFromString()).toString());
		TextView tvWeiboContent = (TextView) findViewById(R.id.tv_weibo_content);
		// An empty content string hides the text view instead of leaving a blank gap.
		if (weibo.getContent().equals("")) {
			tvWeiboContent.setVisibility(View.GONE);
		} else {
			tvWeiboContent.setVisibility(View.VISIBLE);
		}
		WeiboContentUtil.setWeiboDetailContent(this, weibo, tvWeiboContent, false);
		// The copy dialog gets the text as shown after WeiboContentUtil formatted it, captured
		// once here.
		final String content = tvWeiboContent.getText().toString();
		if (content != null) {
			tvWeiboContent.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					WeiboMoreOperationUtil.copyDialog(WeiboDetailAct.this, content);
					return true;
				}
			});
		}
		LinearLayout llVideo = (LinearLayout) findViewById(R.id.ll_video);
		LinearLayout llVideoMp4 = (LinearLayout) findViewById(R.id.ll_videoMp4);
		
		//showImages
		NineGridLayout hsAttachPicModule = (NineGridLayout) findViewById(R.id.hs_attach_pic_module);
		// Pictures show only for a post that forwards nothing, whose forwarded post is not
		// deleted, and that has at least one picture; a forwarded post's pictures are drawn by
		// setTranspondWeibo instead.
		if (weibo.getTranspond() != null || weibo.isTransWbHasDel() || weibo.getAttachPics().size() <= 0) {
			hsAttachPicModule.setVisibility(View.GONE);
		} else {
			hsAttachPicModule.setVisibility(View.VISIBLE);
			hsAttachPicModule.setImagesData(weibo.getAttachPics());
		}

		LinearLayout llAttachFileModule = (LinearLayout) findViewById(R.id.ll_attach_file_module);

		// Same rule as pictures: files of a forwarding post are drawn inside the forwarded module.
		if (weibo.getTranspond() != null || weibo.isTransWbHasDel() || weibo.getAttacheFiles().size() <= 0) {
			llAttachFileModule.setVisibility(View.GONE);
		} else {
			llAttachFileModule.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileModule, weibo.getAttacheFiles());
		}

		LinearLayout llTranspondWeiboModule = (LinearLayout) findViewById(R.id.ll_trans_weibo_module);

		if (weibo.getTranspond() != null) {
			llTranspondWeiboModule.setVisibility(View.VISIBLE);
			setTranspondWeibo(weibo.getTranspond(), llTranspondWeiboModule);
		} else {
			llTranspondWeiboModule.setVisibility(View.GONE);
		}

		TextView tvTransWbDelPromptView = (TextView) findViewById(R.id.tv_trans_wb_has_deleted_prompt);
		if (weibo.isTransWbHasDel()) {
			tvTransWbDelPromptView.setVisibility(View.VISIBLE);
		} else {
			tvTransWbDelPromptView.setVisibility(View.GONE);
		}

		TextView tvActionTranspond = (TextView) findViewById(R.id.tv_action_transpond);
		tvActionTranspond.setOnClickListener(this);

		TextView view = (TextView) findViewById(R.id.tv_action_comment);

		// Both the like label and the like icon carry the selected state, so both change together
		// here and in changeLikeStatus.
		tvActionLike.setSelected(weibo.hasLike());
		mImageLike.setSelected(weibo.hasLike());
		updateWeiboActionCountViews();

		tvTranspondTabInSticky.setOnClickListener(this);
		tvCommentTab.setOnClickListener(this);
		// The comment tab starts selected to match the tab opened by the posted switchView call.
		tvCommentTab.setSelected(true);
		tvCommentTabInSticky.setOnClickListener(this);
		tvLikeTab.setOnClickListener(this);
		tvLikeTabInSticky.setOnClickListener(this);
		// WeiboVideo entries are drawn as audio play buttons, while the Video list below gets
		// icons that open a player screen.
		ArrayList<WeiboVideo> videos = weibo.getVideos();// 获取视频
		if (videos != null && videos.size() > 0) {

			llVideo.setVisibility(View.VISIBLE);
			setAttachVideoView(llVideo, videos);
		} else {
			llVideo.setVisibility(View.GONE);

		}
		ArrayList<Video> videoMp4s=weibo.getVideoMp4s();
		if (videoMp4s != null && videoMp4s.size() > 0) {

			llVideoMp4.setVisibility(View.VISIBLE);
			setAttachVideoMp4View(llVideoMp4, videoMp4s);
		} else {
			llVideoMp4.setVisibility(View.GONE);

		}
	}

	/**
	 * Clears the container and adds one fixed-icon ImageView per video; a tap opens ShowVideoAct
	 * with that video's path under "url".
	 */
	private void setAttachVideoMp4View(LinearLayout videoModule, ArrayList<Video> videos) {
		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			final Video video = videos.get(i);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WeiboDetailAct.this, ShowVideoAct.class);
					intent.putExtra("url", video.getPath());
					startActivity(intent);

				}
			});
			imageView.setImageResource(R.drawable.msg_group2_icon_notification);

			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);
		}
	}

	/**
	 * Each WeiboVideo becomes a ZYAudio whose local file name is the MD5 of its name plus ".amr",
	 * so equal names map to the same file; the audio is stored in the view's tag for
	 * onAudioClicklistener.
	 */
	private void setAttachVideoView(LinearLayout videoModule, ArrayList<WeiboVideo> videos) {
		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++) {
			AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(this, null);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.init(AudioPlayingImageView.LTR);
			WeiboVideo video = videos.get(i);
			ZYAudio audio = new ZYAudio();
			audio.setFileName(StringUtil.toMD5String(video.getmName()) + ".amr");
			audio.setAudioUrl(video.getmUrl());
			audio.setStatus(ZYAudio.AudioStatus.PLAYING);
			imageView.setTag(R.string.about, audio);
			imageView.setOnClickListener(onAudioClicklistener);
			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);
		}
	}

	/**
	 * Shows the list for the tapped tab. Tapping the current tab again brings the tab bar into
	 * view if the sticky bar is showing and reloads that list; otherwise the old tab is deselected
	 * in both bars and its content hidden. E.g. the first call with the comment tab skips that
	 * step because the id is 0, picks the comment views and adapter, attaches the adapter, and
	 * loads page one.
	 */
	private void switchView(int clickedViewId) {
		if (curSelectedTabViewId != 0) {
			if (curSelectedTabViewId == clickedViewId) {
				if (llSticky.getVisibility() == View.VISIBLE) {
					scrollView.requestChildFocus(scrollView.getChildAt(0), llTabContainer);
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
		case R.id.tv_transpond_tab:
			curSelectedTabViewInSticky = tvTranspondTabInSticky;
			curDisplayedContentView = llTranspondContent;
			curDisplayedListView = lvTranspond;
			curAdapter = transpondAdapter;
			break;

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
		}
		curSelectedTabView.setSelected(true);
		curSelectedTabViewInSticky.setSelected(true);
		curDisplayedContentView.setVisibility(View.VISIBLE);
		// Adapters are attached the first time a tab is shown, so later switches reuse the loaded
		// list view.
		if (curDisplayedListView.getAdapter() == null) {
			curDisplayedListView.setAdapter(curAdapter);
		}
		curDisplayedListView.refreshNew();
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		String action = intent.getAction();

		if (action.equals("evvavia.action.updated.one.weibo")) {
			Weibo tempWeibo = intent.getParcelableExtra("model");
			// The incoming post replaces the current one only when equals matches, and only the
			// count labels are redrawn.
			if (weibo.equals(tempWeibo)) {
				weibo = tempWeibo;
				updateWeiboActionCountViews();
			}

		} else if (action.equals("evvavia.action.add.ctresult")) {
			int weiboId = intent.getIntExtra("operated_weibo_id", -1);
			if (weibo.getWeiboId() == weiboId) {
				Weibo transWeibo = intent.getParcelableExtra("weibo");
				Comment comment = intent.getParcelableExtra("comment");

				if (transWeibo != null) {
					transpondWeiboList.add(0, transWeibo);
					transpondAdapter.notifyDataSetChanged();
				}

				if (comment != null) {
					commentList.add(0, comment);
					commentAdapter.notifyDataSetChanged();
				}
			}
		} else if (action.equals("evvavia.action.update.ctresult")) {
			// Any comment update reloads the comment list, whatever post it concerns.
			lvComment.refreshNew();
			commentAdapter.notifyDataSetChanged();
		} else if (action.equals("evvavia.action.remove.ctresult")) {
			int weiboId = intent.getIntExtra("operated_weibo_id", -1);
			if (weibo.getWeiboId() == weiboId) {
				Weibo transWeibo = intent.getParcelableExtra("weibo");
				Comment comment = intent.getParcelableExtra("comment");

				if (transWeibo != null) {
					// Removal relies on the model's equals to find the matching forward or comment
					// in the list.
					transpondWeiboList.remove(transWeibo);
					transpondAdapter.notifyDataSetChanged();
				}

				if (comment != null) {
					commentList.remove(comment);
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;

		case R.id.iv_avatar:
			CommonOperation.showUserInfo(weibo.getUid(),weibo.getUsername(),this);
			break;

		case R.id.btn_more:
			WeiboMoreOperationUtil.onWeiboChangedListener listener = new WeiboMoreOperationUtil.onWeiboChangedListener() {

				@Override
				public void onWeiboChanged(Weibo weibo) {
					// The dialog reports changes through this callback; only a deletion acts here,
					// marking this screen's post deleted and closing.
					if (weibo.isDel()) {
						WeiboDetailAct.this.weibo.setDel(true);
						finishWithAnim();
					}
				}
			};

			WeiboMoreOperationUtil.showMoreOperationDialog(this, getWaitingView(), weibo, listener,groupId);
			break;

		case R.id.tv_transpond_tab:
		case R.id.tv_comment_tab:
		case R.id.tv_like_tab:
			switchView(v.getId());
			break;

		case R.id.tv_action_transpond:
			Intent i1 = new Intent(this, CreateWeiboAct.class);
			// Request code 10 is matched in onActivityResult with result code 30 to copy the new
			// counts.
			i1.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
			i1.putExtra("data", weibo);
			ActivityUtil.startActivityForResult(this, i1, 10);
			break;
		case R.id.relative_comment:
			Intent i2 = new Intent(this, CreateWeiboAct.class);
			i2.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
			i2.putExtra("data", weibo);
			// Request code 11 pairs with result code 31, which also brings back the new comment;
			// the comment tab is opened so it shows up there.
			ActivityUtil.startActivityForResult(this, i2, 11);
			switchView(R.id.tv_comment_tab);
			break;
		case R.id.relative_like:
			BehaviorLogBiz behaviorLogBiz = new BehaviorLogBiz();
			// The tap is logged with the post's company id before the like state flips.
			behaviorLogBiz.behavi(this, weibo.getCompanyId(), BehaviorLogKey.ACTIVITY_LIKE);
			changeLikeStatus();
			break;
		case R.id.view_back:
			this.finishWithAnim();
			break;
		}
	}

	/**
	 * Used for a forwarded post's pictures: each ImageView is tagged with its index so a tap opens
	 * ImageAct at that picture over the whole list; the first image has no left margin and the
	 * rest 10 pixels, and each shows a placeholder until its thumbnail loads.
	 */
	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);

		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageLp.setMargins(10, 0, 0, 0);

		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);

		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(WeiboDetailAct.this, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(WeiboDetailAct.this, i);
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

	/**
	 * Appends one inflated row per file without clearing the container first; posts whose company
	 * id is 1 use the download overload that takes a leading false.
	 */
	private void setAttachFileView(LinearLayout llAttachFileModule, List<AttachFile> fileList) {
		for (final AttachFile attachFile : fileList) {
			TextView tvAttachFileItem = (TextView) View.inflate(this, R.layout.attach_file_item, null);
			tvAttachFileItem.setText(attachFile.getName());
			tvAttachFileItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (weibo.getCompanyId() == 1) {
						NetworkFileUtil.download(false, WeiboDetailAct.this, attachFile);
					} else {
						NetworkFileUtil.download(WeiboDetailAct.this, attachFile);

					}
				}
			});
			llAttachFileModule.addView(tvAttachFileItem);
		}
	}

	/**
	 * Fills the forwarded-post module and makes its text, pictures and frame open a new detail
	 * screen for that post, except while WeiboContentUtil.MyClickableSpan.isWordClicked is true.
	 */
	private void setTranspondWeibo(final Weibo transWeibo, LinearLayout llTransWeibo) {
		View.OnClickListener lis = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
					Intent i = new Intent(WeiboDetailAct.this, WeiboDetailAct.class);
					i.putExtra("weibo", transWeibo);
					ActivityUtil.startActivity(WeiboDetailAct.this, i);
				}
			}
		};

		TextView tvContent = (TextView) llTransWeibo.findViewById(R.id.tv_trans_weibo_content);
		BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo.findViewById(R.id.hs_trans_attach_pic_module);
		// The forwarded file module is looked up from the activity's layout, not from
		// llTransWeibo.
		LinearLayout llTransAttachFileModule = (LinearLayout) findViewById(R.id.ll_trans_attach_file_module);
		tvContent.setText(transWeibo.getContent());
		WeiboContentUtil.setWeiboDetailContent(this, transWeibo, tvContent, true);

		tvContent.setOnClickListener(lis);
		if (transWeibo.getAttachPics().size() > 0) {
			hsPics.setVisibility(View.VISIBLE);

			setAttachPicView(hsPics, transWeibo.getAttachPics());

			hsPics.setOnClickListener(lis);
		} else {
			hsPics.setVisibility(View.GONE);
		}

		if (transWeibo.getAttacheFiles().size() > 0) {
			llTransAttachFileModule.setVisibility(View.VISIBLE);
			setAttachFileView(llTransAttachFileModule, transWeibo.getAttacheFiles());
		} else {
			llTransAttachFileModule.setVisibility(View.GONE);
		}

		llTransWeibo.setOnClickListener(lis);
	}

	private void changeLikeStatus() {
		// tag keeps the state before the tap so the request and any rollback know the direction.
		// E.g. not liked with 5 likes: the post becomes liked with 6, is saved and shows "(6)"; if
		// the request fails it goes back to not liked with 6 - 1 = 5.
		final boolean tag = weibo.hasLike();
		if (weibo.hasLike()) {
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes() - 1);
		} else {
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes() + 1);
		}
		// The flipped state is saved to the local database under this screen's category before the
		// server answers.
		SqlHelperFunction.updateOneWeibo(categoryId, weibo, this);

		tvActionLike.setSelected(weibo.hasLike());
		mImageLike.setSelected(weibo.hasLike());

		tvActionLike.setText(new StringBuilder(getString(R.string.like_with_space)).append("(").append(weibo.getLikes()).append(")").toString());
		updateWeiboActionCountViews();

		if (tag) {
			// The liked-user list is emptied before unliking.
			likeUserList.clear();
			likeAdapter.notifyDataSetChanged();
		}

		likeTask = new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {

				if (tag) {
					// On success the like tab reloads only if it is the tab on show.
					WeiboBiz.unlikeWeibo(weibo.getWeiboId());
				} else {
					WeiboBiz.likeWeibo(weibo.getWeiboId());
				}

				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				if (curSelectedTabViewId == R.id.tv_like_tab)
					lvLike.refreshNew();
			}

			@Override
			protected void onPostExecute(Boolean succeeded) {
				super.onPostExecute(succeeded);
				// Any failure, the server's or the network's, puts back the state before the tap.
				if (!succeeded) {
					weibo.setHasLike(tag);
					weibo.setLikes(weibo.getLikes() + (tag ? 1 : -1));
					SqlHelperFunction.updateOneWeibo(categoryId, weibo, WeiboDetailAct.this);
					tvActionLike.setSelected(tag);
					mImageLike.setSelected(tag);
					tvActionLike.setText(new StringBuilder(getString(R.string.like_with_space)).append("(").append(weibo.getLikes()).append(")").toString());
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
		case 10:
			if (resultCode == 30) {
				Weibo changedWeibo = data.getParcelableExtra("weibo");
				weibo.setTranspondCount((changedWeibo.getTranspondCount()));
				weibo.setComment((changedWeibo.getComment()));
				SqlHelperFunction.updateOneWeibo(categoryId, weibo, getApplicationContext());
				updateWeiboActionCountViews();
			}
			break;

		case 11:
			if (resultCode == 31) {
				Weibo changedWeibo = data.getParcelableExtra("weibo");
				weibo.setTranspondCount(changedWeibo.getTranspondCount());
				weibo.setComment(changedWeibo.getComment());
				SqlHelperFunction.updateOneWeibo(categoryId, weibo, getApplicationContext());

				Comment comment = data.getParcelableExtra("comment");
				// The returned comment is put at the top of the list at once, without reloading
				// from the server.
				commentList.add(0, comment);
				commentAdapter.notifyDataSetChanged();
				updateWeiboActionCountViews();
			}

		default:
			break;
		}
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		if (weibo != null) {
			Intent i = new Intent();
			i.putExtra("weibo", weibo);
			setResult(-1, i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rebuilds every count label from the weibo. E.g. 3 forwards gives "3 " plus the forward text
	 * in the sticky bar only, and 7 comments gives the comment text followed by 7 with no space,
	 * in both bars.
	 */
	private void updateWeiboActionCountViews() {
		String transpondTabStr = new StringBuilder(String.valueOf(weibo.getTranspondCount())).append(" ").append(getString(R.string.foward)).toString();
		tvTranspondTabInSticky.setText(transpondTabStr);

		String commentTabStr = new StringBuilder(String.valueOf(getString(R.string.comment))).append(weibo.getComment()).toString();
		tvCommentTab.setText(commentTabStr);
		tvCommentTabInSticky.setText(commentTabStr);

		String likeTabStr = new StringBuilder(String.valueOf(getString(R.string.like))).append(weibo.getLikes()).toString();
		tvLikeTab.setText(likeTabStr);
		tvLikeTabInSticky.setText(likeTabStr);
	}

	@Override
	public void onScrolledToBottom() {
		try {
			if (curDisplayedListView != null) {
				curDisplayedListView.refreshFooter();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrolling(int newh, int newv, int oldh, int oldv) {
		llTabContainer.getLocationInWindow(tabLocation);

		if (tabLocation[1] <= stickyTabHeaderIndex) {
			llSticky.setVisibility(View.VISIBLE);
		} else {
			llSticky.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActionCountChanged() {
		int commentCount = weibo.getComment();
		commentCount--;
		if (commentCount < 0) {
			commentCount = 0;
		}
		weibo.setComment(commentCount);
		int categoryId = AppLocalCache.getCurrentCategoryId();
		SqlHelperFunction.updateOneWeibo(categoryId, weibo, getApplicationContext());
		updateWeiboActionCountViews();
	}

	/**
	 * Required by the adapter listener interface; this screen does nothing on these deletions.
	 */
	@Override
	public void onDeleteSuccessGrowUpDy(CareDynamicInfo careDynamicInfo) {
	}

	@Override
	public void onDeleteSuccessReadDy(ReadDynamic readDynamic) {
	}
	/**
	 * Group id passed to the more-operations dialog; -1 when none is given.
	 */
	private int groupId = -1;

	/**
	 * Shared by every audio view: it reads the ZYAudio from the tag and hands it to the
	 * ZYAudioPlayer singleton, whose status callbacks hide the view's playing indicator on IDLE,
	 * show it on PLAYING and change nothing on LOADING.
	 */
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;
			ZYAudioPlayer.getInstance().manageAudio(audio, new ZYAudioPlayer.OnAudioStatusChangeListener() {
				
				@Override
				public void onAudioStatusChange(ZYAudio audio) {
					if(audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
						ivPlaying.hide();
					}
					else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
						ivPlaying.show();
					}
					else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
						
					}
				}
			});
			
		}
	};
}
