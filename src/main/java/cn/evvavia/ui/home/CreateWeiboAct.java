/*
 * Composes and sends a new post, a forward, a comment or reply on a post, or a comment on a
 * reading, growth or habit dynamic. The integer action extra read in init (50, 51, 52, 100, 102 or
 * 103) picks the mode. Text, picked or camera images, a video and hold-to-record audio clips
 * collect in list fields and matching thumbnail containers. When Send is pressed with attachments,
 * every file goes to niuUpload and the attachment JSON is stored; the upload broadcast later
 * reaches onFeedback, which calls publish to build a WeiboJobParam, broadcast a local placeholder
 * and submit the job to the BackgroundJobService bound in onCreate. Dynamic comments skip that
 * path, post directly on a background task and return the updated item through setResult.
 */
package cn.evvavia.ui.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import cn.evvavia.api.biz.BehaviorLogBiz;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.api.biz.GoodHabitBiz;
import cn.evvavia.api.biz.ReadBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.BehaviorLogKey;
import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.model.Comment;
import cn.evvavia.model.HabitDynamic;
import cn.evvavia.model.MemberItem;
import cn.evvavia.model.Organization;
import cn.evvavia.model.ReadDynamic;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.model.User;
import cn.evvavia.model.Weibo;
import cn.evvavia.model.WeiboCategory;
import cn.evvavia.model.WeiboCircleFile;
import cn.evvavia.service.BackgroundJobService;
import cn.evvavia.service.job.WeiboBackgroundJob;
import cn.evvavia.service.job.WeiboJobParam;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.MainAct;
import cn.evvavia.util.FileUtil;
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All clickable controls registered in init are dispatched through the single onClick below, and
 * job and upload broadcasts arrive through onFeedback inherited from BaseReceiverAct.
 */
public class CreateWeiboAct extends BaseReceiverAct implements View.OnClickListener{

	/**
	 * Screen mode from the ACTION_KEY intent extra, 50 when the extra is absent; init, the text
	 * watcher, publish and onBackPressed all branch on this value, so a new mode needs handling in
	 * each of them.
	 */
	private int action;
	private EditText edtContent;
	private LinearLayout llAddedImageContainer;
	private LinearLayout llAddedVideoContainer;
	private LinearLayout llAddedVideoMp4Container;
	private LinearLayout llMarkModule;
	
	private ImageView ivMark;
	private TextView tvMarkPromptInfo;
	
	private TextView tvTitleText;
	private TextView tvCategory;
	private TextView tvSyncCount;              
	private TextView tvTextLeftCount;
	
	/**
	 * Images chosen for the post. Each entry's compress path points at the cache copy that
	 * transImage writes, and that copy, not the original file, is what gets uploaded.
	 */
	private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
	/**
	 * Chosen videos; canAddedMoreVideos refuses further picks once this holds one entry.
	 */
	private ArrayList<Video> addedTempVideolist = new ArrayList<Video>();
	
	/**
	 * Assigned only in onServiceConnected, so it stays null until the binding started in onCreate
	 * has completed; publish calls it directly when submitting jobs.
	 */
	private BackgroundJobService bgJobService;
	
	private CareDynamicInfo careDynamicInfo;
	private Comment comment;
	/**
	 * Cancelled with interruption in onDestroy when it is non-null.
	 */
	private BizDataAsyncTask<BaseModel> createTask;
	/**
	 * Target file handed to the camera for a photo; read back when the 4765 result arrives in
	 * onActivityResult.
	 */
	private File curCameraImage;
	private File curCameraVideo;
	private HabitDynamic habitDynamic;
	private LinearLayout llReplay;
	private Button btnRecord;
	private Button btnReply;
	private LinearLayout btnlayout;
	/**
	 * The current user's categories restricted to those whose org id equals the default
	 * organization's school id; ChangeCategory does nothing while this is null or empty.
	 */
	private List<WeiboCategory> listCategory;
	
	/**
	 * Set when the record button is released before the 500 ms start delay ends, so the delayed
	 * runnable shows the too-short message instead of starting the recorder.
	 */
	private boolean cancelRecord;
	
	/**
	 * JSON arrays describing uploaded attachments, filled in onClick before the uploads start and
	 * handed to the job in publish; genPicJosnStrs turns an empty list into "[]".
	 */
	private String addedAudioListjosn;
	private String addedAudioMp4Listjson;
	private String addedPicListjson;
	
	/**
	 * Id of the comment being answered, read from the commentId extra; stays 0 when the intent
	 * carries no such extra.
	 */
	private int  replyCommentId = 0;
	/**
	 * Attachment uploader; onCreate gives it this context and calls setToken before any upload can
	 * be requested from onClick.
	 */
	private QiNiuUpload niuUpload = new QiNiuUpload();
	/**
	 * Organizations chosen in SyncListAct. An entry with id -11 is tested separately by
	 * isSelectedSyncToSina and removed by genSelectedOrgIds before the ids are joined.
	 */
	private ArrayList<Organization> syncToOrgList = new ArrayList<Organization>(); 
	private static final String UMENGEVENT_CREATE_WEIBO = "create_weibo";
	/**
	 * Upper bound in pixels for the category popup: half the screen height plus 100 dp. As a
	 * static final it is computed once, when the class initializes, from App.screenHeight at that
	 * moment.
	 */
	private static final int windowMaxHeight = App.screenHeight/2+DensityUtil.dip2px(App.getAppContext(), 100);
	
	/**
	 * Limit on trimmed text length; the watcher shows the remaining count as it nears this and
	 * sets textOutRange past it.
	 */
	private static final int TEXT_MAX_COUNT = 1000;
	/**
	 * Key for View.setTag(int, Object), which requires an id from the app's resources; a string
	 * resource id serves purely as that unique key and its text is never shown.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;
	/**
	 * Stores the service instance from the binder so publish can submit jobs; a disconnect leaves
	 * the last reference in place.
	 */
	ServiceConnection bgJobServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BackgroundJobService.BackgroundJobBinder binder = (BackgroundJobService.BackgroundJobBinder)service;
			bgJobService = binder.getBackgroundJobService();
		}
	};
	
	/**
	 * Id of the category last picked in the popup, 0 before any pick; the adapter compares row ids
	 * with it to mark the selected row.
	 */
	private int  selectCateId = 0;
	private Weibo weibo;
	private ReadDynamic readDynamic;
	private LinearLayout llselect;
	private Button btnChinese;
	private Button btnMath;
	private Button btnEnglish;
	private String selectCateName;
	private String strmodule;
	/**
	 * Editor text captured in init before any draft or extra is loaded into it; the subject
	 * buttons append it after their tag.
	 */
	private String mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.create_weibo);
		
		// init has to follow setContentView, since every view it looks up comes from this layout.
		init();
		
		// Binding is asynchronous: bgJobService becomes usable only once onServiceConnected fires,
		// and onDestroy unbinds this same connection.
		Intent bgJobIntent = new Intent(this, BackgroundJobService.class);
		bindService(bgJobIntent, bgJobServiceConn, BIND_AUTO_CREATE);
		niuUpload.setContext(this);
		niuUpload.setToken();
	}

	/**
	 * Looks up the views, sets visibility from the cached category and from the mode, installs the
	 * draft-saving text watcher and prefills the editor from drafts or intent extras.
	 */
	private void init() {
		tvSyncCount = (TextView)findViewById(R.id.tv_sync_count);
		waitingView = (WaitingView)findViewById(WaitingView.WAITING_VIEW_ID);
		edtContent = (EditText)findViewById(R.id.edt_weibo_content);
		llAddedImageContainer = (LinearLayout)findViewById(R.id.ll_added_pic_container);
		llAddedVideoContainer = (LinearLayout) findViewById(R.id.ll_added_video_container);
		llselect = (LinearLayout) findViewById(R.id.btn_layout_select);
		llselect.setOnClickListener(this);
		llAddedVideoMp4Container = (LinearLayout)findViewById(R.id.ll_added_video_mp4_container);
		
		llMarkModule = (LinearLayout)findViewById(R.id.ll_mark_module);
		ivMark = (ImageView)findViewById(R.id.iv_mark);
		tvMarkPromptInfo = (TextView)findViewById(R.id.tv_mark_prompt_info);
		tvMarkPromptInfo.setOnClickListener(this);
		
		tvTitleText = (TextView)findViewById(R.id.tv_title_text);
		tvTextLeftCount = (TextView)findViewById(R.id.tv_text_left_count);
		tvCategory = (TextView)findViewById(R.id.tv_category);
		mText = edtContent.getText().toString();
		llReplay = (LinearLayout) findViewById(R.id.ll_reply);
		llReplay.setOnClickListener(this);
		btnReply = (Button) findViewById(R.id.btn_reply);
		btnChinese = (Button) findViewById(R.id.btn_chinese);
		btnMath = (Button) findViewById(R.id.btn_math);
		btnEnglish = (Button) findViewById(R.id.btn_english);
		btnlayout = (LinearLayout) findViewById(R.id.btn_layout);
		
		btnReply.setSelected(true);
		btnReply.setOnClickListener(this);
		btnChinese.setOnClickListener(this);
		btnEnglish.setOnClickListener(this);
		btnMath.setOnClickListener(this);
		List<WeiboCategory> showCateList;
		// Keeps only categories whose org id matches the default organization's school id, so the
		// popup lists just that school's categories.
		showCateList = App.getCurrentUser().getCategorys();
		int selectOrgId = (App.getCurrentUser().getDefaultOrganization().getSchoolId());
		if (showCateList != null) {
			listCategory = new ArrayList<WeiboCategory>();
			for (WeiboCategory cate : showCateList) {
				if (cate.getOrgID() == selectOrgId) {
					listCategory.add(cate);
				}
				if (AppLocalCache.getCurrentCategoryId() == cate.getId()) {
				}
			}
		}
		// The cached category sets the label and which extra controls show: 1 (message) and 2
		// (notice) hide the subject buttons, 3 (homework) hides the reply toggle and its layout
		// and shows the subject buttons, 4 (activity) hides both; any other value uses the generic
		// publish label.
		int categoryId = AppLocalCache.getCurrentCategoryId();
		switch (categoryId) {
		case 1:
			tvCategory.setText("消息");
			llselect.setVisibility(View.GONE);
			break;
		case 2:
			tvCategory.setText("通知");
			llselect.setVisibility(View.GONE);
			break;
		case 3:
			tvCategory.setText("作业");
			llReplay.setVisibility(View.GONE);
			btnlayout.setVisibility(View.GONE);
			llselect.setVisibility(View.VISIBLE);
			break;
		case 4:
			tvCategory.setText("活动");
			llReplay.setVisibility(View.GONE);
			llselect.setVisibility(View.GONE);
			llReplay.setVisibility(View.GONE);
			break;

		default:
			tvCategory.setText(R.string.publish_weibo);
			llselect.setVisibility(View.GONE);
			break;
		}
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		ImageView llAddVideo = (ImageView)findViewById(R.id.ll_add_video);
		llAddVideo.setOnClickListener(this);
		ImageView llAddPic = (ImageView)findViewById(R.id.ll_add_pic);
		llAddPic.setOnClickListener(this);
		LinearLayout llSyncTo = (LinearLayout)findViewById(R.id.ll_sync_to);
		llSyncTo.setOnClickListener(this);
		findViewById(R.id.ll_add_mention).setOnClickListener(this);
		ImageView llAddTopic = (ImageView)findViewById(R.id.ll_add_topic);
		llAddTopic.setOnClickListener(this);
		btnReply.setOnClickListener(this);
		
		btnlayout.setOnClickListener(this);
		LinearLayout llMore = (LinearLayout)findViewById(R.id.ll_more);
		llMore.setVisibility(View.GONE);
		llMore.setOnClickListener(this);
		
		// initRecord must run before the mode switch below, which sets btnRecord's visibility and
		// would otherwise find the field unset.
		initRecord();
		
		Intent i = CreateWeiboAct.this.getIntent();
		// A missing extra falls back to 50, the plain new-post mode.
		action = i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, 50);
		// Registered before the drafts and extras below are written into the editor, so those
		// setText calls also fire it: the loaded text is saved back as the draft and the counter
		// updates at once.
		edtContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String strWeiboContent = s.toString();
				// Only modes 50 and 52 keep drafts; text typed for forwards or dynamic comments is
				// not persisted.
				if (action == 50) {
					AppLocalCache.saveWeiboDraft(strWeiboContent);
				} else if (action == 52) {
					AppLocalCache.saveWeiboCommentDraft(strWeiboContent);
				}
				
				// Counts the trimmed text. Past 1000 the negative remainder shows in red, e.g.
				// 1005 characters shows -5 and sets textOutRange; from 990 to 1000 characters the
				// gray remainder shows; below 990 the counter is hidden.
				int textCount = strWeiboContent.trim().length();
				int leftCount = 0;
				if (textCount > TEXT_MAX_COUNT) {
					leftCount = TEXT_MAX_COUNT - textCount;
					tvTextLeftCount.setVisibility(View.VISIBLE);
					tvTextLeftCount.setTextColor(Color.RED);
					tvTextLeftCount.setText(leftCount + "");
					textOutRange = true;
				} else {
					leftCount =  TEXT_MAX_COUNT - textCount;
					if (leftCount <= 10) {
						tvTextLeftCount.setVisibility(View.VISIBLE);
						tvTextLeftCount.setTextColor(Color.GRAY);
						tvTextLeftCount.setText(leftCount + "");
						textOutRange = false;
					} else {
						tvTextLeftCount.setVisibility(View.INVISIBLE);
						textOutRange = false;
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		LinearLayout llFixView = (LinearLayout)findViewById(R.id.ll_fix_view);
		// Second switch on the mode decides which attach buttons, prompts and prefilled text
		// apply.
		switch (action) {
			case 50:
				btnRecord.setVisibility(View.VISIBLE);
				tvCategory.setVisibility(View.VISIBLE);
				llMarkModule.setVisibility(View.GONE);
				llAddVideo.setVisibility(View.VISIBLE);
				//readCacheWeiboContent
				String strWeiboDraft = AppLocalCache.getWeiboDraft();
				// A saved draft is restored first, but a topic or @ extra below replaces it,
				// because setText overwrites the whole editor and the watcher then saves the new
				// text as the draft.
				if (strWeiboDraft != null && strWeiboDraft.trim().length() > 0) {
					edtContent.setText(strWeiboDraft);
					edtContent.setSelection(strWeiboDraft.length());
				}
				 if (i.hasExtra("topic")) {
					String strTopic = i.getStringExtra("topic");
					edtContent.setText(strTopic);
					edtContent.setSelection(edtContent.getText().toString().length());
				 }
				 if (i.hasExtra("@")) {
					 String strat = i.getStringExtra("@");
					 edtContent.setText(strat);
					 edtContent.setSelection(edtContent.getText().toString().length());
				 }
				tvTitleText.setText(R.string.publish_weibo);
				getAppSession().getCurrentUser().getDefaultOrganization().getSpokesmanLevel();
				break;
			case 51:
				llMarkModule.setVisibility(View.VISIBLE);
				//transpond
				llAddPic.setVisibility(View.GONE);
				llSyncTo.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
				llFixView.setVisibility(View.VISIBLE);
				// Forward mode reads the post from the data extra. When that post is itself a
				// forward, the chain "//@author:content" is prefilled with the cursor at 0 so new
				// text goes in front, and the prompt names the forwarded post's author.
				weibo = (Weibo) i.getParcelableExtra("data");
				if (weibo.getTranspond() != null) {
					edtContent.setText("//@" + weibo.getUsername() + ":" + weibo.getContent());
					edtContent.setSelection(0);
					tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + " " + weibo.getTranspond().getUsername());
				} else {
					tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + " " + weibo.getUsername());
				}
				tvTitleText.setText(R.string.forward_weibo);
				break;
				//for comment
			case 52:
				// Comment mode restores its own draft, then a commentId extra switches to
				// replying: the editor is replaced by the reply prefix, the cursor moved to its
				// end and the title changed.
				String strWeiboCommentDraft = AppLocalCache.getWeiboCommentDraft();
				if (strWeiboCommentDraft != null && strWeiboCommentDraft.trim().length() > 0) {
					edtContent.setText(strWeiboCommentDraft);
					edtContent.setSelection(strWeiboCommentDraft.length());
				}
				llAddVideo.setVisibility(View.GONE);
				tvCategory.setVisibility(View.GONE);
				tvTitleText.setVisibility(View.VISIBLE);
				llReplay.setVisibility(View.GONE);
				llselect.setVisibility(View.GONE);
				llReplay.setVisibility(View.GONE);
				llAddPic.setVisibility(View.VISIBLE);
				btnRecord.setVisibility(View.VISIBLE);
				llSyncTo.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
				llFixView.setVisibility(View.VISIBLE);
				tvMarkPromptInfo.setText(R.string.transpond_to_my_weibo_meanwhile);
				if (i.hasExtra("commentId")) {
					replyCommentId = i.getIntExtra("commentId", 0);
					// The prefix ends in two spaces; publish trims the content and compares it
					// with the same prefix without them, which rejects a reply where nothing was
					// typed.
					edtContent.setText("回复@" + getIntent().getStringExtra("username") + ":  ");
					Editable ea = edtContent.getText();
					Selection.setSelection(ea, ea.length());
					
					tvTitleText.setText(R.string.reply_comment);
				} else {
					tvTitleText.setText(R.string.comment_weibo);
				}
				this.weibo = (Weibo)i.getParcelableExtra("data");
				break;
			// Modes 100, 102 and 103 share the reply handling of 52 and differ in which dynamic
			// extra they read; a non-null dynamic field later routes Send to its own publish
			// method instead of the job path.
			case 100://读书
				llReplay.setVisibility(View.GONE);
				llAddVideo.setVisibility(View.GONE);
				tvCategory.setVisibility(View.GONE);
				tvTitleText.setVisibility(View.VISIBLE);
				llAddPic.setVisibility(View.GONE);
				llSyncTo.setVisibility(View.GONE);
				llselect.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
				llFixView.setVisibility(View.VISIBLE);
				tvMarkPromptInfo.setText(R.string.transpond_to_my_weibo_meanwhile);
				if (i.hasExtra("commentId")) {
					replyCommentId = i.getIntExtra("commentId", 0);
					edtContent.setText("回复@" + getIntent().getStringExtra("username") + ":  ");
					Editable ea = edtContent.getText();
					Selection.setSelection(ea, ea.length());
					
					tvTitleText.setText(R.string.reply_comment);
				} else {
					tvTitleText.setText(R.string.comment_weibo);
				}
				llAddTopic.setVisibility(View.GONE);
				if (i.hasExtra("isReadDynamic")) {
					readDynamic = (ReadDynamic)i.getParcelableExtra("isReadDynamic");
				}
				break;
			case 102://成长
				llReplay.setVisibility(View.GONE);
				llAddVideo.setVisibility(View.GONE);
				llselect.setVisibility(View.GONE);
				tvCategory.setVisibility(View.GONE);
				tvTitleText.setVisibility(View.VISIBLE);
				llAddPic.setVisibility(View.GONE);
				llSyncTo.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
				llFixView.setVisibility(View.VISIBLE);
				tvMarkPromptInfo.setText(R.string.transpond_to_my_weibo_meanwhile);
				if (i.hasExtra("commentId")) {
					replyCommentId = i.getIntExtra("commentId", 0);
					edtContent.setText("回复@" + getIntent().getStringExtra("username") + ":  ");
					Editable ea = edtContent.getText();
					Selection.setSelection(ea, ea.length());
					tvTitleText.setText(R.string.reply_comment);
				} else {
					tvTitleText.setText(R.string.comment_weibo);
				}
				llAddTopic.setVisibility(View.GONE);
				if (i.hasExtra("careDynamicInfo")) {
					careDynamicInfo = (CareDynamicInfo) i.getParcelableExtra("careDynamicInfo");
				}
				break;
			case 103://习惯
				llReplay.setVisibility(View.GONE);
				llAddVideo.setVisibility(View.GONE);
				tvCategory.setVisibility(View.GONE);
				tvTitleText.setVisibility(View.VISIBLE);
				llAddPic.setVisibility(View.GONE);
				llSyncTo.setVisibility(View.GONE);
				llselect.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
				llFixView.setVisibility(View.VISIBLE);
				tvMarkPromptInfo.setText(R.string.transpond_to_my_weibo_meanwhile);
				if (i.hasExtra("commentId")) {
					replyCommentId = i.getIntExtra("commentId", 0);
					edtContent.setText("回复@" + getIntent().getStringExtra("username") + ":  ");
					Editable ea = edtContent.getText();
					Selection.setSelection(ea, ea.length());
					tvTitleText.setText(R.string.reply_comment);
				} else {
					tvTitleText.setText(R.string.comment_weibo);
				}
				llAddTopic.setVisibility(View.GONE);
				if (i.hasExtra("isHabitDynamic")) {
					habitDynamic = (HabitDynamic) i.getParcelableExtra("isHabitDynamic");
				}
				break;
		}
	}
	
	/**
	 * Written by the text watcher and read by each publish path before anything is sent.
	 */
	private boolean textOutRange;
	@Override
	public void onClick(View v) {
		int size = addedTempImagelist.size()+addedTempVideolist.size()+recordFiles.size();
		// The mark icon and its prompt text both flip the same selected state, which publish reads
		// as forward-with-comment in mode 51 and comment-with-forward in mode 52.
		if (v.getId() == R.id.iv_mark || v.getId() == R.id.tv_mark_prompt_info) {
			ivMark.setSelected(!ivMark.isSelected());
		} else {
			switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.btn_send:
				// Dynamic comments are checked first and return early, so neither uploads nor
				// background jobs are started for them.
				if (readDynamic != null) {
					publishReadDynamicComment();
					return;
				}
				if (careDynamicInfo != null) {
					publishCareDynamicComment();
					return;
				}
				if (habitDynamic != null) {
					publishHabitDynamicComment();
					return;
				}
				// With attachments, sending starts the uploads instead of publishing. publish() is
				// reached later from onFeedback when the "evvavia.action.upload.qiniu"
				// broadcast arrives, so the JSON fields set below must be filled before that.
				if (size>0) {
					// Each file gets a fresh unique key and a type suffix, goes to niuUpload with
					// size, the total attachment count, and its description is collected. With one
					// audio clip and two images, size is 3, addedAudioListjosn holds one entry and
					// addedPicListjson two.
					waitingView.show();
					if (recordFiles!= null) {
						List<WeiboCircleFile> addedAttachments = new ArrayList<WeiboCircleFile>();
						for (File audio : recordFiles) {
							WeiboCircleFile weiboCircleFile = new WeiboCircleFile();
							weiboCircleFile.setKey(StringUtility.getUniqueId());
							weiboCircleFile.setType(".amr");
							weiboCircleFile.setJson();
							niuUpload.upload(weiboCircleFile.getKey(),audio.getPath(),size);
							addedAttachments.add(weiboCircleFile);
						}
						addedAudioListjosn = genPicJosnStrs(addedAttachments);
					}
					if (addedTempImagelist!= null) {
						List<WeiboCircleFile> addedAttachments = new ArrayList<WeiboCircleFile>();
						for (ImageInFolder imageInFolder : addedTempImagelist) {
							WeiboCircleFile weiboCircleFile = new WeiboCircleFile();
							weiboCircleFile.setKey(StringUtility.getUniqueId());
							weiboCircleFile.setType(".jpg");
							weiboCircleFile.setJson();
							// Images upload from their compress path, the cache copy that
							// transImage writes in the background when the image was picked, not
							// from the original file.
							niuUpload.uploadCompressed(weiboCircleFile.getKey(),imageInFolder.getCompresspath(),size);
							addedAttachments.add(weiboCircleFile);
						}
						addedPicListjson = genPicJosnStrs(addedAttachments);
					}
					if (addedTempVideolist != null) {
						List<WeiboCircleFile> addedAttachments = new ArrayList<WeiboCircleFile>();
						for (Video video : addedTempVideolist) {
							WeiboCircleFile weiboCircleFile = new WeiboCircleFile();
							weiboCircleFile.setKey(StringUtility.getUniqueId());
							weiboCircleFile.setType(".mp4");
							weiboCircleFile.setJson();
							niuUpload.upload(weiboCircleFile.getKey(),video.getPath(),size);
							addedAttachments.add(weiboCircleFile);
						}
						addedAudioMp4Listjson = genPicJosnStrs(addedAttachments);
					}
					
				}else {
					// With no attachments publish runs at once and the JSON fields are left as
					// they are.
					publish();
				}
					break;
			case R.id.ll_add_pic:
				SoftInputUtil.hideSoftKeyboard(edtContent);
				showAddPicDialog();
				break;
			case R.id.ll_add_video:
				SoftInputUtil.hideSoftKeyboard(edtContent);
				showAddVideoDialog();
				break;
			case R.id.ll_add_mention:
				SoftInputUtil.hideSoftKeyboard(edtContent);
				// Default org id 1 picks from followed users, any other org from its members; both
				// answer through request 14.
				if (getAppSession().getCurrentUser().getDefaultOrgId() == 1) {
					ActivityUtil.startActivityForResult(this, new Intent(this, ChooseFollowedUserListAct.class), 14, false);
				} else {
					ActivityUtil.startActivityForResult(this, new Intent(this, ChooseMembersListAct.class), 14, false);
				}
				overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
				break;
			case R.id.ll_sync_to:
				SoftInputUtil.hideSoftKeyboard(edtContent);
				// The current selection is sent along so SyncListAct can show it checked; the
				// result returns as request 32.
				Intent i = new Intent(this, SyncListAct.class);
				i.putExtra("need_filter_cur_org", true);
				i.putParcelableArrayListExtra("org_list", syncToOrgList);
				ActivityUtil.startActivityForResult(this, i, 32, false);
				overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
				break;
			case R.id.ll_more:
				SoftInputUtil.hideSoftKeyboard(edtContent);
				showMoreOpinionDialog();
				break;
			case R.id.ll_add_topic:
				SoftInputUtil.hideSoftKeyboard(edtContent);
				ActivityUtil.startActivityForResult(this, new Intent(this, ChooseTopicAct.class), 15, false);
				overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
				break;
			case R.id.tv_category:
				SoftInputUtil.hideSoftKeyboard(edtContent);
				ChangeCategory(tvCategory);
				break;
			// Appends the subject tag on its own line after the existing text, followed by mText;
			// an empty editor starts with the tag. With "abc" typed and an empty mText the result
			// is "abc", newline, tag, newline. The cursor then moves to the end.
			case R.id.btn_chinese:
				String strChinese = edtContent.getText().toString();
				if (strChinese.length()>=1) {
					if (strChinese.length()<5) {
						edtContent.setText(strChinese+"\n"+"【语文】"+"\n"+mText);
					}
					else {
						edtContent.setText(strChinese+"\n"+"【语文】"+"\n"+mText);
					}
				}
				else {
					edtContent.setText("【语文】"+"\n"+mText);

				}
				Spannable spanText = edtContent.getText();
				Selection.setSelection(spanText, edtContent.getText().length());
				break;
			// Same insertion as the Chinese button, with the math tag.
			case R.id.btn_math:
				String strMath = edtContent.getText().toString();
				if (strMath.length()>=1) {
					if (strMath.length()<5) {
						edtContent.setText(strMath+"\n"+"【数学】"+"\n"+mText);
					}
					else {
						edtContent.setText(strMath+"\n"+"【数学】"+"\n"+mText);
					}
				}
				else {
					edtContent.setText("【数学】"+"\n"+mText);

				}
				Spannable spanText3 = edtContent.getText();
				Selection.setSelection(spanText3, edtContent.getText().length());
				
				break;
			// Same insertion as the Chinese button, with the English tag.
			case R.id.btn_english:
				String strEnglish = edtContent.getText().toString();
				if (strEnglish.length()>=1) {
					if (strEnglish.length()<5) {
						edtContent.setText(strEnglish+"\n"+"【英语】"+"\n"+mText);
					}
					else {
						edtContent.setText(strEnglish+"\n"+"【英语】"+"\n"+mText);
					}
				}
				else {
					edtContent.setText("【英语】"+"\n"+mText);

				}
				Spannable spanText2 = edtContent.getText();
				Selection.setSelection(spanText2, edtContent.getText().length());
				break;
			// The layout around the reply button and the button itself flip the same selected
			// state; publish maps a selected button to category 2 unless the cached category is 3
			// or 4.
			case R.id.btn_layout:
				MobclickAgent.onEvent(this, UmengEventKey.REPLY_ME);
				if (btnReply.isSelected()) {
					btnReply.setSelected(false);
				}else {
					btnReply.setSelected(true);
				}
				break;
			case R.id.btn_reply:
				MobclickAgent.onEvent(this, UmengEventKey.REPLY_ME);
				if (btnReply.isSelected()) {
					btnReply.setSelected(false);
				}else {
					btnReply.setSelected(true);
				}
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * Feeds the category popup, reusing row views through OrgViewHolder and marking the row whose
	 * id equals selectCateId.
	 */
	private class CategoryListAdapter extends BaseAdapter {
		private List<WeiboCategory> mCates;
		private Context context;
		
		public CategoryListAdapter(List<WeiboCategory> cates, Context context) {
			mCates = cates;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return mCates.size();
		}

		@Override
		public Object getItem(int position) {
			return mCates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is null only for rows never built; recycled rows bring their holder in
			// the tag, so the inflate and lookup run once per row view.
			OrgViewHolder holder = null;
			if (convertView == null) {
				holder = new OrgViewHolder();
				convertView = View.inflate(context, R.layout.org_item_in_window, null);
				holder.tvOrgName = (TextView)convertView.findViewById(R.id.tv_org_name);
				convertView.setTag(holder);
			} else {
				holder = (OrgViewHolder)convertView.getTag();
			}
			
			WeiboCategory cate = mCates.get(position);
			holder.tvOrgName.setText(cate.getName());
			if (cate.getId() == selectCateId) {
				holder.tvOrgName.setSelected(true);
			} else {
				holder.tvOrgName.setSelected(false);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches the row's name view so recycled rows skip findViewById.
	 */
	private class OrgViewHolder {
		private TextView tvOrgName;
	}
	
	/**
	 * Shows a focusable popup listing listCategory below the anchor view; picking a row closes it
	 * and, when the id differs from selectCateId, updates that id, selectCateName and the label.
	 */
	private void ChangeCategory(View view) {
		if (listCategory != null && listCategory.size() != 0) {
			PopupWindow popupOrgsWindow = new PopupWindow(this);
			LinearLayout windowView = (LinearLayout) View.inflate(this, R.layout.category_list_window, null);
			ListView lvCategoryList = (ListView) windowView.findViewById(R.id.lv_org_list);
			popupOrgsWindow.setContentView(windowView);
			lvCategoryList.setAdapter(new CategoryListAdapter(listCategory, this));
			lvCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupOrgsWindow.dismiss();
					WeiboCategory selectedCate = listCategory.get(position);
					if (selectCateId != selectedCate.getId()) {
						selectCateId = selectedCate.getId();
						selectCateName = selectedCate.getName();
						tvCategory.setText(selectedCate.getName());
					}
				}
			});

			// The popup is 9/16 of the screen wide. Its estimated height in dp is 45 + (n - 2) *
			// 28 + 22 + 56, so five categories give 207 dp; a pixel value above windowMaxHeight is
			// capped there, otherwise the window wraps its content.
			int windowWidth = App.screenWidth*9/16;
			int windwoHeight = (int) DensityUtil.dip2px(this, 45 + (listCategory.size()-2) * 28 +22 + 56);
			App.Logger.e("window", "height="+windwoHeight+" maxHeight="+windowMaxHeight);
			if (windwoHeight > windowMaxHeight) {
				windwoHeight = windowMaxHeight;
			} else {
				windwoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			popupOrgsWindow.setHeight(windwoHeight);
			popupOrgsWindow.setWidth(windowWidth);
			popupOrgsWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.transparent_image));
			popupOrgsWindow.setFocusable(true);
				
			int arrowHeight = DensityUtil.dip2px(this, 10);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// Centered horizontally; vertically it starts 44 dp below the anchor's top edge, less
			// the 10 dp arrow height.
			int xPos = App.screenWidth / 2 - windowWidth / 2;
			int yPos = location[1] + (int) DensityUtil.dip2px(this, 44) - arrowHeight;
			popupOrgsWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos );
		}
	}
	
	/**
	 * Offers three other composers: 0 opens recruitment, 1 and 2 open the supply/demand screen
	 * with action 53 or 54. Any choice, an unknown index included, finishes this screen
	 * afterwards.
	 */
	private void showMoreOpinionDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(R.array.weibo_create_more, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i;
				switch (which) {
				case 0:
					ActivityUtil.startActivity(CreateWeiboAct.this, new Intent(CreateWeiboAct.this, CreateRecruitmentAct.class));
					break;
				case 1:
					i = new Intent(CreateWeiboAct.this, CreateSupplyDemandAct.class);
					i.putExtra(AppConfig.ActionCode.ACTION_KEY, 53);
					ActivityUtil.startActivity(CreateWeiboAct.this, i);
					break;
				case 2:
					i = new Intent(CreateWeiboAct.this, CreateSupplyDemandAct.class);
					i.putExtra(AppConfig.ActionCode.ACTION_KEY, 54);
					ActivityUtil.startActivity(CreateWeiboAct.this, i);
					break;
				default:
					break;
				}
				CreateWeiboAct.this.finish();
			}
		});
		b.create().show();
	}
	
	/**
	 * Allows picking until nine images are held; at nine or more it shows a message and refuses.
	 */
	private boolean canAddedMoreImages() {
		boolean result = true;
		if (addedTempImagelist.size() >= 9) {
			App.Logger.t(this, R.string.pic_max_count_is_five);
			result = false;
		}
		return result;
	}
	
	/**
	 * At most one video; a second pick is refused with a message.
	 */
	private boolean canAddedMoreVideos() {
		boolean result = true;
		if (addedTempVideolist.size() >= 1) {
			App.Logger.t(this, R.string.video_max_count_is_five);
			result = false;
		}
		return result;
	}
	
	/**
	 * Item 0 captures a photo, keeping the target file in curCameraImage for the 4765 result; item
	 * 1 opens the gallery with the current list, whose full selection later comes back as 4767.
	 */
	private void showAddPicDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (canAddedMoreImages()) {
						curCameraImage = SelectPictureUtil.selectPicFromCamera(CreateWeiboAct.this);
						Log.e("192842389", curCameraImage.getAbsolutePath());
					}
					break;
				case 1:
					if (canAddedMoreImages()) {
						SelectPictureUtil.selectPicFromSdCard(CreateWeiboAct.this,addedTempImagelist);
					}
					break;
				default:
					break;
				}
			}
		});
		b.create().show();
	}
	/**
	 * Item 0 records through the in-app camera, item 1 picks from storage; both check the
	 * one-video limit first.
	 */
	private void showAddVideoDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(R.array.select_video, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (canAddedMoreVideos()) {
						SelectPictureUtil.selectVideoFromCameraBySurfaceView(CreateWeiboAct.this);
					}
					break;
				case 1:
					if (canAddedMoreVideos()) {
						SelectPictureUtil.selectVideoFromSdCard(CreateWeiboAct.this,addedTempVideolist);
					}
					break;
				default:
					break;
				}
			}
		});
		b.create().show();
	}
	
	private ArrayList<AttachPic> genMemAttachPics() {
		ArrayList<AttachPic> pics = new ArrayList<AttachPic>();
		
		for (ImageInFolder ati : addedTempImagelist) {
			String path = "file://" + ati.getPath();
			
			pics.add(new AttachPic(path, path, path));
		}
		return pics;
	}
	
	/**
	 * Adds a single camera photo: a thumbnail with a delete button, background compression by
	 * transImage and a compress path in the cache dir matching the file transImage writes.
	 */
	private void setOneSelectedImage(final ImageInFolder image) {
		
		final View view = View.inflate(this, R.layout.added_image_item, null);
		RoundImageView ivImage = (RoundImageView)view.findViewById(R.id.iv_image);
		ImageView ivDelete = (ImageView)view.findViewById(R.id.iv_delete);
		ivImage.setCorner(2);
		ivImage.setImageSize(DensityUtil.dip2px(this, 74));
		ivImage.setImageBitmap(Compress.compressPicToBitmap(new File(image.getPath())));
		ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llAddedImageContainer.removeView(view);
				addedTempImagelist.remove(image);
				// The container hides only once neither images nor audio clips remain.
				if (addedTempImagelist.size() == 0&&recordFiles.size()==0) {
					llAddedImageContainer.setVisibility(View.GONE);
				}
			}
		});
		transImage(image.getPath());
		File f = new File(image.getPath());
		llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98), DensityUtil.dip2px(this, 98)));
		// Must equal the path transImage builds, cache dir plus separator plus file name, because
		// the upload in onClick reads from here.
		image.setCompresspath(FileUtil.getAppRootCacheDir()+File.separator+f.getName());//压缩图片的目录
		addedTempImagelist.add(image);
		llAddedImageContainer.setVisibility(View.VISIBLE);
	}
	/**
	 * Adds one video thumbnail with a placeholder icon; tapping it opens ShowVideoAct with the
	 * file path, and delete removes it from both list and container.
	 */
	private void setOneSelectedVideo(final Video video) {
		
		final View view = View.inflate(this, R.layout.added_image_item, null);
		RoundImageView ivImage = (RoundImageView)view.findViewById(R.id.iv_image);
		ImageView ivDelete = (ImageView)view.findViewById(R.id.iv_delete);
		ivImage.setCorner(2);
		ivImage.setImageSize(DensityUtil.dip2px(this, 74));
		ivImage.setImageResource(R.drawable.msg_group2_icon_notification);
		ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llAddedVideoMp4Container.removeView(view);
				addedTempVideolist.remove(video);
				if (addedTempVideolist.size() == 0&&recordFiles.size()==0) {
					llAddedVideoMp4Container.setVisibility(View.GONE);
				}
			}
		});
		ivImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateWeiboAct.this,ShowVideoAct.class);
				intent.putExtra("url", video.getPath());
				startActivity(intent);
			}
		});
		
		llAddedVideoMp4Container.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 58), DensityUtil.dip2px(this, 58)));
		addedTempVideolist.add(video);
		llAddedVideoMp4Container.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Rebuilds every image thumbnail from addedTempImagelist after a gallery pick; an empty list
	 * leaves the container cleared with its visibility unchanged.
	 */
	private void setSelectedImageList() {
		llAddedImageContainer.removeAllViews();
		if (addedTempImagelist.size() == 0) {
			return;
		}
		for (final ImageInFolder imageInFolder : addedTempImagelist) {
			final View view = View.inflate(this, R.layout.added_image_item, null);
			RoundImageView ivImage = (RoundImageView)view.findViewById(R.id.iv_image);
			ImageView ivDelete = (ImageView)view.findViewById(R.id.iv_delete);
			
			ivImage.setCorner(2);
			ivImage.setImageSize(DensityUtil.dip2px(this, 74));
			Bitmap bitmap = Compress.compressPicToBitmap(new File(imageInFolder.getPath()));
			  // EXIF orientation 90, 180 or 270 becomes the rotation applied to this preview
			  // bitmap only; a read error leaves degree at 0 and the image shows as stored.
			  int degree = 0; 
			 	try {
					ExifInterface exifInterface = new ExifInterface(
							imageInFolder.getPath());
					int orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
					switch (orientation) {  
		            case ExifInterface.ORIENTATION_ROTATE_90:  
		                degree = 90;  
		                break;  
		            case ExifInterface.ORIENTATION_ROTATE_180:  
		                degree = 180;  
		                break;  
		            case ExifInterface.ORIENTATION_ROTATE_270:  
		                degree = 270;  
		                break;  
		            default:
		            	break;
	            }  
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (degree != 0) {
				Matrix m = new Matrix();
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

	            m.setRotate(degree); // 旋转angle度
	            // Rotating by 90 or 270 swaps the dimensions, so a 400x300 bitmap becomes 300x400
	            // before clipping.
	            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,m, true);// 从新生成图片
			}
			ivImage.setImageBitmap(ImageZoomUtil.clipImage(bitmap));
			ivDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					llAddedImageContainer.removeView(view);
					addedTempImagelist.remove(imageInFolder);
					if (addedTempImagelist.size() == 0&&recordFiles.size()==0) {
						llAddedImageContainer.setVisibility(View.GONE);
					}
				}
			});
			llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 98), DensityUtil.dip2px(this, 98)));
		};
		if (addedTempImagelist.size() > 0) {
			llAddedImageContainer.setVisibility(View.VISIBLE);
		} else {
			llAddedImageContainer.setVisibility(View.GONE);
		}
	}
	/**
	 * Same rebuild for videos; here deleting the last video hides the container whether or not
	 * audio clips remain.
	 */
	private void setSelectedVideoList() {
		llAddedVideoMp4Container.removeAllViews();
		if (addedTempVideolist.size() == 0) {
			return;
		}
		for (final Video video : addedTempVideolist) {
			final View view = View.inflate(this, R.layout.added_image_item, null);
			RoundImageView ivImage = (RoundImageView)view.findViewById(R.id.iv_image);
			ImageView ivDelete = (ImageView)view.findViewById(R.id.iv_delete);
			ivImage.setCorner(2);
			ivImage.setImageSize(DensityUtil.dip2px(this, 74));
			ivImage.setImageResource(R.drawable.msg_group2_icon_notification);
			ivDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					llAddedVideoMp4Container.removeView(view);
					addedTempVideolist.remove(video);
					// Unlike the image and single-video handlers, this check ignores recordFiles.
					if (addedTempVideolist.size() == 0) {
						llAddedVideoMp4Container.setVisibility(View.GONE);
					}
				}
			});
			ivImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CreateWeiboAct.this,ShowVideoAct.class);
					intent.putExtra("url", video.getPath());
					startActivity(intent);
				}
			});
			llAddedVideoMp4Container.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 58), DensityUtil.dip2px(this, 58)));
		};
		if (addedTempVideolist.size() > 0) {
			llAddedVideoMp4Container.setVisibility(View.VISIBLE);
		} else {
			llAddedVideoMp4Container.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds and submits the background job for modes 50, 51 and 52; any other mode fills the
	 * param but submits nothing. Without network, or with text past the limit, it only shows a
	 * message and hides the waiting view.
	 */
	private void publish() {
		if (!NetworkDetector.isNetworkAvailable(this)) {
			App.Logger.t(this, R.string.network_not_available);
			waitingView.hide();
		} else {
			String content = edtContent.getText().toString().trim();
			// An empty forward is sent with the forward title as its text.
			if (content.length() == 0 && action == 51) {
				content = getString(R.string.forward_weibo);
			}
			if (textOutRange) {
				App.Logger.t(this, R.string.text_count_out_1000);
				waitingView.hide();
			} else {
				WeiboBackgroundJob<BaseModel> weiboBgJob = new WeiboBackgroundJob<BaseModel>();
				final WeiboJobParam param = new WeiboJobParam();
				weiboBgJob.setParam(param);
				weiboBgJob.setJobTimeMillis(System.currentTimeMillis());
				User user = App.getCurrentUser();
				// One generated cacheId ties the job, the param and the local placeholder post or
				// comment together, and also serves as the placeholder's temporary id.
				int cacheId = StringUtil.genMinusUniqueId();
				param.setCacheId(cacheId);
				// Cached category 3 or 4 is used as is; otherwise a selected reply button gives 2
				// and an unselected one gives 1. strmodule is read only by the comment branch for
				// its behavior log.
				if (AppLocalCache.getCurrentCategoryId()==3) {
					param.setCateId(3);
					strmodule = BehaviorLogKey.HOMEWOEK_REPLY;
				}else  if (AppLocalCache.getCurrentCategoryId()==4) {
					param.setCateId(4);
					strmodule = BehaviorLogKey.ACTIVITY_REPLY;
				}else if (btnReply.isSelected()) {
					param.setCateId(2);
					strmodule = BehaviorLogKey.NOTICE_REPLY;
				}else {
					param.setCateId(1);
					strmodule = BehaviorLogKey.NOTICE_REPLY;
				}
				
				switch (action) {
					case 50:
						llReplay.setVisibility(View.VISIBLE);
						param.setContent(content);
						param.setAddedPicList(addedTempImagelist);
						param.setAddedAudioList(recordFiles);
						param.setAddedAudioMp4List(addedTempVideolist);
						param.setFileJson("[]");
						param.setAddedAudioListjosn(addedAudioListjosn);
						param.setAddedAudioMp4Listjson(addedAudioMp4Listjson);
						param.setAddedPicListjson(addedPicListjson);
						// Nothing to send means trimmed text is empty and there is no image, clip
						// or video; only a message is shown and no job is created.
						if (content.length() == 0 && addedTempImagelist.size() == 0&&recordFiles.size()==0&&addedTempVideolist.size()==0) {
							App.Logger.t(this, R.string.please_input_content);
						} else {
							waitingView.show();
							// Any listed organization sets job target 2 with the joined org ids;
							// otherwise the target is 1.
							if (isSelectedSyncToOtherOrg()) {
								param.setOrgIds(genSelectedOrgIds());
								weiboBgJob.setJobTarget(2);
							} else {
								weiboBgJob.setJobTarget(1);
							}
							weiboBgJob.setCacheId(cacheId);
							// The placeholder post carries the cacheId as its id and is broadcast
							// so lists can show it before the job finishes.
							final Weibo memWeibo = new Weibo();
							memWeibo.setWeiboId(cacheId);
							memWeibo.setCacheId(cacheId);
							memWeibo.setUid(user.getId());
							memWeibo.setUserface(user.getFace());
							memWeibo.setUsername(user.getUserName());
							memWeibo.setContent(content);
							memWeibo.setRelType(0);
							memWeibo.setAttachPics(genMemAttachPics());
							Intent i = new Intent();
							i.putExtra("model", memWeibo);
							i.setAction("evvavia.action.sending.common.weibo");
							sendBroadcast(i);
							bgJobService.submitWeiboJob(weiboBgJob);
						}
						break;
					case 51:
							weiboBgJob.setJobTarget(3);
							param.setOperatedWeibo(weibo);
							// The job counts the attachment lists, so a forward hands it its (empty) ones.
							param.setAddedPicList(addedTempImagelist);
							param.setAddedAudioList(recordFiles);
							Weibo transWeiboParam = new Weibo();
							transWeiboParam.setContent(content);
							// The forwarded root is the original post: forwarding a forward passes
							// that forward's own transpond.
							transWeiboParam.setTranspond(weibo.getTranspond() == null ? weibo : weibo.getTranspond());
							param.setTransWeiboParam(transWeiboParam);
							param.setCommentWhenTrans(ivMark.isSelected());
							// Local counts and broadcasts happen only when forwarding an original
							// post: its forward count rises by one, and with the mark set a
							// placeholder comment is added and the comment count rises too.
							// Forwarding a forward submits just the job.
							if (weibo.getTranspond() == null) {
								Intent intent1 = new Intent("evvavia.action.updated.one.weibo");
								Intent intent2 = new Intent("evvavia.action.add.ctresult");
								Weibo cacheTransWeibo = new Weibo();
								cacheTransWeibo.setWeiboId(cacheId);
								cacheTransWeibo.setCacheId(cacheId);
								cacheTransWeibo.setContent(content);
								cacheTransWeibo.setUid(App.getCurrentUser().getId());
								cacheTransWeibo.setUserface(App.getCurrentUser().getFace());
								cacheTransWeibo.setUsername(App.getCurrentUser().getUserName());
								cacheTransWeibo.setTimestamp((int)(System.currentTimeMillis()/1000));
								cacheTransWeibo.setTranspond(weibo);
								param.setCacheTransWeibo(cacheTransWeibo);
								intent2.putExtra("operated_weibo_id", weibo.getWeiboId());
								intent2.putExtra("weibo", cacheTransWeibo);
								weibo.setTranspondCount(weibo.getTranspondCount() +1);
								if (ivMark.isSelected()) {
									Comment cacheComment1 = new Comment();
									cacheComment1.setCacheId(cacheId);
									cacheComment1.setCommentId(cacheId);
									cacheComment1.setUid(App.getCurrentUser().getId());
									cacheComment1.setUname(user.getUserName());
									cacheComment1.setUserface(user.getFace());
									cacheComment1.setTimestamp((int)(System.currentTimeMillis()/1000));
									cacheComment1.setContent(content);
									param.setCacheComment(cacheComment1);
									intent2.putExtra("comment", cacheComment1);
									weibo.setComment(weibo.getComment() +	1);
								}
								intent1.putExtra("model", weibo);
								sendBroadcast(intent1);
								sendBroadcast(intent2);
							}
							// The notification is raised before the job is submitted.
							bgJobService.notifyBgJobStatus(R.string.notification_weibo_transponding, R.string.notification_weibo_transponding, true);
							bgJobService.submitWeiboJob(weiboBgJob);
						break;
					case 52:
							// Logs the behavior against the post's company id under the module
							// picked above.
							BehaviorLogBiz behaviorLogBiz = new BehaviorLogBiz();
							behaviorLogBiz.behavi(this, weibo.getCompanyId(), strmodule);
							
							weiboBgJob.setJobTarget(4);
							param.setOperatedWeibo(weibo);
							Intent intent1 = new Intent("evvavia.action.updated.one.weibo");
							Intent intent2 = new Intent("evvavia.action.add.ctresult");
							intent2.putExtra("operated_weibo_id", weibo.getWeiboId());
							Comment commentParam = new Comment();
							commentParam.setContent(content);
							commentParam.setWeibo(weibo);
							commentParam.setType(ivMark.isSelected()? Comment.CommentType.TRANSPOND_WEIBO : Comment.CommentType.COMMENT_ONLY);
							commentParam.setReplyCommentId(replyCommentId);
							commentParam.setReplyCommentId(replyCommentId);
							param.setCommentParam(commentParam);
							param.setAddedAudioList(recordFiles);
							param.setAddedPicList(addedTempImagelist);
							param.setAddedAudioListjosn(addedAudioListjosn);
							param.setAddedPicListjson(addedPicListjson);
                            // Rejects a reply that is only its prefill: init writes this prefix
                            // plus two spaces, trim removes them, so content equal to it with no
                            // images or clips means nothing was typed.
                            String str = "回复@" + getIntent().getStringExtra("username") + ":";
							if(str.equals(content)&&addedTempImagelist.size() == 0&&recordFiles.size()==0){
								App.Logger.t(this, R.string.please_input_content);
								return;
							}
							if (content.length() == 0 && addedTempImagelist.size() == 0&&recordFiles.size()==0&&addedTempVideolist.size()==0) {
								App.Logger.t(this, R.string.please_input_content);
							} else {
								waitingView.show();
								// The placeholder comment counts at once: comment count +1, and
								// with the mark set on an original post a placeholder forward is
								// added and the forward count +1; both go out in the add broadcast
								// alongside the updated post.
								Comment cacheComment = new Comment();
								cacheComment.setCacheId(cacheId);
								cacheComment.setCommentId(cacheId);
								cacheComment.setUid(App.getCurrentUser().getId());
								cacheComment.setUname(user.getUserName());
								cacheComment.setUserface(user.getFace());
								cacheComment.setTimestamp((int)(System.currentTimeMillis()/1000));
								cacheComment.setContent(content);
								param.setCacheComment(cacheComment);
								intent2.putExtra("comment", cacheComment);
								weibo.setComment(weibo.getComment() +	1);
								if (weibo.getTranspond() == null && ivMark.isSelected()) {
									Weibo cacheTransWeibo = new Weibo();
									cacheTransWeibo.setWeiboId(cacheId);
									cacheTransWeibo.setCacheId(cacheId);
									cacheTransWeibo.setContent(content);
									cacheTransWeibo.setUid(App.getCurrentUser().getId());
									cacheTransWeibo.setUserface(App.getCurrentUser().getFace());
									cacheTransWeibo.setUsername(App.getCurrentUser().getUserName());
									cacheTransWeibo.setTimestamp((int)(System.currentTimeMillis()/1000));
									cacheTransWeibo.setTranspond(weibo);
									param.setCacheTransWeibo(cacheTransWeibo);
									intent2.putExtra("weibo", cacheTransWeibo);
									weibo.setTranspondCount(weibo.getTranspondCount() +1);
								}
								intent1.putExtra("model", weibo);
								sendBroadcast(intent1);
								sendBroadcast(intent2);
								bgJobService.notifyBgJobStatus(R.string.notification_weibo_commenting, R.string.notification_weibo_commenting, true);
								bgJobService.submitWeiboJob(weiboBgJob);
							}
						break;
				}
			}
		}
	}
	
	/**
	 * 发表读书的评论
	 */
	private void publishReadDynamicComment() {
		// Rejects empty text or an untouched reply prefix, then posts through ReadBiz on a
		// background task, which returns false on BizFailure or ZYException. A returned comment
		// logs the behavior, raises the dynamic's comment count and goes back with result code 101
		// before closing; a null comment shows the failure message.
		final String content = edtContent.getText().toString().trim();
		String str = "回复@" + getIntent().getStringExtra("username") + ":";
		if (content.length() == 0 || str.equals(content)){
			App.Logger.t(this, R.string.please_input_content);
		}else{
			if (textOutRange) {
				App.Logger.t(this, R.string.text_count_out_200);
			}else{
				waitingView.show();
				new EasyLocalTask<Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							comment = ReadBiz.CommentReadDynamic(readDynamic.getId(),replyCommentId, content);
						} catch (BizFailure e) {
							e.printStackTrace();
							return false;
						} catch (ZYException e) {
							e.printStackTrace();
							return false;
						}
						return true;
					}
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						waitingView.hide();
						if (result != null) {
							if (comment == null) {
								Toast.makeText(CreateWeiboAct.this, "添加评论失败！", Toast.LENGTH_LONG).show();
							} else {
								BehaviorLogBiz behaviorLogBiz = new BehaviorLogBiz();
								behaviorLogBiz.behavi(CreateWeiboAct.this, readDynamic.getId(), BehaviorLogKey.READ_ADD_BOKEMESSAGE);
								
								Toast.makeText(CreateWeiboAct.this, "添加评论成功", Toast.LENGTH_SHORT).show();
								readDynamic.setCommont_count(readDynamic.getCommont_count() + 1);
								Intent i = new Intent();
								i.putExtra("readDynamic", readDynamic);
								i.putExtra("comment", comment);
								setResult(101, i);
								finishWithAnim();
							}
						}
					}
					
				}.execute();
			}
		}
	}
	
	/**
	 * 发表成长的评论
	 */
	private void publishCareDynamicComment() {
		// Same flow as the reading comment, through CareBiz, logging under the dynamic's org id
		// and returning result code 103 with the raised comment count.
		final String content = edtContent.getText().toString().trim();
		String str = "回复@" + getIntent().getStringExtra("username") + ":";
		if (content.length() == 0 || str.equals(content)){
			App.Logger.t(this, R.string.please_input_content);
		}else{
			if (textOutRange) {
				App.Logger.t(this, R.string.text_count_out_200);
			}else{
				waitingView.show();
				new EasyLocalTask<Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							comment = CareBiz.CommentCareDynamic(careDynamicInfo.getId(),replyCommentId, content);
						} catch (BizFailure e) {
							e.printStackTrace();
							return false;
						} catch (ZYException e) {
							e.printStackTrace();
							return false;
						}
						return true;
					}
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						waitingView.hide();
						if (result != null) {
							if (comment == null) {
								Toast.makeText(CreateWeiboAct.this, "添加评论失败！", Toast.LENGTH_LONG).show();
							} else {
								BehaviorLogBiz behaviorLogBiz = new BehaviorLogBiz();
								behaviorLogBiz.behavi(CreateWeiboAct.this, careDynamicInfo.getOrgid(), BehaviorLogKey.GROWUP_REPLY);
								
								Toast.makeText(CreateWeiboAct.this, "添加评论成功", Toast.LENGTH_SHORT).show();
								careDynamicInfo.setComment(careDynamicInfo.getComment() + 1);
								Intent i = new Intent();
								i.putExtra("careDynamicInfo", careDynamicInfo);
								i.putExtra("comment", comment);
								setResult(103, i);
								finishWithAnim();
							}
						}
					}
					
				}.execute();
			}
		}
	}
	
	
	/**
	 * 发表习惯的评论
	 */
	private void publishHabitDynamicComment() {
		// Same flow through GoodHabitBiz, without a behavior log, returning result code 104 with
		// the raised comment count.
		final String content = edtContent.getText().toString().trim();
		String str = "回复@" + getIntent().getStringExtra("username") + ":";
		if (content.length() == 0 || str.equals(content)){
			App.Logger.t(this, R.string.please_input_content);
		}else{
			if (textOutRange) {
				App.Logger.t(this, R.string.text_count_out_200);
			}else{
				waitingView.show();
				new EasyLocalTask<Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							comment = GoodHabitBiz.CommentHabitDynamic(habitDynamic.getId(),replyCommentId, content);
						} catch (BizFailure e) {
							e.printStackTrace();
							return false;
						} catch (ZYException e) {
							e.printStackTrace();
							return false;
						}
						return true;
					}
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						waitingView.hide();
						if (result != null) {
							if (comment == null) {
								Toast.makeText(CreateWeiboAct.this, "添加评论失败！", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(CreateWeiboAct.this, "添加评论成功", Toast.LENGTH_SHORT).show();
								habitDynamic.setCommont_count(habitDynamic.getCommont_count() + 1);
								Intent i = new Intent();
								i.putExtra("habitDynamic", habitDynamic);
								i.putExtra("comment", comment);
								setResult(104, i);
								finishWithAnim();
							}
						}
					}
					
				}.execute();
			}
		}
	}

	
	/**
	 * True when the selection holds an entry matching the id -11 sentinel; the match depends on
	 * Organization.equals.
	 */
	private boolean isSelectedSyncToSina() {
		return syncToOrgList.size() > 0 && syncToOrgList.contains(new Organization(-11, ""));
	}
	
	/**
	 * True whenever at least one organization is selected, the -11 entry included.
	 */
	private boolean isSelectedSyncToOtherOrg() {
		return (isSelectedSyncToSina() && syncToOrgList.size() > 1) || (syncToOrgList.size() > 0);
	}
	
	/**
	 * Removes the -11 entry from syncToOrgList itself, then writes each remaining id followed by a
	 * comma and ends with the default org id: orgs 5 and 7 with default org 2 give "5,7,2". After
	 * this call isSelectedSyncToSina returns false.
	 */
	private String genSelectedOrgIds() {
		String orgIdsString = "";
		if (isSelectedSyncToSina()) {
			syncToOrgList.remove(new Organization(-11, ""));
		}
		for (int i=0; i<syncToOrgList.size(); i++) {
			orgIdsString += syncToOrgList.get(i).getId() + ",";
		}
		orgIdsString += App.getCurrentUser().getDefaultOrgId();
		return orgIdsString;
	}
	
	@Override
	@SuppressLint("ShowToast")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 14:
			if (resultCode == 33) {
				// Each chosen member becomes "@name " inserted at the cursor, so members A and B
				// insert "@A @B ".
				ArrayList<MemberItem> members = data.getParcelableArrayListExtra("members");
				String atStr = "";
				for (MemberItem memberItem : members) {
					atStr += "@" + memberItem.getEmployee().getName() + " ";
				}
				
				edtContent.getText().insert(edtContent.getSelectionStart(), atStr);
			}
			break;
		case 15:
			// The topic is inserted at the cursor rather than appended.
			if (resultCode == 32) {
				int curIndex = edtContent.getSelectionStart();
				String topic = data.getStringExtra("topic");
				
				edtContent.getText().insert(curIndex, topic);
			}
			break;
		case 32:
			if (resultCode == 47) {
				syncToOrgList = data.getParcelableArrayListExtra("org_list");
			}
			// Runs even when the result was not 47, so the badge shows the current selection:
			// hidden at zero, otherwise the count.
			if (syncToOrgList.size() == 0) {
				tvSyncCount.setVisibility(View.GONE);
			} else {
				tvSyncCount.setText(syncToOrgList.size() + "");
				tvSyncCount.setVisibility(View.VISIBLE);
			}
			break;
		case 4765:
			if (resultCode == RESULT_OK) {
				try {
					// The new photo is announced to the media scanner and added as one image; any
					// failure shows a message and opens the main screen.
					SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
					setOneSelectedImage(new ImageInFolder(curCameraImage.getAbsolutePath()));
				}  catch (Exception e) {
					//捕获异常跳转主页面
					Toast.makeText(this, "相机出错请重新发布", 5).show();
					Intent intent = new Intent(this,MainAct.class);
					startActivity(intent);
				}
			}
			break;
		case 4767:
			if (resultCode == 83921) {
				// The gallery returns the full selection and replaces the list; each image starts
				// compression and gets its cache path, then the thumbnails are rebuilt.
				addedTempImagelist = data.getParcelableArrayListExtra("selected_image_list");
				ArrayList<ImageInFolder> arrayList = new ArrayList<ImageInFolder>();
				for (ImageInFolder imageInFolder : addedTempImagelist) {
					transImage(imageInFolder.getPath());
	 				File f = new File(imageInFolder.getPath());
					imageInFolder.setCompresspath(FileUtil.getAppRootCacheDir()+File.separator+f.getName());//压缩图片的目录
					arrayList.add(imageInFolder);
				}
				// Clear then addAll puts back the same objects, now each carrying its compress
				// path.
				addedTempImagelist.clear();
				addedTempImagelist.addAll(arrayList);
				setSelectedImageList();
			}
			break;
		case 5765:
			if (resultCode == RESULT_OK) {
				// The returned Uri string is used as a file path; when VideoProvider has no record
				// for it, a Video is built from the file's path and length. Any exception is
				// swallowed and nothing is added.
				Uri uri = data.getData();
				String path = uri.toString();
				curCameraVideo = new File(path);
				SelectPictureUtil.notifySystemScanOneFile(this, curCameraVideo);
				try {
					AbstructProvider provider = new VideoProvider(this);
					Video video = provider.getVideo(curCameraVideo.getPath());
					if (video == null) {
						video = new Video();
						video.setPath(curCameraVideo.getAbsolutePath());
						video.setSize(curCameraVideo.length());
					}
					setOneSelectedVideo(video);
				}  catch (Exception e) {}
				
			}
			break;
		case 5767:
			if (resultCode == 83921) {
				// The returned list replaces the current videos and the thumbnails are rebuilt
				// from it.
				addedTempVideolist = data.getParcelableArrayListExtra("selected_video_list");
				setSelectedVideoList();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes without asking when the text is empty and no sync targets or images exist.
		// Otherwise it asks, and confirming clears the draft for modes 50 and 52, since the
		// watcher saved it on each keystroke.
		if (StringUtil.isEmpty(edtContent.getText().toString()) && syncToOrgList.size() <= 0 && addedTempImagelist.size() <= 0) {
			finishWithAnim();
		} else {
			new PromptOkCancel(this) {
				@Override
				protected void onOk() {
					if (action == 50) {
						AppLocalCache.saveWeiboDraft("");
					} else if (action == 52) {
						AppLocalCache.saveWeiboCommentDraft("");
					}
					finishWithAnim();
				}
			}.show(R.string.prompt, R.string.confirm_abort_edit);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard shown each time the screen returns to the foreground.
		SoftInputUtil.setSoftInputAlwaysVisiable(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (createTask != null) {
			createTask.cancel(true);
		}
		// Unbinds the connection bound in onCreate.
		unbindService(bgJobServiceConn);
	}

	//----------------------------------------Record模块----------------------------------------
	private ImageView ivMike;
	
	private RelativeLayout rlRecordModule;
	private LinearLayout llMikeView;
	private LinearLayout llCancelView;
	private ProgressBar pbPrepareRecord;
	
	/**
	 * Screen location of the record button; index 1, its top edge, is the line above which a
	 * release discards the recording.
	 */
	private int[] recordBtnRange = new int[2];
	/**
	 * The location is read on the first touch, by which time the button has been laid out.
	 */
	private boolean rangeHasInited = false;
	/**
	 * Finished audio clips in record order; counted with images and videos when onClick decides
	 * whether Send uploads first.
	 */
	private ArrayList<File> recordFiles = new ArrayList<File>();
	private ZYAudioRecorder recorder;
	
	/**
	 * Wires the hold-to-record button and the recorder listener that turns each finished clip into
	 * a playable thumbnail.
	 */
	private void initRecord() {
		btnRecord = (Button) findViewById(R.id.btn_record);
		ivMike = (ImageView)findViewById(R.id.iv_mike);
		rlRecordModule = (RelativeLayout)findViewById(R.id.rl_record_module);
		llMikeView = (LinearLayout)findViewById(R.id.ll_record_mike_view);
		llCancelView = (LinearLayout)findViewById(R.id.ll_record_cancel_view);
		pbPrepareRecord = (ProgressBar)findViewById(R.id.pb_prepare_record);
		
		recorder = new ZYAudioRecorder();
		
		btnRecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reads the button location lazily on the first touch event.
				if (!rangeHasInited) {
					initRecordBtnRange();
				}
				
				switch (event.getAction()) {
				// Press while idle: show the preparing spinner and stop any playback, then after
				// 500 ms either warn that the press was too short (finger already up) or start
				// recording and switch to the mike view.
				case MotionEvent.ACTION_DOWN:
					if (!recorder.isRecording()) { //如果还没在录
						cancelRecord = false;
						
						btnRecord.setText(R.string.up_finish_record);
						rlRecordModule.setVisibility(View.VISIBLE);
						pbPrepareRecord.setVisibility(View.VISIBLE);
						llMikeView.setVisibility(View.GONE);
						llCancelView.setVisibility(View.GONE);
						
						//在开始录音之前，释放正在播放的音频
						ZYAudioPlayer.getInstance().resetPlayer();
						btnRecord.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (cancelRecord) { //说按住按钮最短时间内就SETUP了
									App.Logger.t(App.getAppContext(), R.string.record_duration_too_sort); 
								} else {
									try {
										recorder.startRecord(); //录音管理器开始录音
									} catch (Exception e) {
										ToastUtil.showShortToast(CreateWeiboAct.this,R.string.recode_fail);
										e.printStackTrace();
									}
									// new Handler() binds to the looper of the thread running this
									// runnable, the UI thread, since postDelayed ran it there.
									new Handler().post(new Runnable() {  
										@Override
										public void run() {
											pbPrepareRecord.setVisibility(View.GONE);
											llMikeView.setVisibility(View.VISIBLE);
										}
									});
								}
							}
						}, 500); 
					}
					break;
				// While recording, a finger above the button's top edge shows the cancel view and
				// anywhere below shows the mike.
				case MotionEvent.ACTION_MOVE:
					if (recorder.isRecording()) {
						if (event.getRawY() < recordBtnRange[1]) {
							llMikeView.setVisibility(View.GONE);
							llCancelView.setVisibility(View.VISIBLE);
						} else {
							llMikeView.setVisibility(View.VISIBLE);
							llCancelView.setVisibility(View.GONE);
						}
					}
					break;
				// Release or cancel above the button top discards the recording; anywhere else
				// stops and keeps it. If recording never started, cancelRecord is set, so a tap
				// released after 300 ms makes the 500 ms runnable show the too-short message.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					rlRecordModule.setVisibility(View.GONE);
					btnRecord.setText(R.string.down_start_record);
					if (recorder.isRecording()) { //如果已经在录了
						if (event.getRawY() < recordBtnRange[1]) {
							recorder.cancelRecord();
						} else {
							recorder.stopRecord();
						}
					} else { //如果还没开始录
						if (!cancelRecord) {
							cancelRecord = true;
						}
					}
					break;
				default:
					break;
				}
				// Returning true consumes every event, so move and up events keep arriving after
				// the press.
				return true;
			}
		});
		
		recorder.setRecorderListener(new ZYAudioRecorder.ZYRecorderListener() {
			@Override
			public void onUpdateMike(int voiceAmplitude) {
				updateMikeImage(voiceAmplitude);
			}
			
			@Override
			public void onRemindLeftTime(int leftTime) {
			}
			
			// Each finished clip is appended to recordFiles and shown in llAddedVideoContainer
			// with a ZYAudio tag that the shared click listener plays from the local file.
			@Override
			public void onRecordFinished(int recordTime, final File audioFile) {
				rlRecordModule.setVisibility(View.GONE);
				recordFiles.add(audioFile);
				
				final View view = View.inflate(CreateWeiboAct.this, R.layout.added_image_item, null);
				RoundImageView ivImage = (RoundImageView)view.findViewById(R.id.iv_image);
				ImageView ivDelete = (ImageView)view.findViewById(R.id.iv_delete);
				
				ivImage.setCorner(2);
				ivImage.setImageSize(DensityUtil.dip2px(CreateWeiboAct.this, 74));
				ivImage.setImageResource(R.drawable.msg_group_icon_notification);
				ivImage.setOnClickListener(onAudioClicklistener); //播放出来
				ivImage.init(RoundImageView.LTR);
				ZYAudio audio = new ZYAudio();
				audio.setFileName(audioFile.getName());
				audio.setAudioUrl(audioFile.getAbsolutePath());
				audio.setStatus(ZYAudio.AudioStatus.PLAYING);
				ivImage.setTag(TAG_AUDIO_OBJECT, audio);
				ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						llAddedVideoContainer.removeView(view);
						recordFiles.remove(audioFile);
						if (recordFiles.size() == 0) {
							llAddedVideoContainer.setVisibility(View.GONE);
						}
					}
				});

				llAddedVideoContainer.addView(view, new LinearLayout.LayoutParams(DensityUtil.dip2px(CreateWeiboAct.this, 58), DensityUtil.dip2px(CreateWeiboAct.this, 58)));
				llAddedVideoContainer.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initRecordBtnRange() {
		btnRecord.getLocationOnScreen(recordBtnRange);
		rangeHasInited = true;
	}

	/**
	 * Maps amplitude to one of seven mike images: below 200 (zero and negatives too) mike_1, 200
	 * to 799 mike_2, 800 to 3199 mike_3, 3200 to 6999 mike_4, 7000 to 13999 mike_5, 14000 to 19999
	 * mike_6, 20000 and above mike_7; 900 shows mike_3.
	 */
	private void updateMikeImage(int volume) {
		if (volume == 0) {
			ivMike.setImageResource(R.drawable.mike_1);
		} else if (volume < 200.0) {
			ivMike.setImageResource(R.drawable.mike_1);
		} else if (volume >= 200.0 && volume < 400) {
			ivMike.setImageResource(R.drawable.mike_2);
		} else if (volume >= 400.0 && volume < 800) {
			ivMike.setImageResource(R.drawable.mike_2);
		} else if (volume >= 800.0 && volume < 1600) {
			ivMike.setImageResource(R.drawable.mike_3);
		}  else if (volume >= 1600.0 && volume < 3200) {
			ivMike.setImageResource(R.drawable.mike_3);
		} else if (volume >= 3200.0 && volume < 5000) {
			ivMike.setImageResource(R.drawable.mike_4);
		} else if (volume >= 5000.0 && volume < 7000) {
			ivMike.setImageResource(R.drawable.mike_4);
		} else if (volume >= 7000.0 && volume < 10000.0) {
			ivMike.setImageResource(R.drawable.mike_5);
		} else if (volume >= 10000.0 && volume < 14000.0) {
			ivMike.setImageResource(R.drawable.mike_5);
		} else if (volume >= 14000.0 && volume < 17000.0) {
			ivMike.setImageResource(R.drawable.mike_6);
		} else if (volume >= 17000.0 && volume < 20000.0) {
			ivMike.setImageResource(R.drawable.mike_6);
		}  else if (volume >= 20000.0 && volume < 24000.0) {
			ivMike.setImageResource(R.drawable.mike_7);
		} else if (volume >= 24000.0 && volume < 28000.0) {
			ivMike.setImageResource(R.drawable.mike_7);
		} else if (volume >= 28000.0) {
			ivMike.setImageResource(R.drawable.mike_7);
		}
	}
	
	/**
	 * 点击录音条目时切换播放状态
	 */
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {

		// Hands the tagged clip to the shared player and follows its status: IDLE hides the
		// playing indicator, PLAYING shows it, LOADING leaves it unchanged.
		@Override
		public void onClick(final View v) {
			final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final RoundImageView ivPlaying = (RoundImageView) v;
			
			ZYAudioPlayer.getInstance().manageAudio(audio, new ZYAudioPlayer.OnAudioStatusChangeListener() {
				@Override
				public void onAudioStatusChange(ZYAudio audio) {
					if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) { //已停止
						ivPlaying.hide();
					} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) { //正在播放中
						ivPlaying.show();
					} else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) { //正在加载中
					}
				}
			});
		}
	};
	/**
	 * Success actions for post creation and comment/forward results close the screen, the failure
	 * action only hides the waiting view, the sending action is ignored, and the upload action
	 * runs publish with the JSON fields already filled.
	 */
	@Override
	public void onFeedback(Intent intent) {
		String action = intent.getAction();
		if (action.equals("evvavia.action.sending.common.weibo")) {
		} else if (action.equals("evvavia.action.create.common.weibo.ok")) {
			waitingView.hide();
			finishWithAnim();
		} else if (action.equals("evvavia.action.update.ctresult")) {
			waitingView.hide();
			finishWithAnim();
		} else if (action.equals("evvavia.action.create.common.weibo.ng")) {
			waitingView.hide();
		}else if (action.equals("evvavia.action.upload.qiniu")) {
			publish();
		}
	}

	/**
	 * Joins each item's JSON with commas inside brackets and drops the trailing comma: items A and
	 * B give "[A,B]"; null or empty input gives "[]".
	 */
	private String genPicJosnStrs(List<WeiboCircleFile> addedAttachments) {
		if (addedAttachments == null || addedAttachments.size() == 0) {
			return "[]";
		}
		String picStr = "[";
		for (WeiboCircleFile item : addedAttachments) {
			picStr += (item.getJson() + ",");
		}
		picStr = picStr.subSequence(0, picStr.length()-1) + "]";
		return picStr;
	}
	/**
	 * 按配置的尺寸压缩图片，存放到应用缓存目录
	 */
	public static void transImage(final String fromFile) {
		// Decoding, scaling and writing run on a background task, so callers continue before the
		// cache file exists.
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				try {
					int bitmapWidth;
					int bitmapHeight;
					File f = new File(fromFile);
					//将文件转换成bitmap
					Bitmap bitmap = BitmapFactory.decodeFile(fromFile);
					bitmapWidth = bitmap.getWidth();
					bitmapHeight = bitmap.getHeight();
					// 计算缩放比例
					float scaleWidth = 0;
					// Scales so the longer side fits AppLocalCache.getimagesize(); smaller images
					// keep factor 1. If that returned 1200, a 3000x2000 photo gets 0.4 and becomes
					// 1200x800.
					if (bitmapWidth >= bitmapHeight) {
						if (bitmapWidth > AppLocalCache.getimagesize()) {
							scaleWidth = (float) AppLocalCache.getimagesize() / bitmapWidth;
						} else {
							scaleWidth = 1;
						}
					} else {
						if (bitmapHeight > AppLocalCache.getimagesize()) {
							scaleWidth = (float) AppLocalCache.getimagesize() / bitmapHeight;
						} else {
							scaleWidth = 1;
						}
					}
					// 取得想要缩放的matrix参数
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleWidth);
					// With factor 1, createBitmap can return the immutable decoded source itself,
					// so after bitmap.recycle() the isRecycled check stops resizeBitmap from being
					// recycled a second time.
					Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
					//构造file文件
					File myCaptureFile = new File(	FileUtil.getAppRootCacheDir()+File.separator+f.getName());
					// The output keeps the source file name inside the app cache dir, the same
					// path callers store as compress path; the JPEG is written at quality 100 and
					// the stream is flushed and closed only when compress reports success.
					FileOutputStream out = new FileOutputStream(myCaptureFile); // 图像输出流
					//compress to file
					if (resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						out.flush();
						out.close();
					}
					if(!bitmap.isRecycled()){
						bitmap.recycle();
					}
					if(!resizeBitmap.isRecycled()){
						resizeBitmap.recycle();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
}
