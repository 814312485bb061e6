/*
 * Renders the users who liked a weibo as rows with an avatar and a name, plus a dial button for
 * users that have an mPid and a mobile number. Tapping the dial button opens the phone dialer.
 * Tapping the member module wraps the user as a one-member private-letter group and opens
 * PersonalLetterListAct. Rows are recycled through a ViewHolder kept under one tag key, and each
 * row's user is stored on its views as tags so the click handlers read it at click time.
 */
package cn.evvavia.ui.home.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.User;
import cn.evvavia.model.WeiboLikedUser;
import cn.evvavia.ui.privateletter.PersonalLetterListAct;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class WeiboDetailLikedUserAdapter extends WeiboActionContentAdapter {

	/**
	 * Holds the child views found once per inflated row, so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		ImageView inSendPrivateLetter;
		ImageView ivPhone;
		LinearLayout llmember_module;
	}

	/**
	 * One instance is shared by every row; the row's user is stored under
	 * R.string.convertview_clicklistener_tag before this listener is set.
	 */
	private View.OnClickListener converviewListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
		}
	};

	public WeiboDetailLikedUserAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		// A null convertView means a new row, so it is inflated and gets a holder; otherwise the
		// holder stored under the keyed tag is reused, which leaves the other tag key free for the
		// row's user.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.weibo_no_reply_user_list_item, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);

			vh.llmember_module = (LinearLayout) convertView.findViewById(R.id.ll_member_module);
			vh.ivPhone = (ImageView) convertView.findViewById(R.id.iv_phone);
			vh.inSendPrivateLetter = (ImageView) convertView.findViewById(R.id.iv_send_private_letter);
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}

		// Every model in baseModelList must be a WeiboLikedUser, or this cast throws
		// ClassCastException.
		WeiboLikedUser user = (WeiboLikedUser) baseModelList.get(position);

		ImageHolder.setAvatar(vh.ivAvatar, user.getFace());
		// Call and letter buttons are hidden when the user has no mPid or no mobile number, so the
		// click handlers below only act on users that passed this check.
		if (user.getmPid() == 0 || user.getMobile() == null || user.getMobile().equals("")) {
			vh.ivPhone.setVisibility(View.GONE);
			vh.inSendPrivateLetter.setVisibility(View.GONE);
			// A recycled row may still carry the previous user, so the tag is cleared and the
			// module click handler returns early for this row.
			vh.llmember_module.setTag(null);
		} else {
			vh.ivPhone.setVisibility(View.VISIBLE);
			vh.inSendPrivateLetter.setVisibility(View.GONE);
			// The phone icon and the module carry the user as tags, and the listeners below read
			// the user back from the clicked view.
			vh.ivPhone.setTag(user);
			vh.llmember_module.setTag(user);
		}
		vh.tvName.setText(user.getUserName());
		// 绑定电话操作按钮的点击事件响应
		vh.ivPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 操作按钮的监听事件
				WeiboLikedUser user = (WeiboLikedUser) v.getTag();
				// ACTION_DIAL only fills in the number: a mobile of "123" gives the URI "tel:123"
				// and the dialer opens without placing the call.
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + user.getMobile()));
				ActivityUtil.startActivity(context, phoneIntent);
			}
		});
		// 绑定私信操作按钮的点击事件响应
		vh.llmember_module.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 操作按钮的监听事件
				WeiboLikedUser user = (WeiboLikedUser) v.getTag();
				// A null tag marks a row whose user failed the mPid and mobile check.
				if (user == null) {
					return;
				}
				ArrayList<User> users =new ArrayList<User>();
				users.add(new User(user.getmPid(), user.getUserName(), user.getFace()));
				createPlMessage(users);
			}
		});

		convertView.setTag(R.string.convertview_clicklistener_tag, user);
		convertView.setOnClickListener(converviewListener);

		return convertView;
	}
	/**
	 * 创建我的单、组操作记录
	 * 
	 * @param users
	 *            本组被选中的用户
	 */
	private void createPlMessage(ArrayList<User> users) {
		// The message id and the group cache id are the same value from
		// StringUtil.genMinusUniqueId. The org fields come from the current user's default
		// organization, so the current user and that organization must be non-null.
		ArrayList<User> usersNose = users;
		int plMsgId = StringUtil.genMinusUniqueId();
		PLMessage plMsg = new PLMessage(plMsgId);
		plMsg.setGroupCacheId(plMsgId);
		plMsg.setMemberList(usersNose);
		plMsg.setOrgId(App.getCurrentUser().getDefaultOrgId());
		plMsg.setOrgName(App.getCurrentUser().getDefaultOrganization().getShortName());
		// More than one member gives type 2 and one member gives type 1, and only the type-1
		// branch opens PersonalLetterListAct with the message under "pl_group". This adapter
		// always passes a single user, so the else branch runs.
		if (usersNose.size() > 1) {
			plMsg.setType(2);
		} else {
			plMsg.setType(1);
			Intent i = new Intent(context, PersonalLetterListAct.class);
			i.putExtra("pl_group", plMsg);
			ActivityUtil.startActivity(context, i);
		}
	}

}
