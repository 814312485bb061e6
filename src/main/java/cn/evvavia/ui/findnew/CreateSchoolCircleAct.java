/*
 * Screen for composing a school-circle post, or a comment or reply on an existing post, chosen by
 * the action code in the launch intent. onCreate wires the views through init and initRecord, then
 * fetches a single upload token that every later upload reuses. The user can attach images, one
 * video and voice recordings. Each attachment shows as a thumbnail, and its list entry drives both
 * the thumbnail rows and the later upload. On send, comment mode calls the comment API. Publish
 * mode uploads each attachment under a fresh key, counts completions in shared fields, and posts
 * the text plus JSON arrays of those keys once every upload has succeeded.
 */
package cn.evvavia.ui.findnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.Compress;
import cn.allrun.android.utils.DensityUtil;
import cn.allrun.android.utils.NetworkDetector;
import cn.allrun.android.utils.SoftInputUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.allrun.model.ImageInFolder;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.QINiuBiz;
import cn.evvavia.api.biz.SchoolCircleBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.Comment;
import cn.evvavia.model.SchoolCircle;
import cn.evvavia.model.SchoolCircleFile;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.home.ChooseTopicAct;
import cn.evvavia.util.ToastUtil;
import cn.evvavia.util.audio.ZYAudio;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.audio.ZYAudioRecorder;
import cn.evvavia.util.ui.PromptOkCancel;
import cn.evvavia.util.ui.image.ImageZoomUtil;
import cn.evvavia.util.ui.image.SelectPictureUtil;
import cn.evvavia.util.ui.video.AbstructProvider;
import cn.evvavia.util.ui.video.ShowVideoAct;
import cn.evvavia.util.ui.video.Video;
import cn.evvavia.util.ui.video.VideoProvider;
import cn.evvavia.widget.RoundImageView;

import com.jalvodor.common.StringUtility;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar and attachment buttons. Extends BaseReceiverAct,
 * which delivers broadcasts to onFeedback.
 */
public class CreateSchoolCircleAct extends BaseReceiverAct implements View.OnClickListener {
    @Override
    public void onFeedback(Intent intent) {
        // Dispatches on the broadcast action string. The ".ok" action is the same one
        // createSchoolCircle broadcasts after a successful publish.
        String action = intent.getAction();
        // The sending action is accepted but deliberately does nothing here.
        if (action.equals("evvavia.action.sending.common.weibo")) {
        } else if (action.equals("evvavia.action.create.common.schoolcircle.ok")) {
            // Hides the spinner before finishing so the overlay does not linger during the exit
            // animation.
            waitingView.hide();
            this.finishWithAnim();
        } else if (action.equals("evvavia.action.create.common.schoolcircle.ng")) {
            // The failure broadcast can arrive while the field is still null, so the view is
            // looked up again before hiding.
            if (waitingView == null)
                waitingView = getWaitingView();
            waitingView.hide();
            App.Logger.t(this, "发送失败，请重试！");
        }
    }

    /**
     * Notification ids reuse string resource ids, which gives distinct ints. The same id is later
     * posted to bgJobNotificationCanceller to remove that notification.
     */
    private static final int NOTIFICATION_SCHOOLCIRCLE_PUBLISH_OK = R.string.notification_weibo_send_ok;
    private static final int NOTIFICATION_SCHOOLCIRCLE_PUBLISH_NG = R.string.notification_weibo_send_ng;
    /**
     * View.setTag(int, Object) requires an application resource id as the key, so an existing
     * string id serves as the key for the ZYAudio stored on each recording thumbnail.
     */
    private final static int TAG_AUDIO_OBJECT = R.string.about;// 用来传递Audio对象
    private Button btnRecord;

    private RelativeLayout rlRecordModule;
    private LinearLayout llMikeView, llCancelView;
    private ImageView ivMike;
    private ProgressBar pbPrepareRecord;

    private LinearLayout llReply;
    /**
     * Read from the intent, defaulting to 50. init only configures the cases 104 (publish) and 105
     * (comment); other values leave the default layout.
     */
    private int action;// 发起页面的动作
    private EditText edtContent;
    private LinearLayout llAddedImageContainer;
    private LinearLayout llAddedVideoContainer;
    private LinearLayout llAddedVideoMp4Container;
    private LinearLayout llMarkModule;
    /**
     * Checked by publish and commentSchoolCircle, and sending is refused while it is true.
     */
    private boolean textOutRange = false;
    /**
     * Images chosen for upload, capped at 9 by canAddedMoreImages. The gallery picker result
     * replaces the whole list in onActivityResult.
     */
    private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
    /**
     * Videos chosen for upload. canAddedMoreVideos lets at most one in through the dialog.
     */
    private ArrayList<Video> addedTempVideolist = new ArrayList<Video>();
    private ImageView ivMark;
    private TextView tvMarkPromptInfo;

    /**
     * Target file handed to the camera. It is kept so onActivityResult can read the captured image
     * from it.
     */
    private File curCameraImage;
    private File curCameraVideo;
    private TextView tvTitleText;
    /**
     * Required for publishing. In action 104, a missing or zero extra finishes the screen
     * immediately.
     */
    private int orgId;// 图文信息发布时所在组织id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.create_weibo);
        init();
        getUploadToken();
    }

    private void init() {
        // Must be assigned before any call to notifyBgJobStatus, which posts through it.
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        waitingView = (WaitingView) this.findViewById(WaitingView.WAITING_VIEW_ID);
        edtContent = (EditText) this.findViewById(R.id.edt_weibo_content);
        llAddedImageContainer = (LinearLayout) this.findViewById(R.id.ll_added_pic_container);
        llAddedVideoContainer = (LinearLayout) this.findViewById(R.id.ll_added_video_container);
        llAddedVideoMp4Container = (LinearLayout) this.findViewById(R.id.ll_added_video_mp4_container);
        llMarkModule = (LinearLayout) this.findViewById(R.id.ll_mark_module);

        llReply = (LinearLayout) this.findViewById(R.id.ll_reply);
        llReply.setVisibility(View.GONE);
        ivMark = (ImageView) this.findViewById(R.id.iv_mark);
        tvMarkPromptInfo = (TextView) this.findViewById(R.id.tv_mark_prompt_info);
        tvMarkPromptInfo.setOnClickListener(this);
        tvTitleText = (TextView) this.findViewById(R.id.tv_title_text);
        this.findViewById(R.id.btn_back).setOnClickListener(this);
        this.findViewById(R.id.btn_send).setOnClickListener(this);
        ImageView llAddVideo = (ImageView) this.findViewById(R.id.ll_add_video);
        llAddVideo.setOnClickListener(this);
        ImageView llAddPic = (ImageView) this.findViewById(R.id.ll_add_pic);
        llAddPic.setOnClickListener(this);
        this.findViewById(R.id.ll_add_mention).setOnClickListener(this);
        ImageView llAddTopic = (ImageView) this.findViewById(R.id.ll_add_topic);
        llAddTopic.setOnClickListener(this);
        LinearLayout llMore = (LinearLayout) this.findViewById(R.id.ll_more);
        llMore.setVisibility(View.GONE);
        llMore.setOnClickListener(this);
        // The topic button starts hidden, so request code 15 is only reached if another path shows
        // it.
        llAddTopic.setVisibility(View.GONE);

        // Creates recordFiles. The image and video delete handlers read recordFiles.size(), so
        // this must run before any thumbnail is added.
        initRecord();

        Intent intent = this.getIntent();
        action = intent.getIntExtra(AppConfig.ActionCode.ACTION_KEY, 50);

        // Saves the draft on every keystroke: the post draft for 104, the comment draft for 105.
        // The saved text is what init restores on the next launch.
        edtContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strWeiboContent = s.toString();
                if (action == 104) {
                    AppLocalCache.saveWeiboDraft(strWeiboContent);
                } else if (action == 105) {
                    AppLocalCache.saveWeiboCommentDraft(strWeiboContent);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        LinearLayout llFixView = (LinearLayout) this.findViewById(R.id.ll_fix_view);
        // Only 104 and 105 change the layout. Any other action leaves the defaults set above.
        switch (action) {
            case 104:// 发动态
                btnRecord.setVisibility(View.VISIBLE);//录音按钮显示
                llMarkModule.setVisibility(View.GONE);
                llAddVideo.setVisibility(View.VISIBLE);
                // Restores the saved post draft and puts the cursor at its end.
                String strWeiboDraft = AppLocalCache.getWeiboDraft();
                if (strWeiboDraft != null && strWeiboDraft.trim().length() > 0) {
                    edtContent.setText(strWeiboDraft);
                    edtContent.setSelection(strWeiboDraft.length());
                }
                // A "topic" or "@" extra replaces the restored draft entirely, and the later
                // setText wins. For example, draft "hi" plus topic "#a#" leaves "#a#". Because
                // setText fires onTextChanged, the stored draft is overwritten too.
                if (intent.hasExtra("topic")) {
                    edtContent.setText(intent.getStringExtra("topic"));
                    edtContent.setSelection(edtContent.getText().toString().length());
                }
                if (intent.hasExtra("@")) {
                    edtContent.setText(intent.getStringExtra("@"));
                    edtContent.setSelection(edtContent.getText().toString().length());
                }
                tvTitleText.setText(R.string.publish_school_circle);
                tvTitleText.setVisibility(View.VISIBLE);
                // Zero is treated as "no organisation"; the screen reports the error and closes.
                orgId = intent.getIntExtra("orgId", 0);
                if (orgId == 0){
                    App.Logger.t(this, "获取组织信息失败，请重试！");
                    finishWithAnim();
                }
                break;
            case 105:// 评论微博
                String strWeiboCommentDraft = AppLocalCache.getWeiboCommentDraft();
                if (strWeiboCommentDraft != null && strWeiboCommentDraft.trim().length() > 0) {
                    edtContent.setText(strWeiboCommentDraft);
                    edtContent.setSelection(strWeiboCommentDraft.length());
                }
                llAddVideo.setVisibility(View.GONE);
                tvTitleText.setVisibility(View.VISIBLE);
                llAddTopic.setVisibility(View.GONE);
                llAddPic.setVisibility(View.GONE);
                llMore.setVisibility(View.GONE);
                llFixView.setVisibility(View.VISIBLE);
                tvMarkPromptInfo.setText(R.string.transpond_to_my_weibo_meanwhile);
                // Reply mode pre-fills "回复@<username>:  " with two trailing spaces. Trimming in
                // onClick reduces an untouched prefix to exactly replyPrefix, which is then
                // rejected as empty.
                if (intent.hasExtra("commentId")) {
                    replyCommentId = intent.getIntExtra("commentId", 0);
                    edtContent.setText("回复@" + getIntent().getStringExtra("username") + ":  ");
                    Editable etext = edtContent.getText();
                    Selection.setSelection(etext, etext.length());
                    tvTitleText.setText(R.string.reply_comment);
                } else {
                    tvTitleText.setText(R.string.comment_weibo);
                }
                // Only set in comment mode. onClick uses its null-ness to choose between
                // commenting and publishing.
                weibo = (SchoolCircle) intent.getParcelableExtra("schoolCircle");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The mark toggle returns early, so it neither hides the keyboard nor reaches the send
        // logic.
        if (v.getId() == R.id.iv_mark || v.getId() == R.id.tv_mark_prompt_info) {
            ivMark.setSelected(!ivMark.isSelected());
            return;
        }
        // The keyboard is hidden before any dialog or screen opens, so the input does not cover
        // it.
        SoftInputUtil.hideSoftKeyboard(edtContent);
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                this.onBackPressed();
                break;
            case R.id.btn_send:
                // A non-null post means comment mode. The text is validated here, while publish
                // does its own checks.
                if (weibo != null){
                    content = edtContent.getText().toString().trim();
                    String replyPrefix = "回复@" + getIntent().getStringExtra("username") + ":";
                    if (TextUtils.isEmpty(content)) {
                        Toast toast = Toast.makeText(CreateSchoolCircleAct.this, "评论失败！请输入 ", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // Rejects a reply that still equals the pre-filled prefix after trimming,
                        // for example "回复@amy:" with nothing added.
                        if (replyPrefix.equals(content)) {
                            Toast toast = Toast.makeText(CreateSchoolCircleAct.this, "评论失败！请输入 ", Toast.LENGTH_LONG);
                            toast.show();
                        } else
                            commentSchoolCircle();
                    }
                } else {
                    publish();
                }
                break;
            case R.id.ll_add_pic:
                showAddPicDialog();
                break;
            case R.id.ll_add_video:
                showAddVideoDialog();
                break;

            case R.id.ll_add_topic:// "选#话题"
                // Request code 15 is matched in onActivityResult, which inserts the chosen topic
                // at the cursor.
                ActivityUtil.startActivityForResult(this, new Intent(this, ChooseTopicAct.class), 15, false);
                this.overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
                break;
        }
    }

    private boolean canAddedMoreImages() {
        // The check runs before launching the camera or gallery. At 9 images, neither source is
        // opened.
        if (addedTempImagelist.size() >= 9) {
            App.Logger.t(this, R.string.pic_max_count_is_five);
            return false;
        }
        return true;
    }

    private boolean canAddedMoreVideos() {
        // With one video already attached, the dialog refuses to open either video source.
        if (addedTempVideolist.size() >= 1) {
            App.Logger.t(this, R.string.video_max_count_is_five);
            return false;
        }
        return true;
    }

    private void showAddPicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The indexes follow the item order of R.array.select_picture: 0 opens the camera,
                // 1 opens the gallery.
                switch (which) {
                    // 0.拍照
                    case 0:
                        if (canAddedMoreImages())
                            curCameraImage = SelectPictureUtil.selectPicFromCamera(CreateSchoolCircleAct.this);
                        break;
                    // 1.相册
                    case 1:
                        if (canAddedMoreImages())
                            SelectPictureUtil.selectPicFromSdCard(CreateSchoolCircleAct.this, addedTempImagelist);
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void showAddVideoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.select_video, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // 0.拍摄
                    case 0:
                        if (canAddedMoreVideos()) {
                            // Video capture; the result comes back under TAKE_VIDEO_REQUEST_ID
                            // with the video URI in the intent data.
                            SelectPictureUtil.selectVideoFromCameraBySurfaceView(CreateSchoolCircleAct.this);
                        }
                        break;
                    // 1.相册
                    case 1:
                        if (canAddedMoreVideos()) {
                            SelectPictureUtil.selectVideoFromSdCard(CreateSchoolCircleAct.this, addedTempVideolist);
                        }
                        break;
                }
            }
        });
        builder.create().show();
    }



    private ArrayList<AttachPic> genMemAttachPics() {
        ArrayList<AttachPic> pics = new ArrayList<AttachPic>();
        for (ImageInFolder image : addedTempImagelist) {
            String path = "file://" + image.getPath();
            pics.add(new AttachPic(path, path, path));
        }
        return pics;
    }

    /**
     * Appends a single image thumbnail and list entry, used for camera shots. The delete button
     * undoes both.
     */
    private void setOneSelectedImage(final ImageInFolder image) {
        final View view = View.inflate(this, R.layout.added_image_item, null);
        RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
        ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        ivImage.setCorner(2);
        ivImage.setImageSize(DensityUtil.dip2px(this, 74));
        // The bitmap is produced through Compress from the image file, unlike
        // setSelectedImageList, which also clips it.
        ivImage.setImageBitmap(Compress.compressPicToBitmap(new File(image.getPath())));
        ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                llAddedImageContainer.removeView(view);
                addedTempImagelist.remove(image);
                // The image row is hidden only when no images and no recordings remain.
                if (addedTempImagelist.size() == 0 && recordFiles.size() == 0) {
                    llAddedImageContainer.setVisibility(View.GONE);
                }
            }
        });
        // Each image cell is 98 dp square, holding a 74 dp image.
        llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98), DensityUtil.dip2px(this, 98)));
        addedTempImagelist.add(image);
        llAddedImageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern for one video: a placeholder icon instead of a frame, with a tap opening
     * ShowVideoAct on the video's path.
     */
    private void setOneSelectedVideo(final Video video) {
        final View view = View.inflate(this, R.layout.added_image_item, null);
        RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
        ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        ivImage.setCorner(2);
        ivImage.setImageSize(DensityUtil.dip2px(this, 74));
        ivImage.setImageResource(R.drawable.msg_group2_icon_notification);
        ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                llAddedVideoMp4Container.removeView(view);
                addedTempVideolist.remove(video);
                if (addedTempVideolist.size() == 0 && recordFiles.size() == 0) {
                    llAddedVideoMp4Container.setVisibility(View.GONE);
                }
            }
        });
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateSchoolCircleAct.this, ShowVideoAct.class);
                intent.putExtra("url", video.getPath());
                startActivity(intent);
            }
        });
        // Video cells are 58 dp square, smaller than image cells.
        llAddedVideoMp4Container.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 58), DensityUtil.dip2px(this, 58)));
        addedTempVideolist.add(video);
        llAddedVideoMp4Container.setVisibility(View.VISIBLE);
    }

    /**
     * 拍照、相册回来后设置图片列表
     */
    private void setSelectedImageList() {
        // Rebuilds the image row from scratch, because the picker result replaces the list
        // wholesale and appending would duplicate earlier entries.
        llAddedImageContainer.removeAllViews();
        // An empty list returns right after clearing, leaving the row's visibility as it was.
        if (addedTempImagelist.size() == 0) {
            return;
        }
        for (final ImageInFolder imageInFolder : addedTempImagelist) {
            final View view = View.inflate(this, R.layout.added_image_item, null);
            RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
            ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            ivImage.setCorner(2);
            ivImage.setImageSize(DensityUtil.dip2px(this, 74));
            // The clipped bitmap is what shows; the file at the path is what gets uploaded.
            ivImage.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPicToBitmap(new File(imageInFolder.getPath()))));
            ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    llAddedImageContainer.removeView(view);
                    addedTempImagelist.remove(imageInFolder);
                    if (addedTempImagelist.size() == 0 && recordFiles.size() == 0) {
                        llAddedImageContainer.setVisibility(View.GONE);
                    }
                }
            });
            llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98), DensityUtil.dip2px(this, 98)));
        }
        if (addedTempImagelist.size() > 0) {
            llAddedImageContainer.setVisibility(View.VISIBLE);
        } else {
            llAddedImageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 拍照、相册回来后设置视频列表
     */
    private void setSelectedVideoList() {
        // Rebuilds the video row from the replaced list, mirroring setSelectedImageList.
        llAddedVideoMp4Container.removeAllViews();
        if (addedTempVideolist.size() == 0) {
            return;
        }
        for (final Video video : addedTempVideolist) {
            final View view = View.inflate(this, R.layout.added_image_item, null);
            RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
            ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            ivImage.setCorner(2);
            ivImage.setImageSize(DensityUtil.dip2px(this, 74));
            ivImage.setImageResource(R.drawable.msg_group2_icon_notification);
            ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    llAddedVideoMp4Container.removeView(view);
                    addedTempVideolist.remove(video);
                    // This handler hides the row as soon as the video list is empty, without
                    // looking at recordings.
                    if (addedTempVideolist.size() == 0) {
                        llAddedVideoMp4Container.setVisibility(View.GONE);
                    }
                }
            });
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CreateSchoolCircleAct.this, ShowVideoAct.class);
                    intent.putExtra("url", video.getPath());
                    startActivity(intent);
                }
            });
            llAddedVideoMp4Container.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 58), DensityUtil.dip2px(this, 58)));
        }
        if (addedTempVideolist.size() > 0) {
            llAddedVideoMp4Container.setVisibility(View.VISIBLE);
        } else {
            llAddedVideoMp4Container.setVisibility(View.GONE);
        }
    }



    /**
     * Post text shared between publish and the background task in createSchoolCircle.
     * commentSchoolCircle uses its own local copy instead.
     */
    private String content;

    /**
     * Stays 0 when commenting on the post itself; a "commentId" extra turns the comment into a
     * reply.
     */
    private int replyCommentId = 0;

    private NotificationManager notificationManager;

    /**
     * JSON arrays of uploaded file descriptors sent with the post. publish resets all three to
     * "[]" before each attempt.
     */
    private String picJson = "[]";
    private String videoJson = "[]";
    private String audioJson = "[]";

    /**
     * Filled once by getUploadToken and used by every upload call.
     */
    private String token;
    /**
     * fileCount is the number of attachments in this attempt, uploadCount counts finished upload
     * callbacks and successCount counts the successful ones. With 3 files, the post is created
     * only when both counters reach 3.
     */
    private int fileCount;
    private int uploadCount;
    private int successCount;

    private SchoolCircle weibo;
    private Comment comment;


    @SuppressLint("HandlerLeak")
    private Handler bgJobNotificationCanceller = new Handler() {
        public void handleMessage(Message msg) {
            int notificationId = msg.what;
            notificationManager.cancel(notificationId);
        }
    };

    /**
     * Fetches the upload token in the background. A null or empty token shows a prompt: OK closes
     * the screen, and Cancel stays with no usable token.
     */
    private void getUploadToken() {

        new BizDataAsyncTask<Void>() {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                token = QINiuBiz.getUploadToken();
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                if (token == null || "".equals(token)) {
                    new PromptOkCancel(CreateSchoolCircleAct.this) {

                        @Override
                        protected void onOk() {
                            finishWithAnim();
                        }

                        @Override
                        protected void onCancel() {

                        }
                    }.show("错误", "获取上传token失败，您将无法上传文件，请返回重试！", R.string.ok, R.string.cancel);
                }
            }

        }.execute();
    }

    /**
     * 发布图文信息 (异步方式)
     */
    private BizDataAsyncTask<BaseModel> createTask;

    /**
     * 发表图文信息
     */
    private void publish() {
        // Fails fast without network, before the spinner is shown or any upload starts.
        if (!NetworkDetector.isNetworkAvailable(this)) {
            App.Logger.t(this, R.string.network_not_available);
            return;
        }
        content = edtContent.getText().toString().trim();
        // Empty text is only accepted for action 51, where a stock forward message is substituted;
        // otherwise the user is asked for content.
        if (content.length() == 0) {
            if (action == 51) {
                content = this.getString(R.string.forward_weibo);
            } else {
                App.Logger.t(this, R.string.please_input_content);
                return;
            }
        }
        if (textOutRange) {
            App.Logger.t(this, R.string.text_count_out_1000);
        } else {
            waitingView.show();
            //上传文件
            fileCount = addedTempImagelist.size()+addedTempVideolist.size()+recordFiles.size();
            picJson = "[]";
            audioJson = "[]";
            videoJson = "[]";
            // With nothing to upload no callback will ever fire, so the post is created directly.
            if (fileCount == 0){
                createSchoolCircle();
            }
            uploadCount = 0;
            successCount = 0;
            List<SchoolCircleFile> schoolCircleFiles;
            List<ImageInFolder> addedImages = addedTempImagelist;
            if (addedImages != null) {
                int size = addedImages.size();
                if (size > 0) {
                    schoolCircleFiles = new ArrayList<>();
                    for (ImageInFolder imageInFolder : addedImages) {
                        final SchoolCircleFile schoolCircleFile = new SchoolCircleFile();
                        // A fresh unique key names the object in storage. The same key goes into
                        // the JSON, which is how the post refers to the uploaded file.
                        schoolCircleFile.setKey(StringUtility.getUniqueId());
                        schoolCircleFile.setType("image");
                        // The upload is started before the JSON is built. The JSON only needs the
                        // keys, which exist already.
                        upload(schoolCircleFile.getKey(),imageInFolder.getPath());
                        schoolCircleFiles.add(schoolCircleFile);
                    }
                    picJson = genPicJosnStr(schoolCircleFiles);
                }
            }
            List<File> addedAudios = recordFiles;
            if (addedAudios != null) {
                int size = addedAudios.size();
                if (size > 0) {
                    schoolCircleFiles = new ArrayList<>();
                    for (File audio : addedAudios) {
                        final SchoolCircleFile schoolCircleFile = new SchoolCircleFile();
                        schoolCircleFile.setKey(StringUtility.getUniqueId());
                        // Recordings are tagged "sound" and collected into audioJson.
                        schoolCircleFile.setType("sound");
                        upload(schoolCircleFile.getKey(),audio.getPath());
                        schoolCircleFiles.add(schoolCircleFile);
                    }
                    audioJson = genPicJosnStr(schoolCircleFiles);
                }
            }
            List<Video> addedVideos = addedTempVideolist;
            if (addedVideos != null) {
                int size = addedVideos.size();
                if (size > 0) {
                    schoolCircleFiles = new ArrayList<>();
                    for (Video video : addedVideos) {
                        final SchoolCircleFile schoolCircleFile = new SchoolCircleFile();
                        schoolCircleFile.setKey(StringUtility.getUniqueId());
                        // Videos are tagged "video" and collected into videoJson. Across all three
                        // loops the order is images, recordings, videos.
                        schoolCircleFile.setType("video");
                        upload(schoolCircleFile.getKey(),video.getPath());
                        schoolCircleFiles.add(schoolCircleFile);
                    }
                    videoJson = genPicJosnStr(schoolCircleFiles);
                }
            }

        }

    }
    /**
     * Posts the organisation id, text and the three JSON arrays in the background. On success it
     * notifies, broadcasts the created SchoolCircle and closes the screen.
     */
    private void createSchoolCircle(){
        createTask = new BizDataAsyncTask<BaseModel>() {
            @Override
            protected BaseModel doExecute() throws ZYException, BizFailure {
                return SchoolCircleBiz.publishSchoolCircle(orgId,content,picJson, audioJson, videoJson
                );
            }

            @Override
            protected void onExecuteSucceeded(BaseModel result) {
                // The spinner is hidden first so both outcomes leave the screen usable.
                waitingView.hide();
                if (result != null) {
                    notifyBgJobStatus(NOTIFICATION_SCHOOLCIRCLE_PUBLISH_OK, getString(NOTIFICATION_SCHOOLCIRCLE_PUBLISH_OK), true);
                    SchoolCircle schoolCircle = (SchoolCircle) result;
                    // Other screens listening for this action receive the new post; onFeedback
                    // here handles the same action.
                    Intent intent = new Intent("evvavia.action.create.common.schoolcircle.ok");
                    intent.putExtra("model",schoolCircle);
                    //-----------将创建的圈子广播出去---------------
                    sendBroadcast(intent);
                    finishWithAnim();
                }else{
                    // A null result counts as failure: the failure notification is shown and the
                    // screen stays open.
                    notifyBgJobStatus(NOTIFICATION_SCHOOLCIRCLE_PUBLISH_NG, getString(NOTIFICATION_SCHOOLCIRCLE_PUBLISH_NG), true);
                }
            }

        };
        createTask.execute();
    }

    /**
     * Joins each file's JSON text with commas inside brackets, then removes the trailing comma.
     * For items A and B: "[A,B," becomes "[A,B]". A null or empty list gives "[]".
     */
    private String genPicJosnStr(List<SchoolCircleFile> schoolCircleFiles) {
        if (schoolCircleFiles == null || schoolCircleFiles.size() == 0) {
            return "[]";
        }
        String picStr = "[";
        for (SchoolCircleFile item : schoolCircleFiles) {
            picStr += item.getJsonString() + ",";
        }
        picStr = picStr.subSequence(0, picStr.length() - 1) + "]";
        return picStr;
    }


    /**
     * 通知系统在前台状态栏显示消息
     *
     * @param notificationId 标识号 (也用作系统在Notification清单中定位到本Notification的依据)
     * @param tickerText     状态条上以翻动形式显示的内容
     * @param cancelDelayed  状态条文字显示3.5秒后是否消失
     */
    public void notifyBgJobStatus(int notificationId, String tickerText,
                                  boolean cancelDelayed) {
        // Builds a status-bar notification with the app icon, the ticker text and the current time
        // as its timestamp.
        Notification notification = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());


        notification.setLatestEventInfo(this, getString(R.string.app_name), tickerText, null);
        if (cancelDelayed) {
            // The notification id doubles as the message "what", so the handler knows which
            // notification to cancel after 3500 ms.
            bgJobNotificationCanceller.sendEmptyMessageDelayed(notificationId, 3500);
        }

        // The tap action is a bare VIEW intent wrapped in a PendingIntent.
        notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent("android.intent.action.VIEW"), 0);
        // Posting again with the same id replaces the earlier notification instead of adding
        // another.
        notificationManager.notify(notificationId, notification);
    }


    /**
     * Uploads one local file under the given key with the shared token. Every completion bumps
     * uploadCount, and only when the last callback arrives with all files successful is the post
     * created.
     */
    private void upload(final String key, String localPath){
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(localPath, key, token, new UpCompletionHandler() {
            @SuppressLint("ShowToast")
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                uploadCount++;
                // On success, the post is created only if this was the last callback and none
                // failed. If the last callback succeeds after an earlier failure, the failure
                // notification is shown a second time.
                if (info.isOK()) {
                    successCount++;
                    if (uploadCount == fileCount) {
                        if (successCount == fileCount)
                            createSchoolCircle();
                        else {
                            waitingView.hide();
                            notifyBgJobStatus(NOTIFICATION_SCHOOLCIRCLE_PUBLISH_NG, getString(R.string.notification_upload_ng), true);
                        }
                    }
                } else {
                    // A failed upload reports at once. The post cannot be created afterwards,
                    // because successCount can no longer reach fileCount.
                    waitingView.hide();
                    notifyBgJobStatus(NOTIFICATION_SCHOOLCIRCLE_PUBLISH_NG, getString(R.string.notification_upload_ng), true);
                }
            }
        }, null);
    }

    /**
     * 评论
     *
     * @fn commentSchoolCircle
     */
    private void commentSchoolCircle() {
        // The spinner is shown before the length check.
        waitingView.show();
        final String content = edtContent.getText().toString().trim();
        if (textOutRange) {
            App.Logger.t(this, R.string.text_count_out_200);
            return;
        }
        new EasyLocalTask<Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Sends the comment with the post id, the reply target (0 for a direct
                    // comment) and the trimmed text. Either exception type makes the task return
                    // false.
                    comment = SchoolCircleBiz.CommentSchoolCircle(weibo.getId(), replyCommentId, content);
                } catch (BizFailure e) {
                    e.printStackTrace();
                    return false;
                } catch (ZYException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            /**
             * 返回结果
             */
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                waitingView.hide();
                // doInBackground always returns true or false, so the outcome is decided by
                // whether comment was filled.
                if (result != null) {
                    if (comment == null) {
                        Toast toast = Toast.makeText(CreateSchoolCircleAct.this, "评论失败！", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(CreateSchoolCircleAct.this, "评论成功", Toast.LENGTH_SHORT);
                        toast.show();
                        // Bumps the post's comment count locally so the caller sees the new total
                        // without reloading.
                        weibo.setComment(weibo.getComment() + 1);
                        Intent intent = new Intent();
                        intent.putExtra("schoolCircle", weibo);
                        intent.putExtra("comment", comment);
                        // Returns the updated post and the new comment to the caller, then clears
                        // the stored comment draft.
                        setResult(0x6b, intent);
                        AppLocalCache.saveWeiboCommentDraft("");
                        finishWithAnim();
                    }
                }
            }
        }.execute();
    }

    /**
     * Request codes that onActivityResult routes on, alongside 15 for the topic screen.
     */
    private static final int   TAKE_PICTURE_REQUEST_ID = 0x129d;  //一张图片
    private static final int   TAKE_VIDEO_REQUEST_ID   = 0x1685;
    private static final int   PICK_PICS               = 0x129f;  //多张图片
    private static final int   PICK_VIDEOS             = 0x1687;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 15:// 选"#话题"回来
                // The chosen topic is inserted at the cursor position, not appended.
                if (resultCode == 0x20) {// 选中
                    int curIndex = edtContent.getSelectionStart();
                    String topic = data.getStringExtra("topic");
                    edtContent.getText().insert(curIndex, topic);
                }
                break;
            case TAKE_PICTURE_REQUEST_ID:// 拍一张回来
                if (resultCode == Activity.RESULT_OK) {
                    // The captured photo is registered with the media scanner, then added as a
                    // single thumbnail.
                    SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
                    setOneSelectedImage(new ImageInFolder(curCameraImage.getAbsolutePath()));
                }
                break;
            case PICK_PICS:
                // The gallery picker returns the full selection, which replaces the list before
                // the row is rebuilt.
                if(resultCode == 83921){
                    addedTempImagelist = data.getParcelableArrayListExtra("selected_image_list");
                    setSelectedImageList();
                }
                break;
            case TAKE_VIDEO_REQUEST_ID:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // The URI string returned in the data is used directly as a file path.
                    String path = uri.toString();
                    curCameraVideo = new File(path);
                    SelectPictureUtil.notifySystemScanOneFile(this, curCameraVideo);
                    try {
                        // Tries to read the video details through VideoProvider. If none come
                        // back, a Video is built from the file's path and length. Any exception
                        // drops the video silently.
                        AbstructProvider abs = new VideoProvider(this);
                        Video video = abs.getVideo(curCameraVideo.getPath());
                        if (video == null) {
                            video = new Video();
                            video.setPath(curCameraVideo.getAbsolutePath());
                            video.setSize(curCameraVideo.length());
                        }
                        setOneSelectedVideo(video);
                    } catch (Exception e) {

                    }
                }
                break;
            case PICK_VIDEOS:
                if(resultCode == 83921){
                    // The video picker result also replaces the list wholesale before the row is
                    // rebuilt.
                    addedTempVideolist = data.getParcelableArrayListExtra("selected_video_list");
                    setSelectedVideoList();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking when the text is empty and no images are attached; videos and
        // recordings are not counted here.
        if (StringUtil.isEmpty(edtContent.getText().toString()) && addedTempImagelist.size() <= 0) {
            finishWithAnim();
        } else {
            new PromptOkCancel(this) {

                @Override
                protected void onOk() {
                    // Confirming discards the stored draft, the post draft for action 50 or the
                    // comment draft for 52, before closing.
                    if (action == 50)// 发微博
                        AppLocalCache.saveWeiboDraft("");
                    else if (action == 52)// 发微博评论
                        AppLocalCache.saveWeiboCommentDraft("");
                    finishWithAnim();
                }
            }.show(R.string.prompt, R.string.confirm_abort_edit);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the camera or a picker shows the keyboard again.
        SoftInputUtil.setSoftInputAlwaysVisiable(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending publish task when the screen is destroyed.
        if (createTask != null)
            createTask.cancel(true);
    }

    /********************************** 语音 ******************************************/
    private ZYAudioRecorder recorder;
    /**
     * Set when the finger lifts before recording has started. The delayed start then sees it and
     * skips recording.
     */
    private boolean cancelRecord;
    /**
     * Finished voice recordings; publish uploads each one with type "sound".
     */
    private ArrayList<File> recordFiles;


    private void initRecord() {
        recordFiles = new ArrayList<File>();
        btnRecord = (Button) this.findViewById(R.id.btn_record);
        ivMike = (ImageView) this.findViewById(R.id.iv_mike);
        rlRecordModule = (RelativeLayout) this.findViewById(R.id.rl_record_module);
        llMikeView = (LinearLayout) this.findViewById(R.id.ll_record_mike_view);
        llCancelView = (LinearLayout) this.findViewById(R.id.ll_record_cancel_view);
        pbPrepareRecord = (ProgressBar) this.findViewById(R.id.pb_prepare_record);
        recorder = new ZYAudioRecorder();
        btnRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button's screen position is read lazily on first touch, once layout has
                // placed it, and cached for the cancel-gesture check.
                if (!rangeHasInited)
                    initRecordBtnRange();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press while already recording is ignored.
                        if (!recorder.isRecording()) {
                            cancelRecord = false;
                            btnRecord.setText(R.string.up_finish_record);
                            rlRecordModule.setVisibility(View.VISIBLE);
                            pbPrepareRecord.setVisibility(View.VISIBLE);
                            llMikeView.setVisibility(View.GONE);
                            llCancelView.setVisibility(View.GONE);
                            ZYAudioPlayer.getInstance().resetPlayer();
                            // Recording starts 500 ms after the press. A release inside that
                            // window sets cancelRecord, and the runnable then shows a "too short"
                            // message instead of recording.
                            btnRecord.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (cancelRecord) {
                                        App.Logger.t(App.getAppContext(), R.string.record_duration_too_sort);
                                        return;
                                    }
                                    try {
                                        recorder.startRecord();
                                    } catch (Exception e) {
                                        ToastUtil.showShortToast(CreateSchoolCircleAct.this, R.string.recode_fail);
                                        e.printStackTrace();
                                    }
                                    // The UI swap from spinner to microphone is posted to the
                                    // handler of the thread running this runnable.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pbPrepareRecord.setVisibility(View.GONE);
                                            llMikeView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }, 500);

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        rlRecordModule.setVisibility(View.GONE);
                        btnRecord.setText(R.string.down_start_record);
                        if (recorder.isRecording()) {
                            // Releasing above the button's top edge cancels, anywhere else saves.
                            // For example, with the top at y=1700, a release at rawY 1500 discards
                            // the recording.
                            if (event.getRawY() < recordBtnRange[1]) {
                                recorder.cancelRecord();
                            } else {
                                recorder.stopRecord();
                            }
                        } else {
                            // Not yet recording means the 500 ms delay is still pending, so the
                            // flag tells the delayed runnable to skip.
                            if (!cancelRecord) {
                                cancelRecord = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (recorder.isRecording()) {
                            // While recording, dragging above the button's top edge switches the
                            // overlay to the cancel hint, and dragging back restores the
                            // microphone view.
                            if (event.getRawY() < recordBtnRange[1]) {
                                llMikeView.setVisibility(View.GONE);
                                llCancelView.setVisibility(View.VISIBLE);
                            } else {
                                llMikeView.setVisibility(View.VISIBLE);
                                llCancelView.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
                // Consuming every event keeps the MOVE and UP events of the gesture coming to this
                // listener.
                return true;
            }
        });

        recorder.setRecorderListener(new ZYAudioRecorder.ZYRecorderListener() {
            @Override
            public void onUpdateMike(int voiceAmplitude) {
                // Each amplitude update refreshes the microphone level image.
                updateMikeImage(voiceAmplitude);
            }

            @Override
            public void onRemindLeftTime(int leftSecond) {
            }

            @Override
            public void onRecordFinished(int recordTime, final File audioFile) {
                // Each finished recording is added to recordFiles and gets a thumbnail in the
                // recording row.
                rlRecordModule.setVisibility(View.GONE);
                recordFiles.add(audioFile);
                final View view = View.inflate(CreateSchoolCircleAct.this, R.layout.added_image_item, null);
                RoundImageView ivImage = (RoundImageView) view.findViewById(R.id.iv_image);
                ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                ivImage.setCorner(2);
                ivImage.setImageSize(DensityUtil.dip2px(CreateSchoolCircleAct.this, 74));
                ivImage.setImageResource(R.drawable.msg_group_icon_notification);
                ivImage.setOnClickListener(onAudioClicklistener);
                ivImage.init(RoundImageView.LTR);
                ZYAudio audio = new ZYAudio();
                audio.setFileName(audioFile.getName());
                audio.setAudioUrl(audioFile.getAbsolutePath());
                // The ZYAudio is created with status PLAYING.
                audio.setStatus(ZYAudio.AudioStatus.PLAYING);
                // The ZYAudio is stored on the thumbnail so onAudioClicklistener can retrieve it
                // on tap.
                ivImage.setTag(TAG_AUDIO_OBJECT, audio);
                ivDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        llAddedVideoContainer.removeView(view);
                        recordFiles.remove(audioFile);
                        // The recording row is hidden once the last recording is deleted.
                        if (recordFiles.size() == 0)
                            llAddedVideoContainer.setVisibility(View.GONE);
                    }
                });
                llAddedVideoContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(CreateSchoolCircleAct.this, 58), DensityUtil.dip2px(CreateSchoolCircleAct.this, 58)));
                llAddedVideoContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Screen x and y of the record button's top-left corner. Index 1, the top edge, is the cancel
     * threshold for touch gestures.
     */
    private int[] recordBtnRange = new int[2];
    private boolean rangeHasInited = false;

    private void initRecordBtnRange() {
        btnRecord.getLocationOnScreen(recordBtnRange);
        rangeHasInited = true;
    }

    /**
     * Maps the amplitude onto seven microphone images in widening bands. For example, 900 falls in
     * 800–1600 and shows mike_3; anything below 200, including 0 or negatives, shows mike_1; 28000
     * or more shows mike_7.
     */
    private void updateMikeImage(int voiceAmplitude) {
        if (voiceAmplitude == 0) {
            ivMike.setImageResource(R.drawable.mike_1);
        } else if (voiceAmplitude < 200.) {
            ivMike.setImageResource(R.drawable.mike_1);
        } else if (voiceAmplitude >= 200. && voiceAmplitude < 400) {
            ivMike.setImageResource(R.drawable.mike_2);
        } else if (voiceAmplitude >= 400. && voiceAmplitude < 800) {
            ivMike.setImageResource(R.drawable.mike_2);
        } else if (voiceAmplitude >= 800. && voiceAmplitude < 1600) {
            ivMike.setImageResource(R.drawable.mike_3);
        } else if (voiceAmplitude >= 1600. && voiceAmplitude < 3200) {
            ivMike.setImageResource(R.drawable.mike_3);
        } else if (voiceAmplitude >= 3200. && voiceAmplitude < 5000) {
            ivMike.setImageResource(R.drawable.mike_4);
        } else if (voiceAmplitude >= 5000. && voiceAmplitude < 7000) {
            ivMike.setImageResource(R.drawable.mike_4);
        } else if (voiceAmplitude >= 7000. && voiceAmplitude < 10000.) {
            ivMike.setImageResource(R.drawable.mike_5);
        } else if (voiceAmplitude >= 10000. && voiceAmplitude < 14000.) {
            ivMike.setImageResource(R.drawable.mike_5);
        } else if (voiceAmplitude >= 14000. && voiceAmplitude < 17000.) {
            ivMike.setImageResource(R.drawable.mike_6);
        } else if (voiceAmplitude >= 17000. && voiceAmplitude < 20000.) {
            ivMike.setImageResource(R.drawable.mike_6);
        } else if (voiceAmplitude >= 20000. && voiceAmplitude < 24000.) {
            ivMike.setImageResource(R.drawable.mike_7);
        } else if (voiceAmplitude >= 24000. && voiceAmplitude < 28000.) {
            ivMike.setImageResource(R.drawable.mike_7);
        } else if (voiceAmplitude >= 28000.) {
            ivMike.setImageResource(R.drawable.mike_7);
        }
    }

    private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads back the ZYAudio stored under TAG_AUDIO_OBJECT by onRecordFinished.
            ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
            final RoundImageView ivPlaying = (RoundImageView) v;

            // Playback goes through the shared ZYAudioPlayer. Its callback shows the thumbnail's
            // playing state for PLAYING, hides it for IDLE and leaves it unchanged for LOADING.
            ZYAudioPlayer.getInstance().manageAudio(audio, new ZYAudioPlayer.OnAudioStatusChangeListener() {
                @Override
                public void onAudioStatusChange(ZYAudio audio) {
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


    @SuppressLint("ShowToast")
    public void uploadFileFailure(WaitingView waitingView, Context context) {
        // Hides the waiting view passed in by the caller.
        waitingView.hide();
        Toast.makeText(context, "上传文件失败，请重试！",1);
    }
}
