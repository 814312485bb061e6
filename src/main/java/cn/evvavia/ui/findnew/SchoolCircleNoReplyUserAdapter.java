/*
 * Binds each WeiboLikedUser to a row with an avatar, a name, a dial button and a private-letter
 * button. The two buttons appear only when the user has a non-zero mPid and a non-empty mobile
 * number. Dialing opens the phone dialer with the number filled in. The private-letter button
 * builds a one-member PLMessage in the current user's default organization and opens
 * PersonalLetterListAct with it. Rows are recycled through a ViewHolder stored under a tag key.
 */
package cn.evvavia.ui.findnew;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.User;
import cn.evvavia.model.WeiboLikedUser;
import cn.evvavia.ui.home.action.WeiboActionContentAdapter;
import cn.evvavia.ui.privateletter.PersonalLetterListAct;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class SchoolCircleNoReplyUserAdapter extends
		WeiboActionContentAdapter {

	public SchoolCircleNoReplyUserAdapter(List<BaseModel> baseModels,
			Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated only when there is no view to recycle; its child views are looked
		// up once and cached under the view-holder tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.weibo_no_reply_user_list_item, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.ivPhone = (ImageView) convertView.findViewById(R.id.iv_phone);
			vh.inSendPrivateLetter= (ImageView) convertView.findViewById(R.id.iv_send_private_letter);
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}
		WeiboLikedUser user = (WeiboLikedUser) baseModelList.get(position);
		ImageHolder.setAvatar(vh.ivAvatar, user.getFace());
		// Each button's tag holds the row's current user, so its click reads the data bound now
		// and not data from an earlier use of the recycled view.
		if(user.getmPid()!=0&&user.getMobile()!=null&&!user.getMobile().equals("")){
			vh.ivPhone.setVisibility(View.VISIBLE);
			vh.inSendPrivateLetter.setVisibility(View.VISIBLE);
			vh.ivPhone.setTag(user);
			vh.inSendPrivateLetter.setTag(user);
		}else{
			vh.ivPhone.setVisibility(View.GONE);
			vh.inSendPrivateLetter.setVisibility(View.GONE);
		}
		vh.tvName.setText(user.getUserName());
		// Listeners are attached again on every bind, but they read the user from the tag, so
		// rebinding does not change which user they act on.
		vh.ivPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeiboLikedUser user = (WeiboLikedUser) v.getTag();
//				拿到号码后的功能
				Intent phoneIntent = new Intent(
						"android.intent.action.DIAL",
						Uri.parse("tel:" + user.getMobile()));
				// The DIAL action opens the dialer with the number filled in; it does not place
				// the call.
				ActivityUtil.startActivity(context,phoneIntent);
			}
		});
		vh.inSendPrivateLetter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeiboLikedUser user = (WeiboLikedUser) v.getTag();
				ArrayList<User> users= new ArrayList<User>();
				// A User is built from the liked user's mPid, name and face for the private-letter
				// member list.
				users.add(new User(user.getmPid(), user.getUserName(), user.getFace()));
				createPlMessage(users);
			}
		});//弹出私信的功能
		// The row's user is stored under the click-listener tag key, separate from the view-holder
		// tag.
		convertView.setTag(R.string.convertview_clicklistener_tag, user);
		convertView.setOnClickListener(converviewListener);
		return convertView;
	}
	
	private View.OnClickListener converviewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		ImageView ivPhone;
		ImageView inSendPrivateLetter;
	}
	/**
	 * 创建私信会话，单人时打开私信列表
	 */
	private void createPlMessage(ArrayList<User> users) {
		// The same generated id serves as both the message id and the group cache id.
		int plMsgId = StringUtil.genMinusUniqueId();
		PLMessage plMsg = new PLMessage(plMsgId);
		plMsg.setGroupCacheId(plMsgId);
		plMsg.setMemberList(users);
		// The organization id and short name come from the current user's default organization.
		plMsg.setOrgId(App.getCurrentUser().getDefaultOrgId());
		plMsg.setOrgName(App.getCurrentUser().getDefaultOrganization().getShortName());

		// More than one member would make type 2 with no screen opened. The only caller passes one
		// user, so this always takes type 1 and opens the letter list with the message under
		// "pl_group".
		if (users.size() > 1) {
			plMsg.setType(2);
		}else{
			plMsg.setType(1);
			Intent i = new Intent(context,
					PersonalLetterListAct.class);
			i.putExtra("pl_group", plMsg);
			ActivityUtil.startActivity(context, i);
		}
	}
}
