/*
 * Shows one care dynamic in full and lets the user comment on it, like or unlike it, and open its
 * pictures, files, audio clips and videos. onCreate reads the dynamic from the launching intent,
 * builds the header and attachment views, then posts a task that records the scroll view's top and
 * opens the comment tab. Comment and like counts live in careDynamicInfo and are redrawn by
 * updateWeiboActionCountViews after every change. Those changes come from the like request, a
 * returned comment, a refresh broadcast or a deletion in the comment adapter. Each of them sets
 * ifSendBor, and onPreFinish then broadcasts the updated dynamic so the care list can refresh.
 */
package cn.evvavia.ui.growup;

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
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.AttachFile;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.BehaviorLogKey;
import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.model.Comment;
import cn.evvavia.model.ReadDynamic;
import cn.evvavia.model.WeiboVideo;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.home.AudioPlayingWeiboImageView;
import cn.evvavia.ui.home.CreateWeiboAct;
import cn.evvavia.ui.home.action.WeiboActionContentAdapter;
import cn.evvavia.ui.home.action.WeiboCommentAdapter;
import cn.evvavia.ui.home.action.WeiboDetailScrollView;
import cn.evvavia.ui.home.action.WeiboLikedUserAdapter;
import cn.evvavia.ui.home.action.XXListView;
import cn.evvavia.util.NetworkFileUtil;
import cn.evvavia.util.WeiboMoreOperationUtil;
import cn.evvavia.util.audio.ZYAudio;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.util.ui.video.ShowVideoAct;
import cn.evvavia.util.ui.video.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情页面
 */
public class GrowUpDynamicDetailAct extends BaseReceiverAct implements View.OnClickListener, WeiboDetailScrollView.OnScrollingListener, WeiboDetailScrollView.onScrolledToBottomListener {

    /**
     * Key for storing a ZYAudio on each audio view's tag. setAttachVideoView writes with
     * R.string.about directly, which is this same value, so onAudioClicklistener can read it back.
     */
    private static final int TAG_AUDIO_OBJECT = R.string.about;
    private TextView tvCommentTab; // 评论tab
    private TextView tvLikeTab; // 喜欢tab
    private LinearLayout llCommentContent; // 评论列表，内容区域
    private LinearLayout llLikeContent; // 喜欢列表，内容区域
    private GrowUpDynamicCommentListView lvComment; // 评论列表
    private GrowUpDynamicLikedUserListView lvLike; // 喜欢列表
    private TextView tvActionLike; // 喜欢
    private CareDynamicInfo careDynamicInfo; // 动态
    private TextView curSelectedTabView; // 正在选中的控件
    private int curSelectedTabViewId; // 正在选中的控件Id
    private LinearLayout curDisplayedContentView; // 正在显示的内容区域
    private WeiboCommentAdapter commentAdapter; // 评论适配器
    private WeiboLikedUserAdapter likeAdapter; // 喜欢适配器
    private BaseAdapter curAdapter; // 正在显示的适配器
    private XXListView curDisplayedListView; // 正在显示的列表
    private LinearLayout llSticky; // fixed头部
    private TextView tvCommentTabInSticky; // fixed头部评论Tab
    private TextView tvLikeTabInSticky; // fixed头部喜欢Tab
    private TextView curSelectedTabViewInSticky; // fixed头部正在选中的控件
    private WeiboDetailScrollView scrollView;
    private LinearLayout llTabContainer; // 普通头部
    /**
     * Screen y of the scroll view's top, captured once after layout; the sticky tab bar appears
     * when the normal tab bar reaches this line.
     */
    private int stickyTabHeaderIndex; // 普通头部位置
    /**
     * Reused by every onScrolling call, so scroll events do not allocate a new array each time.
     */
    private int[] tabLocation = new int[2]; // 普通头部位置

    private List<BaseModel> commentList = new ArrayList<BaseModel>();
    private List<BaseModel> likeUserList = new ArrayList<BaseModel>();
    private ImageView mImageLike;
    private RelativeLayout mRelativeLike;
    /**
     * Holds only the most recent like request; each tap replaces it.
     */
    private BizDataAsyncTask<Void> likeTask;
    private RelativeLayout mRelativeComment;
    private WeiboActionContentAdapter.WeiboActionCountChangedListener weiboActionCountChangedListener;
    /**
     * Stays null until something changes the dynamic. onPreFinish treats null and false alike and
     * sends no broadcast.
     */
    private Boolean ifSendBor;

    /**
     * The order matters: the dynamic must be read before initView and init, which pass it to the
     * lists and adapters and read its fields. The tab switch is posted so it runs after layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.growup_dynamic_detail_fragment);

        // 刷新动态详情界面 且 更新要发的bor
        weiboActionCountChangedListener = new WeiboActionContentAdapter.WeiboActionCountChangedListener() {

			// Only deletions reported by the comment adapter act here. The new dynamic replaces
			// the shown one, the counters are redrawn and the care list is marked for a refresh
			// broadcast.
			@Override
			public void onDeleteSuccessGrowUpDy(CareDynamicInfo dynamicInfo) {
				careDynamicInfo = dynamicInfo;
				updateWeiboActionCountViews();
				ifSendBor = true;
			}
			@Override
			public void onDeleteSuccessReadDy(ReadDynamic dynamic) {
			}
			@Override
			public void onActionCountChanged() {
			}
		};

        Intent i = this.getIntent();
        // The base's receiver (it hands every broadcast to onFeedback) also takes this action, so
        // that onDestroy unregisters it with the rest.
        IntentFilter filter = new IntentFilter();
        filter.addAction("evvavia.action.refresh.dynamicdetail");
        registerReceiver(receiver, filter);
        // Without the extra there is nothing to show, so the screen closes before any view is set
        // up.
        if (i.hasExtra("careDynamicInfo")) {
            careDynamicInfo = (CareDynamicInfo) i.getParcelableExtra("careDynamicInfo");
        } else {
            finishWithAnim();
            return;
        }
        initView();
        init();
        findViewById(R.id.btn_back).setOnClickListener(this);
        // 获取普通头部位置后显示评论列表
        scrollView.post(new Runnable() {
            // post defers this until the view is laid out, so getLocationOnScreen returns a real
            // position. curSelectedTabViewId is still 0 here, so switchView takes its first-time
            // path and attaches the comment adapter.
            public void run() {
                int[] l = new int[2];
                scrollView.getLocationOnScreen(l);
                stickyTabHeaderIndex = l[1];
                switchView(R.id.tv_comment_tab);
            }
        });
    }

    /**
     * Looks up both tab bars, the normal one inside the scrolled content and the sticky copy. They
     * use the same child ids, so onClick handles either bar's tabs by id.
     */
    private void initView() {
        this.waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
        llTabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);
        scrollView= (WeiboDetailScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnScrollingListener(this);
        scrollView.setOnScrolledToBottomListener(this);

        tvCommentTab = (TextView) llTabContainer.findViewById(R.id.tv_comment_tab);
        tvLikeTab = (TextView) llTabContainer.findViewById(R.id.tv_like_tab);

        llSticky = (LinearLayout) findViewById(R.id.ll_sticky);
        tvCommentTabInSticky = (TextView) llSticky.findViewById(R.id.tv_comment_tab);
        tvLikeTabInSticky = (TextView) llSticky.findViewById(R.id.tv_like_tab);

        llCommentContent = (LinearLayout) findViewById(R.id.ll_comment);
        llLikeContent = (LinearLayout) findViewById(R.id.ll_like);
        lvComment = (GrowUpDynamicCommentListView) this.findViewById(R.id.lv_comment);
        // The comment and like lists, and both adapters below, get the dynamic so their requests
        // and rows refer to it.
        lvComment.setCareDynamicInfo(careDynamicInfo);

        mRelativeComment=(RelativeLayout) findViewById(R.id.relative_comment);
        mRelativeComment.setOnClickListener(this);
        mRelativeLike=(RelativeLayout) findViewById(R.id.relative_like);
        mRelativeLike.setOnClickListener(this);
        mImageLike=(ImageView) findViewById(R.id.image_like);
        lvComment.setRefreshFailueListener(new XXListView.onRefreshFailueListener() {

            @Override
            public void onRefreshFailue(BizFailure failure) {
                // 动态不存在
                if ("00022".equals(failure.getCode())) {
                	// Only this failure code closes the screen; other refresh failures are left to
                	// the list.
                	finishWithAnim();
                }
            }
        });
        lvLike = (GrowUpDynamicLikedUserListView) findViewById(R.id.lv_like);
        lvLike.setCareDynamicInfo(careDynamicInfo);

        tvActionLike = (TextView) findViewById(R.id.tv_action_like);

        // The adapters wrap commentList and likeUserList. Later changes to those lists, such as in
        // onActivityResult or changeLikeStatus, show up after notifyDataSetChanged.
        commentAdapter = new WeiboCommentAdapter(commentList, this);
        commentAdapter.setCareDynamicInfo(careDynamicInfo);
        commentAdapter.setWeiboActionCountChangedListener(weiboActionCountChangedListener);
        likeAdapter = new WeiboLikedUserAdapter(likeUserList, this);
        likeAdapter.setCareDynamicInfo(careDynamicInfo);
    }

    /**
     * Fills in the post header and attachment sections from careDynamicInfo. Each attachment
     * section is hidden when its list is empty, or null for the two video lists, and is built
     * otherwise.
     */
    private void init() {
        ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        ImageHolder.setAvatar(ivAvatar, careDynamicInfo.getUserface());
        ivAvatar.setOnClickListener(this);
        // 用户姓名
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(careDynamicInfo.getUsername());
        // 发布日期 + 来源
        TextView tvTimeAndFrom = (TextView) findViewById(R.id.tv_time_and_frome);
        // Two spaces separate the converted creation time from the source text.
        tvTimeAndFrom.setText(DatetimeUtil.convertDateTime(careDynamicInfo.getcTime()) + "  " + careDynamicInfo.getFromString());
        // 动态内容
        final TextView tvWeiboContent = (TextView) findViewById(R.id.tv_weibo_content);
        // Empty content hides the text view. The long-press copy below is still attached, but it
        // cannot be reached while the view is hidden.
        if (careDynamicInfo.getContent().equals("")) {
            tvWeiboContent.setVisibility(View.GONE);
        } else {
            tvWeiboContent.setVisibility(View.VISIBLE);
        }
        tvWeiboContent.setText(careDynamicInfo.getContent());
        // The text is captured once, so the copy dialog offers the content as it was when the
        // screen was built.
        final String content = tvWeiboContent.getText().toString();
        if (content != null) {
            tvWeiboContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    WeiboMoreOperationUtil.copyDialog(GrowUpDynamicDetailAct.this, content);
                    return true;
                }
            });
        }
        LinearLayout llVideo = (LinearLayout) findViewById(R.id.ll_video);
        LinearLayout llVideoMp4 = (LinearLayout) findViewById(R.id.ll_videoMp4);
        Button btnShowDetail = (Button) findViewById(R.id.btn_show_detail);

        // 不需要显示详情
        btnShowDetail.setVisibility(View.GONE);

        // 配图
        BetterHorizontalScrollView hsAttachPicModule = (BetterHorizontalScrollView) findViewById(R.id.hs_attach_pic_module);
        if (careDynamicInfo.getAttachPics().size() > 0) {
            hsAttachPicModule.setVisibility(View.VISIBLE);
            setAttachPicView(hsAttachPicModule, careDynamicInfo.getAttachPics());
        } else {
            hsAttachPicModule.setVisibility(View.GONE);
        }

        // 附件下载
        LinearLayout llAttachFileModule = (LinearLayout) findViewById(R.id.ll_attach_file_module);
        if (careDynamicInfo.getAttacheFiles().size() > 0) {
            llAttachFileModule.setVisibility(View.VISIBLE);
            setAttachFileView(llAttachFileModule, careDynamicInfo.getAttacheFiles());
        } else {
            llAttachFileModule.setVisibility(View.GONE);
        }

        // 录音
        ArrayList<WeiboVideo> videos = careDynamicInfo.getVideos();
        if (videos != null && videos.size() > 0) {
            llVideo.setVisibility(View.VISIBLE);
            setAttachVideoView(llVideo, videos);
        } else {
            llVideo.setVisibility(View.GONE);
        }
        // 视频展示
        ArrayList<Video> videoMp4s = careDynamicInfo.getVideoMp4s();

        if (videoMp4s != null && videoMp4s.size() > 0) {
            llVideoMp4.setVisibility(View.VISIBLE);
            setAttachVideoMp4View(llVideoMp4, videoMp4s);
        } else {
            llVideoMp4.setVisibility(View.GONE);
        }

        // 转发
        TextView tvActionTranspond = (TextView) findViewById(R.id.tv_action_transpond);
        tvActionTranspond.setOnClickListener(this);
        // 评论
        TextView tvActionComment = (TextView) findViewById(R.id.tv_action_comment);
        // 喜欢
        tvActionLike.setSelected(careDynamicInfo.isHasLike());
        mImageLike.setSelected(careDynamicInfo.isHasLike());

        updateWeiboActionCountViews();

        // 评论，喜欢等Tab点击监听
        this.tvCommentTab.setOnClickListener(this);
        // The comment tab starts out selected, matching the switchView call that onCreate posts.
        this.tvCommentTab.setSelected(true);
        this.tvCommentTabInSticky.setOnClickListener(this);
        this.tvLikeTab.setOnClickListener(this);
        this.tvLikeTabInSticky.setOnClickListener(this);
    }

    /**
     * Adds one placeholder icon per video. Tapping an icon opens ShowVideoAct with that video's
     * path as the url extra. Old children are removed first, so the container holds exactly one
     * icon per video.
     */
    private void setAttachVideoMp4View(LinearLayout videoModule, ArrayList<Video> videos) {
        videoModule.removeAllViews();
        for (int i = 0; i < videos.size(); i++) {
            // imageview
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            // Each icon captures its own Video through this final local, so every tap opens the
            // video it was built for.
            final Video video = videos.get(i);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GrowUpDynamicDetailAct.this, ShowVideoAct.class);
                    intent.putExtra("url", video.getPath());
                    startActivity(intent);
                }
            });
            imageView.setImageResource(R.drawable.msg_group2_icon_notification);
            imageView.setPadding(10, 10, 0, 10);
            // add to Center module
            videoModule.addView(imageView);
        }
    }

    /**
     * Adds one tappable audio view per recording. The playback details are stored in a ZYAudio on
     * the view's tag, and every view shares onAudioClicklistener.
     */
    private void setAttachVideoView(LinearLayout videoModule, ArrayList<WeiboVideo> videos) {
        videoModule.removeAllViews();
        for (int i = 0; i < videos.size(); i++) {
            // imageview
            AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(this, null);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            imageView.init(AudioPlayingImageView.LTR);

            WeiboVideo video = videos.get(i);
            ZYAudio audio = new ZYAudio();
            // The local file name is the MD5 of the recording's name plus .amr, so the same
            // recording always maps to the same file name.
            audio.setFileName(StringUtil.toMD5String(video.getmName()) + ".amr");
            audio.setAudioUrl(video.getmUrl());
            audio.setStatus(ZYAudio.AudioStatus.PLAYING);
            imageView.setTag(R.string.about, audio);
            imageView.setOnClickListener(onAudioClicklistener);
            imageView.setPadding(10, 10, 0, 10);
            // add to Center module
            videoModule.addView(imageView);
        }
    }

    /**
     * Adds one text row per attachment, named after the file. This does not clear the container
     * first and relies on being called once, from init.
     */
    private void setAttachFileView(LinearLayout llAttachFileModule, List<AttachFile> fileList) {
        for (final AttachFile attachFile : fileList) {
            TextView tvAttachFileItem = (TextView) View.inflate(this, R.layout.attach_file_item, null);
            tvAttachFileItem.setText(attachFile.getName());
            tvAttachFileItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dynamics whose orgid is 1 use the download overload with an extra false
                    // argument; all others use the two-argument form.
                    if (careDynamicInfo.getOrgid() == 1)
                        NetworkFileUtil.download(false, GrowUpDynamicDetailAct.this, attachFile);
                    else
                        NetworkFileUtil.download(GrowUpDynamicDetailAct.this, attachFile);

                }
            });
            llAttachFileModule.addView(tvAttachFileItem);
        }
    }

    /**
     * Shows the tab with the given id. Tapping the tab that is already shown does not switch. If
     * the sticky bar is visible, it scrolls the normal tab bar back into view, then clears the
     * list's since and max ids and reloads from the newest item. Tapping the other tab deselects
     * the old tab in both bars and hides its content before selecting the new one.
     */
    private void switchView(int clickedViewId) {
        if (curSelectedTabViewId != 0) {
            if (curSelectedTabViewId == clickedViewId) {
                if (llSticky.getVisibility() == View.VISIBLE) {
                    // requestChildFocus on the scroll view's single child brings llTabContainer
                    // into view, which pulls the content back up to the tab bar.
                    scrollView.requestChildFocus(scrollView.getChildAt(0), llTabContainer);
                }
                if (curDisplayedListView == lvComment) {
                    lvComment.setSince_id(0);
                    lvComment.setMax_id(0);
                    // Reassigning the same list has no effect; only the id resets and refreshNew
                    // matter on this path.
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
        // The id is stored before the switch, so it is already current when the switch reads it
        // and when the like request's success handler checks it.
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
        // 设置新的按钮为选中，显示相应的内容区域
        curSelectedTabView.setSelected(true);
        curSelectedTabViewInSticky.setSelected(true);
        curDisplayedContentView.setVisibility(View.VISIBLE);
        // Each list gets its adapter the first time its tab is shown and keeps it after that.
        if (curDisplayedListView.getAdapter() == null) {
            curDisplayedListView.setAdapter(curAdapter);
        }
    }

    /**
     * The base receiver delivers every broadcast here. For the refresh action, the dynamic in the
     * intent replaces the shown one, the counters are redrawn and a care list broadcast is queued
     * for finish.
     */
    @Override
    protected void onFeedback(Intent intent) {
        super.onFeedback(intent);
        if (intent.getAction().equals("evvavia.action.refresh.dynamicdetail")) {
            careDynamicInfo = (CareDynamicInfo) intent.getParcelableExtra("careDynamicInfo");
            updateWeiboActionCountViews();
            ifSendBor = true;
        }
    }

    /**
     * Both tab bars share the same tab ids, so one case handles a tab tap from either bar.
     */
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
            case R.id.relative_comment: // 去评论
                Intent gotoWriteComment = new Intent(this, CreateWeiboAct.class);
                // Request code 102 is sent both as the action extra and as the request code;
                // onActivityResult picks up result 103 for it.
                gotoWriteComment.putExtra(AppConfig.ActionCode.ACTION_KEY, 102);
                gotoWriteComment.putExtra("careDynamicInfo", careDynamicInfo);
                ActivityUtil.startActivityForResult(this, gotoWriteComment, 102);
                break;
            case R.id.relative_like: // 喜欢
                BehaviorLogBiz behaviorLogBiz = new BehaviorLogBiz();
                // A behaviour log entry is recorded for every like button tap, whether it likes or
                // unlikes, before the state changes.
                behaviorLogBiz.behavi(this, careDynamicInfo.getOrgid(), BehaviorLogKey.GROWUP_LIKE);
                changeLikeStatus();
                break;
        }
    }

    /**
     * Lays out one thumbnail per picture in a horizontal row. Each image's tag holds its index, so
     * a tap opens ImageAct at that picture with the full list. The first image has no left margin
     * and each later one has 10, for example three pictures get margins 0, 10 and 10.
     */
    private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
        // 图片容器
        LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
        llImageContainer.removeAllViews();
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLp.setMargins(10, 0, 0, 0);
        LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        firstImageLp.setMargins(0, 0, 0, 0);
        for (int i = 0; i < pics.size(); i++) {
            // imageview
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(GrowUpDynamicDetailAct.this, ImageAct.class);
                    i.putExtra("index", (Integer) v.getTag());
                    i.putParcelableArrayListExtra("pics", pics);
                    ActivityUtil.startActivity(GrowUpDynamicDetailAct.this, i);
                }
            });

            // The default image shows until setThumbImage loads the thumbnail from its URL.
            imageView.setImageResource(R.drawable.default_attach_image);
            if (i == 0) { // set first to zero margin
                llImageContainer.addView(imageView, firstImageLp);
            } else {
                llImageContainer.addView(imageView, imageLp);
            }
            ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
        }
    }

    /**
     * 改变 喜欢状态
     */
    private void changeLikeStatus() {
        // tag holds the state before the tap and decides both the request sent and how a failure
        // is undone. For example, a liked post with 5 likes shows 4 and unliked at once. If the
        // request fails, onPostExecute sets it back to liked and adds 1, returning to 5.
        final boolean tag = careDynamicInfo.isHasLike();
        if (careDynamicInfo.isHasLike()) {
            careDynamicInfo.setHasLike(false);
            careDynamicInfo.setLikes(careDynamicInfo.getLikes() - 1);
        } else {
            careDynamicInfo.setHasLike(true);
            careDynamicInfo.setLikes(careDynamicInfo.getLikes() + 1);
        }
        // The counters update before the request is sent, so the screen changes immediately.
        updateWeiboActionCountViews();
        // On unlike, the shown liked user list is emptied at once rather than left showing this
        // user; a successful request reloads it if the like tab is open.
        if (tag) {
            likeUserList.clear();
            likeAdapter.notifyDataSetChanged();
        }
        likeTask = new BizDataAsyncTask<Void>() {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // 取消喜欢 / 喜欢
            	if (tag) {
                    CareBiz.UnLikeCareDynamic(careDynamicInfo.getId());
                } else {
                    CareBiz.LikeCareDynamic(careDynamicInfo.getId());
                }
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // The like list reloads only while its tab is shown; otherwise it loads when its
                // tab is next opened or tapped.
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
                    careDynamicInfo.setHasLike(tag);
                    // The reversal matches the earlier change: a previous like (tag true) got 1
                    // taken off, so 1 is added back, and the other way round.
                    careDynamicInfo.setLikes(careDynamicInfo.getLikes() + (tag ? 1 : -1));
                    updateWeiboActionCountViews();
                }
            }
        };
        likeTask.execute();
    }

    /**
     * Only a 102 request that ends with result 103 is handled. The comment count is copied from
     * the returned dynamic and the new comment goes to the top of the list, so it shows first
     * without a reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                if (resultCode == 103) {
                    CareDynamicInfo tempCareDynamicInfo = (CareDynamicInfo) data.getParcelableExtra("careDynamicInfo");
                    careDynamicInfo.setComment(tempCareDynamicInfo.getComment());
                    Comment comment = (Comment) data.getParcelableExtra("comment");
                    commentList.add(0, comment);
                    commentAdapter.notifyDataSetChanged();
                    updateWeiboActionCountViews();
                    ifSendBor = true;
                }
                break;
        }
    }

    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        // The broadcast carries the current dynamic, with any like or comment changes made on this
        // screen.
        if(ifSendBor != null && ifSendBor){
            Intent addSuccess = new Intent();
            addSuccess.setAction("evvavia.action.refresh.carelist");
            addSuccess.putExtra("careDynamicInfo", careDynamicInfo);
            sendBroadcast(addSuccess);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each tab label is its string resource followed directly by the count. For example, with 3
     * comments the comment tab reads the comment label then 3. Both tab bars get the same text so
     * the sticky copy always matches.
     */
    private void updateWeiboActionCountViews() {
        String commentTabStr = this.getString(R.string.comment) + careDynamicInfo.getComment();
        tvCommentTab.setText(commentTabStr);
        tvCommentTabInSticky.setText(commentTabStr);
        String likeTabStr = this.getString(R.string.like) + careDynamicInfo.getLikes();
        tvLikeTab.setText(likeTabStr);
        tvLikeTabInSticky.setText(likeTabStr);
        tvActionLike.setSelected(careDynamicInfo.isHasLike());
        mImageLike.setSelected(careDynamicInfo.isHasLike());
    }

    /**
     * Compares the normal tab bar's window y with the recorded top of the scroll view. If the
     * scroll view top is 200 and the tab bar sits at 350, the sticky bar stays hidden. After a
     * 160-pixel scroll the tab bar is at 190, which is not more than 200, so the sticky bar shows.
     */
    @Override
    public void onScrolling(int newh, int newv, int oldh, int oldv) {
        llTabContainer.getLocationInWindow(tabLocation);
        if (tabLocation[1] <= stickyTabHeaderIndex) {
            llSticky.setVisibility(View.VISIBLE);
        } else {
            llSticky.setVisibility(View.GONE);
        }
    }

    /**
     * Reaching the bottom asks only the list currently shown to refresh its footer; the hidden
     * tab's list is left untouched.
     */
    @Override
    public void onScrolledToBottom() {
        curDisplayedListView.refreshFooter();
    }

    private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The view's tag, set in setAttachVideoView, holds the audio to play, and the view
            // itself shows whether it is playing.
            final ZYAudio audio = ((ZYAudio) v.getTag(TAG_AUDIO_OBJECT));
            final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;
            ZYAudioPlayer.getInstance().manageAudio(audio, new ZYAudioPlayer.OnAudioStatusChangeListener() {

                @Override
                public void onAudioStatusChange(ZYAudio audio) {
                    // IDLE hides the playing indicator and PLAYING shows it. LOADING leaves the
                    // indicator as it is.
                    if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
                        ivPlaying.hide();
                    } else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
                        ivPlaying.show();
                    } else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {

                    }
                }
            });
        }
    };

}
