/*
 * Renders the forwards of a weibo as rows of avatar, name, content and time. getView reuses row
 * views through a ViewHolder stored under a tag key and binds the Weibo at that position. It also
 * stores that Weibo on the avatar and on the row, so the two shared click listeners can read it
 * back. A row tap opens WeiboDetailAct for that forward, and an avatar tap shows the poster's user
 * info.
 */
package cn.evvavia.ui.home.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.model.Weibo;
import cn.evvavia.ui.home.WeiboDetailAct;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.ui.WeiboContentUtil;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.List;

/**
 * 微博详情-转发内容实现
 */
public class TranspondWeiboAdapter extends WeiboActionContentAdapter {
	public TranspondWeiboAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.transpond_weibo_list_item, null);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			// Keyed tags let one row carry both this holder and, under a second key, the bound
			// Weibo.
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}
		
		Weibo weibo = (Weibo) baseModelList.get(position);
		ImageHolder.setAvatar(vh.ivAvatar, weibo.getUserface());
		// The avatar's untyped tag is what avatarListener casts back to Weibo.
		vh.ivAvatar.setTag(weibo);
		vh.ivAvatar.setOnClickListener(avatarListener);
		vh.tvName.setText(weibo.getUsername());
		WeiboContentUtil.setWeiboDetailContent(context, weibo, vh.tvContent, false);
		vh.tvTime.setText(DatetimeUtil.convertDateTime(weibo.getTimestamp()));

		convertView.setTag(R.string.convertview_clicklistener_tag, weibo);
		convertView.setOnClickListener(convertViewListener);
		
		return convertView;
	}
	
	private View.OnClickListener convertViewListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The row tap is ignored while the span flag isWordClicked is set.
			if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
				Weibo weibo = (Weibo) v.getTag(R.string.convertview_clicklistener_tag);
				// Only weibos with a non-negative id open the detail. The context must be an
				// Activity for the cast, and the result comes back with request code 30.
				if (weibo.getWeiboId() >= 0) {
					Intent i = new Intent(context, WeiboDetailAct.class);
					i.putExtra("weibo", weibo);
					ActivityUtil.startActivityForResult((Activity) context, i, 30);
				}
				
			}
		}
	};
	
	View.OnClickListener avatarListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reads back the Weibo set on this avatar in getView.
			Weibo weibo = (Weibo) v.getTag();
			CommonOperation.showUserInfo(weibo.getUid(), 
					weibo.getUsername(), 
					context);
		}
	};

	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName; // 用户名
		TextView tvContent; // 内容
		TextView tvTime; // 发布时间
	}
}
