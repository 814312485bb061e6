/*
 * Lists the followers of a given user. The user comes in the "user" parcelable extra, and its id
 * goes to FollowerListView, which pages through FriendsBiz. FollowerUserAdapter renders each
 * follower with avatar, name and sex icon, and a tap opens UserInfoAct for that follower.
 */
package cn.evvavia.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.model.FollowerUser;
import cn.evvavia.model.User;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class FollowerAct extends BaseReceiverAct {
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follower_act);

		Intent curIntent = this.getIntent();
				
		// A "user" extra is required; if it is absent, user stays null and the getId call below
		// throws.
		user  = curIntent.getParcelableExtra("user");
		
		FollowerListView lvFollowerUser = (FollowerListView) this.findViewById(R.id.lv_follower_user);
		
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishWithAnim();
					}
				});
		
		// Must precede any load, because both fetch methods of the list read this id (0 by
		// default).
		lvFollowerUser.setUid(user.getId());
		List<BaseModel> bms = new ArrayList<BaseModel>();
		lvFollowerUser.setAdapter(new FollowerUserAdapter(bms, this));
	}	
	
	// 好友adapter
	public class FollowerUserAdapter extends ZYAdapter {

		public FollowerUserAdapter(List<BaseModel> baseModels, Context context) {
			super(baseModels, context);
		}

		/**
		 * Holds the row's child views in the row's tag, so rebinding a recycled row needs no
		 * lookups.
		 */
		private class MemberItemViewHolder {
			TextView tvCategoryModule, tvName;
			LinearLayout llMemberModule;
			ImageView ivAvatar, ivSex, ivSelectedMark;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberItemViewHolder vh;
			// A null convertView means a brand-new row: it is inflated and given a holder.
			// Otherwise the holder saved in its tag is reused.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.choose_member_item, null);
				vh = new MemberItemViewHolder();
				vh.tvCategoryModule = (TextView) convertView
						.findViewById(R.id.tv_member_category);
				vh.llMemberModule = (LinearLayout) convertView
						.findViewById(R.id.ll_member_module);

				vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);

				
				vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
				
				vh.ivSelectedMark = (ImageView) convertView
						.findViewById(R.id.iv_selected_mark);

				convertView.setTag(vh);
			} else {
				vh = (MemberItemViewHolder) convertView.getTag();
			}

			final FollowerUser fu = (FollowerUser) baseModelList.get(position);
			// choose_member_item is shared with a category header and a selection mark, which are
			// both hidden here so only the member part shows.
			vh.tvCategoryModule.setVisibility(View.GONE);
			
			vh.llMemberModule.setVisibility(View.VISIBLE);

			ImageHolder.setAvatar(vh.ivAvatar, fu.getUserFace());
			vh.tvName.setText(fu.getUserName());

			// A sex of 0 selects the female icon; any other value selects the male one.
			if (fu.getSex() == 0) {
				vh.ivSex.setImageResource(R.drawable.female);
			} else {
				vh.ivSex.setImageResource(R.drawable.male);
			}

			vh.ivSelectedMark.setVisibility(View.GONE);

			convertView.setBackgroundResource(R.drawable.topic_item_selector);

			// Rebuilt on each bind so the click uses the follower now in this row. UserInfoAct
			// receives getUserId, whereas paging in FollowerListView uses getId.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoAct.class);
					intent.putExtra("key_user_id", fu.getUserId());					
					intent.putExtra("key_user_name", fu.getUserName());					
					ActivityUtil.startActivity(context, intent);
				}
			});
			
			return convertView;
		}
	}
}
