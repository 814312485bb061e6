/*
 * Renders the comments on a detail page as list rows and handles the actions on them: opening the
 * author's profile, replying, copying text, viewing attached pictures, playing attached audio and
 * deleting one's own comments. getView binds each Comment through a cached ViewHolder and attaches
 * shared listeners, which read the Comment back from view tags. Replies and deletions branch on
 * which of the inherited subject fields (weibo, readDynamic, careDynamicInfo, habitDynamic,
 * schoolCircle) is set, and that choice decides the composer, the delete request and the count
 * update. A successful delete removes the comment from baseModelList, reports through
 * weiboActionCountChangedListener and redraws the list.
 */
package cn.evvavia.ui.home.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.DensityUtil;
import cn.allrun.android.widget.AudioPlayingImageView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.api.biz.GoodHabitBiz;
import cn.evvavia.api.biz.ReadBiz;
import cn.evvavia.api.biz.SchoolCircleBiz;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.Comment;
import cn.evvavia.model.WeiboVideo;
import cn.evvavia.ui.BaseAct;
import cn.evvavia.ui.findnew.CreateSchoolCircleAct;
import cn.evvavia.ui.home.AudioPlayingWeiboImageView;
import cn.evvavia.ui.home.CreateWeiboAct;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.WeiboMoreOperationUtil;
import cn.evvavia.util.audio.ZYAudio;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.WeiboContentUtil;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.util.ui.image.ImageZoomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 微博详情页面评论列表适配器
 */
public class WeiboCommentAdapter extends WeiboActionContentAdapter {

	/**
	 * View.setTag(int, Object) needs an application resource id as its key, so string resource ids
	 * serve as tag keys here; the index and list keys differ, so both can sit on the same picture
	 * view.
	 */
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	/**
	 * Key under which each audio indicator view carries its ZYAudio, read back by
	 * onAudioClicklistener.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;

	/**
	 * Holds the latest delete task; each call to deleteComment replaces it with a new one.
	 */
	private BizDataAsyncTask<Void> deleteCommentTask;

	public WeiboCommentAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 1.初始化
		ViewHolder vh;
		// Rows are recycled, so the child lookups are done once per inflated view and cached in a
		// ViewHolder stored as a keyed tag.
		if (convertView == null) {
			vh = new ViewHolder();

			convertView = View.inflate(context, R.layout.comment_list_item, null);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_comment_content);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.llVideo = (LinearLayout) convertView.findViewById(R.id.ll_video);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
			vh.ivReply = (ImageView) convertView.findViewById(R.id.iv_reply_comment);

			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}

		// 2.设置数据
		Comment comment = (Comment) baseModelList.get(position);
		
		// 设置头像，并为相应的组件设置Tag标记
		ImageHolder.setAvatar(vh.ivAvatar, comment.getUserface());
		// The shared avatar listener has no position, so the Comment rides on the view's tag.
		vh.ivAvatar.setTag(comment);
		vh.ivAvatar.setOnClickListener(avatarClickListener);
		
		vh.tvName.setText(comment.getUname());
		
		WeiboContentUtil.setCommentContent(context, comment, vh.tvContent);
	
		vh.tvTime.setText(DatetimeUtil.convertDateTime(comment.getTimestamp()));
		
		// 回复
		if(comment.getUid() == App.getCurrentUser().getId()) {
			
			vh.ivReply.setVisibility(View.GONE);
		}
		else {
			
			vh.ivReply.setVisibility(View.VISIBLE);
			vh.ivReply.setTag(comment);
			vh.ivReply.setOnClickListener(replyCommentListener);
		}

		// 3.图片、音频设置
		ArrayList<AttachPic> pics = comment.getAttachPics();
		// 3.1设置图片
		if (pics != null && pics.size() > 0) {
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			vh.hsAttachPicModule.setTag(comment);
			setAttachPicView(vh.hsAttachPicModule, pics);
		} else {
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}

		// 3.2设置声音
		ArrayList<WeiboVideo> videos = comment.getVideos();
		// Also hidden when empty, so audio views from a recycled row don't show under a comment
		// that has none.
		if (videos != null && videos.size() > 0) {
			vh.llVideo.setVisibility(View.VISIBLE);
			setAttachVideoView(vh.llVideo, videos);
		} else {
			vh.llVideo.setVisibility(View.GONE);
		}

		// 4.设置监听器
		convertView.setTag(R.string.convertview_clicklistener_tag, comment);
		convertView.setOnClickListener(convertViewListener);

		// 5.点击拷贝事件 
		final String content = vh.tvContent.getText().toString();
		// The long-click listener makes the text view take touches, so it also gets the row's tag
		// and click listener; a tap on the text then acts like a tap on the row.
		if (content != null) {
			
			vh.tvContent.setOnLongClickListener(new View.OnLongClickListener(){

				public boolean onLongClick(View v) {
					
					WeiboMoreOperationUtil.copyDialog(context, content);
					return true;
				}
				
			});
			
			vh.tvContent.setTag(R.string.convertview_clicklistener_tag, comment);
			vh.tvContent.setOnClickListener(convertViewListener);
		}

		return convertView;
	}

	// 点击评论所在的条目，显示评论对话框———————选中评论点击回复后所调用的方法
	private View.OnClickListener convertViewListener = new View.OnClickListener() {

		public void onClick(View v) {

			Comment comment = (Comment) v.getTag(R.string.convertview_clicklistener_tag);

			// Negative comment ids are ignored. For the current user's own comment the dialog
			// offers reply and delete; anyone else's comment goes straight to the reply composer.
			if (comment.getCommentId() >= 0) {
				
				if(comment.getUid() == App.getCurrentUser().getId()) {
					
					showCommentOperationDialog(comment);
				}
				// 回复别人
				else {
					
					replyComment(comment);
				}
			}
		}
	};

	// 回复
	private View.OnClickListener replyCommentListener = new View.OnClickListener() {

		public void onClick(View v) {

			// The reply icon carries the Comment in its plain tag, set in getView only for other
			// users' comments.
			Comment comment = (Comment) v.getTag();

			if (comment.getCommentId() >= 0) {

				replyComment(comment);
			}
		}
	};

	/**
	 * 回复
	 */
	private void replyComment(Comment comment) {

			
		Intent i = new Intent(context, CreateWeiboAct.class);
		
		// The branches test exact combinations of subject fields in order: read, weibo, care, then
		// habit (which needs the first three null). Any other combination, including all null,
		// falls to the school-circle composer. Every branch passes the comment id and author name
		// so the composer can address the reply; the last argument is the request code the hosting
		// Activity gets back in onActivityResult (100, 11, 102, 103, 106). context must be an
		// Activity for the cast.
		if (weibo == null && readDynamic != null && careDynamicInfo == null){
			i.putExtra(AppConfig.ActionCode.ACTION_KEY, 100);
			i.putExtra("isReadDynamic", readDynamic);
			i.putExtra("commentId", comment.getCommentId());
			i.putExtra("username", comment.getUname());
			ActivityUtil.startActivityForResult((Activity)context, i, 100);
		} else if (weibo != null && readDynamic == null && careDynamicInfo == null){
			i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
			i.putExtra("data", weibo);
			i.putExtra("commentId", comment.getCommentId());
			i.putExtra("username", comment.getUname());
			ActivityUtil.startActivityForResult((Activity)context, i, 11);
		} else if (weibo == null && readDynamic == null && careDynamicInfo != null) {
			i.putExtra(AppConfig.ActionCode.ACTION_KEY, 102);
			i.putExtra("careDynamicInfo", careDynamicInfo);
			i.putExtra("commentId", comment.getCommentId());
			i.putExtra("username", comment.getUname());
			ActivityUtil.startActivityForResult((Activity)context, i, 102);
		} else if (weibo == null && readDynamic == null && careDynamicInfo == null &&  habitDynamic != null){
			//好习惯
			i.putExtra(AppConfig.ActionCode.ACTION_KEY, 103);
			i.putExtra("isHabitDynamic", habitDynamic);
			i.putExtra("commentId", comment.getCommentId());
			i.putExtra("username", comment.getUname());
			ActivityUtil.startActivityForResult((Activity)context, i, 103);
		} else {
			//校园圈
			Intent gotoWriteComment  = new Intent(context, CreateSchoolCircleAct.class);
			gotoWriteComment.putExtra(AppConfig.ActionCode.ACTION_KEY, 105);
			gotoWriteComment.putExtra("schoolCircle", schoolCircle);
			gotoWriteComment.putExtra("commentId", comment.getCommentId());
			gotoWriteComment.putExtra("username", comment.getUname());
			ActivityUtil.startActivityForResult((Activity) context, gotoWriteComment, 106);
		}
	}
	
	
	/* 对自个：回复、删除 */
	/* 对别人：回复 */
	private void showCommentOperationDialog(final Comment comment) {

		AlertDialog.Builder b = new AlertDialog.Builder(context);
		
		// Item positions must match the order of R.array.comment_operation: 0 replies, 1 deletes,
		// any other index does nothing.
		b.setItems(R.array.comment_operation, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0: // 回复

					replyComment(comment);
					break;

				case 1: // 删除
					
					deleteComment(comment);
					break;

				default:
					
					break;
				}
			}
		});

		b.setCancelable(true);
		b.create().show();
	}

	// 删除评论
	private void deleteComment(final Comment comment) {

		deleteCommentTask = new BizDataAsyncTask<Void>() {

			@Override
			protected void onPreExecute() {
				
				// The cast requires context to be a BaseAct; the waiting view is hidden again in
				// onPostExecute.
				super.onPreExecute();
				((BaseAct) context).getWaitingView().show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				
				super.onPostExecute(result);
				((BaseAct) context).getWaitingView().hide();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				
				// Runs off the UI thread. The chosen delete request depends on which subject is
				// set, checked in the order read, care, school circle, weibo, habit; if no branch
				// matches, no request is sent.
				if (weibo == null && careDynamicInfo == null && readDynamic != null){
					ReadBiz.DeleteReadDynamicComment(comment.getCommentId());
				} else if (weibo == null && careDynamicInfo != null && readDynamic == null){
					CareBiz.DeleteCareDynamicComment(comment.getCommentId());
				} else if (weibo == null && careDynamicInfo == null && readDynamic == null && schoolCircle != null){
					SchoolCircleBiz.DeleteSchoolCircleComment(comment.getCommentId());
				} else if (weibo != null && careDynamicInfo == null && readDynamic == null){
					WeiboBiz.deleteComment(comment.getCommentId());
				} else if (weibo == null && careDynamicInfo == null && habitDynamic != null){
					GoodHabitBiz.DeleteHabitDynamicComment(comment.getCommentId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {

				// remove(Object) drops the first element equal to this comment, then the count of
				// the matching subject is updated.
				baseModelList.remove(comment);

				if (weibo == null && careDynamicInfo == null && readDynamic != null){
					
					// Read and care counts are lowered by one locally, e.g. 5 becomes 4, and the
					// updated model goes to the listener.
					readDynamic.setCommont_count(readDynamic.getCommont_count() - 1);	
					weiboActionCountChangedListener.onDeleteSuccessReadDy(readDynamic);
				}else if(weibo == null && careDynamicInfo != null && readDynamic == null){
					
					careDynamicInfo.setComment(careDynamicInfo.getComment() - 1);	
					weiboActionCountChangedListener.onDeleteSuccessGrowUpDy(careDynamicInfo);
				}else if(weibo != null && careDynamicInfo == null && readDynamic == null){
					
					weiboActionCountChangedListener.onActionCountChanged();
					
					// For a weibo the listener is told the counts changed, and a broadcast
					// carrying the weibo lets other screens refresh that item.
					Intent i = new Intent("evvavia.action.updated.one.weibo");
					i.putExtra("model", weibo);
					context.sendBroadcast(i);
				}else if(weibo == null && careDynamicInfo == null && readDynamic == null && schoolCircle != null){
					//校园圈
					weiboActionCountChangedListener.onActionCountChanged();
				}else if(weibo == null && careDynamicInfo == null && readDynamic == null && habitDynamic != null){
					weiboActionCountChangedListener.onActionCountChanged();
				}
				// Redraws the list after the comment was removed from the backing list.
				notifyDataSetChanged();
			}
		};

		deleteCommentTask.execute();
	}


	/* private init func */

	// 初始化附件区
	private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> pics) {

		// Relies on getView having tagged the module with the Comment just before this call.
		Comment weibo = (Comment) attachPicModule.getTag();
		int weiboId = weibo.getCommentId();

		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		// Clears pictures left from a recycled row before adding this comment's ones.
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		imageLp.setMargins(DensityUtil.dip2px(context, 10f), 0, 0, 0);

		// Only the first picture has no left margin, so the row starts flush and the later ones
		// are spaced 10dp apart.
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);

		for (int i = 0; i < pics.size(); i++) {

			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);

			// Each picture carries its own index and the whole list, so the viewer can open at the
			// tapped picture with the rest available.
			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);

			// Pictures open the viewer only when the comment id is above zero; otherwise any
			// listener from a recycled view is removed.
			if (weiboId > 0) {

				imageView.setOnClickListener(attachPicListener);
			} else {

				imageView.setOnClickListener(null);
			}

			// Shows the placeholder until the middle-size thumbnail loads into the view.
			imageView.setImageResource(R.drawable.default_attach_image);

			if (i == 0) {

				llImageContainer.addView(imageView, firstImageLp);
			} else {

				llImageContainer.addView(imageView, imageLp);
			}

			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbMiddleUrl());
		}
	}

	View.OnClickListener attachPicListener = new View.OnClickListener() {
		public void onClick(View v) {

			Intent i = new Intent(context, ImageAct.class);

			i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			// Passes the list stored on the view; the unchecked cast treats the AttachPic list as
			// parcelables for the extra.
			i.putParcelableArrayListExtra("pics", (ArrayList<? extends Parcelable>) v.getTag(ATTACH_PIC_LISTENER_TAG));

			ActivityUtil.startActivity((Context) context, i);
		}
	};

	// 音频
	private void setAttachVideoView(LinearLayout videoModule, ArrayList<WeiboVideo> videos) {

		// Recycled rows may still hold indicators from another comment, so they are cleared first.
		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++) {
			final AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(context, null);

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.init(AudioPlayingImageView.LTR);

			WeiboVideo video = videos.get(i);
			ZYAudio audio = new ZYAudio();
			// The local file name is the MD5 of the audio's name plus ".amr", so the same audio
			// always maps to the same file name.
			audio.setFileName(StringUtil.toMD5String(video.getmName()) + ".amr");
			audio.setAudioUrl(video.getmUrl());

			audio.setStatus(ZYAudio.AudioStatus.PLAYING);
			imageView.setTag(TAG_AUDIO_OBJECT, audio);
			imageView.setOnClickListener(onAudioClicklistener);

			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);
		}
	}

	private View.OnClickListener avatarClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Comment comment = (Comment) v.getTag();

			CommonOperation.showUserInfo(comment.getUid(), comment.getUname(), context);
		}
	};
	
	/**
	 * Hands the tagged audio to the shared player; the status callback hides the playing animation
	 * on IDLE and shows it on PLAYING, and leaves it as is for any other status.
	 */
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;

			ZYAudioPlayer.getInstance().manageAudio(audio, new ZYAudioPlayer.OnAudioStatusChangeListener() {
				public void onAudioStatusChange(ZYAudio audio) {
					if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
						ivPlaying.hide();
					} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
						ivPlaying.show();
					} else {
						audio.getStatus();
						ZYAudio.AudioStatus loadingStatus = ZYAudio.AudioStatus.LOADING;
					}
				}
			});

		}
	};

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {

		ImageView ivAvatar, ivReply;
		TextView tvName, tvContent;
		TextView tvTime;

		HorizontalScrollView hsAttachPicModule;

		LinearLayout llVideo;
	}
}
