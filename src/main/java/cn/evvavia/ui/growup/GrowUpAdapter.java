/*
 * Builds list rows that pair a teacher care entry with a parent care entry, both read from two
 * parallel lists at the same position. getView inflates a fresh row, fills a ViewHolder, and for
 * each non-empty side sets the date, name, text, picture thumbnails, audio clips and mp4 icons.
 * The listeners stored in fields find their data through view tags: pictures open an image viewer,
 * audio clips go to the shared player, mp4 icons open a video screen, and the teacher side's
 * delete and share buttons carry a CareTempInfo. Deleting asks for confirmation, runs a background
 * call, then refreshes the list and passes the row position to the subclass's deleteCare.
 */
package cn.evvavia.ui.growup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.DensityUtil;
import cn.allrun.android.widget.AudioPlayingImageView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.Care;
import cn.evvavia.model.Weibo;
import cn.evvavia.model.WeiboVideo;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.ui.home.AudioPlayingWeiboImageView;
import cn.evvavia.ui.home.WeiboDetailAct;
import cn.evvavia.ui.share.ShareUtil;
import cn.evvavia.util.WeiboMoreOperationUtil;
import cn.evvavia.util.audio.ZYAudio;
import cn.evvavia.util.audio.ZYAudio.AudioStatus;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.audio.ZYAudioPlayer.OnAudioStatusChangeListener;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.PromptOkCancel;
import cn.evvavia.util.ui.WeiboContentUtil;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.util.ui.image.ImageZoomUtil;
import cn.evvavia.util.ui.video.ShowVideoAct;
import cn.evvavia.util.ui.video.Video;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class GrowUpAdapter extends GrowUPAdapterBase{
	 /**
	  * Pairs a care with the row position it was shown at, so the delete flow can report that
	  * position to deleteCare after the server call succeeds.
	  */
	 class CareTempInfo{
			private Care care;
			private int position;
			public CareTempInfo(Care cCare,int nPosition){
				care = cCare;
				position = nPosition;
			}
			public Care getCare() {
				return care;
			}
			public int getPosition() {
				return position;
			}
			
			public void setPosition(int position) {
				this.position = position;
			}
			
			public void setCare(Care care) {
				this.care = care;
			}
		}
		/**
		 * Tag keys for View.setTag(int, Object); this one shares its resource id with
		 * ATTACH_PIC_INDEX_TAG, so the two must never be set on the same view.
		 */
		public final static int CONVERT_VIEW_HOLDER_TAG =R.string.app_name;
		/**
		 * Shares its id with ATTACH_PIC_LISTENER_TAG; it is set on the row and content views,
		 * while the picture keys are set only on the generated thumbnail ImageViews.
		 */
		public final static int CONVERT_VIEW_LISTENER_TAG =R.string.sending_weibo;
		public final static int ATTACH_PIC_LISTENER_TAG =R.string.sending_weibo;
		public final static int ATTACH_PIC_INDEX_TAG =R.string.app_name;
		/**
		 * Key under which each audio clip view holds its ZYAudio, read back by
		 * onAudioClicklistener.
		 */
		private static final int TAG_AUDIO_OBJECT =R.string.about;
		private List<BaseModel> teachers;
		private List<BaseModel> parents;
		/**
		 * Keeps its own references to the lists given to the base class; getView reads both at the
		 * same position, so every position it is asked for must exist in both lists.
		 */
		public GrowUpAdapter(List<BaseModel> list1, List<BaseModel> list2, Context context) {
			super(list1, list2, context);
			teachers = list1;
			parents = list2;
		}

		public GrowUpAdapter(List<BaseModel> list1, List<BaseModel> list2, BaseFragment homeWorkFragment) {
			super(list1, list2, homeWorkFragment);
			teachers = list1;
			parents = list2;
		}
		
		@SuppressLint("SimpleDateFormat")
		protected String genSecondLineTextViewContent(long careTimestamp,
				String format) {

			// The timestamp is taken as seconds and scaled to milliseconds; for example 86400
			// becomes 86400000 ms, which formats as 01月02日 with "MM月dd日" in a UTC time zone.
			long jTime = careTimestamp * 1000;
			SimpleDateFormat df = new SimpleDateFormat(format);

			return df.format(jTime);
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Both lists must hold Care objects, since each entry is cast without a check.
			Care careT = (Care)teachers.get(position);
			Care careP = (Care)parents.get(position);
			View view = null;
			// A new row is inflated on every call and convertView is ignored, so each row starts
			// from the layout's default texts and visibilities.
			view = View.inflate(context, R.layout.growup_list_item, null);
			ViewHolder vh = new ViewHolder(); // 创建ViewHodler对象
			vh.tvWeiboTimeAndFrom = (TextView) view
					.findViewById(R.id.tv_time_and_frome);
			vh.tvHomeWorkContent = (TextView) view
					.findViewById(R.id.tv_weibo_content);
			vh.hsAttachPicModule = (HorizontalScrollView) view
					.findViewById(R.id.hs_attach_pic_module);
			
			vh.llVideo = (LinearLayout) view.findViewById(R.id.ll_video);
			vh.llVideoMp4 = (LinearLayout) view.findViewById(R.id.ll_videoMp4);
			vh.tvName = (TextView) view
					.findViewById(R.id.tv_name);

			vh.ivActionDelete = (LinearLayout) view.findViewById(R.id.iv_delete);
			vh.ivActionShare = (LinearLayout) view.findViewById(R.id.iv_share);
			vh.linearLayoutOpration = (LinearLayout) view.findViewById(R.id.linearLayoutOpration);

			vh.tvWeiboTimeAndFrom1 = (TextView) view
					.findViewById(R.id.tv_time_and_frome1);
			vh.tvHomeWorkContent1 = (TextView) view
					.findViewById(R.id.tv_weibo_content1);
			
			vh.hsAttachPicModule1 = (HorizontalScrollView) view
					.findViewById(R.id.hs_attach_pic_module1);
			vh.llVideo1 = (LinearLayout) view.findViewById(R.id.ll_video1);
			vh.llVideoMp41 = (LinearLayout) view.findViewById(R.id.ll_videoMp41);
			vh.tvName1 = (TextView) view
					.findViewById(R.id.tv_name1);

			view.setTag(CONVERT_VIEW_HOLDER_TAG, vh);

			
			// An entry flagged empty keeps its half of the row INVISIBLE rather than GONE, so the
			// other half keeps its place.
			if (careT.getIsEmpty() == 1) {
				view.findViewById(R.id.linearLayoutTeacher).setVisibility(View.INVISIBLE);
			}
			else {
				view.findViewById(R.id.linearLayoutTeacher).setVisibility(View.VISIBLE);
						
				int careTId = careT.getCareId();
				// A negative care id shows the sending string instead of a date.
				if (careTId < 0)
					vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);
				else
					vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(
							careT.getTimestamp(), "MM月dd日"));
				// An empty username leaves the name view with whatever text the freshly inflated
				// layout gives it.
				if(careT.getUsername().length() > 0)
					vh.tvName.setText(careT.getUsername());

				vh.tvHomeWorkContent.setText(careT.getContent());
				WeiboContentUtil.setHomeWorkDetailContent(context,
						careT.getContent(), vh.tvHomeWorkContent, false);
				vh.tvHomeWorkContent.setTag(CONVERT_VIEW_LISTENER_TAG, careT);
				// Empty content hides the text view; getContent is called without a null check, so
				// it must return a string.
				if(careT.getContent().equals(""))
					vh.tvHomeWorkContent.setVisibility(View.GONE);
				else
					vh.tvHomeWorkContent.setVisibility(View.VISIBLE);

				// attach pics
				final String content = (String) vh.tvHomeWorkContent.getText().toString();
				// Long-press copies the text as it reads after WeiboContentUtil has formatted it,
				// not the raw content.
				if (null != content) {
					vh.tvHomeWorkContent.setOnLongClickListener(new View.OnLongClickListener(){
						public boolean onLongClick(View v) {
							WeiboMoreOperationUtil.copyDialog(context,content);
							return true;
						}
					});
				}
				ArrayList<AttachPic> pics = careT.getAttachPics();
				// getAttachPics is used without a null check, unlike the video lists below.
				if (pics.size() > 0) {
					vh.hsAttachPicModule.setVisibility(View.VISIBLE);
					// The care must be tagged on the scroll view before setAttachPicView, which
					// reads it back to decide whether thumbnails are clickable.
					vh.hsAttachPicModule.setTag(careT);
					setAttachPicView(vh.hsAttachPicModule, pics);
				} else {
					vh.hsAttachPicModule.setVisibility(View.GONE);
				}
				
				
				// video 老视频
				ArrayList<WeiboVideo> videos = careT.getVideos();
				if (videos != null&&videos.size() > 0) {
					vh.llVideo.setVisibility(View.VISIBLE);
					setAttachVideoView(vh.llVideo, videos);
				} else {
					vh.llVideo.setVisibility(View.GONE);
				}
				// video 新视频
				ArrayList<Video> videoMp4s = careT.getVideoMp4s();
				if (videoMp4s != null&&videoMp4s.size() > 0) {
					vh.llVideoMp4.setVisibility(View.VISIBLE);
					setAttachVideoMp4View(vh.llVideoMp4, videoMp4s);
				} else {
					vh.llVideoMp4.setVisibility(View.GONE);
				}
				
				view.setTag(CONVERT_VIEW_LISTENER_TAG, careT);
				// The delete/share bar appears only when the entry's uid equals the signed-in
				// user's id.
				if(careT.getUid() == App.getCurrentUser().getId())
					vh.linearLayoutOpration.setVisibility(View.VISIBLE);
				else
					vh.linearLayoutOpration.setVisibility(View.GONE);
				
				// Delete and share each get their own CareTempInfo holding this row's position;
				// the parent side below wires neither.
				vh.ivActionDelete.setTag(new CareTempInfo(careT,position));
				vh.ivActionDelete.setOnClickListener(deleteListener);
				
				
				vh.ivActionShare.setTag(new CareTempInfo(careT,position));
				vh.ivActionShare.setOnClickListener(shareListener);
				
			}
			
			
			if (careP.getIsEmpty() == 1) {
				view.findViewById(R.id.linearLayoutParent).setVisibility(View.INVISIBLE);				
			}
			else {
				view.findViewById(R.id.linearLayoutParent).setVisibility(View.VISIBLE);
								
				int carePId = careP.getCareId();
				if (carePId < 0)
					vh.tvWeiboTimeAndFrom1.setText(R.string.sending_weibo);
				else
					vh.tvWeiboTimeAndFrom1.setText(genSecondLineTextViewContent(
							careP.getTimestamp(), "MM月dd日"));
				if(careP.getUsername().length() > 0)
					vh.tvName1.setText(careP.getUsername());

				if(careP.getContent().equals(""))
					vh.tvHomeWorkContent1.setVisibility(View.GONE);
				else
					vh.tvHomeWorkContent1.setVisibility(View.VISIBLE);
				
				vh.tvHomeWorkContent1.setText(careP.getContent());
				WeiboContentUtil.setHomeWorkDetailContent(context,
						careP.getContent(), vh.tvHomeWorkContent1, false);
				vh.tvHomeWorkContent1.setTag(CONVERT_VIEW_LISTENER_TAG, careP);
				
				
				// attach pics
				final String content = (String) vh.tvHomeWorkContent1.getText().toString();
				if (null != content) {
					vh.tvHomeWorkContent1.setOnLongClickListener(new View.OnLongClickListener() {
								public boolean onLongClick(View v) {
									WeiboMoreOperationUtil.copyDialog(context,content);
									return true;
								}
							});
				}
				
				ArrayList<AttachPic> pics = careP.getAttachPics();
				if (pics.size() > 0) {
					vh.hsAttachPicModule1.setVisibility(View.VISIBLE);
					vh.hsAttachPicModule1.setTag(careP);
					setAttachPicView(vh.hsAttachPicModule1, pics);
				} else {
					vh.hsAttachPicModule1.setVisibility(View.GONE);
				}
				
				// video 老视频
				ArrayList<WeiboVideo> videos = careP.getVideos();
				if (videos != null&&videos.size() > 0) {
					vh.llVideo1.setVisibility(View.VISIBLE);
					setAttachVideoView(vh.llVideo1, videos);
				} else {
					vh.llVideo1.setVisibility(View.GONE);
				}
				// video 新视频
				ArrayList<Video> videoMp4s = careP.getVideoMp4s();
				if (videoMp4s != null&&videoMp4s.size() > 0) {
					vh.llVideoMp41.setVisibility(View.VISIBLE);
					setAttachVideoMp4View(vh.llVideoMp41, videoMp4s);
				} else {
					vh.llVideoMp41.setVisibility(View.GONE);
				}

			}
			
			return view;
		}

	/**
	 * 删除
	 */
	private void deleteWeibo(final CareTempInfo careTempInfo){
		BizDataAsyncTask<Void>  loadAsy = new BizDataAsyncTask<Void>(){

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// The server delete needs the care id, the current user's default org and the
				// care's receiver.
				CareBiz.deleteCare(careTempInfo.getCare().getCareId(),App.getCurrentUser().getDefaultOrgId(),careTempInfo.getCare().getReceiver());
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onExecuteSucceeded(Void result) {

				// The position is read before the list is refreshed and is then handed to the
				// subclass, which removes the entry.
				int tempPosition = careTempInfo.getPosition();
				if(parents.get(careTempInfo.getPosition()) != null) {

					int size = ((Care)(parents.get(careTempInfo.getPosition()))).getIsEmpty();
				}
				notifyDataSetChanged();
				deleteCare(tempPosition);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

			}};
			loadAsy.execute();
	}
	protected abstract void deleteCare(int position);
		
			
		/**
		 * Fields without a suffix belong to the teacher half; those ending in 1 belong to the
		 * parent half.
		 */
		public class ViewHolder {
			ImageView imageViewHead;
			ImageView imageViewHead1;
			TextView tvWeiboTimeAndFrom;
			TextView tvName;
			TextView tvHomeWorkContent;
			HorizontalScrollView hsAttachPicModule;
			LinearLayout llVideo;
			LinearLayout llVideoMp4;
			LinearLayout linearLayoutOpration;		
			LinearLayout ivActionDelete;
			LinearLayout ivActionShare;
			boolean IsEmpty;
			boolean IsEmpty1;
			TextView tvWeiboTimeAndFrom1;
			TextView tvHomeWorkContent1;
			TextView tvName1;
			HorizontalScrollView hsAttachPicModule1;
			LinearLayout llVideo1;
			LinearLayout llVideoMp41;
		}

		
		
		private OnClickListener onAudioClicklistener =  new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ZYAudio was attached by setAttachVideoView; the player decides whether to
				// start or stop it and reports status changes.
				ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
				final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;
				ZYAudioPlayer.getInstance().manageAudio(audio,new OnAudioStatusChangeListener(){

					@Override
					public void onAudioStatusChange(ZYAudio audio) {
						// IDLE hides the playing animation and PLAYING shows it, while LOADING
						// leaves it as it is.
						if (audio.getStatus() == AudioStatus.IDLE ) {
							ivPlaying.hide();
						} else if (audio.getStatus() == AudioStatus.PLAYING) {
							ivPlaying.show();
						}else if(audio.getStatus() == AudioStatus.LOADING){
							
						}
					}});
				
            }
		};
		
	/**
	 * 删除
	 */
	OnClickListener deleteListener =  new OnClickListener() {
        @Override
        public void onClick(final View v) {
        	// The tag is the CareTempInfo set in getView; the delete runs only if the user
        	// confirms the prompt.
        	final CareTempInfo careTempInfo = (CareTempInfo)v.getTag();
            new PromptOkCancel(context){ 
                @Override 
                protected void onOk(){ 
                    deleteWeibo(careTempInfo);  
                } 
            } .show(R.string.prompt, R.string.confirm_delete_this_care);

        }
};
OnClickListener shareListener =  new OnClickListener() {
	@Override
	public void onClick(final View v) {
		CareTempInfo careTempInfo = (CareTempInfo)v.getTag();
		// Sharing passes only the care; the position in the tag is not needed here.
		ShareUtil.ShareCare(context,careTempInfo.getCare());
	
	}
};
	private void setAttachPicView(View attachPicModule,
			ArrayList<AttachPic> pics) {
		// Reads the care tagged by getView; a scroll view without that tag would fail here.
		Care care = (Care) attachPicModule.getTag();
		int weiboId = care.getCareId();
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		// Clears old thumbnails so repeated calls on the same container do not stack images.
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		// Every image after the first gets a 10dp left margin; with three pictures the margins are
		// 0, 10dp and 10dp.
		imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The index and the whole picture list ride on each thumbnail so attachPicListener can
			// open the viewer at that picture.
			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
			// A care id of 0 or below leaves the thumbnail without a click handler.
			if (weiboId > 0)// 加载成功的微博才能显示大图
				imageView.setOnClickListener(attachPicListener);
			else
				imageView.setOnClickListener(null);
			// The placeholder stays until ImageHolder supplies the middle-size thumbnail.
			imageView.setImageResource(R.drawable.default_attach_image);// 默认压缩图
			if (i == 0)
				llImageContainer.addView(imageView, firstImageLp);
			else
				llImageContainer.addView(imageView, imageLp);
			ImageHolder.setThumbImage(imageView, pics.get(i)
					.getThumbMiddleUrl());
		}
	}
	private void setAttachVideoView(LinearLayout videoModule,
			ArrayList<WeiboVideo> videos) {
		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++) {
			AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(context, null);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.init(AudioPlayingImageView.LTR);
			WeiboVideo video = videos.get(i);

			final ZYAudio audio = new ZYAudio();
			// The local file name is the MD5 of the clip name plus ".amr", so equal names map to
			// the same file.
			audio.setFileName(StringUtil.toMD5String(video.getmName())
					+ ".amr");
			audio.setAudioUrl(video.getmUrl());
			audio.setStatus(AudioStatus.PLAYING);

			// The audio object is stored on the view so the shared click listener knows which clip
			// was tapped.
			imageView.setTag(TAG_AUDIO_OBJECT, audio);
			imageView.setOnClickListener(onAudioClicklistener);
			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);
		}
	}
	/**
	 * Each mp4 gets a fixed icon rather than a frame from the video.
	 */
	private void setAttachVideoMp4View(LinearLayout videoModule,
			ArrayList<Video> videos) {
		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);
			final Video video = videos.get(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each listener captures its own final video, so tapping an icon opens
					// ShowVideoAct with that video's path in the "url" extra.
					Intent intent=new Intent(context,ShowVideoAct.class);
					intent.putExtra("url", video.getPath());
					context.startActivity(intent);
				}
			});
			imageView.setImageResource(R.drawable.msg_group2_icon_notification);
			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);
		}
	}
	/**
	 * 点击图片大图预览
	 */
	OnClickListener attachPicListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			Intent i = new Intent(context, ImageAct.class);
			// Index and list come from the tags set in setAttachPicView; a view without them would
			// fail the casts here.
			i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putParcelableArrayListExtra("pics",
					(ArrayList<AttachPic>) v.getTag(ATTACH_PIC_LISTENER_TAG));
			ActivityUtil.startActivity(context, i);
		}
	};

	/**
	 * 点击打开详情
	 */
	OnClickListener convertViewListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (!WeiboContentUtil.MyClickableSpan.isWordClicked) { //加这个布尔值，拦截事件了。不产生行为。
                // The detail screen is started for a result, so the context must be an Activity.
                Weibo weibo = (Weibo) v.getTag(CONVERT_VIEW_LISTENER_TAG);
                Intent i = new Intent(context, WeiboDetailAct.class);
                i.putExtra("weibo", weibo);
                ActivityUtil.startActivityForResult((Activity) context, i, 30);
			}
		}
	};
}
