/*
 * Binds a list of Weibo posts to recycled list rows, filling the avatar, name, time line, content,
 * forwarded post, pictures, audio and video icons, counters and action buttons for the post at
 * each position. getView stores a ViewHolder on a newly inflated row and reuses it when the row is
 * recycled, so the visibility and content of each holder view are set again on each call. Shared
 * listener fields read the Weibo back from view tags set during binding. They route taps to detail
 * screens, dialogs, the audio player, and the like and delete flows. Like and delete change the
 * post in memory, in local storage and on the server through BizDataAsyncTask, then call
 * notifyDataSetChanged to redraw.
 */
package cn.evvavia.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import cn.evvavia.local.data.WeiboActivitySqlHelper;
import cn.evvavia.local.data.SqlHelperFunction;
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
import cn.evvavia.util.WeiboMoreOperationUtil.onWeiboChangedListener;
import cn.evvavia.util.audio.ZYAudio;
import cn.evvavia.util.audio.ZYAudio.AudioStatus;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.audio.ZYAudioPlayer.OnAudioStatusChangeListener;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.PromptOkCancel;
import cn.evvavia.util.ui.WebAct;
import cn.evvavia.util.ui.WeiboContentUtil;
import cn.evvavia.util.ui.WeiboContentUtil.MyClickableSpan;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.util.ui.image.ImageZoomUtil;
import cn.evvavia.util.ui.video.ShowVideoAct;
import cn.evvavia.util.ui.video.Video;
import cn.evvavia.widget.NineGridLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeActivityAdapter extends ZYAdapter {

	/**
	 * Tag keys are resource ids because View.setTag(int, Object) rejects keys that are not
	 * application resource ids. The holder and the row's Weibo sit under these two separate keys
	 * on the same row view.
	 */
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	/**
	 * These keys are used only on the picture ImageViews built in setAttachPicView, for the
	 * picture index and the whole picture list that attachPicListener reads back.
	 */
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
	/**
	 * Key for the ZYAudio that setAttachVideoView attaches to each audio icon and
	 * onAudioClicklistener reads back.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;

	/**
	 * With a fragment, the more and delete flows take their WaitingView from it.
	 */
	public HomeActivityAdapter(List<BaseModel> baseModels,
			BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	/**
	 * Without a fragment, the more and delete flows cast context to BaseAct to get the
	 * WaitingView, so context must be one in that case; several click handlers also cast it to
	 * Activity.
	 */
	public HomeActivityAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated and its child views are looked up once. A recycled row reuses the
		// holder stored on it, which is why each view below gets both its shown and hidden state
		// set.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.home_activity_list_item, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvUsername = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvWeiboTimeAndFrom = (TextView) convertView
					.findViewById(R.id.tv_time_and_frome);
			vh.tvWeiboContent = (TextView) convertView
					.findViewById(R.id.tv_weibo_content);
			vh.btnShowDetail = (Button) convertView
					.findViewById(R.id.btn_show_detail);
			vh.llTranspondModule = (LinearLayout) convertView
					.findViewById(R.id.ll_trans_weibo_module);
			vh.hsAttachPicModule = (NineGridLayout) convertView
					.findViewById(R.id.hs_attach_pic_module);
			vh.tvActionComment = (TextView) convertView
					.findViewById(R.id.tv_wb_action_comment);
			vh.tvActionLike = (TextView) convertView
					.findViewById(R.id.tv_wb_action_like);
			vh.tvActionShare = (TextView) convertView
					.findViewById(R.id.tv_wb_action_share);
			vh.llVideo = (LinearLayout) convertView
					.findViewById(R.id.ll_video);
			vh.llVideoMp4 = (LinearLayout) convertView
					.findViewById(R.id.ll_videoMp4);
			vh.tvAttachFileCount = (TextView) convertView
					.findViewById(R.id.tv_attach_file_count);
			vh.tvTransWeiboHasDedeted = (TextView) convertView
					.findViewById(R.id.tv_trans_wb_has_deleted_prompt);
			vh.tvActionDelete = (TextView) convertView
					.findViewById(R.id.tv_wb_action_delete);
			vh.tvLine = convertView.findViewById(R.id.line);
			convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
		}
		// Items are cast to Weibo, so the list must hold only Weibo models.
		final Weibo weibo = (Weibo) baseModelList.get(position);
		final BehaviorLogBiz behaviorLogBiz = new BehaviorLogBiz();
		int weiboId = weibo.getWeiboId();
		// 更新头像
		ImageHolder.setAvatar(vh.ivAvatar, weibo.getUserface());
		vh.ivAvatar.setTag(weibo);
		vh.ivAvatar.setOnClickListener(avatarListener);
		vh.tvUsername.setText(weibo.getUsername());
		// A negative id marks a post still being sent: the time line shows the sending text and
		// comment, like and share are disabled, and the row click is removed further down.
		if (weiboId < 0) {
			vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);
			vh.tvActionComment.setEnabled(false);
			vh.tvActionLike.setEnabled(false);
			vh.tvActionShare.setEnabled(false);
		} else {
			vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(weibo));
			vh.tvActionComment.setEnabled(true);
			vh.tvActionLike.setEnabled(true);
			vh.tvActionShare.setEnabled(true);

		}
		// 设置详细内容
		if (weibo.getContent().equals("")) {
			vh.tvWeiboContent.setVisibility(View.GONE);
		} else {
			vh.tvWeiboContent.setVisibility(View.VISIBLE);
		}
		WeiboContentUtil.setWeiboDetailContent(context, weibo,
				vh.tvWeiboContent, false);
		// Stored under the keyed tag because convertViewListener reads the post from there.
		vh.tvWeiboContent.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
		vh.tvWeiboContent.setOnClickListener(convertViewListener);

		// 查看详情按钮显示与监听
		final SharedSource ss = weibo.getSharedSource();
		// The button is hidden only for a common post with no shared source. Otherwise a post with
		// a Sina URL opens that URL in WebAct, and one without opens a native detail screen.
		if (weibo.isCommonWeibo() && ss == null) {
			vh.btnShowDetail.setVisibility(View.GONE);
		} else {
			vh.btnShowDetail.setVisibility(View.VISIBLE);
			if (weibo.getSinaWeiboUrl() != null) {
				vh.btnShowDetail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, WebAct.class);
						i.putExtra("url", weibo.getSinaWeiboUrl());
						ActivityUtil.startActivity((Activity) context, i);
					}
				});
			} else {
				vh.btnShowDetail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The shared source's id and type take precedence over the post's own
						// relevancy and relation type; either pair goes to showDetail.
						if (ss != null) {
							showDetail(ss.getSourceId(), ss.getSourceType());
						} else {
							showDetail(weibo.getRevelancy(),
									weibo.getRelType());
						}
					}
				});
			}
		}
		// 设置转发微博
		Weibo transpond = weibo.getTranspond();
		// The forwarded module is filled by setTranspondWeibo from the forwarded post's own
		// fields.
		if (transpond != null) {
			vh.llTranspondModule.setVisibility(View.VISIBLE);
			setTranspondWeibo(weibo, transpond, vh.llTranspondModule);
		} else {
			vh.llTranspondModule.setVisibility(View.GONE);
		}
		if (weibo.isTransWbHasDel()) {
			vh.tvTransWeiboHasDedeted.setVisibility(View.VISIBLE);
		} else {
			vh.tvTransWeiboHasDedeted.setVisibility(View.GONE);
		}
		// 设置附加图片模块
		ArrayList<AttachPic> pics = weibo.getAttachPics();
		// The nine-grid shows the post's own pictures only when it forwards nothing and its
		// forwarded post was not deleted. With a forward, pictures come from the forwarded post
		// inside its module instead.
		if (transpond == null && !weibo.isTransWbHasDel() && pics.size() > 0) {
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			vh.hsAttachPicModule.setTag(weibo);
			vh.hsAttachPicModule.setImagesData(pics);
		} else {
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}
		// 评论数
		int commentCount = weibo.getComment();
		// Counts of 100 or more show as 99+; for example, 100 gives "99+" and 42 gives "42". Each
		// is padded with nine leading spaces and a trailing ideographic space.
		if (commentCount >= 100) {
			vh.tvActionComment.setText("         99+\u3000");
		} else {
			vh.tvActionComment.setText("         " + commentCount + "\u3000");
		}
		// 赞数
		int likeCount = weibo.getLikes();
		if (likeCount >= 100) {
			vh.tvActionLike.setText("         99+\u3000");
		} else {
			vh.tvActionLike.setText("         " + likeCount + "\u3000");
		}
		// 设置附加视频模块
		final ArrayList<WeiboVideo> videos = weibo.getVideos();
		// A null list and an empty list both hide the module. setAttachVideoView clears the old
		// icons before adding one per item.
		if (videos != null && videos.size() > 0) {
			vh.llVideo.setVisibility(View.VISIBLE);
			setAttachVideoView(vh.llVideo, videos);
		} else {
			vh.llVideo.setVisibility(View.GONE);
		}
		final ArrayList<Video> videoMp4s = weibo.getVideoMp4s();
		if (videoMp4s != null && videoMp4s.size() > 0) {
			vh.llVideoMp4.setVisibility(View.VISIBLE);
			setAttachVideoMp4View(vh.llVideoMp4, videoMp4s);
		} else {
			vh.llVideoMp4.setVisibility(View.GONE);
		}

		// 附件数
		int fileCount = weibo.getAttacheFiles().size();
		if (fileCount > 0) {
			vh.tvAttachFileCount.setVisibility(View.VISIBLE);
			vh.tvAttachFileCount.setText(fileCount + "");
		} else {
			vh.tvAttachFileCount.setVisibility(View.GONE);
		}

		// The selected state gives the like button its liked look from the post's hasLike flag.
		vh.tvActionLike.setSelected(weibo.hasLike());
		// The delete button and its divider appear only on the current user's own posts.
		if (weibo.getUid() == App.getCurrentUser().getId()) {
			vh.tvActionDelete.setVisibility(View.VISIBLE);
			vh.tvLine.setVisibility(View.VISIBLE);
		} else {
			vh.tvActionDelete.setVisibility(View.GONE);
			vh.tvLine.setVisibility(View.GONE);
		}
		// The comment button uses the keyed tag read by convertViewListener, so tapping it opens
		// the detail page. The other buttons use the plain tag read by bottomOperationListener and
		// deleteListener.
		vh.tvActionComment.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
		vh.tvActionLike.setTag(weibo);
		vh.tvAttachFileCount.setTag(weibo);
		vh.tvActionDelete.setTag(weibo);
		vh.tvActionShare.setTag(weibo);

		vh.tvActionComment.setOnClickListener(convertViewListener);
		// The text captured here, after setWeiboDetailContent has filled the view, is what the
		// long-press copy dialog offers.
		final String content = vh.tvWeiboContent.getText().toString();
		if (content != null) {
			vh.tvWeiboContent.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					WeiboMoreOperationUtil.copyDialog(context, content);
					return true;
				}
			});
		}
		// A like tap logs the behavior against the post's company id before toggling the like
		// through changeLikeStatus.
		vh.tvActionLike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				behaviorLogBiz.behavi(context, weibo.getCompanyId(),
						BehaviorLogKey.ACTIVITY_LIKE);
				changeLikeStatus(weibo);
			}
		});

		vh.tvAttachFileCount.setOnClickListener(bottomOperationListener);
		vh.tvActionDelete.setOnClickListener(deleteListener);
		vh.tvActionShare.setOnClickListener(bottomOperationListener);
		// The more button is not kept in the holder, so it is looked up again on each bind.
		convertView.findViewById(R.id.tv_wb_action_more).setTag(weibo);
		convertView.findViewById(R.id.tv_wb_action_more).setOnClickListener(bottomOperationListener);

		convertView.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
		// A post still being sent gets no row click, so it cannot open a detail page.
		if (weiboId < 0) {
			convertView.setOnClickListener(null);
		} else {
			convertView.setOnClickListener(convertViewListener);
		}
		return convertView;
	}

	/**
	 * Shows the waiting view, then deletes the post on the server in doExecute. On success it
	 * marks the post deleted, removes it from local storage by category and post id, drops it from
	 * the list and redraws. The waiting view is hidden in onPostExecute after the task finishes.
	 */
	private void deleteWeibo(final Weibo weibo, final WaitingView waitingView,
			final Context context) {
		new BizDataAsyncTask<Void>() {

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
				SqlHelperFunction.deleteOneWeibo(weibo.getCateId(),
						weibo.getWeiboId(), context);
				baseModelList.remove(weibo);
				notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}
		}.execute();
	}

	/**
	 * Caches the child views of one row so that a recycled row needs no new findViewById calls;
	 * tvLine is the divider shown beside the delete button.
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
		TextView tvActionShare;
		LinearLayout llVideo;
		LinearLayout llVideoMp4;
		TextView tvAttachFileCount;
		TextView tvTransWeiboHasDedeted;
		TextView tvActionDelete;
		View tvLine;
	}

	/**
	 * Opens WeiboDetailAct for the Weibo under the keyed tag, with showLike "1", for a result with
	 * request code 30. Nothing opens while MyClickableSpan.isWordClicked is true.
	 */
	View.OnClickListener convertViewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!MyClickableSpan.isWordClicked) {
				Weibo weibo = (Weibo) v.getTag(CONVERT_VIEW_LISTENER_TAG);
				Intent i = new Intent(context, WeiboDetailAct.class);
				i.putExtra("weibo", weibo);
				i.putExtra("showLike", "1");
				ActivityUtil.startActivityForResult((Activity) context, i,
						30);
			}
		}
	};

	/**
	 * Lists file names in list order, so the tapped index which picks the matching AttachFile to
	 * download. The dialog can be cancelled.
	 */
	private void showAttachFileDialog(final List<AttachFile> files) {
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
	 * Adds one fixed notification icon per Video; a tap starts ShowVideoAct with the video path as
	 * "url". Old icons are removed first because the row layout is reused.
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
					Intent intent = new Intent(context, ShowVideoAct.class);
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
	 * Each WeiboVideo becomes an AudioPlayingWeiboImageView carrying a ZYAudio. Its file name is
	 * the MD5 of the item name plus ".amr" and its URL is the item URL. onAudioClicklistener reads
	 * it back from TAG_AUDIO_OBJECT.
	 */
	private void setAttachVideoView(LinearLayout videoModule,
			ArrayList<WeiboVideo> videos) {
		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++) {
			AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(
					context, null);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);

			imageView.init(AudioPlayingImageView.LTR);
			WeiboVideo video = videos.get(i);
			ZYAudio audio = new ZYAudio();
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
	 * Reads the Weibo from the plain tag set in getView and shows that author's profile.
	 */
	View.OnClickListener avatarListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Weibo weibo = (Weibo) v.getTag();
			CommonOperation.showUserInfo(weibo.getUid(), weibo.getUsername(),
					context);
		}
	};

	/**
	 * Dispatches by view id, and each handled view must carry its Weibo in the plain tag.
	 * Transpond and comment open CreateWeiboAct with action codes 51 and 52 and request codes 10
	 * and 11. Share, comment and like also send an analytics event.
	 */
	OnClickListener bottomOperationListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Weibo weibo = (Weibo) v.getTag();
			switch (v.getId()) {
			case R.id.tv_wb_action_share:
				MobclickAgent.onEvent(context, UmengEventKey.ACTIVITY_SHARE);
				ShareUtil.ShareWeibo(context, weibo);
				break;
			case R.id.tv_wb_action_transpond:
				Intent i = new Intent(context, CreateWeiboAct.class);
				i.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
				i.putExtra("data", weibo);
				ActivityUtil.startActivityForResult((Activity) context, i, 10);
				break;
			case R.id.tv_wb_action_comment:
				MobclickAgent.onEvent(context, UmengEventKey.ACTIVITY_REPLY);
				Intent comment_i = new Intent(context, CreateWeiboAct.class);
				comment_i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
				comment_i.putExtra("data", weibo);
				ActivityUtil.startActivityForResult((Activity) context,
						comment_i, 11);
				break;
			case R.id.tv_wb_action_like:
				MobclickAgent.onEvent(context, UmengEventKey.ACTIVITY_LIKE);
				changeLikeStatus(weibo);
				break;
			case R.id.tv_wb_action_more:
				// The waiting view comes from the fragment when there is one, otherwise from
				// context cast to BaseAct.
				WaitingView waitingView = null;
				if (baseFragment != null) {
					waitingView = baseFragment.getWaitView();
				} else {
					waitingView = ((BaseAct) context).getWaitingView();
				}
				WeiboMoreOperationUtil.showMoreOperationDialog(context,
						waitingView, weibo,
						new onWeiboChangedListener() {

							@Override
							public void onWeiboChanged(Weibo weibo) {
								// After the more-operations dialog changes the post, a deleted
								// post is removed from the list; either way the list redraws.
								if (weibo.isDel()) {
									baseModelList.remove(weibo);
								}
								notifyDataSetChanged();
							}
						});
				break;
			case R.id.tv_attach_file_count:
				showAttachFileDialog(weibo.getAttacheFiles());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks for confirmation first. Only onOk calls deleteWeibo, passing a waiting view chosen as
	 * in the more case.
	 */
	OnClickListener deleteListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Weibo weibo = (Weibo) v.getTag();
			WaitingView waitingView = null;
			if (baseFragment != null) {
				waitingView = baseFragment.getWaitView();
			} else {
				waitingView = ((BaseAct) context).getWaitingView();
			}
			final WaitingView view = waitingView;
			(new PromptOkCancel(context) {

				@Override
				protected void onOk() {
					deleteWeibo(weibo, view, context);
				}
			}).show(R.string.prompt, R.string.confirm_delete_this_weibo);
		}
	};

	/**
	 * Hands the tapped icon's ZYAudio to the ZYAudioPlayer singleton, which reports status changes
	 * back. IDLE hides the playing animation on that icon and PLAYING shows it.
	 */
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;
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

	/**
	 * Opens ImageAct at the tapped picture's index with the whole picture list, both read from the
	 * keyed tags set in setAttachPicView.
	 */
	View.OnClickListener attachPicListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, ImageAct.class);
			i.putExtra("index", (Integer) v
					.getTag(HomeActivityAdapter.ATTACH_PIC_INDEX_TAG));
			i.putParcelableArrayListExtra("pics", (ArrayList<AttachPic>) v
					.getTag(HomeActivityAdapter.ATTACH_PIC_LISTENER_TAG));
			ActivityUtil.startActivity(context, i);
		}
	};

	/**
	 * Formats the timestamp, then appends two spaces and the source text; for example, a formatted
	 * time T and source S give "T  S".
	 */
	protected String genSecondLineTextViewContent(Weibo weibo) {
		StringBuilder content = new StringBuilder();
		String sendTime = DatetimeUtil.convertDateTime(weibo.getTimestamp());
		content.append(sendTime).append("  ").append(weibo.getFromString());
		return content.toString();
	}

	/**
	 * Fills the forwarded-post module inside a row. Its child views are looked up on each call,
	 * since they are not in the holder.
	 */
	private void setTranspondWeibo(final Weibo originalWeibo,
			final Weibo transWeibo, LinearLayout llTransWeibo) {
		TextView tvContent = (TextView) llTransWeibo
				.findViewById(R.id.tv_trans_weibo_content);
		Button btnShowDetail = (Button) llTransWeibo
				.findViewById(R.id.btn_trans_show_detail);
		BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo
				.findViewById(R.id.hs_trans_attach_pic_module);
		TextView tvAttachFileCount = (TextView) llTransWeibo
				.findViewById(R.id.tv_trans_attach_file_count);
		tvAttachFileCount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAttachFileDialog(transWeibo.getAttacheFiles());
			}
		});

		tvContent.setText(transWeibo.getContent());
		WeiboContentUtil.setWeiboDetailContent(context, transWeibo, tvContent,
				true);

		// The forwarded text carries the outer post, so tapping it opens the forwarding post's
		// detail page rather than the forwarded one's.
		tvContent
				.setTag(HomeActivityAdapter.CONVERT_VIEW_LISTENER_TAG,
						originalWeibo);
		tvContent.setOnClickListener(convertViewListener);
		// 查看详情按钮显示与监听
		final SharedSource ss = transWeibo.getSharedSource();
		if (transWeibo.isCommonWeibo() && ss == null) {
			btnShowDetail.setVisibility(View.GONE);
		} else {
			btnShowDetail.setVisibility(View.VISIBLE);
			if (transWeibo.getSinaWeiboUrl() != null) {
				btnShowDetail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, WebAct.class);
						i.putExtra("url", transWeibo.getSinaWeiboUrl());
						ActivityUtil.startActivity((Activity) context, i);
					}
				});
			} else {
				btnShowDetail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ss != null) {
							showDetail(ss.getSourceId(), ss.getSourceType());
						} else {
							showDetail(transWeibo.getRevelancy(),
									transWeibo.getRelType());
						}

					}
				});
			}
		}
		// 设置附加图片模块
		ArrayList<AttachPic> pics = transWeibo.getAttachPics();
		// The module's tag must be set before setAttachPicView runs, because that method reads the
		// Weibo back from it to decide whether the pictures are clickable.
		if (pics.size() > 0) {
			hsPics.setVisibility(View.VISIBLE);
			hsPics.setTag(transWeibo);
			setAttachPicView(hsPics, transWeibo.getAttachPics());
		} else {
			hsPics.setVisibility(View.GONE);
		}
		// 附件数
		if (transWeibo.getAttacheFiles().size() > 0) {
			tvAttachFileCount.setVisibility(View.VISIBLE);
			tvAttachFileCount.setText(transWeibo.getAttacheFiles().size() + "");
		} else {
			tvAttachFileCount.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens a detail screen chosen by relType, with the id under "id": 12 opens an activity, 9 a
	 * recruitment, 13 a policy, and 10 and 11 open supply-demand with "from" set to supply or
	 * demand. Any other type opens nothing.
	 */
	private void showDetail(int relevancy, int relType) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", relevancy);
		switch (relType) {
		case 12:
			intent.setClass(context, ActivityDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 9:
			intent.setClass(context, RecruitmentDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 13:
			intent.setClass(context, PolicyDetailAct.class);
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
		}
	}

	/**
	 * Flips the like state and count in memory and local storage first and redraws, then sends
	 * like or unlike to the server based on the pre-tap state saved in tag. For example, with 5
	 * likes and not liked, a tap gives 6 and liked and sends a like call. If that call fails,
	 * hasLike goes back to false and the count becomes 6 + (-1) = 5.
	 */
	private void changeLikeStatus(final Weibo weibo) {
		final boolean tag = weibo.hasLike();
		if (weibo.hasLike()) {
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes() - 1);
		} else {
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes() + 1);
		}
		WeiboActivitySqlHelper.getInstance(context).updateOneWeibo(weibo);
		notifyDataSetChanged();
		new BizDataAsyncTask<Void>() {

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
					weibo.setLikes(weibo.getLikes() + (tag ? 1 : -1));
					WeiboActivitySqlHelper.getInstance(context).updateOneWeibo(weibo);
					notifyDataSetChanged();
				}
			}
		}.execute();
	}

	/**
	 * Rebuilds a horizontal row of square images of ATTACH_PIC_MAX_SIZE. The first image has no
	 * left margin and the rest have 6 dp, so gaps appear only between images.
	 */
	private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> pics) {
		// The caller must already have set the Weibo as the module's tag.
		Weibo weibo = (Weibo) attachPicModule.getTag();
		int weiboId = weibo.getWeiboId();
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		LayoutParams imageLp = new LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		imageLp.setMargins(DensityUtil.dip2px(context, 6.0f), 0, 0, 0);
		LayoutParams firstImageLp = new LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// Each image carries its own index and the shared list, for attachPicListener to read.
			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
			// Only a post with a positive id gets clickable pictures; a post with a negative or
			// zero id does not.
			if (weiboId > 0) {
				imageView.setOnClickListener(attachPicListener);
			} else {
				imageView.setOnClickListener(null);
			}

			// The placeholder shows until ImageHolder loads the middle-size thumbnail.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbMiddleUrl());
		}
	}
}
