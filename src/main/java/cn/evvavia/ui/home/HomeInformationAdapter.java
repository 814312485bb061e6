/*
 * Binds a list of Weibo models to the rows of the home feed list. Items with dataType 1 get a news
 * card that opens a web page. All other items get a full post row: avatar, text, forwarded post,
 * picture grid, voice clips, videos, attachments, and comment, like, share and delete actions.
 * getView stores the Weibo in view tags so that the shared listener fields can read it back on
 * click. Likes change the model and the local cache first and are undone if the server call fails.
 * Deletes ask for confirmation and touch the cache and the list only after the server call
 * succeeds.
 */
package cn.evvavia.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.DensityUtil;
import cn.allrun.android.widget.AudioPlayingImageView;
import cn.allrun.android.widget.BetterHorizontalScrollView;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.BehaviorLogBiz;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.data.WeiboInformationSqlHelper;
import cn.evvavia.model.AttachFile;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.BehaviorLogKey;
import cn.evvavia.model.SharedSource;
import cn.evvavia.model.SupplyDemand.SupplyDemandType;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.model.Weibo;
import cn.evvavia.model.WeiboVideo;
import cn.evvavia.ui.BaseAct;
import cn.evvavia.ui.find.ActivityDetailAct;
import cn.evvavia.ui.find.PolicyDetailAct;
import cn.evvavia.ui.find.RecruitmentDetailAct;
import cn.evvavia.ui.find.SupplyDemandDetailAct;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.ui.share.ShareUtil;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.NetworkFileUtil;
import cn.evvavia.util.WeiboMoreOperationUtil;
import cn.evvavia.util.audio.ZYAudio;
import cn.evvavia.util.audio.ZYAudio.AudioStatus;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.PromptOkCancel;
import cn.evvavia.util.ui.WebAct;
import cn.evvavia.util.ui.WeiboContentUtil;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.util.ui.image.ImageZoomUtil;
import cn.evvavia.util.ui.video.ShowVideoAct;
import cn.evvavia.util.ui.video.Video;
import cn.evvavia.widget.NineGridLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/** 首页 消息 列表 页适配器 */
public class HomeInformationAdapter extends ZYAdapter {

	/**
	 * Two string resource ids are reused as View tag keys. The holder key and the picture-index
	 * key share one id, and the listener key and the picture-list key share the other, so each
	 * pair must only ever be set on different views.
	 */
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
	/**
	 * Key under which setAttachVideoView stores a ZYAudio on each voice-clip view;
	 * onAudioClicklistener reads it back.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;

	/**
	 * Adapter built from a plain Context, so baseFragment stays empty and deleteListener casts the
	 * context to BaseAct to get a waiting view.
	 */
	public HomeInformationAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	/**
	 * Adapter built from a fragment; deleteListener then uses the fragment's waiting view.
	 */
	public HomeInformationAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	/**
	 * Inflates a new row on every call and does not read convertView. The layout depends on
	 * dataType: 1 gives a news card, and anything else gives a post row. Several listeners cast
	 * context to Activity, so the adapter must be given an Activity context.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final Weibo weibo = (Weibo) baseModelList.get(position);
		ViewHolder vh = new ViewHolder();
		if(weibo.getDataType() == 1){
			/**新闻*/
			view = View.inflate(context, R.layout.school_news_list_item, null);
			vh = new ViewHolder();
			vh.ivTopicImage = (ImageView) view.findViewById(R.id.iv_topic_image);
			vh.tvSchoolNewsTopic = (TextView) view.findViewById(R.id.tv_school_news_topic);
			// Alpha 120 out of 255 leaves the topic caption background about half transparent over
			// the picture.
			vh.tvSchoolNewsTopic.getBackground().setAlpha(120);
			vh.tvTime = (TextView) view.findViewById(R.id.tv_time_and_frome);
			view.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
		}else{
			view = View.inflate(context, R.layout.home_information_list_item, null);
			vh.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
			vh.tvUsername = (TextView) view.findViewById(R.id.tv_name);
			vh.tvWeiboTimeAndFrom = (TextView) view.findViewById(R.id.tv_time_and_frome);
			vh.tvWeiboContent = (TextView) view.findViewById(R.id.tv_weibo_content);
			vh.btnShowDetail = (Button) view.findViewById(R.id.btn_show_detail);
			vh.llTranspondModule = (LinearLayout) view.findViewById(R.id.ll_trans_weibo_module);
			vh.hsAttachPicModule = (NineGridLayout) view.findViewById(R.id.hs_attach_pic_module);
			vh.tvActionComment = (TextView) view.findViewById(R.id.tv_wb_action_comment);
			vh.tvActionLike = (TextView) view.findViewById(R.id.tv_wb_action_like);
			vh.tvActionNoReply = (TextView) view.findViewById(R.id.tv_wb_action_no_reply);
			vh.tvReplyMe = (TextView) view.findViewById(R.id.tv_reply_me);
			vh.tvActionShare = (TextView) view.findViewById(R.id.tv_wb_action_share);
			vh.llVideo = (LinearLayout) view.findViewById(R.id.ll_video);
			vh.llVideoMp4 = (LinearLayout) view.findViewById(R.id.ll_videoMp4);
			vh.tvAttachFileCount = (TextView) view.findViewById(R.id.tv_attach_file_count);
			vh.tvTransWeiboHasDedeted = (TextView) view.findViewById(R.id.tv_trans_wb_has_deleted_prompt);
			vh.tvActionDelete = (TextView) view.findViewById(R.id.tv_wb_action_delete);
			vh.tvLine = view.findViewById(R.id.line);
			view.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
		}

		// News cards show only a topic image, the time and source line, and the caption; tapping
		// anywhere on the card opens the item's url in WebAct.
		if(weibo.getDataType() == 1){
			/**新闻*/
			if(weibo.getTopicImage() != null &&
					!"".equals(weibo.getTopicImage())){
				setTopicImage(vh.ivTopicImage, weibo.getTopicImage().getThumbMiddleUrl());
			}
			if(vh.tvTime != null){
				vh.tvTime.setText(DatetimeUtil.convertDateTime(weibo.getTimestamp())
						+ "  "+weibo.getFromString());
			}
			vh.tvSchoolNewsTopic.setText("校讯：" + weibo.getSubject());
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, WebAct.class);
					i.putExtra("url", weibo.getUrl());
					ActivityUtil.startActivity(context, i);
					}
				});
		}else{
			// Ids below zero mark a post that is still being sent; several of the branches below
			// key off this value.
			final int weiboId = weibo.getWeiboId();

			/**
			 * 头像模块
			 */
			ImageHolder.setAvatar(vh.ivAvatar, weibo.getUserface());

			// The avatar's plain tag carries the Weibo so the shared avatarListener can find whose
			// profile to open.
			vh.ivAvatar.setTag(weibo);
			vh.ivAvatar.setOnClickListener(avatarListener);


			vh.tvUsername.setText(weibo.getUsername());
			// While the id is negative, the second line shows the sending prompt instead of the
			// time and source, and commenting and sharing are switched off until the post has a
			// server id.
			if(weiboId < 0){
				vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);

				/**
				 * 动态未成功发送时，转发和评论按钮不可用
				 * */
				vh.tvActionComment.setEnabled(false);
				vh.tvActionShare.setEnabled(false);
			}else{
				vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(weibo));
				vh.tvActionComment.setEnabled(true);
				vh.tvActionShare.setEnabled(true);
			}


			// Category 2 shows the count of items with no reply plus the reply-me label. Tapping
			// the count opens WeiboDetaillinkAct with request code 11.
			if(weibo.getCateId() == 2){
				vh.tvActionNoReply.setVisibility(View.VISIBLE);
				int noReplyCount = weibo.getNotCommentCount();
				// Counts of 100 or more show as 99+, so 100 gives "99+" and 42 gives "42"; the
				// leading spaces are part of the displayed text.
				if(noReplyCount >= 100){
					vh.tvActionNoReply.setText("         99+");
				}else{
					vh.tvActionNoReply.setText("        " + noReplyCount);
				}
				vh.tvReplyMe.setVisibility(View.VISIBLE);
				vh.tvActionNoReply.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, WeiboDetaillinkAct.class);
						i.putExtra("weibo", weibo);
						ActivityUtil.startActivityForResult((Activity)context, i, 11);
					}
				});
			}else{
				vh.tvActionNoReply.setVisibility(View.GONE);
				vh.tvReplyMe.setVisibility(View.GONE);
			}
			// Only category 1 shows the like button. For other categories it is hidden and gets no
			// listener.
			if(weibo.getCateId() == 1){
				vh.tvActionLike.setVisibility(View.VISIBLE);
				vh.tvActionLike.setOnClickListener(bottomOperationListener);
			}else{
				vh.tvActionLike.setVisibility(View.GONE);
			}

			/**
			 * 创建适当的文字内容模块
			 */
			if(weibo.getContent().equals("")){
				vh.tvWeiboContent.setVisibility(View.GONE);
			}
			WeiboContentUtil.setWeiboDetailContent(context, weibo, vh.tvWeiboContent, false);
			// 将Weibo放置在TextView中，以不创建新变量的形式将Weibo传给包装在tvWeiboContent内容中的类使用
			vh.tvWeiboContent.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
			vh.tvWeiboContent.setOnClickListener(convertViewListener);
			// 为了响应复制功能
			final String content = vh.tvWeiboContent.getText().toString();
			if(content != null){
				vh.tvWeiboContent.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						WeiboMoreOperationUtil.copyDialog(context, content);
						return true;
					}
				});
			}

			// The show-detail button is hidden only for a common post with no shared source. In
			// every other case it opens either the Sina page or an in-app detail screen.
			final SharedSource ss = weibo.getSharedSource();
			/**
			 * 判断“查看详情”按钮何时显示
			 */
			if(weibo.isCommonWeibo() && ss == null){
				vh.btnShowDetail.setVisibility(View.GONE);
			}else{
				vh.btnShowDetail.setVisibility(View.VISIBLE);

				// A Sina url takes priority over any shared source or relation id.
				if(weibo.getSinaWeiboUrl() != null){
					vh.btnShowDetail.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(context, WebAct.class);
							i.putExtra("url", weibo.getSinaWeiboUrl());
							ActivityUtil.startActivity((Activity)context, i);
						}
					});
				}else{
					// A shared source's id and type win over the post's own relevancy and relType
					// when both exist.
					vh.btnShowDetail.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(ss != null){
								showDetail(ss.getSourceId(), ss.getSourceType());
							}else{
								showDetail(weibo.getRevelancy(), weibo.getRelType());
							}
						}
					});
				}
			}

			/**
			 * 创建适当的转发模块。
			 */
			final Weibo transpond = weibo.getTranspond();
			// setTranspondWeibo fills the nested forward block and wires its own listeners.
			if(transpond != null){
				vh.llTranspondModule.setVisibility(View.VISIBLE);
				setTranspondWeibo(weibo, transpond, vh.llTranspondModule);
			}else{
				vh.llTranspondModule.setVisibility(View.GONE);
			}
			if(weibo.isTransWbHasDel()){
				vh.tvTransWeiboHasDedeted.setVisibility(View.VISIBLE);
			}else{
				vh.tvTransWeiboHasDedeted.setVisibility(View.GONE);
			}


			/**
			 * 设置顶级消息图片内容
			 */
			ArrayList<AttachPic> pics = weibo.getAttachPics();
			// Top-level pictures appear only when there is no forwarded post and the forward is
			// not marked deleted, so a forward row shows just the forwarded post's pictures.
			// getAttachPics must not be null, because size is called on it.
			if(transpond == null && !weibo.isTransWbHasDel() && pics.size() > 0){
				vh.hsAttachPicModule.setVisibility(View.VISIBLE);
				vh.hsAttachPicModule.setTag(weibo);

				vh.hsAttachPicModule.setImagesData(pics);
			}else{
				vh.hsAttachPicModule.setVisibility(View.GONE);
			}

			/**
			 * 设置评论、点赞数
			 */
			int commentCount = weibo.getComment();
			// Same 99+ cap as above, so a count of 150 shows "99+". The trailing character is a
			// full-width space.
			if(commentCount >= 100){
				vh.tvActionComment.setText("         99+　");
			}else{
				vh.tvActionComment.setText("         " + commentCount + "　");
			}
			int likeCount = weibo.getLikes();
			if(likeCount >= 100){
				vh.tvActionLike.setText("         99+　");
			}else{
				vh.tvActionLike.setText("         " + likeCount + "　");
			}
			/**
			 * 设置语音模块
			 */
			ArrayList<WeiboVideo> videos = weibo.getVideos();
			// These WeiboVideo items are voice clips, and setAttachVideoView gives each one a play
			// button.
			if(videos != null && videos.size() > 0){
				vh.llVideo.setVisibility(View.VISIBLE);
				setAttachVideoView(vh.llVideo, videos);
			}else{
				vh.llVideo.setVisibility(View.GONE);
			}

			/**
			 * 设置视频模块
			 */
			ArrayList<Video> videomp4s = weibo.getVideoMp4s();
			// Real video files, each shown as a tappable icon that opens ShowVideoAct.
			if(videomp4s != null && videomp4s.size() > 0){
				vh.llVideoMp4.setVisibility(View.VISIBLE);
				setAttachVideoMp4View(vh.llVideoMp4, videomp4s);
			}else{
				vh.llVideoMp4.setVisibility(View.GONE);
			}

			/**
			 * 设置底端附件按钮
			 */
			int fileCount = weibo.getAttacheFiles().size();
			// The attachment count doubles as a button; bottomOperationListener opens the file
			// list dialog when it is tapped.
			if(fileCount > 0){
				vh.tvAttachFileCount.setVisibility(View.VISIBLE);
				vh.tvAttachFileCount.setText(""+fileCount);
			}else{
				vh.tvAttachFileCount.setVisibility(View.GONE);
			}
			/**
			 * 设置底端按钮是否为选中
			 */
			vh.tvActionLike.setSelected(weibo.hasLike());

			// The delete button and its divider are shown only when the post's uid equals the
			// signed-in user's id.
			if(weibo.getUid() == App.getCurrentUser().getId()){
				vh.tvActionDelete.setVisibility(View.VISIBLE);
				vh.tvLine.setVisibility(View.VISIBLE);
			}else{
				vh.tvActionDelete.setVisibility(View.GONE);
				vh.tvLine.setVisibility(View.GONE);
			}

			vh.tvActionComment.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
			vh.tvActionLike.setTag(weibo);
			vh.tvAttachFileCount.setTag(weibo);
			vh.tvActionDelete.setTag(weibo);
			vh.tvActionShare.setTag(weibo);
			vh.tvActionComment.setOnClickListener(convertViewListener);
			vh.tvAttachFileCount.setOnClickListener(bottomOperationListener);
			vh.tvActionShare.setOnClickListener(bottomOperationListener);
			vh.tvActionDelete.setOnClickListener(deleteListener);
			// The row's keyed tag feeds convertViewListener. Row taps are cleared while the post
			// is still sending, so no detail screen opens for a post without a server id.
			view.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
			if(weiboId < 0){
				view.setOnClickListener(null);
			}else{
				view.setOnClickListener(convertViewListener);
			}

		}
		return view;
	}
	/**
	 * Holds the views of either layout. News cards fill only the last three fields, and post rows
	 * fill the rest.
	 */
	public class ViewHolder{
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvWeiboTimeAndFrom;
		TextView tvWeiboContent;
		Button btnShowDetail;
		LinearLayout llTranspondModule;
		NineGridLayout hsAttachPicModule;
		TextView tvActionComment;
		TextView tvActionLike;
		TextView tvActionNoReply;
		TextView tvReplyMe;
		TextView tvActionShare;
		LinearLayout llVideo;
		LinearLayout llVideoMp4;
		TextView tvAttachFileCount;
		TextView tvTransWeiboHasDedeted;
		TextView tvActionDelete;
		View tvLine;
		ImageView ivTopicImage;
		TextView tvSchoolNewsTopic;
		TextView tvTime;
	}

	/**
	 * Shows the waiting view and deletes the post on the server in the background. Only on success
	 * does it flag the model as deleted, drop it from the local cache and from baseModelList, and
	 * refresh the list.
	 */
	private void deleteWeibo(Weibo weibo, WaitingView waitingView, Context context) {
 		new BizDataAsyncTask<Void>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				WeiboBiz.deleteWeibo(weibo.getWeiboId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				weibo.setDel(true);
				WeiboInformationSqlHelper.getInstance(context).deleteOneWeibo(weibo.getWeiboId());
				baseModelList.remove(weibo);
				notifyDataSetChanged();
			}

			// Runs after both success and failure, so the waiting view is hidden either way.
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}
		}.execute();
	}

	/**
	 * 显示附件列表
	 */
	private void showAttachFileDialog(final List<AttachFile> files){
		// The names array keeps the list's order, so the tapped index `which` maps straight back
		// to files.get(which) for the download. An empty list gives a dialog with a title and no
		// items.
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		String[] fileNameArray = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}
		b.setItems(fileNameArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				NetworkFileUtil.download(context, files.get(which));
			}
		});
		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();
	}

	/**
	 * Clears the container first, then adds one icon per video. Each click handler captures its
	 * own Video, so the taps open that video's path in ShowVideoAct.
	 */
	private void setAttachVideoMp4View(LinearLayout videoModule, final ArrayList<Video> videos) {
		videoModule.removeAllViews();
		for(int i = 0; i < videos.size(); i++){
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);
			final int index = i;
			final Video video = videos.get(index);
			imageView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ShowVideoAct.class);
					intent.putExtra("url", video.getPath());
					context.startActivity(intent);
				}
			});
			imageView.setImageResource(R.drawable.msg_group2_icon_notification);
			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);
		}

	}
	/*播放语音*/
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The ZYAudio comes from the tag set in setAttachVideoView, and the view is cast to
			// AudioPlayingWeiboImageView, so this listener must only be attached to views built
			// there.
			final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;
			ZYAudioPlayer.getInstance().manageAudio(audio, new ZYAudioPlayer.OnAudioStatusChangeListener() {
				@Override
				public void onAudioStatusChange(ZYAudio audio) {
					// The playing animation is shown while the player reports PLAYING and hidden
					// on IDLE; a LOADING status leaves it as it is.
					if(audio.getStatus() == ZYAudio.AudioStatus.IDLE){
						ivPlaying.hide();
					}else if(audio.getStatus() == ZYAudio.AudioStatus.PLAYING){
						ivPlaying.show();
					}else if(audio.getStatus() == ZYAudio.AudioStatus.LOADING){

					}
				}
			});
		}
	};
	/*
	 * 设置语音 */
	private void setAttachVideoView(LinearLayout videoModule, final ArrayList<WeiboVideo> videos) {
		// Clears the container, then adds one play button per clip, each tagged with its own
		// ZYAudio.
		videoModule.removeAllViews();
		for(int i = 0; i < videos.size(); i++){
			AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(context, null);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);

			imageView.init(AudioPlayingImageView.LTR);
			final int index = i;
			final WeiboVideo video = videos.get(index);
			ZYAudio audio = new ZYAudio();
			// The cache file name is the MD5 of the clip name plus .amr, so clips with the same
			// name share one local file.
			audio.setFileName(StringUtil.toMD5String(video.getmName()) + ".amr");
			audio.setAudioUrl(video.getmUrl());
			audio.setStatus(AudioStatus.PLAYING);
			imageView.setTag(TAG_AUDIO_OBJECT, audio);
			imageView.setOnClickListener(onAudioClicklistener);
			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);
		}
	}

	/**
	 * Opens ImageAct at the tapped picture. It reads the index and the whole picture list from the
	 * two keyed tags that setAttachPicView puts on every thumbnail.
	 */
	View.OnClickListener attachPicListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, ImageAct.class);
			i.putExtra("index", (Integer)v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putParcelableArrayListExtra("pics", (ArrayList<? extends Parcelable>)v.getTag(ATTACH_PIC_LISTENER_TAG));
			ActivityUtil.startActivity(context, i);
		}
	};
	/**
	 * 创建适当的图片模块
	 *
	 * @param attachPicModule
	 * @param pics
	 */
	private void setAttachPicView(View attachPicModule,
			ArrayList<AttachPic> pics) {
		// The Weibo is read from the container's plain tag, so the caller must set that tag before
		// calling, as setTranspondWeibo does.
		Weibo weibo = (Weibo) attachPicModule.getTag();
		int weiboId = weibo.getWeiboId();
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		// Only later thumbnails get a 6dp left margin; the first uses firstImageLp with no margin,
		// so the row starts flush.
		imageLp.setMargins(DensityUtil.dip2px(context, 6), 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);
		for(int i = 0; i < pics.size(); i++){
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);

			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
			// Thumbnails open the viewer only for posts with a positive id; for zero or negative
			// ids the click listener is cleared.
			if(weiboId > 0){
				imageView.setOnClickListener(attachPicListener);
			}else{
				imageView.setOnClickListener(null);
			}
			imageView.setImageResource(R.drawable.default_attach_image);
			if(i == 0){
				llImageContainer.addView(imageView, firstImageLp);
			}else{
				llImageContainer.addView(imageView, imageLp);
			}

			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbMiddleUrl());
		}

	}

	/**
	 * Builds the row's second line as the converted timestamp, two spaces, then the source text.
	 * Subclasses may override it.
	 */
	protected String genSecondLineTextViewContent(Weibo weibo) {
		return DatetimeUtil.convertDateTime(weibo.getTimestamp())
				+ "  "+weibo.getFromString();
	}

	/**
	 * 创建适当的转发模块。
	 *
	 * @param originalWeibo
	 * @param transWeibo
	 * @param llTransWeibo
	 */
	private void setTranspondWeibo(final Weibo originalWeibo,
			final Weibo transWeibo, LinearLayout llTransWeibo) {
		/**初始化转发模块变量*/
		TextView tvContent = (TextView) llTransWeibo.findViewById(R.id.tv_trans_weibo_content);
		Button btnShowDetail = (Button) llTransWeibo.findViewById(R.id.btn_trans_show_detail);
		BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo.findViewById(R.id.hs_trans_attach_pic_module);
		TextView tvAttachFileCount = (TextView) llTransWeibo.findViewById(R.id.tv_trans_attach_file_count);

		// This listener captures the forwarded post, so the dialog lists the forwarded post's own
		// files rather than the outer post's.
		tvAttachFileCount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAttachFileDialog(transWeibo.getAttacheFiles());
			}
		});
		tvContent.setText(transWeibo.getContent());

		/**创建适当的文字内容模块*/
		WeiboContentUtil.setWeiboDetailContent(context, transWeibo, tvContent, true);
		// The keyed tag holds the outer post, so tapping the forwarded text opens the detail of
		// the post that forwarded it.
		tvContent.setTag(CONVERT_VIEW_LISTENER_TAG, originalWeibo);
		tvContent.setOnClickListener(convertViewListener);

		final SharedSource ss = transWeibo.getSharedSource();
		/**判断“查看详情”按钮何时显示*/
		if(transWeibo.isCommonWeibo() && ss == null){
			btnShowDetail.setVisibility(View.GONE);
		}else{
			btnShowDetail.setVisibility(View.VISIBLE);

			// Same show-detail rules as the top-level button, applied to the forwarded post.
			if(transWeibo.getSinaWeiboUrl() != null){
				btnShowDetail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, WebAct.class);
						i.putExtra("url", transWeibo.getSinaWeiboUrl());
						ActivityUtil.startActivity((Activity)context, i);
					}
				});
			}else{
				btnShowDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ss != null){
							showDetail(ss.getSourceId(), ss.getSourceType());
						}else{
							showDetail(transWeibo.getRevelancy(), transWeibo.getRelType());
						}
					}
				});
			}
		}

		/**创建适当的图片模块*/
		if(transWeibo.getAttachPics().size() > 0){
			hsPics.setVisibility(View.VISIBLE);

			// setAttachPicView reads this tag back, so it has to be set before the call.
			hsPics.setTag(transWeibo);
			setAttachPicView(hsPics, transWeibo.getAttachPics());
		}else{
			hsPics.setVisibility(View.GONE);
		}

		/**创建适当的附件模块*/
		if(transWeibo.getAttacheFiles().size() > 0){
			tvAttachFileCount.setVisibility(View.VISIBLE);
			tvAttachFileCount.setText(""+transWeibo.getAttacheFiles().size());
		}else{
			tvAttachFileCount.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断将要跳转到哪个页面
	 *
	 * @param relevancy
	 * @param relType
	 */
	private void showDetail(int relevancy, int relType) {
		// Maps relType to a detail screen and passes the id under "id". Type 9 opens the
		// recruitment screen; types 10 and 11 both open the supply and demand screen, with "from"
		// set to supply or to demand; 12 opens the activity screen and 13 the policy screen. Any
		// other type does nothing.
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", relevancy);
		switch (relType) {
		case 9:
			intent.setClass(context, RecruitmentDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 10:
			intent.setClass(context, SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemandType.SUPPLY.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 11:
			intent.setClass(context, SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemandType.DEMAND.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 12:
			intent.setClass(context, ActivityDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 13:
			intent.setClass(context, PolicyDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 单击内容时打开动态详情
	 */
	View.OnClickListener convertViewListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// When the tap landed on a clickable word span in the text, the span's flag suppresses
			// opening the detail. Otherwise the post from the keyed tag opens in WeiboDetailAct
			// with request code 30.
			if(!WeiboContentUtil.MyClickableSpan.isWordClicked){
				Weibo weibo = (Weibo) v.getTag(CONVERT_VIEW_LISTENER_TAG);
				Intent i = new Intent(context, WeiboDetailAct.class);
				i.putExtra("weibo", weibo);
				ActivityUtil.startActivityForResult((Activity)context, i, 30);
			}
		}
	};

	/**
	 * 用户头像按钮单击监听
	 */
	View.OnClickListener avatarListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the Weibo from the avatar's plain tag and opens that author's profile.
			Weibo weibo = (Weibo) v.getTag();
			CommonOperation.showUserInfo(weibo.getUid(), weibo.getUsername(), context);
		}
	};

	/**
	 * 底端转发、评论、点赞按钮监听
	 */
	View.OnClickListener bottomOperationListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every case reads the Weibo from the plain tag, and each button this listener is
			// attached to sets it in getView.
			final Weibo weibo = (Weibo) v.getTag();
			BehaviorLogBiz behaviorLogBiz = new BehaviorLogBiz();
			// Share, like and attachment taps are chosen by view id. Ids that match no case do
			// nothing.
			switch (v.getId()) {
			case R.id.tv_wb_action_share:
				MobclickAgent.onEvent(context, UmengEventKey.NOTICE_SHARE);
				ShareUtil.ShareWeibo(context, weibo);
				break;
			case R.id.tv_wb_action_comment:
				MobclickAgent.onEvent(context, UmengEventKey.NOTICE_REPLY);
				behaviorLogBiz.behavi(context, weibo.getCompanyId(), BehaviorLogKey.NOTICE_REPLY);
				Intent i = new Intent(context, CreateWeiboAct.class);
				i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
				i.putExtra("data", weibo);
				ActivityUtil.startActivityForResult((Activity) context, i, 11);
				break;
			case R.id.tv_wb_action_like:
				MobclickAgent.onEvent(context, UmengEventKey.NOTICE_LIKE);
				changeLikeStatus(weibo);
				break;
			case R.id.tv_attach_file_count:
				showAttachFileDialog(weibo.getAttacheFiles());
				break;
			}
		}
	};

	View.OnClickListener deleteListener = new OnClickListener() {


		@Override
		public void onClick(View v) {
			final Weibo weibo = (Weibo) v.getTag();
			final WaitingView waitingView;
			// Uses the fragment's waiting view when the adapter was built from a fragment;
			// otherwise the context must be a BaseAct.
			if (baseFragment != null) {
				waitingView = baseFragment.getWaitView();
			} else {
				waitingView = ((BaseAct)context).getWaitingView();
			}

			/**弹出确定框*/
			new PromptOkCancel(context) {
				@Override
				protected void onOk() {
					deleteWeibo(weibo, waitingView, context);
				}
			}.show(R.string.prompt, R.string.confirm_delete_this_weibo);
		}
	};

	/**
	 * Toggles the like at once in the model, the local cache and the list, then sends the request
	 * in the background. tag keeps the state from before the tap, and it picks both the request
	 * (unlike if the post was liked) and the rollback.
	 */
	private void changeLikeStatus(final Weibo weibo) {
		final boolean tag = weibo.hasLike();

		if(weibo.hasLike()){
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes()-1);
		}else{
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes()+1);
		}
		WeiboInformationSqlHelper.getInstance(context).updateOneWeibo(weibo);
		notifyDataSetChanged();
		new BizDataAsyncTask<Void>(){

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if (tag) {
					WeiboBiz.unlikeWeibo(weibo.getWeiboId());
				} else {
					WeiboBiz.likeWeibo(weibo.getWeiboId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {

			}

			@Override
			protected void onPostExecute(Boolean succeeded) {
				super.onPostExecute(succeeded);
				// Any failure, the server's or the network's, puts back the state before the tap.
				if (!succeeded) {
					weibo.setHasLike(tag);
					// Example: a liked post with 5 likes becomes unliked with 4 after the tap; on
					// failure tag is true, so hasLike goes back to true and the count back to 5.
					weibo.setLikes(weibo.getLikes() + (tag ? 1 : -1));
					WeiboInformationSqlHelper.getInstance(context).updateOneWeibo(weibo);
					notifyDataSetChanged();
				}
			}
		}.execute();
	}

	private void setTopicImage(ImageView imageView, String imageUrl) {
		// The height is three quarters of the screen width, using integer division, so a
		// 1080-pixel wide screen gives 810. The default picture shows until the full-size image
		// loads.
		int height = App.screenWidth * 3 / 4;
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = height;
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.drawable.default_attach_image);
		ImageHolder.setOriginalImage(imageView, imageUrl);
	}
}
