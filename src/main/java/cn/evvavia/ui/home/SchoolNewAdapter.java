/*
 * Binds a list of Weibo records into campus-news rows, and holds the click handlers and background
 * tasks for a full weibo row. Only rows of data type 1 get the news layout: topic image, subject,
 * and a time and source line; tapping the row opens the item's url in WebAct. The listener fields
 * cover detail, avatar, transpond, comment, like, more, share, delete and attachment-picture taps,
 * and each reads its Weibo or data from the clicked view's tags, so whatever binds them must set
 * those tags first. Likes and deletes change baseModelList and the WeiboInformationSqlHelper
 * cache, then call notifyDataSetChanged so the list redraws.
 */
package cn.evvavia.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.data.WeiboInformationSqlHelper;
import cn.evvavia.model.AttachFile;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.model.Weibo;
import cn.evvavia.ui.BaseAct;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.ui.share.ShareUtil;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.NetworkFileUtil;
import cn.evvavia.util.WeiboMoreOperationUtil;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.PromptOkCancel;
import cn.evvavia.util.ui.WebAct;
import cn.evvavia.util.ui.WeiboContentUtil;
import cn.evvavia.util.ui.image.ImageHolder;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SchoolNewAdapter extends ZYAdapter {

	/**
	 * View.setTag(int, Object) needs a resource id as its key, so these string resource ids serve
	 * as tag keys.
	 */
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;

	// 点击整条微博，进入微博详情
	View.OnClickListener convertViewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap on a clickable span inside the text sets isWordClicked, so the same tap does
			// not also open the detail screen.
			if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
				Weibo weibo = (Weibo) v.getTag(CONVERT_VIEW_LISTENER_TAG);
				Intent i = new Intent(context, WeiboDetailAct.class);
				i.putExtra("weibo", weibo);
				// The cast needs an Activity context, and request code 30 lets that activity match
				// the result that comes back from WeiboDetailAct.
				ActivityUtil.startActivityForResult((Activity) context, i, 30);
			}
		}
	};

	// 点击头像，显示用户信息
	View.OnClickListener avatarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Weibo weibo = (Weibo) v.getTag();
			CommonOperation.showUserInfo(weibo.getUid(), weibo.getUsername(), context);
		}
	};

	// 微博底部的操作按钮
	View.OnClickListener bottomOperationListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Weibo weibo = (Weibo) v.getTag();
			switch (v.getId()) {
			case R.id.tv_attach_file_count:
				showAttachFileDialog(weibo.getAttacheFiles());
				break;
			case R.id.tv_wb_action_transpond: {
				Intent i = new Intent(context, CreateWeiboAct.class);
				// The action code tells CreateWeiboAct which mode to open in: 51 for this button,
				// 52 for comment below, each with its own request code.
				i.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
				i.putExtra("data", weibo);
				ActivityUtil.startActivityForResult((Activity) context, i, 10);
				break;
			}
			case R.id.tv_wb_action_comment: {
				MobclickAgent.onEvent(context, UmengEventKey.NOTICE_REPLY);
				Intent i = new Intent(context, CreateWeiboAct.class);
				i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
				i.putExtra("data", weibo);
				ActivityUtil.startActivityForResult((Activity) context, i, 11);
				break;
			}
			case R.id.tv_wb_action_like:
				MobclickAgent.onEvent(context, UmengEventKey.NOTICE_LIKE);
				changeLikeStatus(weibo);
				break;
			case R.id.tv_wb_action_more: {
				// A fragment-built adapter uses the fragment's waiting view; otherwise the context
				// must be a BaseAct or the cast fails.
				WaitingView waitingView;
				if (baseFragment != null) {
					waitingView = baseFragment.getWaitView();
				} else {
					waitingView = ((BaseAct) context).getWaitingView();
				}
				WeiboMoreOperationUtil.showMoreOperationDialog(context, waitingView, weibo,
						new WeiboMoreOperationUtil.onWeiboChangedListener() {

							@Override
							public void onWeiboChanged(Weibo changedWeibo) {
								// The row leaves the list only when the dialog marked the weibo
								// deleted; any other change is made on the same object, so a
								// redraw is enough.
								if (changedWeibo.isDel()) {
									baseModelList.remove(changedWeibo);
								}
								notifyDataSetChanged();
							}
						});
				break;
			}
			case R.id.tv_wb_action_share:
				MobclickAgent.onEvent(context, UmengEventKey.NOTICE_SHARE);
				ShareUtil.ShareWeibo(context, weibo);
				break;
			default:
				break;
			}
		}
	};

	// 删除微博前先弹出确认框
	View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Weibo weibo = (Weibo) v.getTag();
			WaitingView waitingView;
			if (baseFragment != null) {
				waitingView = baseFragment.getWaitView();
			} else {
				waitingView = ((BaseAct) context).getWaitingView();
			}
			// The final copy lets the anonymous PromptOkCancel read the chosen waiting view.
			final WaitingView view = waitingView;
			new PromptOkCancel(context) {

				@Override
				protected void onOk() {
					// The delete runs only after the user confirms the prompt.
					deleteWeibo(weibo, view, context);
				}
			}.show(R.string.prompt, R.string.confirm_delete_this_weibo);
		}
	};

	// 点击附件图片，进入图片浏览
	View.OnClickListener attachPicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, ImageAct.class);
			// The index and the picture list come from tags set on the picture view when it was
			// bound.
			i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putParcelableArrayListExtra("pics", (ArrayList) v.getTag(ATTACH_PIC_LISTENER_TAG));
			ActivityUtil.startActivity(context, i);
		}
	};

	/**
	 * With a plain Context, baseFragment stays unset, so the waiting view is taken from the
	 * BaseAct.
	 */
	public SchoolNewAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	/**
	 * With a fragment, the listeners take the waiting view from that fragment.
	 */
	public SchoolNewAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Weibo weibo = (Weibo) baseModelList.get(position);
		ViewHolder vh = new ViewHolder();
		
		// Only rows of data type 1 are built. A fresh view is inflated on every call and
		// convertView is never reused. Other rows get back convertView as it was passed in, or an
		// empty view when none was passed.
		if (weibo.getDataType() == 1) {
			convertView = View.inflate(context, R.layout.school_news_list_item, null);
			vh = new ViewHolder();
			vh.ivTopicImage = (ImageView) convertView.findViewById(R.id.iv_topic_image);
			vh.tvSchoolNewsTopic = (TextView) convertView.findViewById(R.id.tv_school_news_topic);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time_and_frome);
			convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
		}
		
		if (weibo.getDataType() == 1) {
			// The image is only loaded when a topic image exists; otherwise the view keeps its
			// layout default.
			if (weibo.getTopicImage() != null && !"".equals(weibo.getTopicImage())) {
				setTopicImage(vh.ivTopicImage, weibo.getTopicImage().getThumbMiddleUrl());
			}
			if(vh.tvTime != null){
				vh.tvTime.setText(DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + weibo.getFromString());
			}
			vh.tvSchoolNewsTopic.setText(weibo.getSubject());
			// 点击每条校园新闻，进入详细的web页面
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 Intent i = new Intent(context, WebAct.class);
					 i.putExtra("url", weibo.getUrl());
					 ActivityUtil.startActivity(context, i);
				}
			});
		}
		// Rows that are not news and have no convertView still get a view back, because the list
		// must never receive null.
		if (convertView == null) {
			convertView = new View(context);
		}
		return convertView;
	}

	/**
	 * Deletes on the server in the background; only on success does it mark the weibo deleted,
	 * drop its cache row and remove it from the list. The waiting view is hidden in onPostExecute
	 * whatever the outcome.
	 */
	private void deleteWeibo(final Weibo weibo, final WaitingView waitingView, final Context context) {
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
				// The flag is set on the shared object, so other holders of the same Weibo see
				// that it is deleted.
				weibo.setDel(true);
				WeiboInformationSqlHelper.getInstance(context).deleteOneWeibo(weibo.getWeiboId());
				baseModelList.remove(weibo);
				notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}
		}.execute(new Void[0]);
	}

	/**
	 * 显示附件列表，点击后下载对应附件
	 */
	private void showAttachFileDialog(final List<AttachFile> files) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		// The names array keeps the order of files, so the tapped index `which` maps straight back
		// to the same AttachFile.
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
	 * 设置这条新闻的主题图片 
	 * @param imageView 加载图片的控件
	 * @param imageUrl 图片的Url地址
	 */
	private void setTopicImage(ImageView imageView, String imageUrl) {

		// 4:3 的比例
		int height = App.screenWidth * 3 / 4;
		// With a 720 px screen width the height is 720 * 3 / 4 = 540; integer division drops any
		// remainder. The cast needs the ImageView to sit in a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		params.height = height;
		imageView.setLayoutParams(params);
		// The default image shows until ImageHolder finishes loading the url.
		imageView.setImageResource(R.drawable.default_attach_image);
		ImageHolder.setOriginalImage(imageView, imageUrl);

	}

	/**
	 * Builds the same time and source text that getView writes into tvTime.
	 */
	protected String genSecondLineTextViewContent(Weibo weibo) {
		return DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + weibo.getFromString();
	}

	/**
	 * 先在本地切换赞的状态，再通知服务器
	 */
	private void changeLikeStatus(final Weibo weibo) {
		// tag keeps the state before the tap; it picks the server call and drives the rollback.
		// Example: with 5 likes and no like, the tap shows 6; on failure, tag is false, so likes
		// become 6 + (-1) = 5 and hasLike becomes false again.
		final boolean tag = weibo.hasLike();
		if (weibo.hasLike()) {
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes() - 1);
		} else {
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes() + 1);
		}
		// The cache and the list are updated before the server answers, so the tap shows at once.
		WeiboInformationSqlHelper.getInstance(context).updateOneWeibo(weibo);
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
					WeiboInformationSqlHelper.getInstance(context).updateOneWeibo(weibo);
					notifyDataSetChanged();
				}
			}
		}.execute(new Void[0]);
	}
	
	/**
	 * getView fills only ivTopicImage, tvSchoolNewsTopic and tvTime.
	 */
	public  class ViewHolder {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvWeiboContent;
		TextView tvWeiboTimeAndFrom;
		TextView tvTransWeiboHasDedeted;
		TextView tvAttachFileCount;
		Button btnShowDetail;
		TextView tvActionLike;
		TextView tvActionTranspond;
		TextView tvActionComment;
		TextView tvActionShare;
		TextView tvActionMore;
		TextView tvActionNoReply;
		TextView tvActionDelete;
		HorizontalScrollView hsAttachPicModule;
		TextView tvReplyMe;
		LinearLayout llVideo;
		LinearLayout llTranspondModule;
		LinearLayout llVideoMp4;
		//校园新闻的主题图片：
		ImageView ivTopicImage;
		// 校园新闻的主题：
		TextView tvSchoolNewsTopic;
		TextView tvTime;
	}
}
