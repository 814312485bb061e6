/*
 * Adapter that renders notices either as section labels or as rows with an avatar and title.
 * Tapping a row picks an action from the notice's relation type. Some types open an agree/disagree
 * dialog whose choice runs a background business call. On success the notice is removed, the
 * matching counter in the poll thread's NewMessageCount is lowered, and a count-changed broadcast
 * is sent. The context must be a BaseAct, because the waiting view is reached through a cast.
 */
package cn.evvavia.ui.privateletter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.allrun.model.NoticeItem;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.GroupBiz;
import cn.evvavia.api.biz.OrganizationBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.ui.BaseAct;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.List;

public class NotificationAdapter extends ZYAdapter {
	
	/**
	 * Passed to the process methods to pick the agree or disagree business call; any other value
	 * makes doExecute call nothing.
	 */
	private static final int AGREE = 1;
	private static final int DISAGREE = 0;
	
	public NotificationAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Rows are recycled: a new row is inflated only when no view is given, and its child views
		// are cached in a ViewHolder stored as the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.notice_list_item, null);
			vh = new ViewHolder();
			vh.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
			vh.llContentModule = (LinearLayout) convertView.findViewById(R.id.ll_content_module);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final NoticeItem notice = (NoticeItem) baseModelList.get(position);
		// Label notices show only their label text and hide the content block; both visibilities
		// are set each time, because a recycled view may have shown the other kind.
		if (notice.isLabel()) {
			vh.tvLabel.setVisibility(View.VISIBLE);
			vh.tvLabel.setText(notice.getLabelNameResId());
			vh.llContentModule.setVisibility(View.GONE);
		} else {
			vh.tvLabel.setVisibility(View.GONE);
			vh.llContentModule.setVisibility(View.VISIBLE);
			ImageHolder.setAvatar(vh.ivAvatar, notice.getSenderFace());
			// Listeners are set again on every bind, so a recycled row never keeps the previous
			// notice's handler.
			vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonOperation.showUserInfo(notice.getSenderId(), notice.getSenderName(), context);
				}
			});
			vh.tvTitle.setText(notice.getTitle());
			
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type -1 handles a freshman request, 0 opens the sender's profile, 9 a group
					// application and 11 a group invitation; any other type does nothing on tap.
					switch (notice.getRelType()) {
					
					case -1:
						AlertDialog.Builder freshmanDialog = new AlertDialog.Builder(context);
						// Item 0 of the array resource maps to agree and item 1 to disagree; any
						// other index is ignored.
						freshmanDialog.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									processFreshman(AGREE, notice);
									break;
								case 1:
									processFreshman(DISAGREE, notice);
									break;
								}
							}
						});
						freshmanDialog.create().show();
						break;
					
					case 0:
						CommonOperation.showUserInfo(notice.getSenderId(), notice.getSenderName(), context);
						break;
					
					case 9:
						AlertDialog.Builder groupApplyDialog = new AlertDialog.Builder(context);
						groupApplyDialog.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									processGroupApply(AGREE, notice);
									break;
								case 1:
									processGroupApply(DISAGREE, notice);
									break;
								}
							}
						});
						groupApplyDialog.create().show();
						break;
					
					case 11:
						AlertDialog.Builder groupInviteDialog = new AlertDialog.Builder(context);
						groupInviteDialog.setItems(R.array.process_group_notice, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									processGroupInvite(AGREE, notice);
									break;
								case 1:
									processGroupInvite(DISAGREE, notice);
									break;
								}
							}
						});
						groupInviteDialog.create().show();
						break;
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Shows the waiting view, calls the organization agree or disagree service with the org and
	 * sender ids off the UI thread, and hides the view in onPostExecute whether or not the call
	 * succeeded.
	 */
	private void processFreshman(final int operate, final NoticeItem notice) {
		new BizDataAsyncTask<Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				((BaseAct) context).getWaitingView().show();
			}
			
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if (operate == AGREE) {
					OrganizationBiz.agreeFreshman(notice.getOrgId(), notice.getSenderId());
				} else if (operate == DISAGREE) {
					OrganizationBiz.disagreeFreshman(notice.getOrgId(), notice.getSenderId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Removes this notice object from the list; other notices stay until a refresh.
				baseModelList.remove(notice);
				MessageCountPollThread.getInstance().getNewMessageCount().reduceFreshmanCount();
				// The broadcast follows the counter change so that listeners read the lowered
				// count.
				context.sendBroadcast(new Intent("evvavia.action.new.message.count.changed"));
				notifyDataSetChanged();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				((BaseAct) context).getWaitingView().hide();
			}
		}.execute();
	}
	
	/**
	 * Agreeing sends the relevancy and sender id; disagreeing also sends the org id. On success
	 * the group-apply counter is lowered instead of the freshman one.
	 */
	private void processGroupApply(final int operate, final NoticeItem notice) {
		new BizDataAsyncTask<Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				((BaseAct) context).getWaitingView().show();
			}
			
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if (operate == AGREE) {
					GroupBiz.agreeApplication(notice.getRelevancy(), notice.getSenderId());
				} else if (operate == DISAGREE) {
					GroupBiz.disagreeApplication(notice.getRelevancy(), notice.getSenderId(), notice.getOrgId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				baseModelList.remove(notice);
				MessageCountPollThread.getInstance().getNewMessageCount().reduceGroupApplyMsgCount();
				context.sendBroadcast(new Intent("evvavia.action.new.message.count.changed"));
				notifyDataSetChanged();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				((BaseAct) context).getWaitingView().hide();
			}
		}.execute();
	}
	
	/**
	 * Invitations are keyed by the notice's own id; agreeing also passes the relevancy. On success
	 * the group-invite counter is lowered.
	 */
	private void processGroupInvite(final int operate, final NoticeItem notice) {
		new BizDataAsyncTask<Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				((BaseAct) context).getWaitingView().show();
			}
			
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if (operate == AGREE) {
					GroupBiz.agreeInvitation(notice.getId(), notice.getRelevancy());
				} else if (operate == DISAGREE) {
					GroupBiz.disagreeInvitation(notice.getId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				baseModelList.remove(notice);
				MessageCountPollThread.getInstance().getNewMessageCount().reduceGroupInviteMsgCount();
				context.sendBroadcast(new Intent("evvavia.action.new.message.count.changed"));
				notifyDataSetChanged();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				((BaseAct) context).getWaitingView().hide();
			}
		}.execute();
	}

	/**
	 * Caches a row's child views so getView avoids a findViewById on recycled rows.
	 */
	private class ViewHolder {
		TextView tvLabel;
		LinearLayout llContentModule;
		ImageView ivAvatar;
		TextView tvTitle;
	}
}
