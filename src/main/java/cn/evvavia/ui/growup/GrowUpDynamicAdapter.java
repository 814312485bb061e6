/*
 * Binds each CareDynamicInfo in the list to a reusable row that shows avatar, name, time and
 * source, text, a picture grid, audio clips, mp4 entries, an attachment count, and like and
 * comment counts. getView keeps the row's views in a ViewHolder under a view tag. It also stores
 * the bound item on the row and on its clickable children, so the shared listeners read the item
 * back from the tapped view. A like is flipped locally at once, sent to the server in the
 * background, and rolled back if that fails. Other taps open the grow-up page, the detail page,
 * audio playback, a video player or an attachment download dialog.
 */
package cn.evvavia.ui.growup;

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
import cn.allrun.android.widget.AudioPlayingImageView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.BehaviorLogBiz;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.AttachFile;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.BehaviorLogKey;
import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.model.WeiboVideo;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.ui.home.AudioPlayingWeiboImageView;
import cn.evvavia.util.NetworkFileUtil;
import cn.evvavia.util.WeiboMoreOperationUtil;
import cn.evvavia.util.audio.ZYAudio;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.ui.WeiboContentUtil;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.util.ui.video.ShowVideoAct;
import cn.evvavia.util.ui.video.Video;
import cn.evvavia.widget.NineGridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * the Adapter of the dynamic list in the growup
 * 
 */
public class GrowUpDynamicAdapter extends ZYAdapter 
{
	/**
	 * Keys for View.setTag(int, Object) must be application resource ids, which is why string
	 * resource ids serve as keys; keys with equal values address the same tag slot on a view.
	 */
	public static final int ATTACH_PIC_INDEX_TAG        =R.string.app_name;
	public static final int CONVERT_VIEW_HOLDER_TAG     =R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG   =R.string.sending_weibo;
	public static final int ATTACH_PIC_LISTENER_TAG     =R.string.sending_weibo;
	
	
	/**
	 * Key under which each audio view carries its ZYAudio for onAudioClicklistener to read.
	 */
	private static final int TAG_AUDIO_OBJECT           = R.string.about;
	
	
	/**
	 * ViewHolder of the listitem
	 */
	public class ViewHolder
	{
		/**
		 * Filled once per inflated row in getView and kept on the row under
		 * CONVERT_VIEW_HOLDER_TAG, so a recycled row skips every findViewById.
		 */
		ImageView ivAvatar;//avatar image
		TextView tvUsername;//name
		TextView tvWeiboTimeAndFrom;//show time and source
		TextView tvWeiboContent;//content
		Button btnShowDetail;//show detail
		NineGridLayout hsAttachPicModule;//module for attach pictures' preview
		
		TextView tvLike;//count of like
		TextView tvComment;//count of comment
		
		LinearLayout llVideo; //module for videos' preview  (amr ---> one layout)     
		LinearLayout llVideoMp4;//module for videos' preview  (mp4 ---> other layout) 
		TextView tvAttachFileCount;// count of attach file
	}
	
	/**
	 * convertView: when you touch it
	 * it will redirect you the page of special caredynamic's interation
	 */
	View.OnClickListener convertViewListener=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// When the span flag reports that a word in the text was clicked, the row tap is
			// skipped and only the span acts.
			if(!WeiboContentUtil.MyClickableSpan.isWordClicked)
			{
				// getView sets this tag on both the content text view and the row itself, so a tap
				// on either finds the item.
				CareDynamicInfo careDynamicInfo=(CareDynamicInfo)v.getTag(CONVERT_VIEW_LISTENER_TAG);
				
				// 启动成长档案页面
				Intent i=new Intent(context,GrowUpAct_new.class);
				// The item's receiver id is sent as the student id, and its username as the
				// student name.
				i.putExtra("studentid", 	careDynamicInfo.getReceiver());
				i.putExtra("orgid",  		careDynamicInfo.getOrgid());
				i.putExtra("studentface", 	careDynamicInfo.getStudentface());
				i.putExtra("studentName", 	careDynamicInfo.getUsername());
				ActivityUtil.startActivity( context, i );
			}
		}
	};
	
	/**
	 * like and comment status
	 */
	View.OnClickListener bottomOperationListener=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The like, comment and attachment-count views carry their item under the plain
			// keyless tag, which getView sets on every bind.
			CareDynamicInfo careDynamicInfo=(CareDynamicInfo)v.getTag();
			
			switch (v.getId()) 
			{
			case R.id.tv_wb_action_comment:
				Intent i=new Intent(context,GrowUpDynamicDetailAct.class);
				i.putExtra("careDynamicInfo", careDynamicInfo);
				// The cast needs the adapter's context to be an Activity; request code 30 marks
				// the result coming back from the detail page.
				ActivityUtil.startActivityForResult((Activity)context, i, 30);
				break;
			case R.id.tv_wb_action_like:
			    BehaviorLogBiz behaviorLogBiz = new BehaviorLogBiz();
				// The tap is logged against the item's org before the state flips, for both like
				// and unlike.
				behaviorLogBiz.behavi(context, careDynamicInfo.getOrgid(), BehaviorLogKey.GROWUP_LIKE);
				changeLikeStatus(careDynamicInfo);
				break;
				
			case R.id.tv_attach_file_count://show attachfile's list
				showAttachFileDialog(careDynamicInfo.getAttacheFiles());
				
				break;
			}
		}
	};
	
	public GrowUpDynamicAdapter(List<BaseModel> baseModels, Context context) 
	{
		super(baseModels, context);
	}
	public GrowUpDynamicAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) 
	{
		super(baseModels, baseFragment);
	}
	
	/**
	 * Reuses convertView when one is given and otherwise inflates the row and builds its
	 * ViewHolder. Every part is set on each bind, including the GONE branches, because a recycled
	 * row still shows the previous item's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		//1.收缩view
		ViewHolder vh;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.growup_dynamic_list_item, null);
			
			vh=new ViewHolder();
			vh.ivAvatar            =(ImageView)convertView.findViewById(R.id.iv_avatar);
			vh.tvUsername          =(TextView)convertView.findViewById(R.id.tv_name);
			vh.tvWeiboTimeAndFrom  =(TextView)convertView.findViewById(R.id.tv_time_and_frome);
			vh.tvWeiboContent      =(TextView)convertView.findViewById(R.id.tv_weibo_content);
			vh.btnShowDetail       =(Button)convertView.findViewById(R.id.btn_show_detail);
			vh.hsAttachPicModule   =(NineGridLayout)convertView.findViewById(R.id.hs_attach_pic_module);
	        vh.tvLike              =(TextView)convertView.findViewById(R.id.tv_wb_action_like);
	        vh.tvComment           =(TextView)convertView.findViewById(R.id.tv_wb_action_comment);
	        vh.llVideo             = (LinearLayout)convertView.findViewById(R.id.ll_video);
	        vh.llVideoMp4          = (LinearLayout)convertView.findViewById(R.id.ll_videoMp4);
	        vh.tvAttachFileCount   = (TextView)convertView.findViewById(R.id.tv_attach_file_count);
	        convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
		}
		else{
			vh =(ViewHolder)convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
		}
		//2.bind data to view
		CareDynamicInfo careDynamicInfo=(CareDynamicInfo)baseModelList.get(position);
		// A negative id gets the sending text in place of time and source, and later gets no row
		// click.
		int readDynamicId=careDynamicInfo.getId();
		
		//2.1 ------------avatar
		ImageHolder.setAvatar(vh.ivAvatar, careDynamicInfo.getUserface());
		
		//2.2 ------------username
		vh.tvUsername.setText(careDynamicInfo.getUsername());
		
		//2.3 ------------from and time
		if(readDynamicId<0)
		{
			vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);
		}
		else
		{
			vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(careDynamicInfo));
		}
		
		//2.4 ------------content
		if(careDynamicInfo.getContent().equals("")){
			// Empty content hides the text view; the text is still set below, so the long-press
			// copy reads the same value.
			vh.tvWeiboContent.setVisibility(View.GONE);
		}else{
			vh.tvWeiboContent.setVisibility(View.VISIBLE);
		}
		
		vh.tvWeiboContent.setText(careDynamicInfo.getContent());
		vh.tvWeiboContent.setTag(CONVERT_VIEW_LISTENER_TAG, careDynamicInfo);
		vh.tvWeiboContent.setOnClickListener(convertViewListener);
		
		ArrayList<AttachPic> pics = careDynamicInfo.getAttachPics();
		
		//------------add attach pic module
		if(pics.size()>0){
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			// The grid carries its item under the plain tag.
			vh.hsAttachPicModule.setTag(careDynamicInfo);
			vh.hsAttachPicModule.setImagesData(pics);
		}
		else{
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}
		//show video
		ArrayList<WeiboVideo> videos = careDynamicInfo.getVideos();
		// A null or empty list hides the module; otherwise the module's children are rebuilt from
		// scratch.
		if(videos != null && videos.size() > 0)
		{
			vh.llVideo.setVisibility(View.VISIBLE);
			setAttachVideoView(vh.llVideo, videos);
		}
		else
		{
			vh.llVideo.setVisibility(View.GONE);
		}
		//show videoMp4
		ArrayList<Video> videoMp4s = careDynamicInfo.getVideoMp4s();
		if(videoMp4s != null && videoMp4s.size() > 0)
		{
			vh.llVideoMp4.setVisibility(View.VISIBLE);
			setAttachVideoMp4View(vh.llVideoMp4, videoMp4s);
		}
		else
		{
			vh.llVideoMp4.setVisibility(View.GONE);
		}
		
		//show attach file status
		int fileCount = careDynamicInfo.getAttacheFiles().size();
		if(fileCount>0){
			vh.tvAttachFileCount.setVisibility(View.VISIBLE);
			// The count is shown as a bare number, so three files show "3"; the listener is
			// attached whatever the count, but a GONE view takes no taps.
			vh.tvAttachFileCount.setText(fileCount+"");
		}else{
			vh.tvAttachFileCount.setVisibility(View.GONE);
		}
		vh.tvAttachFileCount.setTag(careDynamicInfo);
		vh.tvAttachFileCount.setOnClickListener(this.bottomOperationListener);
		
		//------------add bottom like status
		int like=careDynamicInfo.getLikes();
		// Counts of 100 and up are capped in the text, so 100 shows 99+ and 42 shows 42, each
		// after a leading wide space; the comment count below follows the same rule.
		if(like>=100){
			vh.tvLike.setText("　99+");
		}else{
			vh.tvLike.setText("　"+like);
		}
		// The selected state mirrors isHasLike, so the view can draw its liked look.
		vh.tvLike.setSelected(careDynamicInfo.isHasLike());
		
		vh.tvLike.setTag(careDynamicInfo);
        vh.tvLike.setOnClickListener(this.bottomOperationListener);
        
        //------------add bottom comment status
        int comment=careDynamicInfo.getComment();
        
        if(comment>=100){
        	vh.tvComment.setText("　99+");
        }else{
        	vh.tvComment.setText("　"+comment);
        }
		
		vh.tvComment.setTag(careDynamicInfo);
		vh.tvComment.setOnClickListener(this.bottomOperationListener);
		
		
		//2.7 ------------convertView
		convertView.setTag(CONVERT_VIEW_LISTENER_TAG,careDynamicInfo);
		// A row still being sent takes no row tap, although the item tag above is set in either
		// case.
		if(readDynamicId<0){
			convertView.setOnClickListener(null);
		}else{
			convertView.setOnClickListener(convertViewListener);
		}
		/**
		 * 长按
		 */
		final String content=vh.tvWeiboContent.getText().toString();
		if(content!=null){
			// Copies the text captured at bind time; returning true consumes the long press so no
			// click follows.
			vh.tvWeiboContent.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					//在弹出框中选择
					WeiboMoreOperationUtil.copyDialog(context,content);
					return true;
				}
			});
			
		}
		return convertView;
	}
	/**
	 * 根据看护微博，生成第二行的文本内容 :xx时间 xx来源
	 * 子类可以overwrite此方法，来根据不同类型的showDetailWeibo，生成其第二行内容
	 */
	protected String genSecondLineTextViewContent(CareDynamicInfo careDynamicInfo)
	{
		// Joins the converted create time, two spaces and the source string; subclasses may
		// override this to build the line differently.
		return  new StringBuilder(String.valueOf(DatetimeUtil.convertDateTime(careDynamicInfo.getcTime())	))
				.append("  ").append(careDynamicInfo.getFromString()).toString();
	}
	
	/**
	 * 重要方法 -----> 改变点赞与否
	 */
    private void changeLikeStatus(final CareDynamicInfo careDynamicInfo)
	{
    	// tag holds the state from before the tap. The background call and the rollback both
    	// branch on it, because careDynamicInfo is changed right away.
    	final boolean tag=careDynamicInfo.isHasLike();
    	
    	if(careDynamicInfo.isHasLike()){// 已经like收藏了，再点击则会取消
			careDynamicInfo.setHasLike(false);
			careDynamicInfo.setLikes(careDynamicInfo.getLikes()-1);
			
		}else{
			careDynamicInfo.setHasLike(true);
			careDynamicInfo.setLikes(careDynamicInfo.getLikes()+1);
		}
		
		// Redraws with the optimistic state before the server call; for example, an item with 5
		// likes and not liked shows 6 and liked after the tap.
		this.notifyDataSetChanged();
		
		new BizDataAsyncTask<Void>(){
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				
				// A prior state of true means the tap was an unlike.
				if(tag){
					CareBiz.UnLikeCareDynamic(careDynamicInfo.getId());
				}else{
					CareBiz.LikeCareDynamic(careDynamicInfo.getId());
				}
				return null;
			}
			@Override
			protected void onExecuteSucceeded(Void result){
			}

			@Override
			protected void onPostExecute(Boolean succeeded) {
				super.onPostExecute(succeeded);
				// Any failure, the server's or the network's, puts back the state before the tap.
				if (!succeeded) {
					careDynamicInfo.setHasLike(tag);
					// With tag false, the count goes from 6 back to 5 and hasLike goes back to
					// false; with tag true, the reverse happens.
					careDynamicInfo.setLikes(careDynamicInfo.getLikes() + (tag ? 1 : -1));
					notifyDataSetChanged();
				}
			}
					
		}.execute();
		
	}
	
	/**
	 * 设置commentorrepostvideo的相关内容
	 */
	private void setAttachVideoView(LinearLayout videoModule,ArrayList<WeiboVideo> videos)
	{
		// Clears the views left from the previous item this recycled row showed, then adds one
		// playing view per clip in list order.
		videoModule.removeAllViews();
		for( int i = 0; i < videos.size(); i++)
		{
			AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(context, null);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			imageView.setFocusable(false);
			
			imageView.init(AudioPlayingImageView.LTR);
			
			final WeiboVideo video = videos.get(i);
			ZYAudio audio = new ZYAudio();
			// The local file name is the MD5 of the clip name plus .amr, so equal clip names give
			// equal file names.
			audio.setFileName(StringUtil.toMD5String(video.getmName()) + ".amr");
			audio.setAudioUrl(video.getmUrl());
			
			audio.setStatus(ZYAudio.AudioStatus.PLAYING);
			imageView.setTag(TAG_AUDIO_OBJECT, audio);
			imageView.setOnClickListener(onAudioClicklistener);
			imageView.setPadding(10, 10, 0, 10);
			
			videoModule.addView(imageView);
		}
	}
	
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView)v;
			// Hands the clip to the shared player. The callback hides the view's animation when
			// the clip goes idle and shows it while the clip plays.
			ZYAudioPlayer.getInstance().manageAudio(audio, new ZYAudioPlayer.OnAudioStatusChangeListener()
			{
				@Override
				public void onAudioStatusChange(ZYAudio audio)
				{
					if (audio.getStatus() == ZYAudio.AudioStatus.IDLE)
					{
						ivPlaying.hide();
					}
					else
					{
						if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING)
						{
							ivPlaying.show();
						}
						else
						{
							if (audio.getStatus() != ZYAudio.AudioStatus.LOADING)
							{
								
							}
						}
					}
				}
			});
		}
	};
	
	/**
	 * 设置mp4视频的相关内容
	 * @param videoModule
	 * @param videos
	 */
	private void setAttachVideoMp4View(LinearLayout videoModule,ArrayList<Video> videos)
	{
		// Rebuilds the children the same way as setAttachVideoView; each entry shows a fixed icon
		// and opens ShowVideoAct with the video's path as "url".
		videoModule.removeAllViews();
		for( int i = 0; i < videos.size(); i++)
		{
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			imageView.setFocusable(false);
			
			final Video video = videos.get(i);
			
			imageView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(GrowUpDynamicAdapter.this.context, ShowVideoAct.class);
					i.putExtra("url", video.getPath());
					context.startActivity(i);
				}
			});
			
			//设置视频截取的缩略图
			imageView.setImageResource(R.drawable.msg_group2_icon_notification);
			imageView.setPadding(10, 10, 0, 10);
			
			videoModule.addView(imageView);
		}
	}
	
	
	private void showAttachFileDialog(final List<AttachFile> files){
		AlertDialog.Builder b=new AlertDialog.Builder(this.context);
		// Names are filled in list order, so the index the dialog reports in which is also the
		// index into files for the download.
		String[] fileNameArray=new String[files.size()];
		for(int i=0;i<files.size();i++){
			fileNameArray[i]=files.get(i).getName();
		}
		b.setItems(fileNameArray,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NetworkFileUtil.download(context,files.get(which));
				
			}
		});
		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		b.create().show();
		
	}
	
	
}
