/*
 * Binds school-circle posts to the rows of a list and handles the taps inside each row. getView
 * reuses rows through a ViewHolder kept under a view tag. It fills the avatar, text, counters,
 * picture grid, audio and video strips and the attachment count. It also stores the row's
 * SchoolCircle on each clickable view, so the shared listeners can read it back with getTag. Likes
 * and deletions call the server in background tasks, then update the local SQLite cache, the
 * adapter's list and the screen. Posts with a negative id are not sent yet, so their actions are
 * disabled.
 */
package cn.evvavia.ui.findnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.DensityUtil;
import cn.allrun.android.widget.AudioPlayingImageView;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.SchoolCircleBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.data.SchoolCircleSqlHelper;
import cn.evvavia.model.AttachFile;
import cn.evvavia.model.SchoolCircle;
import cn.evvavia.model.SchoolCircleFile;
import cn.evvavia.ui.BaseAct;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.ui.home.AudioPlayingWeiboImageView;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.NetworkFileUtil;
import cn.evvavia.util.audio.ZYAudio;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.PromptOkCancel;
import cn.evvavia.util.ui.WeiboContentUtil;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.util.ui.image.ImageZoomUtil;
import cn.evvavia.util.ui.video.ShowVideoAct;
import cn.evvavia.widget.NineGridLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SchoolCircleAdapter extends ZYAdapter {

	/**
	 * setTag(int, Object) needs a resource id as its key, so string resource ids serve as tag
	 * keys. The holder, picture index, picture list and post are each read back under these keys.
	 */
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	private static final int TAG_AUDIO_OBJECT = R.string.about;

	public SchoolCircleAdapter(final List<BaseModel> baseModels, final Context context) {
		super(baseModels, context);
	}

	public SchoolCircleAdapter(final List<BaseModel> baseModels, final BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	/**
	 * Opens the detail screen for the post stored under CONVERT_VIEW_LISTENER_TAG, with request
	 * code 30. Nothing happens while WeiboContentUtil.MyClickableSpan.isWordClicked is set, so a
	 * tap already taken by a word span in the text does not also open the detail.
	 */
	View.OnClickListener convertViewListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
				SchoolCircle schoolCircle = (SchoolCircle) v.getTag(CONVERT_VIEW_LISTENER_TAG);
				Intent i = new Intent(context, SchoolCircleDetailAct.class);
				i.putExtra("schoolCircle", schoolCircle);
				// The cast needs the adapter to be built with an Activity as its context.
				ActivityUtil.startActivityForResult((Activity) context, i, 30);
			}
		}
	};

	View.OnClickListener avatarListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// The avatar carries the post as its plain tag, set in getView.
			SchoolCircle weibo = (SchoolCircle) v.getTag();
			CommonOperation.showUserInfo(weibo.getUid(), weibo.getUsername(), context);
		}
	};

	View.OnClickListener bottomOperationListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Picks the action from the tapped view's id and reads the post from the view's plain
			// tag. Comment opens the compose screen with action code 105 and request code 11.
			// No-reply passes getNoCommentIds to SchoolCircleNoReplyAct. The attachment count
			// opens the download dialog.
			SchoolCircle schoolCircle = (SchoolCircle) v.getTag();
			Intent i;
			switch (v.getId()) {
				case R.id.tv_wb_action_like:
					changeLikeStatus(schoolCircle);
					break;
				case R.id.tv_wb_action_comment:
					i = new Intent(context, CreateSchoolCircleAct.class);
					i.putExtra(AppConfig.ActionCode.ACTION_KEY, 105);
					i.putExtra("schoolCircle", schoolCircle);
					ActivityUtil.startActivityForResult((Activity) context, i, 11);
					break;
				case R.id.tv_wb_action_noreply:
					i = new Intent(context, SchoolCircleNoReplyAct.class);
					i.putExtra("noCommentIds", schoolCircle.getNoCommentIds());
					ActivityUtil.startActivity((Activity) context, i);
					break;
				case R.id.tv_attach_file_count:
					showAttachFileDialog(schoolCircle.getAttacheFiles());
					break;
				default:
					break;
			}
		}
	};

	// 删除listener
	View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The waiting view comes from the fragment when the adapter was built with one;
			// otherwise it comes from the context, which must then be a BaseAct. Deletion starts
			// only after the user confirms the prompt.
			final SchoolCircle schoolCircle = (SchoolCircle) v.getTag();
			WaitingView waitingView;
			if (baseFragment != null) {
				waitingView = baseFragment.getWaitView();
			}
			else {
				waitingView = ((BaseAct) context).getWaitingView();
			}
			final WaitingView view = waitingView;

			new PromptOkCancel(context) {
				@Override
				protected void onOk() {
					deleteWeibo(schoolCircle, view, context);
				}
			}.show(R.string.prompt, R.string.confirm_delete_this_weibo);
		}

	};
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			// Hands the ZYAudio stored on the tapped view to the ZYAudioPlayer singleton. The
			// view's playing animation shows when the status turns PLAYING and hides when it turns
			// IDLE.
			final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;

			ZYAudioPlayer.getInstance().manageAudio(audio, new ZYAudioPlayer.OnAudioStatusChangeListener() {
				@Override
				public void onAudioStatusChange(final ZYAudio audio) {
					if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
						ivPlaying.hide();
					}
					else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
						ivPlaying.show();
					}
					else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {

					}
					else {

					}
				}
			});

		}
	};

	View.OnClickListener attachPicListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			// Opens the image viewer at the tapped picture's index within the whole picture list.
			// Both values are read from tags on the image view.
			Intent i = new Intent(context, ImageAct.class);
			i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putParcelableArrayListExtra("scPics",
					(ArrayList<SchoolCircleFile>) v.getTag(ATTACH_PIC_LISTENER_TAG));
			ActivityUtil.startActivity(context, i);
		}
	};

	/**
	 * A new row inflates the layout once and caches its child views in a ViewHolder; a reused row
	 * gets the holder back from its tag. Every text, tag, listener, visibility and enabled flag is
	 * then set again from the post at position. Each one is set in both branches because a reused
	 * row still shows the last post's state.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.schoolcircle_list_item, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvUsername = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvWeiboTimeAndFrom = (TextView) convertView.findViewById(R.id.tv_time_and_frome);
			vh.tvWeiboContent = (TextView) convertView.findViewById(R.id.tv_weibo_content);
			vh.btnShowDetail = (Button) convertView.findViewById(R.id.btn_show_detail);
			vh.llTranspondModule = (LinearLayout) convertView.findViewById(R.id.ll_trans_weibo_module);
			vh.hsAttachPicModule = (NineGridLayout) convertView.findViewById(R.id.hs_attach_pic_module);
			vh.tvActionComment = (TextView) convertView.findViewById(R.id.tv_wb_action_comment);
			vh.tvActionLike = (TextView) convertView.findViewById(R.id.tv_wb_action_like);
			vh.llVideo = (LinearLayout) convertView.findViewById(R.id.ll_video);
			vh.llVideoMp4 = (LinearLayout) convertView.findViewById(R.id.ll_videoMp4);
			vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_attach_file_count);
			vh.tvTransWeiboHasDedeted = (TextView) convertView.findViewById(R.id.tv_trans_wb_has_deleted_prompt);
			vh.tvActionDelete = (TextView)convertView.findViewById(R.id.tv_wb_action_delete);
			vh.tvActionNoreply = (TextView)convertView.findViewById(R.id.tv_wb_action_noreply);
			vh.tvLine = convertView.findViewById(R.id.line);
			convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
		}
		else {
			vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
		}
		// The list must hold a SchoolCircle at each position.
		SchoolCircle schoolCircle = (SchoolCircle) baseModelList.get(position);
		int weiboId = schoolCircle.getId();

		// 设置用户头像
		ImageHolder.setAvatar(vh.ivAvatar, schoolCircle.getUserface());
		vh.ivAvatar.setTag(schoolCircle);
		vh.ivAvatar.setOnClickListener(avatarListener);
		vh.tvUsername.setText(schoolCircle.getUsername());

		// 如果是未发出或者发送失败的，不能评论、赞
		if (weiboId < 0) {
			vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);
			vh.tvActionComment.setEnabled(false);
			vh.tvActionLike.setEnabled(false);
			vh.tvActionNoreply.setEnabled(false);
		}else{
			// Sent posts show their time and source from genSecondLineTextViewContent.
			vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(schoolCircle));
			vh.tvActionComment.setEnabled(true);
			vh.tvActionLike.setEnabled(true);
			vh.tvActionNoreply.setEnabled(true);
		}

		if (schoolCircle.getContent() != null) {
			vh.tvWeiboContent.setVisibility(View.VISIBLE);
			vh.tvWeiboContent.setText(schoolCircle.getContent());
		}else{
			vh.tvWeiboContent.setVisibility(View.GONE);
		}
		
		vh.tvWeiboContent.setTag(CONVERT_VIEW_LISTENER_TAG, schoolCircle);
		vh.tvWeiboContent.setOnClickListener(convertViewListener);

		ArrayList<SchoolCircleFile> pics = schoolCircle.getAttachPics();
		// The grid gets the post as its tag and the picture list to lay out. An empty list hides
		// the grid.
		if (pics.size() > 0) {
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			vh.hsAttachPicModule.setTag(schoolCircle);
			vh.hsAttachPicModule.setSchoolCirclePics(pics);
		}else{
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}

		// Counters stop at 99+. For example, 57 comments show as six spaces, "57" and a full-width
		// space, while 100 or more show "99+".
		int commentCount = schoolCircle.getComment();
		if (commentCount >= 100) {
			vh.tvActionComment.setText("      99+　");
		}else{
			vh.tvActionComment.setText("      " + commentCount + "　");
		}
		
		int likeCount = schoolCircle.getLikes();
		if (likeCount >= 100) {
			vh.tvActionLike.setText("      99+　");
		}else{
			vh.tvActionLike.setText("      " + likeCount + "　");
		}
		
		int noCommentCount = schoolCircle.getNoComment();
		if (noCommentCount >= 100) {
			// The no-reply counter uses twelve leading spaces instead of six, with the same cap.
			vh.tvActionNoreply.setText("            99+　");
		}else{
			vh.tvActionNoreply.setText("            " + noCommentCount + "　");
		}

		// 视频类型
		ArrayList<SchoolCircleFile> videos = schoolCircle.getVideos();
		// Both video lists are checked for null. Each strip is rebuilt from scratch on every bind.
		if (videos != null && videos.size() > 0) {
			vh.llVideo.setVisibility(View.VISIBLE);
			setAttachVideoView(vh.llVideo,videos);
		}else{
			vh.llVideo.setVisibility(View.GONE);
		}

		// 视频MP4类型
		ArrayList<SchoolCircleFile> videoMp4s = schoolCircle.getVideoMp4s();
		if (videoMp4s != null && videoMp4s.size() > 0) {
			vh.llVideoMp4.setVisibility(View.VISIBLE);
			setAttachVideoMp4View(vh.llVideoMp4,videoMp4s);
		}else{
			vh.llVideoMp4.setVisibility(View.GONE);
		}

		// 附件文件类型
		int fileCount = schoolCircle.getAttacheFiles().size();
		// The count is shown as plain text, and the view is hidden when there are no attachments.
		if (fileCount > 0) {
			vh.tvAttachFileCount.setVisibility(View.VISIBLE);
			vh.tvAttachFileCount.setText(fileCount + "");
		}else{
			vh.tvAttachFileCount.setVisibility(View.GONE);
		}
		
		
		// Delete and its separator line show only when the post's uid matches the current user's
		// id.
		if(schoolCircle.getUid() == App.getCurrentUser().getId()){
			vh.tvActionDelete.setVisibility(View.VISIBLE);
			vh.tvLine.setVisibility(View.VISIBLE);
		}else{
			vh.tvActionDelete.setVisibility(View.GONE);
			vh.tvLine.setVisibility(View.GONE);
		}
		

		vh.tvActionLike.setSelected(schoolCircle.isHasLike());
		// The comment action is wired to convertViewListener, so it opens the detail screen, and
		// it reads the post from CONVERT_VIEW_LISTENER_TAG. The other actions read the plain tag
		// that bottomOperationListener and deleteListener expect.
		vh.tvActionComment.setTag(CONVERT_VIEW_LISTENER_TAG, schoolCircle);
		vh.tvActionLike.setTag(schoolCircle);
		vh.tvAttachFileCount.setTag(schoolCircle);
		vh.tvActionDelete.setTag(schoolCircle);
		vh.tvActionNoreply.setTag(schoolCircle);

		vh.tvActionComment.setOnClickListener(convertViewListener);
		vh.tvActionLike.setOnClickListener(bottomOperationListener);
		vh.tvAttachFileCount.setOnClickListener(bottomOperationListener);
		vh.tvActionDelete.setOnClickListener(deleteListener);
		vh.tvActionNoreply.setOnClickListener(bottomOperationListener);
		convertView.setTag(CONVERT_VIEW_LISTENER_TAG, schoolCircle);
		if (weiboId < 0) {// 如果ID小于0，则此大V数据还未发送，禁止点击
			convertView.setOnClickListener(null);
		}
		else {
			convertView.setOnClickListener(convertViewListener);
		}
		return convertView;
	}
	
	/**
	 * Deletes the post on the server in the background, with the waiting view shown before the
	 * call and hidden after it ends. Only when the server call succeeds is the post flagged
	 * deleted, removed from the local cache by id and from the adapter's list, and the list
	 * redrawn. On failure the list and cache stay as they were.
	 */
	private void deleteWeibo(final SchoolCircle schoolCircle, final WaitingView waitingView, final Context context) {
		new BizDataAsyncTask<Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				SchoolCircleBiz.DeleteSchoolCircle(schoolCircle.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(final Void result) {
				schoolCircle.setDel(true);
				SchoolCircleSqlHelper.getInstance(context).deleteOneWeibo(schoolCircle.getId());
				baseModelList.remove(schoolCircle);
				notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(final Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}
		}.execute();
	}
	/**
	 * Lists the attachments by key, built in list order, so the tapped index which points back to
	 * the same file in files. The chosen file is downloaded with its key as both name and filename
	 * in the AttachFile JSON. A JSONException is only printed.
	 */
	private void showAttachFileDialog(final List<SchoolCircleFile> files) {

		AlertDialog.Builder b = new AlertDialog.Builder(context);
		String[] fileNameArray = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getKey();
		}
		b.setItems(fileNameArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// 下载文件, 以存储名为文件名
				String key = files.get(which).getKey();
				try {
					NetworkFileUtil.download(context, new AttachFile(new JSONObject().put("name", key).put("filename", key)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();
	}

	/**
	 * Clears the strip and adds one icon per MP4 file, each opening ShowVideoAct with that file's
	 * URL. The final local video is captured on each pass, so each icon keeps its own URL.
	 */
	private void setAttachVideoMp4View(final LinearLayout videoModule, final ArrayList<SchoolCircleFile> videos) {

		videoModule.removeAllViews();

		for (int i = 0; i < videos.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);

			final SchoolCircleFile video = videos.get(i);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					Intent intent = new Intent(context, ShowVideoAct.class);
					intent.putExtra("url", video.getUrl());
					context.startActivity(intent);
				}

			});

			imageView.setImageResource(R.drawable.msg_group2_icon_notification);

			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);
		}

	}

	/**
	 * Clears the strip and adds one AudioPlayingWeiboImageView per file. Each view is tagged under
	 * TAG_AUDIO_OBJECT with a new ZYAudio built from the file's key and URL, for
	 * onAudioClicklistener to read.
	 */
	private void setAttachVideoView(final LinearLayout videoModule, final ArrayList<SchoolCircleFile> videos) {

		videoModule.removeAllViews();

		for (int i = 0; i < videos.size(); i++) {
			AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(context, null);
			
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.init(AudioPlayingImageView.LTR);
			

			final SchoolCircleFile video = videos.get(i);

			ZYAudio audio = new ZYAudio();
			audio.setFileName(video.getKey());
			audio.setAudioUrl(video.getUrl());
			audio.setStatus(ZYAudio.AudioStatus.PLAYING);

			imageView.setTag(TAG_AUDIO_OBJECT, audio);

			imageView.setOnClickListener(onAudioClicklistener);

			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);
		}

	}

	private void setAttachPicView(final View attachPicModule, final ArrayList<SchoolCircleFile> pics) {

		SchoolCircle weibo = (SchoolCircle) attachPicModule.getTag();
		int weiboId = weibo.getId();

		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);

			if (weiboId > 0) {// 是否点击,相关未发出或者发送失败的微博（id < 0），禁止点击进入大图展示
				imageView.setOnClickListener(attachPicListener);
			}
			else {
				imageView.setOnClickListener(null);
			}

			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			}
			else {
				llImageContainer.addView(imageView, imageLp);
			}

			ImageHolder.setThumbImage(imageView, pics.get(i).getUrl());

		}
	}

	/**
	 * Formats the post's creation time through DatetimeUtil and adds two spaces and the source
	 * string.
	 */
	protected String genSecondLineTextViewContent(final SchoolCircle schoolCircle) {
		// 时间 来源
		return DatetimeUtil.convertDateTime(schoolCircle.getcTime()) + "  " + schoolCircle.getFromString();
	}

	/**
	 * Updates the like before the server answers: flips hasLike, moves the count by one, saves to
	 * the local cache and redraws before the call runs. tag keeps the state from before the tap,
	 * so the background call can choose Like or UnLike and a failure can be undone. For example, 5
	 * likes and not liked becomes 6 and liked; a failed Like sets it back to not liked and 6 − 1 =
	 * 5.
	 */
	private void changeLikeStatus(final SchoolCircle schoolCircle) {
		final boolean tag = schoolCircle.isHasLike();
		if (schoolCircle.isHasLike()) {
			schoolCircle.setHasLike(false);
			schoolCircle.setLikes(schoolCircle.getLikes() - 1);
		}
		else {
			schoolCircle.setHasLike(true);
			schoolCircle.setLikes(schoolCircle.getLikes() + 1);
		}

		SchoolCircleSqlHelper.getInstance(context).updateOneWeibo(schoolCircle);
		notifyDataSetChanged();
		new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if (tag) {
					// 取消赞操作
					SchoolCircleBiz.UnLike(schoolCircle.getId());
				}
				else {
					// 点赞操作
					SchoolCircleBiz.Like(schoolCircle.getId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(final Void result) {

			}

			@Override
			protected void onPostExecute(Boolean succeeded) {
				super.onPostExecute(succeeded);
				// Any failure, the server's or the network's, puts back the state before the tap.
				if (!succeeded) {
					schoolCircle.setHasLike(tag);
					schoolCircle.setLikes(schoolCircle.getLikes() + (tag ? 1 : -1));
					SchoolCircleSqlHelper.getInstance(context).updateOneWeibo(schoolCircle);
					notifyDataSetChanged();
				}
			}
		}.execute();
	}

	/**
	 * Child views of one row, looked up once when the row is inflated and kept while the row is
	 * reused.
	 */
	public class ViewHolder {

		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvWeiboTimeAndFrom;
		TextView tvWeiboContent;
		Button btnShowDetail;
		LinearLayout llTranspondModule;
		NineGridLayout hsAttachPicModule;
		TextView tvActionComment;
		TextView tvActionLike;
		LinearLayout llVideo;
		LinearLayout llVideoMp4;
		TextView tvAttachFileCount;
		TextView tvTransWeiboHasDedeted;
		TextView tvActionDelete;
		TextView tvActionNoreply;
		View tvLine;
	}
}
