/*
 * Binds Care records to list rows. getView either recycles or inflates a row, caches its child
 * views in a ViewHolder, and fills in the avatar, name, time/source line, text, picture strip and
 * audio strip. The helper methods rebuild the picture and audio children on every bind. They
 * attach these children to shared click listeners, which read what they need back from view tags
 * set during binding. A negative careId shows the row as sending, and only a positive careId lets
 * its pictures open the full viewer. Audio taps hand a ZYAudio to the ZYAudioPlayer singleton,
 * whose status callbacks show or hide the tapped view's playing indicator.
 */
package cn.evvavia.ui.care;

import android.content.Context;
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
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.Care;
import cn.evvavia.model.WeiboVideo;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.ui.home.AudioPlayingWeiboImageView;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.audio.ZYAudio;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.util.ui.image.ImageZoomUtil;

import java.util.ArrayList;
import java.util.List;

public class CareAdapter extends ZYAdapter {
    /**
     * Keys for View.setTag(int, Object), which needs application resource IDs, so string resource
     * IDs serve as keys. The holder key equals the picture index key, and the listener key equals
     * the picture list key. This works because each pair is set on different views: the row root
     * and content view on one side, each thumbnail on the other.
     */
    public static final int                     CONVERT_VIEW_HOLDER_TAG   = R.string.app_name;
    public static final int                     CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
    public static final int                     ATTACH_PIC_INDEX_TAG      = R.string.app_name;
    public static final int                     ATTACH_PIC_LISTENER_TAG   = R.string.sending_weibo;
    /**
     * Key under which each audio view keeps its own ZYAudio for onAudioClicklistener.
     */
    private static final int                    TAG_AUDIO_OBJECT          = R.string.about;

    /**
     * One instance serves every thumbnail. It opens ImageAct at the tapped picture's position
     * within the Care's whole picture list, and both values come from tags set in
     * setAttachPicView.
     */
    View.OnClickListener                        attachPicListener         = new View.OnClickListener() {

                                                                             @Override
                                                                             public void onClick(View v) {
                                                                                 Intent i = new Intent(context, ImageAct.class);
                                                                                 i.putExtra("index", (Integer) v
                                                                                         .getTag(ATTACH_PIC_INDEX_TAG));
                                                                                 i.putParcelableArrayListExtra("pics",
                                                                                         (ArrayList<? extends Parcelable>) v.getTag(ATTACH_PIC_LISTENER_TAG));
                                                                                 ActivityUtil.startActivity(context, i);
                                                                             }
                                                                         };
    /**
     * The avatar's plain tag holds the Care set in getView, so one listener serves every row.
     */
    View.OnClickListener                        avatarListener            = new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(View v) {
                                                                                 Care care = (Care) v.getTag();
                                                                                 CommonOperation
                                                                                         .showUserInfo(care.getUid(), care.getUsername(),
                                                                                                 context);
                                                                             }
                                                                         };

    /**
     * One instance serves every audio view, and the tapped view is itself the playing indicator.
     * On each status change reported by the player, IDLE hides it, PLAYING shows it and LOADING
     * leaves it unchanged.
     */
    private View.OnClickListener                onAudioClicklistener      = new View.OnClickListener() {
                                                                              @Override
                                                                              public void onClick(View v) {
                                                                                  final ZYAudio audio = (ZYAudio) v
                                                                                          .getTag(TAG_AUDIO_OBJECT);
                                                                                  final AudioPlayingWeiboImageView ivPlaying =
                                                                                          (AudioPlayingWeiboImageView) v;
                                                                                  ZYAudioPlayer
                                                                                          .getInstance()
                                                                                          .manageAudio(
                                                                                                  audio,
                                                                                                  new ZYAudioPlayer.OnAudioStatusChangeListener() {
                                                                                                      @Override
                                                                                                      public void onAudioStatusChange(
                                                                                                              ZYAudio audio) {
                                                                                                          if (audio
                                                                                                                  .getStatus() == ZYAudio.AudioStatus.IDLE) {
                                                                                                              ivPlaying
                                                                                                                      .hide();
                                                                                                          } else if (audio
                                                                                                                  .getStatus() == ZYAudio.AudioStatus.PLAYING) {
                                                                                                              ivPlaying.show();
                                                                                                          } else if (audio
                                                                                                                  .getStatus() == ZYAudio.AudioStatus.LOADING) {

                                                                                                          }
                                                                                                      }
                                                                                                  });
                                                                              }
                                                                          };

    /**
     * Both constructors hand the list to ZYAdapter; getView later reads it through the inherited
     * baseModelList and inflates rows with the inherited context.
     */
    public CareAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
        super(baseModels, baseFragment);
    }

    public CareAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means no recycled row is available, so one is inflated and its
        // children are looked up once. A recycled row reuses the ViewHolder stored on it, so every
        // view below is reset on each bind; otherwise the previous Care's data would remain.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.care_list_item, null);
            vh = new ViewHolder();
            vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.tvUsername = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tvWeiboTimeAndFrom = (TextView) convertView.findViewById(R.id.tv_time_and_frome);
            vh.tvCareContent = (TextView) convertView.findViewById(R.id.tv_weibo_content);
            vh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
            vh.llVideo = (LinearLayout) convertView.findViewById(R.id.ll_video);
            convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
        }
        // Every item is treated as a Care; any other BaseModel subtype at this position throws
        // ClassCastException.
        Care care = (Care) baseModelList.get(position);
        int careId = care.getCareId();
        ImageHolder.setAvatar(vh.ivAvatar, care.getUserface());

        vh.ivAvatar.setTag(care);
        vh.ivAvatar.setOnClickListener(avatarListener);
        vh.tvUsername.setText(care.getUsername());
        // A negative careId shows the sending string in place of time and source. Example: careId
        // -1 shows the sending text, while careId 0 already shows the time line, though its
        // pictures stay untappable.
        if (careId < 0) {
            vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);
        } else {
            vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(care));
        }
        vh.tvCareContent.setText(care.getContent());
        // The content view keeps its Care under the listener key; this adapter attaches no
        // listener to it.
        vh.tvCareContent.setTag(CONVERT_VIEW_LISTENER_TAG, care);
        ArrayList<AttachPic> pics = care.getAttachPics();
        // getAttachPics must not return null, since size() is called without a check, unlike
        // getVideos below.
        if (pics.size() > 0) {
            vh.hsAttachPicModule.setVisibility(View.VISIBLE);
            // setAttachPicView reads the Care back from this tag, so the tag has to be set before
            // that call.
            vh.hsAttachPicModule.setTag(care);
            setAttachPicView(vh.hsAttachPicModule, pics);
        } else {
            vh.hsAttachPicModule.setVisibility(View.GONE);
        }
        ArrayList<WeiboVideo> videos = care.getVideos();
        if (videos != null && videos.size() > 0) {
            vh.llVideo.setVisibility(View.VISIBLE);
            setAttachVideoView(vh.llVideo, videos);
        } else {
            vh.llVideo.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Rebuilds the audio strip. Old children are removed first because a recycled row still holds
     * the previous Care's views. Each WeiboVideo becomes one tappable indicator view carrying its
     * own ZYAudio.
     */
    private void setAttachVideoView(LinearLayout videoModule, ArrayList<WeiboVideo> videos) {
        videoModule.removeAllViews();
        for (int i = 0; i < videos.size(); i++) {
            AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(context, null);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            imageView.init(AudioPlayingImageView.LTR);

            WeiboVideo video = videos.get(i);
            ZYAudio audio = new ZYAudio();
            // The local file name is the MD5 of the media name plus ".amr", so the same name
            // always yields the same file name.
            audio.setFileName(StringUtil.toMD5String(video.getmName()) + ".amr");
            // getmUrl is already the whole storage URL.
            audio.setAudioUrl(video.getmUrl());
            audio.setStatus(ZYAudio.AudioStatus.PLAYING);

            imageView.setTag(TAG_AUDIO_OBJECT, audio);
            imageView.setOnClickListener(onAudioClicklistener);
            // Padding is in raw pixels, unlike the dp-converted picture margin.
            imageView.setPadding(10, 10, 0, 10);

            videoModule.addView(imageView);
        }
    }

    @SuppressWarnings("deprecation")
    private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> pics) {
        Care care = (Care) attachPicModule.getTag();
        int careId = care.getCareId();

        LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
        llImageContainer.removeAllViews();

        LinearLayout.LayoutParams imageLp =
                new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);

        LinearLayout.LayoutParams firstImageLp =
                new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        firstImageLp.setMargins(0, 0, 0, 0);

        for (int i = 0; i < pics.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            // Index i plus the shared list let attachPicListener open the viewer at this exact
            // picture.
            imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
            imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
            // Only a Care with a positive id opens the viewer; a zero or negative id leaves its
            // thumbnails untappable.
            if (careId > 0) {
                imageView.setOnClickListener(attachPicListener);
            } else {
                imageView.setOnClickListener(null);
            }
            // The default image shows until ImageHolder.setThumbImage loads the middle-size
            // thumbnail below.
            imageView.setImageResource(R.drawable.default_attach_image);
            if (i == 0) {
                llImageContainer.addView(imageView, firstImageLp);
            } else {
                llImageContainer.addView(imageView, imageLp);
            }
            ImageHolder.setThumbImage(imageView, pics.get(i).getThumbMiddleUrl());
        }
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; it is stored on the row
     * root under CONVERT_VIEW_HOLDER_TAG.
     */
    public class ViewHolder {
        ImageView            ivAvatar;
        TextView             tvUsername;
        TextView             tvWeiboTimeAndFrom;
        TextView             tvCareContent;
        TextView             tvAnswerCount;
        TextView             tvQuestionState;
        HorizontalScrollView hsAttachPicModule;
        LinearLayout         llVideo;
    }

    /**
     * Builds the second line as the converted timestamp, two spaces, then the source string; being
     * protected, a subclass may override it.
     */
    protected String genSecondLineTextViewContent(Care care) {
        return DatetimeUtil.convertDateTime(care.getTimestamp()) + "  " + care.getFromString();
    }
}
