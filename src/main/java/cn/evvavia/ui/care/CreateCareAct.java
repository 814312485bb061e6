/*
 * Lets the user compose a care post for one receiver: text with an autosaved draft and a
 * 1000-character limit, images (picking is refused once nine are held), one video, hold-to-record
 * audio clips, and text inserted from a comment-category screen. Three lists hold the attachments:
 * addedTempImagelist, recordFiles and addedTempVideolist. Activity results and the recorder
 * listener fill them, and each list has its own thumbnail container. On send, each attachment goes
 * to niuUpload under a fresh key and its JSON array string is built. publish runs at once when
 * there are no attachments, or later when onFeedback receives the upload broadcast. publish hands
 * everything to the bound BackgroundJobService as a job, and the success broadcast finishes the
 * screen.
 */
package cn.evvavia.ui.care;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.Compress;
import cn.allrun.android.utils.DensityUtil;
import cn.allrun.android.utils.NetworkDetector;
import cn.allrun.android.utils.SoftInputUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.allrun.model.ImageInFolder;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.BehaviorLogBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.BehaviorLogKey;
import cn.evvavia.model.Care;
import cn.evvavia.model.CareInfo;
import cn.evvavia.model.Organization;
import cn.evvavia.model.User;
import cn.evvavia.model.WeiboCircleFile;
import cn.evvavia.service.BackgroundJobService;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.home.CreateWeiboAct;
import cn.evvavia.ui.home.QiNiuUpload;
import cn.evvavia.util.FileUtil;
import cn.evvavia.util.ToastUtil;
import cn.evvavia.util.audio.ZYAudio;
import cn.evvavia.util.audio.ZYAudio.AudioStatus;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.audio.ZYAudioPlayer.OnAudioStatusChangeListener;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity itself is the click listener for back, send, add-picture, add-video, sync-to,
 * mention, more and the mark prompt; the history button, comment-category row, record button and
 * thumbnails use their own anonymous listeners.
 */
@SuppressWarnings("deprecation")
public class CreateCareAct extends BaseReceiverAct implements OnClickListener {

	/**
	 * Compared against the trimmed text length, so leading and trailing whitespace never counts
	 * toward the limit.
	 */
	private static final int TEXT_MAX_COUNT = 1000;
	/**
	 * View.setTag(int, Object) requires an application resource id as its key, so a string
	 * resource id is reused here only as a unique key for the ZYAudio stored on each audio
	 * thumbnail.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;
	/**
	 * Static, so it is computed once when the class loads, from App.screenHeight as it is at that
	 * moment plus 100dp; showCommentCategoryListWindow caps the popup height with it.
	 */
	private static final int windowMaxHeight = App.screenHeight / 2
			+ DensityUtil.dip2px(App.getAppContext(), 100);

	/**
	 * Images chosen so far; the send handler uploads each entry's compress path, and publish
	 * passes the list on to the job.
	 */
	private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
	private ArrayList<Video> addedTempVideolist = new ArrayList<Video>();

	/**
	 * Only read in onDestroy, where it is cancelled if set.
	 */
	private BizDataAsyncTask<BaseModel> createTask;

	/**
	 * Defaults to 60 when the intent has no action extra; 60 is the only value init and publish
	 * act on.
	 */
	private int action;
	private String m_receiverId;
	private String m_receiverName;
	private String m_orgId;
	/**
	 * Read from the "type" extra with default 1 and copied into the job parameters unchanged.
	 */
	private int m_nType;

	private TextView tvTopic;
	private TextView tvTextLeftCount;
	private EditText edtContent;
	private LinearLayout llAddedImageContainer;
	private LinearLayout llAddedVideoContainer;
	private LinearLayout llAddedVideoMp4Container;
	private ArrayList<Organization> syncToOrgList = new ArrayList<Organization>();
	/**
	 * Set by the text watcher whenever the trimmed text exceeds TEXT_MAX_COUNT; publish refuses to
	 * send while it is true.
	 */
	private boolean textOutRange;
	private String strTitle;
	private LinearLayout llMarkModule;
	private ImageView ivMark;
	private TextView tvMarkPromptInfo;
	private LinearLayout tvCommentCategory;
	private List<Map<String, String>> mCommentCategoryList;
	private ImageView ivMike;
	private LinearLayout llMikeView;
	private LinearLayout llCancelView;
	private Button btnRecord;
	private RelativeLayout rlRecordModule;
	/**
	 * Shared between the touch handler and the delayed start runnable: a release before the 500 ms
	 * delay sets it, and the runnable then shows a too-short message instead of recording.
	 */
	private boolean cancelRecord;
	private ProgressBar pbPrepareRecord;

	/**
	 * The order matters: init wires the views and reads the intent, and the service is bound
	 * before niuUpload gets its context and token. bgJobService stays null until
	 * onServiceConnected runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_care);
		init();
		bindService(new Intent(this, BackgroundJobService.class),
				bgJobServiceConn, Context.BIND_AUTO_CREATE);
		niuUpload.setContext(this);
		niuUpload.setToken();
	}

	private void init() {
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		edtContent = (EditText) findViewById(R.id.edt_weibo_content);
		llAddedImageContainer = (LinearLayout) findViewById(R.id.ll_added_pic_container);
		llAddedVideoContainer = (LinearLayout) findViewById(R.id.ll_added_video_container);
		llAddedVideoMp4Container = (LinearLayout) findViewById(R.id.ll_added_video_mp4_container);
		llMarkModule = (LinearLayout) findViewById(R.id.ll_mark_module);
		ivMark = (ImageView) findViewById(R.id.iv_mark);
		tvMarkPromptInfo = (TextView) findViewById(R.id.tv_mark_prompt_info);
		tvMarkPromptInfo.setOnClickListener(this);
		tvTextLeftCount = (TextView) findViewById(R.id.tv_text_left_count);
		tvTopic = (TextView) findViewById(R.id.tv_topic);
		tvCommentCategory = (LinearLayout) findViewById(R.id.tv_comment_category);
		tvCommentCategory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateCareAct.this,
						ChooseCommentCategoryAct.class);
				intent.setAction("selectcommentcategory");
				ActivityUtil.startActivityForResult(CreateCareAct.this, intent,
						33, false);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);

		ImageView llAddPic = (ImageView) findViewById(R.id.ll_add_pic);
		llAddPic.setOnClickListener(this);

		LinearLayout llSyncTo = (LinearLayout) findViewById(R.id.ll_sync_to);
		llSyncTo.setOnClickListener(this);

		ImageView llAddVideo = (ImageView) findViewById(R.id.ll_add_video);
		llAddVideo.setOnClickListener(this);

		Button buttonHistory = (Button) findViewById(R.id.btn_history);

		findViewById(R.id.ll_add_mention).setOnClickListener(this);
		LinearLayout llMore = (LinearLayout) findViewById(R.id.ll_more);
		llMore.setVisibility(View.GONE);
		llMore.setOnClickListener(this);


		// Wires the recorder views and touch handling before the intent extras are read; it
		// depends only on the layout.
		initRecord();
		// get data from intent
		Intent i = getIntent();
		// Extras: "title" falls back to a default below, "receiver" and "orgid" go into the job,
		// and "receivername" feeds the input hint.
		action = i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, 60);
		strTitle = i.getStringExtra("title");
		m_receiverId = i.getStringExtra("receiver");
		m_receiverName = i.getStringExtra("receivername");
		m_orgId = i.getStringExtra("orgid");
		m_nType = i.getIntExtra("type", 1);
		// The history screen receives the same receiver, organization id and title extras this
		// screen was opened with.
		buttonHistory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CreateCareAct.this, CareHistoryAct.class);
				i.putExtra("receiver", m_receiverId);
				i.putExtra("orgid", m_orgId);
				i.putExtra("title", strTitle);
				ActivityUtil.startActivity(CreateCareAct.this, i);
			}
		});
		// A null or empty title becomes the default care title; the default is applied after the
		// history listener is set, but that listener reads strTitle only when clicked, so it sees
		// the final value.
		if(strTitle == null || strTitle.length() == 0)
		{
			strTitle = "关爱";
		}
				
		// Every change saves the whole current text as the care draft, so the draft follows each
		// keystroke rather than only the send.
		edtContent.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String strCareContent = s.toString();
				AppLocalCache.saveCareDraft(strCareContent);
				// Example: 1003 trimmed characters shows "-3" in red and sets textOutRange; 995
				// shows "5" in grey; 500 hides the counter.
				int textCount = strCareContent.trim().length();
				if (textCount > TEXT_MAX_COUNT) {
					tvTextLeftCount.setVisibility(View.VISIBLE);
					tvTextLeftCount.setTextColor(Color.RED);
					tvTextLeftCount.setText(String.valueOf(TEXT_MAX_COUNT
							- textCount));
					textOutRange = true;

				} else if (TEXT_MAX_COUNT - textCount <= 10) {
					// Within ten characters of the limit (from 990 to 1000) the remaining count
					// appears in grey while sending is still allowed.
					tvTextLeftCount.setVisibility(View.VISIBLE);
					tvTextLeftCount.setTextColor(Color.GRAY);
					tvTextLeftCount.setText(String.valueOf(TEXT_MAX_COUNT
							- textCount));
					textOutRange = false;

				} else {
					// INVISIBLE rather than GONE keeps the counter's space in the layout, so the
					// views around it do not shift as the counter appears and disappears.
					tvTextLeftCount.setVisibility(View.INVISIBLE);
					textOutRange = false;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Only action 60 configures the screen; any other action leaves the topic, hint and draft
		// untouched.
		switch (action) {
		case 60:
			tvTopic.setText(strTitle);
			// With a receiver name the hint addresses that receiver; with an empty name a generic
			// prompt is shown.
			if(m_receiverName.length() > 0)
			{
				edtContent.setHint("对" + m_receiverName + "进行关爱");
			}
			else
			{
				edtContent.setHint("快来发布关爱吧……");
			}
			llMarkModule.setVisibility(View.GONE);//屏蔽公开
			
			// Restores a saved draft that has non-blank content and puts the cursor at its end;
			// restoring triggers the watcher, which saves the same text back.
			String strCareDraft = AppLocalCache.getCareDraft();
			if (strCareDraft != null && strCareDraft.trim().length() > 0) {
				edtContent.setText(strCareDraft);
				edtContent.setSelection(strCareDraft.length());
			}
			break;
		default:
			break;
		}
		// Loaded here and loaded again each time the category popup opens, so the popup always
		// uses a fresh list.
		mCommentCategoryList = CommentCategoryList.GetCommentCategoryList();
	}

	public void onClick(View v) {
		// Counts images, audio clips and videos together; this total decides between uploading
		// first and publishing directly, and is passed to every upload call.
		int size = addedTempImagelist.size() + recordFiles.size()+ addedTempVideolist.size();
		// The mark toggle returns early, so it neither hides the keyboard nor reaches the switch
		// below.
		if (v.getId() == R.id.iv_mark || v.getId() == R.id.tv_mark_prompt_info) {
			ivMark.setSelected(!ivMark.isSelected());
			return;
		}
		// Every other click hides the soft keyboard first, including clicks the switch does not
		// handle.
		SoftInputUtil.hideSoftKeyboard(edtContent);
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_send:
			// The waiting view stays up until a create-ok or create-fail broadcast, or a publish
			// check, hides it.
			waitingView.show();
			// With attachments, nothing is published here; each file is handed to niuUpload, and
			// publish later runs from onFeedback on the upload broadcast, using the JSON strings
			// built below.
			if(size > 0)
			{
				if(recordFiles != null){
					List<WeiboCircleFile> addedAttachments = new ArrayList<WeiboCircleFile>();
					// Each audio clip gets a new unique key and type ".amr". setJson follows
					// setKey and setType, and the item's getJson later supplies its entry in
					// addedAudioListjosn.
					for (File audio : recordFiles) {
						WeiboCircleFile item = new WeiboCircleFile();
						item.setKey(StringUtility.getUniqueId());
						item.setType(".amr");
						item.setJson();
						niuUpload.upload(item.getKey(), audio.getPath(),size);
						addedAttachments.add(item);
					}
					addedAudioListjosn = genPicJosnStrs(addedAttachments);
				}
				
				
				if(addedTempImagelist != null){			
					List<WeiboCircleFile> addedAttachments = new ArrayList<WeiboCircleFile>();
					// Images are uploaded from their compress path (cache dir plus file name) set
					// when they were added, not from the original gallery or camera path.
					for (ImageInFolder image : addedTempImagelist) {
						WeiboCircleFile item = new WeiboCircleFile();
						item.setKey(StringUtility.getUniqueId());
						item.setType(".jpg");
						item.setJson();
						niuUpload.uploadCompressed(item.getKey(), image.getCompresspath(),size);
						addedAttachments.add(item);
					}
					
					// Built with the same keys passed to the uploader, so each JSON entry names
					// the object its upload used.
					addedPicListjson = genPicJosnStrs(addedAttachments);
				}
				if(addedTempVideolist != null){
					List<WeiboCircleFile> addedAttachments = new ArrayList<WeiboCircleFile>();
					// Videos take the same path as audio but with type ".mp4", and their array is
					// stored in addedAudioMp4Listjson.
					for (Video video : addedTempVideolist) {
						WeiboCircleFile item = new WeiboCircleFile();
						item.setKey(StringUtility.getUniqueId());
						item.setType(".mp4");
						item.setJson();
						niuUpload.upload(item.getKey(), video.getPath(),size);
						addedAttachments.add(item);
					}
					
					addedAudioMp4Listjson = genPicJosnStrs(addedAttachments);
				}
			}
			else
			{
				// With no attachments, publish runs at once; it re-checks the network, the length
				// and empty content.
				publish();
			}
			break;
		case R.id.ll_add_pic:
			showAddPicDialog();
			break;
		case R.id.ll_add_video:
			showAddVideoDialog();
			break;
		case R.id.tv_comment_category:
			showCommentCategoryListWindow(tvCommentCategory);
			break;
		default:
			break;
		}
	}

	/**
	 * 是否能够继续添加图片
	 * 
	 * @return
	 */
	private boolean canAddedMoreImages() {
		// Returns false, after a toast, once nine images are held; at eight it still allows one
		// more pick.
		boolean moreThanFive = addedTempImagelist.size() >= 9;
		if (moreThanFive) {
			App.Logger.t(CreateCareAct.this,
					R.string.pic_max_count_is_five);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Set when the camera is launched and read back in onActivityResult for request 4765; it holds
	 * the file the capture is written to.
	 */
	private File curCameraImage;
	private File curCameraVideo;

	/**
	 * dialog:选择图片
	 */
	private void showAddPicDialog() {
		// Item 0 starts the camera, item 1 opens the gallery picker with the current list; both
		// are offered only while canAddedMoreImages allows.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(R.array.select_picture,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							if (canAddedMoreImages()) {
								curCameraImage = SelectPictureUtil
										.selectPicFromCamera(CreateCareAct.this);
							}
							break;
						case 1:
							if (canAddedMoreImages()) {
								SelectPictureUtil.selectPicFromSdCard(
										CreateCareAct.this,
										addedTempImagelist);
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
	 * Adds one camera image: builds its thumbnail, rotates the file with transImage, records the
	 * cache path that the send handler uploads from, and appends it to the list.
	 */
	private void setOneSelectedImage(final ImageInFolder image) {
		final View view = View.inflate(this, R.layout.added_image_item, null);
		RoundImageView ivImage = (RoundImageView) view
				.findViewById(R.id.iv_image);
		ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
		ivImage.setCorner(2);
		ivImage.setImageSize(DensityUtil.dip2px(this, 74));
		// The thumbnail is decoded from the original path before transImage runs below.
		ivImage.setImageBitmap(Compress.compressPicToBitmap(new File(image
				.getPath())));
		ivDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				llAddedImageContainer.removeView(view);
				addedTempImagelist.remove(image);
				// The image container is hidden only when both images and audio clips are empty.
				if ((addedTempImagelist.size() == 0) && (recordFiles.size() == 0)) {
					llAddedImageContainer.setVisibility(View.GONE);
				}
			}
		});
		//圖片旋轉
		CreateWeiboAct.transImage(image.getPath());
		//壓縮圖片
		File f = new File(image.getPath());
		llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 98), DensityUtil.dip2px(this, 98)));
		// Only the target path is set here: the app cache directory plus the original file name,
		// e.g. "IMG_1.jpg" becomes cache-dir/IMG_1.jpg.
		image.setCompresspath(FileUtil.getAppRootCacheDir()
				+ File.separator + f.getName());
		addedTempImagelist.add(image);
		llAddedImageContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds every image thumbnail from addedTempImagelist after a gallery pick; with an empty
	 * list it only clears the views and leaves the container's visibility unchanged.
	 */
	private void setSelectedImageList() {
		llAddedImageContainer.removeAllViews();
		if (addedTempImagelist.size() != 0) {
			for (final ImageInFolder imageInFolder : addedTempImagelist) {
				final View view = View.inflate(this, R.layout.added_image_item,
						null);
				RoundImageView ivImage = (RoundImageView) view
						.findViewById(R.id.iv_image);
				ImageView ivDelete = (ImageView) view
						.findViewById(R.id.iv_delete);
				ivImage.setCorner(2);
				ivImage.setImageSize(DensityUtil.dip2px(this, 74));
				Bitmap bitmap = Compress.compressPicToBitmap(new File(
						imageInFolder.getPath()));

				// --begin changeImageOrien
				// 按EXIF方向改變圖片角度
				int degree = 0;
				// Reads the EXIF orientation only for the preview; an unreadable file keeps degree
				// at 0 and the bitmap is shown as decoded.
				try {
					ExifInterface ei = new ExifInterface(
							imageInFolder.getPath());
					int orientation = ei.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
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
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Example: a photo tagged ORIENTATION_ROTATE_90 with a 400x300 bitmap is redrawn
				// rotated by 90 degrees, giving 300x400, before clipImage crops it for the
				// thumbnail.
				if (degree != 0) {
					// 旋轉圖片
					Matrix m = new Matrix();
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					m.setRotate(degree);
					// 從新生成圖片
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
							m, true);
				}
				// --end changeImageOrien

				ivImage.setImageBitmap(ImageZoomUtil.clipImage(bitmap));
				ivDelete.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						llAddedImageContainer.removeView(view);
						addedTempImagelist.remove(imageInFolder);
						// Same visibility rule as for a single image: the container hides only
						// when no images and no audio clips are left.
						if ((addedTempImagelist.size() == 0) && (recordFiles.size() == 0)) {
							llAddedImageContainer.setVisibility(View.GONE);
						}
					}
				});
				llAddedImageContainer
						.addView(view, new LinearLayout.LayoutParams(DensityUtil
								.dip2px(this, 98), DensityUtil.dip2px(this, 98)));
			}
			if (addedTempImagelist.size() > 0) {
				llAddedImageContainer.setVisibility(View.VISIBLE);
			} else {
				llAddedImageContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 发表关爱
	 */
	private void publish() {
		// Checks run in order: network, then text length, then empty content; each failing check
		// shows a toast, hides the waiting view and returns without submitting.
		if (!NetworkDetector.isNetworkAvailable(this)) {
			App.Logger.t(this, R.string.network_not_available);
			waitingView.hide();
			return;
		}
		String content = edtContent.getText().toString().trim();
		if (textOutRange) {
			App.Logger.t(this, R.string.text_count_out_1000);
			waitingView.hide();
			return;
		}
		@SuppressWarnings("unchecked")
		CareBackgroundJob<BaseModel> careBgJob = new CareBackgroundJob<BaseModel>();
		CareJobParam param = new CareJobParam();
		careBgJob.setParam(param);
		careBgJob.setJobTimeMillis(System.currentTimeMillis());
		User user = App.getCurrentUser();
		// One generated id serves as the job's cache id, the placeholder Care's care id and cache
		// id, and the CareInfo's cache id, linking the sending broadcast to the submitted job.
		int cacheId = StringUtil.genMinusUniqueId();
		param.setCacheId(cacheId);

		// Only action 60 builds and submits a job; for any other action the parameters are
		// prepared and then discarded.
		switch (action) {
		case 60:
			//先记录行为
			BehaviorLogBiz behaviorLogBiz = new BehaviorLogBiz();
			// The behaviour log call comes before the empty-content check, and parses m_orgId as
			// an integer.
			behaviorLogBiz.behavi(this, Integer.valueOf(m_orgId), BehaviorLogKey.GROWUP_CARE);
			param.setContent(content);
			param.setAddedPicList(addedTempImagelist);
			param.setAddedAudioList(recordFiles);
			param.setAddedAudioMp4List(addedTempVideolist);
			param.setAddedAudioListjosn(addedAudioListjosn);
			param.setAddedAudioMp4Listjson(addedAudioMp4Listjson);
			param.setAddedPicListjson(addedPicListjson);
			param.setType(m_nType);
			// Empty means trimmed text of length zero and no image, audio or video; any single
			// attachment is enough to send.
			if (content.length() == 0 && addedTempImagelist.size() == 0 && recordFiles.size() == 0 && addedTempVideolist.size() == 0) {
				App.Logger.t(this, R.string.please_input_content);
				waitingView.hide();
				return;
			}

			waitingView.show();
			 
			careBgJob.setCacheId(cacheId);
			// An in-memory Care carrying the current user, the text and local image paths, sent
			// along with the job and in the sending broadcast.
			Care memCare = new Care();
			memCare.setCareId(cacheId);
			memCare.setCacheId(cacheId);
			memCare.setUid(user.getId());
			memCare.setUserface(user.getFace());
			memCare.setUsername(user.getUserName());
			memCare.setContent(content);
			memCare.setAttachPics(genMemAttachPics());
			

			param.setReceiver(m_receiverId);
			param.setOperatedCare(memCare);
			param.setOrgId(m_orgId);
			
			careBgJob.setJobTarget(1);

			CareInfo careInfo = new CareInfo();
			careInfo.setCare(memCare);
			careInfo.setCacheId(cacheId);
			Intent i = new Intent();
			i.putExtra("model", careInfo);
			i.setAction("evvavia.action.sending.common.care");
			// The sending broadcast goes out before the job is submitted; onFeedback ignores this
			// action.
			sendBroadcast(i);
			// bgJobService is assigned only in onServiceConnected.
			bgJobService.submitCareJob(careBgJob);
			
			break;
		}
	}
	/**
	 * Request codes: 4765 follows the camera (using curCameraImage), 4767 the gallery picker, 5765
	 * video capture, 5767 the video picker, and 33 the comment-category screen; the pickers report
	 * success with 83921 and the category screen with 48.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 4765:
			if (resultCode == Activity.RESULT_OK) {
				SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
				ImageInFolder image = new ImageInFolder(
						curCameraImage.getAbsolutePath());
				setOneSelectedImage(image);
			}
			break;
		case 4767:
			if (resultCode == 83921) {
				// The gallery returns the full selection, which replaces the current list rather
				// than adding to it.
				addedTempImagelist = data
						.getParcelableArrayListExtra("selected_image_list");
				ArrayList<ImageInFolder> arrayList = new ArrayList<ImageInFolder>();
				//圖片旋轉,壓縮
				for (ImageInFolder  imageInFolder: addedTempImagelist) {
					//旋轉
					CreateWeiboAct.transImage(imageInFolder.getPath());
					//壓縮圖片
					File f = new File(imageInFolder.getPath());
					imageInFolder.setCompresspath(FileUtil.getAppRootCacheDir()
							+ File.separator + f.getName());
					arrayList.add(imageInFolder);
				}
				// arrayList is a separate list holding the same processed items, so clearing
				// addedTempImagelist first and then adding them back leaves those items in it.
				addedTempImagelist.clear();
				addedTempImagelist.addAll(arrayList);
				// Rebuilds all thumbnails, since the previous views may no longer match the
				// returned selection.
				setSelectedImageList();
			}
			break;
		case 5765:
			if(resultCode == RESULT_OK)
			{
				Uri uri = data.getData();
				// The file is built from the URI's full string form, scheme included.
				String path = uri.toString();

				curCameraVideo = new File(path);
				SelectPictureUtil.notifySystemScanOneFile(this, curCameraVideo);
				try {
					// Asks VideoProvider for a Video matching the path; if none is found, a Video
					// is built from the file's path and length. Any exception is caught and
					// ignored, and then no video is added.
					AbstructProvider mVideoAsyncProvider = new VideoProvider(this);
					Video video = mVideoAsyncProvider.getVideo(curCameraVideo.getPath());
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
		case 5767:
			if (resultCode == 83921) {
				// Replaces the video list with the picker's selection, then rebuilds its
				// thumbnails.
				addedTempVideolist = data.getParcelableArrayListExtra("selected_video_list");
				setSelectedVideoList();
			}
			break;
		case 33:
			if (resultCode == 48) {
				// The chosen category text is inserted at the cursor, e.g. with the cursor at 5 in
				// "Hello world" it lands between "Hello" and " world".
				int curIndex = edtContent.getSelectionStart();
				String atWho = data
						.getStringExtra("commentcategory");
				edtContent.getText().insert(curIndex, atWho);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 监听用户的返回事件
	 */
	@Override
	public void onBackPressed() {
		// Leaves without asking only when the text is empty, syncToOrgList is empty and no image
		// is held. Otherwise a confirm dialog appears, and confirming clears the saved draft
		// before finishing.
		if (StringUtil.isEmpty(edtContent.getText().toString())
				&& syncToOrgList.size() <= 0 && addedTempImagelist.size() <= 0) {
			finishWithAnim();
		} else {
			new PromptOkCancel(CreateCareAct.this) {
				@Override
				protected void onOk() {
					AppLocalCache.saveCareDraft("");
					CreateCareAct.this.finishWithAnim();
				}
			}.show(R.string.prompt, R.string.confirm_abort_edit);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SoftInputUtil.setSoftInputAlwaysVisiable(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (createTask != null) {
			createTask.cancel(true);
		}
		// Pairs with the bindService call in onCreate.
		unbindService(bgJobServiceConn);
	}

	private BackgroundJobService bgJobService;

	ServiceConnection bgJobServiceConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		// The binder is cast to BackgroundJobService's own binder type to get the service instance
		// that publish submits jobs to.
		public void onServiceConnected(ComponentName name, IBinder service) {
			BackgroundJobService.BackgroundJobBinder binder = (BackgroundJobService.BackgroundJobBinder) service;
			bgJobService = binder.getBackgroundJobService();
		}
	};
	private ZYAudioRecorder recorder;
	/**
	 * Filled by getLocationOnScreen with the button's screen x and y; index 1, its top edge, is
	 * the line above which a release cancels the recording.
	 */
	private int[] recordBtnRange = new int[2];
	private boolean rangeHasInited = false;
	/**
	 * Audio clips recorded so far, appended by onRecordFinished and removed by each clip's delete
	 * button.
	 */
	private ArrayList<File> recordFiles = new ArrayList<File>();
	
	// =================================<录音相关>=======================================//
	
	private void initRecord() {
		// Hold-to-record: pressing shows a preparing state and starts recording after 500 ms,
		// dragging above the button switches to a cancel view, and releasing either stops the
		// recording, cancels it, or marks a too-short press.
		btnRecord = (Button) findViewById(R.id.btn_record);
		ivMike = (ImageView) findViewById(R.id.iv_mike);
		rlRecordModule = (RelativeLayout) findViewById(R.id.rl_record_module);
		llMikeView = (LinearLayout) findViewById(R.id.ll_record_mike_view);
		llCancelView = (LinearLayout) findViewById(R.id.ll_record_cancel_view);
		pbPrepareRecord = (ProgressBar) findViewById(R.id.pb_prepare_record);

		recorder = new ZYAudioRecorder();
		btnRecord.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The button position is read on the first touch rather than in init, because the
				// layout has been measured by then and getLocationOnScreen gives its real
				// position.
				if (!rangeHasInited) {
					// 如果尚未初始化可以触摸区域值
					initRecordBtnRange();
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A second press while recording is ignored, so only one delayed start is
					// pending at a time.
					if (!recorder.isRecording()) {
						cancelRecord = false;
						btnRecord.setText(R.string.up_finish_record);
						rlRecordModule.setVisibility(View.VISIBLE);
						pbPrepareRecord.setVisibility(View.VISIBLE);
						llMikeView.setVisibility(View.GONE);
						llCancelView.setVisibility(View.GONE);
						// Resets the shared player so a clip being played does not keep playing
						// while recording.
						ZYAudioPlayer.getInstance().resetPlayer();
						// 延时后开始录音，期间松开则取消
						btnRecord.postDelayed(new Runnable() {

							@Override
							public void run() {
								// Runs 500 ms after the press. If the finger was lifted meanwhile,
								// cancelRecord is true and only a too-short message shows;
								// otherwise recording starts and the mike view replaces the
								// progress bar.
								if (cancelRecord) {
									App.Logger.t(
											App.getAppContext(),
											R.string.record_duration_too_sort);
								} else {
									try {
										recorder.startRecord();
									} catch (Exception e) {
										ToastUtil
												.showShortToast(
														CreateCareAct.this,
														R.string.recode_fail);
										e.printStackTrace();
									}
									new Handler().post(new Runnable() {

										@Override
										public void run() {
											pbPrepareRecord
													.setVisibility(View.GONE);
											llMikeView
													.setVisibility(View.VISIBLE);
										}
									});
								}
							}
						}, 500);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (recorder.isRecording()) {
						// Example: with the button top at y=1600, a finger at rawY 1500 shows the
						// cancel view and one at 1650 shows the mike view.
						if (event.getRawY() < recordBtnRange[1]) {
							llMikeView.setVisibility(View.GONE);
							llCancelView.setVisibility(View.VISIBLE);
						} else {
							llMikeView.setVisibility(View.VISIBLE);
							llCancelView.setVisibility(View.GONE);
						}
					}

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					rlRecordModule.setVisibility(View.GONE);
					btnRecord.setText(R.string.down_start_record);
					if (recorder.isRecording()) {
						// A release above the button's top discards the recording; anywhere else
						// stops it, and onRecordFinished then receives the file.
						if (event.getRawY() < recordBtnRange[1]) {
							recorder.cancelRecord();
						} else {
							recorder.stopRecord();
						}
					} else {
						// Released before recording began, which makes the pending delayed start
						// show the too-short message instead of recording.
						if (!cancelRecord) {
							cancelRecord = true;
						}
					}
					break;
				}
				// Consuming every event keeps the MOVE and UP events coming to this button during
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

			@Override
			public void onRecordFinished(int recordTime, final File audioFile) {
				rlRecordModule.setVisibility(View.GONE);
				// Each finished recording becomes one entry in recordFiles and one 58dp thumbnail
				// in llAddedVideoContainer.
				recordFiles.add(audioFile);

				final View view = View.inflate(CreateCareAct.this,
						R.layout.added_image_item, null);
				RoundImageView ivImage = (RoundImageView) view
						.findViewById(R.id.iv_image);
				ImageView ivDelete = (ImageView) view
						.findViewById(R.id.iv_delete);
				ivImage.setCorner(2);
				ivImage.setImageSize(DensityUtil.dip2px(CreateCareAct.this, 74));
				ivImage
						.setImageResource(R.drawable.msg_group_icon_notification);
				ivImage.setOnClickListener(onAudioClicklistener);
				ivImage.init(RoundImageView.LTR);

				ZYAudio audio = new ZYAudio();
				audio.setFileName(audioFile.getName());
				audio.setAudioUrl(audioFile.getAbsolutePath());
				// The ZYAudio starts with status PLAYING and is stored under TAG_AUDIO_OBJECT,
				// where onAudioClicklistener reads it back on tap.
				audio.setStatus(AudioStatus.PLAYING);
				ivImage.setTag(TAG_AUDIO_OBJECT, audio);

				ivDelete.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						llAddedVideoContainer.removeView(view);
						recordFiles.remove(audioFile);
						// This delete hides the audio container only when no audio clips remain.
						if (recordFiles.size() == 0) {
							llAddedVideoContainer
									.setVisibility(View.GONE);
						}
					}
				});
				llAddedVideoContainer.addView(view,
						new LinearLayout.LayoutParams(DensityUtil.dip2px(
								CreateCareAct.this, 58), DensityUtil.dip2px(
								CreateCareAct.this, 58)));
				
				llAddedVideoContainer.setVisibility(View.VISIBLE);

			}
		});
	}

	private void initRecordBtnRange() {
		btnRecord.getLocationOnScreen(recordBtnRange);
		rangeHasInited = true;
	}

	/**
	 * Maps amplitude to one of seven mike images: below 200 (including 0 and negatives) mike_1,
	 * 200 to 799 mike_2, 800 to 3199 mike_3, 3200 to 6999 mike_4, 7000 to 13999 mike_5, 14000 to
	 * 19999 mike_6, and 20000 or more mike_7. For example, 4500 gives mike_4.
	 */
	private void updateMikeImage(int volume) {
		if(volume == 0)
		{
			ivMike.setImageResource(R.drawable.mike_1);
		}
		else if(volume < 200.0) {              
			ivMike.setImageResource(R.drawable.mike_1);
        } else if (volume >= 200.0 && volume < 400) {  
        	ivMike.setImageResource(R.drawable.mike_2);
        } else if (volume >= 400.0 && volume < 800) {  
        	ivMike.setImageResource(R.drawable.mike_2);
        } else if (volume >= 800.0 && volume < 1600) {  
        	ivMike.setImageResource(R.drawable.mike_3);
        } else if (volume >= 1600.0 && volume < 3200) {  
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
        } else if (volume >= 20000.0 && volume < 24000.0) { 
        	ivMike.setImageResource(R.drawable.mike_7);
        } else if (volume >= 24000.0 && volume < 28000.0) {    
        	ivMike.setImageResource(R.drawable.mike_7);
        } else if (volume >= 28000.0) {           
        	ivMike.setImageResource(R.drawable.mike_7);
        } 
	}
	
	/**
	 * Shared by all audio thumbnails: each tap hands the tagged ZYAudio to the player singleton,
	 * and the thumbnail shows or hides its indicator as the status becomes PLAYING or IDLE;
	 * LOADING changes nothing.
	 */
	private OnClickListener onAudioClicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final RoundImageView ivPlaying = (RoundImageView) v;
			ZYAudioPlayer.getInstance().manageAudio(audio,
					new OnAudioStatusChangeListener() {

						@Override
						public void onAudioStatusChange(ZYAudio audio) {
							if (audio.getStatus() == AudioStatus.IDLE) {
								ivPlaying.hide();
							} else if (audio.getStatus() == AudioStatus.PLAYING) {
								ivPlaying.show();
							} else if (audio.getStatus() == AudioStatus.LOADING) {

							}
						}
					});
		}
	};
	
	
	//=====================================================================
	private void showAddVideoDialog() {
		// Item 0 starts video capture, item 1 opens the video picker with the current list; both
		// are offered only while canAddedMoreVideos allows.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(R.array.select_video,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							if (canAddedMoreVideos()) {
								SelectPictureUtil
										.selectVideoFromCameraBySurfaceView(CreateCareAct.this);
							}
							break;
						case 1:
							if (canAddedMoreVideos()) {
								SelectPictureUtil.selectVideoFromSdCard(
										CreateCareAct.this,
										addedTempVideolist);
							}
							break;
						default:
							break;
						}
					}
				});
		b.create().show();
	}
	private boolean canAddedMoreVideos() {
		// Returns false, after a toast, as soon as one video is held, so only one video can be
		// picked at a time.
		boolean moreThanFive = addedTempVideolist.size() >= 1;
		if (moreThanFive) {
			App.Logger.t(CreateCareAct.this,
					R.string.video_max_count_is_five);
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Adds a captured video's thumbnail; tapping the thumbnail opens ShowVideoAct with the video's
	 * path, and deleting it removes both the view and the list entry.
	 */
	private void setOneSelectedVideo(final Video video) {
		final View view = View.inflate(this, R.layout.added_image_item, null);
		RoundImageView ivImage = (RoundImageView) view
				.findViewById(R.id.iv_image);
		ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
		ivImage.setCorner(2);
		ivImage.setImageSize(DensityUtil.dip2px(this, 74));
		ivImage
				.setImageResource(R.drawable.msg_group2_icon_notification);
		ivDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				llAddedVideoMp4Container.removeView(view);
				addedTempVideolist.remove(video);
				// Here the video container hides only when no video and no audio clip remain.
				if ((addedTempVideolist.size() == 0)&&(recordFiles.size() == 0)) {
					llAddedVideoMp4Container
							.setVisibility(View.GONE);
				}
			}
		});
		ivImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateCareAct.this, ShowVideoAct.class);
				intent.putExtra("url", video.getPath());
				startActivity(intent);
			}
		});

		llAddedVideoMp4Container.addView(view,
				new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 58),
						DensityUtil.dip2px(this, 58)));
		addedTempVideolist.add(video);
		llAddedVideoMp4Container.setVisibility(View.VISIBLE);
	}
	/**
	 * Rebuilds video thumbnails after a picker result; with an empty list it only clears the
	 * views.
	 */
	private void setSelectedVideoList() {
		llAddedVideoMp4Container.removeAllViews();
		if (addedTempVideolist.size() != 0) {
			for (final Video video : addedTempVideolist) {
				final View view = View.inflate(this, R.layout.added_image_item,
						null);
				RoundImageView ivImage = (RoundImageView) view
						.findViewById(R.id.iv_image);
				ImageView ivDelete = (ImageView) view
						.findViewById(R.id.iv_delete);
				ivImage.setCorner(2);
				ivImage.setImageSize(DensityUtil.dip2px(this, 74));
				ivImage
						.setImageResource(R.drawable.msg_group2_icon_notification);
				ivDelete.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						llAddedVideoMp4Container.removeView(view);
						addedTempVideolist.remove(video);
						// In this rebuilt list, deleting hides the container as soon as no video
						// remains, regardless of audio clips.
						if (addedTempVideolist.size() == 0) {
							llAddedVideoMp4Container
									.setVisibility(View.GONE);
						}
					}
				});
				ivImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CreateCareAct.this, ShowVideoAct.class);
						intent.putExtra("url", video.getPath());
						startActivity(intent);
					}
				});
				llAddedVideoMp4Container.addView(view,
						new LinearLayout.LayoutParams(DensityUtil.dip2px(this,
								58), DensityUtil.dip2px(this, 58)));
			}
			if (addedTempVideolist.size() > 0) {
				llAddedVideoMp4Container
						.setVisibility(View.VISIBLE);
			} else {
				llAddedVideoMp4Container.setVisibility(View.GONE);
			}
		}
	}
	// 显示评语分类列表
	private void showCommentCategoryListWindow(View view) {
		mCommentCategoryList = CommentCategoryList.GetCommentCategoryList();
		final PopupWindow popupOrgsWindow = new PopupWindow(this);
		final LinearLayout windowView = (LinearLayout) View.inflate(this,
				R.layout.comment_category_list_window, null);
		ListView lvMobuleList = (ListView) windowView
				.findViewById(R.id.lv_module_category_list);

		// The adapter and the item click read this copy, so a position always refers to the list
		// the popup was opened with.
		final List<Map<String, String>> commentCategoryList = new ArrayList<Map<String, String>>();
		commentCategoryList.addAll(mCommentCategoryList);

		lvMobuleList
				.setAdapter(new CommentCategoryAdapter(commentCategoryList));

		popupOrgsWindow.setContentView(windowView);
		lvMobuleList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a category dismisses the popup and opens the category screen with that
				// category's "id" parsed as an integer; the result comes back through request code
				// 33.
				popupOrgsWindow.dismiss();
				Map<String, String> selectedCommentCategory = commentCategoryList
						.get(position);

				// module category activity
				Intent intent = new Intent(CreateCareAct.this,
						ChooseCommentCategoryAct.class);
				intent.setAction("selectcommentcategory");
				intent.putExtra("comment_category", Integer
						.valueOf(selectedCommentCategory.get("id")));
				ActivityUtil.startActivityForResult(CreateCareAct.this, intent,
						33, false);
				overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
			}
		});

		// Width is 9/16 of the screen; e.g. on a 1080-pixel-wide screen the popup is 607 pixels
		// wide.
		int windowWidth = App.screenWidth * 9 / 16;
		int commentPromptTipHeight = 45;
		int dividerHeight = 22;
		int btnHeight = 56;
		// Estimated height in dp, 45 + 22 + 56 + (n - 2) * 28 for n categories; e.g. n = 6 gives
		// 123 + 112 = 235dp, which is then converted to pixels.
		int moduleCategoryListCnt = (mCommentCategoryList.size() - 2) * 28;
		int windwoHeight = DensityUtil.dip2px(this, commentPromptTipHeight
				+ dividerHeight + btnHeight + moduleCategoryListCnt);
		App.Logger.e("window", "height=" + windwoHeight + " maxHeight="
				+ windowMaxHeight);

		// Up to windowMaxHeight the popup wraps its content; above it the height is clamped to
		// windowMaxHeight.
		if (windwoHeight <= windowMaxHeight) {
			windwoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			windwoHeight = windowMaxHeight;
		}
		popupOrgsWindow.setHeight(windwoHeight);
		popupOrgsWindow.setWidth(windowWidth);
		popupOrgsWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_image));
		popupOrgsWindow.setFocusable(true);
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		int xPos = App.screenWidth / 2 - windowWidth / 2;
		// Centers the popup using the width and the chosen height; when the height is WRAP_CONTENT
		// (-2), yPos works out to screenHeight / 2 + 1.
		int yPos = App.screenHeight / 2 - windwoHeight / 2;

		popupOrgsWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Handles the care broadcasts: "sending" does nothing, "ok" hides the waiting view and
	 * finishes, "ng" only hides the waiting view, and the upload broadcast calls publish once per
	 * broadcast received.
	 */
	@Override
	public void onFeedback(Intent intent) {
		String action = intent.getAction();
		if (action
				.equals("evvavia.action.sending.common.care")) {
		} else if (action
				.equals("evvavia.action.create.common.care.ok")) {
			waitingView.hide();
			finishWithAnim();
		} else if (action
				.equals("evvavia.action.create.common.care.ng")) {
			waitingView.hide();
		}else if (action
				.equals("evvavia.action.upload.qiniu")) {
			publish();
		}
	}

	/**
	 * Adapter over the category maps for the popup list; each row shows the map's "name" value,
	 * and the item id is the row position.
	 */
	private class CommentCategoryAdapter extends BaseAdapter {
		private List<Map<String, String>> mCommentCategoryList;

		public CommentCategoryAdapter(
				List<Map<String, String>> moduleCategoryList) {
			mCommentCategoryList = moduleCategoryList;
		}

		@Override
		public int getCount() {
			return mCommentCategoryList.size();
		}

		@Override
		public Object getItem(int index) {
			return mCommentCategoryList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentCategoryViewHolder holder;
			// Inflates a row only when there is no view to reuse, and keeps the TextView in a
			// holder stored as the view's tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new CommentCategoryViewHolder();
				convertView = View.inflate(CreateCareAct.this,
						R.layout.comment_category_item_in_window, null);
				holder.tvCommentCategoryName = (TextView) convertView
						.findViewById(R.id.tv_module_category_name);

				convertView.setTag(holder);
			} else {
				holder = (CommentCategoryViewHolder) convertView.getTag();
			}

			Map<String, String> moduleCategory = mCommentCategoryList
					.get(position);
			holder.tvCommentCategoryName.setText(moduleCategory.get("name"));

			return convertView;
		}
	}

	private class CommentCategoryViewHolder {
		private TextView tvCommentCategoryName;
	}
	/**
	 * JSON array strings built by the send handler and read by publish; they stay null until a
	 * send with attachments builds them.
	 */
	private String addedAudioListjosn;
	private String addedAudioMp4Listjson;
	private String addedPicListjson;
	private boolean ok = false;
	private boolean maudio = false;
	/**
	 * Created with the activity; onCreate gives it a context and a token before any send can
	 * upload.
	 */
	private QiNiuUpload niuUpload = new QiNiuUpload();
	
	
	/**
	 * Joins each item's getJson with commas inside brackets; e.g. two items with JSON a and b give
	 * "[a,b]", and a null or empty list gives "[]".
	 */
	private String genPicJosnStrs(List<WeiboCircleFile> addedAttachments) {
		if(addedAttachments == null || addedAttachments.size() == 0)
		{
			return  "[]";
		}
		String picStr = "[";
		for (WeiboCircleFile item : addedAttachments) {
			picStr  = picStr + item.getJson() + ",";
		}
		// Drops the trailing comma left by the loop before closing the bracket; the list is
		// non-empty here, so at least "[" plus one comma is present.
		return picStr.subSequence(0, picStr.length() - 1) + "]";
	}
}
