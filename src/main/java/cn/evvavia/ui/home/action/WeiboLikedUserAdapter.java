/*
 * Shows the avatar and name of each user who liked a weibo, and opens that user's profile through
 * CommonOperation.showUserInfo when a row is tapped. Rows reuse a ViewHolder stored under one tag
 * key, and each row's user is stored under a second key. A single shared listener reads the user
 * from that second key.
 */
package cn.evvavia.ui.home.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.model.WeiboLikedUser;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.List;

public class WeiboLikedUserAdapter extends WeiboActionContentAdapter {

	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
	}
	

	/**
	 * Shared by all rows; it reads the user that getView last bound under
	 * convertview_clicklistener_tag on the tapped row.
	 */
	private View.OnClickListener converviewListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			WeiboLikedUser user = (WeiboLikedUser) arg0.getTag(R.string.convertview_clicklistener_tag);
			CommonOperation.showUserInfo(user.getUid(), user.getUserName(), context);
		}
	};
	
	
	public WeiboLikedUserAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		// A new row is inflated and its holder is attached; a recycled row gets its holder back
		// from the same tag key.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.weibo_liked_user_list_item, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			
			
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
		}

		// Every model in baseModelList must be a WeiboLikedUser, or this cast throws
		// ClassCastException.
		WeiboLikedUser user = (WeiboLikedUser) baseModelList.get(position);
		
		ImageHolder.setAvatar(vh.ivAvatar, user.getFace());
		vh.tvName.setText(user.getUserName());
		

		// The tag is rewritten on every bind, so a recycled row opens the user it now shows and
		// not the user it was created for.
		convertView.setTag(R.string.convertview_clicklistener_tag, user);
		convertView.setOnClickListener(converviewListener);

		return convertView;
	}

}
