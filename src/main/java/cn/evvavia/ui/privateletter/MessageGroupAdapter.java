/*
 * Binds each PLMessage conversation to a list row and opens it in PersonalLetterListAct when the
 * row is tapped. Row views are reused through a ViewHolder stored under
 * CONVERTVIEW_VIEWHOLDER_TAG. Every field is set on each bind, including the empty or hidden
 * states, so a reused row never keeps values from its previous conversation.
 */
package cn.evvavia.ui.privateletter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.PLMessage;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.List;

/**
 * Rows of the letter conversations (PLMessage) of MyMessageFragmentAct: avatar, title, last
 * letter, time, unread count and the notify-off mark; a tap opens the conversation.
 */
public class MessageGroupAdapter extends ZYAdapter {

	public MessageGroupAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.message_group_list_item1, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tvMsgCount = (TextView) convertView.findViewById(R.id.tv_msg_count);
			vh.ivNotNotify = (ImageView) convertView.findViewById(R.id.iv_not_notify);
			convertView.setTag(CONVERTVIEW_VIEWHOLDER_TAG, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(CONVERTVIEW_VIEWHOLDER_TAG);
		}

		final PLMessage plMsg = (PLMessage) baseModelList.get(position);
		// Only a type 1 conversation with at least one member shows that member's face; other
		// cases, including group letters, show the default group logo.
		if (plMsg.getType() == 1 && plMsg.getMemberList() != null && plMsg.getMemberList().size() > 0) {
			ImageHolder.setAvatar(vh.ivAvatar, plMsg.getMemberList().get(0).getFace());
		} else {
			vh.ivAvatar.setImageResource(R.drawable.default_group_logo);
		}
		// The name comes from the title first, then from the members' names, else it is blank.
		if (!StringUtil.isEmpty(plMsg.getTitle())) {
			vh.tvName.setText(plMsg.getTitle());
		} else if (plMsg.getMemberList() != null) {
			vh.tvName.setText(plMsg.getMembersNameString());
		} else {
			vh.tvName.setText("");
		}
		if (plMsg.getLastMessage() != null && plMsg.getLastMessage().getContent() != null) {
			vh.tvContent.setText(plMsg.getLastMessage().getContent());
		} else {
			vh.tvContent.setText("");
		}
		// A modify time of 0 or less leaves the time blank instead of formatting it.
		vh.tvTime.setText(plMsg.getModifyTime() > 0 ? DatetimeUtil.convertDateTime(plMsg.getModifyTime()) : "");
		// The badge shows only for a positive unread count, and genNewMsgCountString formats the
		// number.
		if (plMsg.getUnreadCount() > 0) {
			vh.tvMsgCount.setVisibility(View.VISIBLE);
			vh.tvMsgCount.setText(StringUtil.genNewMsgCountString(plMsg.getUnreadCount()));
		} else {
			vh.tvMsgCount.setVisibility(View.GONE);
		}
		// The notify-off mark is shown when the locally cached notify flag for this group id is
		// false.
		vh.ivNotNotify.setVisibility(AppLocalCache.getPlMessageIfNotify(plMsg.getGroupId()) ? View.GONE
				: View.VISIBLE);

		// The listener is set again on every bind so that a reused row opens its current
		// conversation, not the one it held before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, PersonalLetterListAct.class);
				i.putExtra("pl_group", plMsg);
				ActivityUtil.startActivity(context, i);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
		TextView tvMsgCount;
		ImageView ivNotNotify;
	}
}
