/*
 * Adapts a list of Group objects to grid cells that show a round logo and a name, and opens a
 * group screen when a cell is tapped. getView inflates a cell only when no recycled view is
 * supplied. It caches the looked-up views in a Holder stored as the view tag, then binds the group
 * at that position. The context is cast to Activity in the click handler, so the adapter must be
 * built with an Activity.
 */
package cn.evvavia.ui.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.DensityUtil;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.R;
import cn.evvavia.model.Group;
import cn.evvavia.ui.find.GroupDetailAct;
import cn.evvavia.ui.find.GroupMessageAct;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.widget.RoundImageView;

import java.util.List;

public class MyGroupGridAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The list is held by reference, and getCount and getView read it live, so changes made by the
	 * caller appear once the adapter is notified.
	 */
	private List<Group> mGroupList;
	
	public MyGroupGridAdapter(Context context, List<Group> groupList) {
		mContext = context;
		mGroupList = groupList;
	}
	
	@Override
	public int getCount() {
		return mGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id belongs to a slot rather than to a group and changes
		// when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.my_fragment_grid_item,
					null);
			holder.image = (RoundImageView) convertView
					.findViewById(R.id.my_fragment_grid_item_img);
			// The size is set only when a cell is inflated, and recycled cells keep it.
			holder.image.setImageSize(DensityUtil.dip2px(mContext, 48));
			
			holder.mName = (TextView) convertView
					.findViewById(R.id.my_fragment_grid_item_name);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		final Group group = mGroupList.get(position);
		// A missing or empty logo is replaced by the default drawable explicitly, so a recycled
		// cell never keeps the previous group's logo.
		if (!StringUtil.isEmpty(group.getLogo())){
			ImageHolder.setAvatar(holder.image, group.getLogo(),
					R.drawable.default_group_logo);
		} else {
			holder.image.setImageResource(R.drawable.default_group_logo);
		}
		
		String groupName = group.getName();
		holder.mName.setText(groupName);
		
		// The listener is replaced on every bind so that it captures this position's group, not
		// the group the recycled view showed first.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A ctrlState of 0 opens GroupMessageAct with the group under GROUP_BUNDLE_KEY.
				// Any other value opens GroupDetailAct under GROUP_BUNDLE_ITEM, so the two screens
				// read different keys.
				if (group.getCtrlState() == 0){
					Intent intent = new Intent( (Activity) mContext, GroupMessageAct.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("GROUP_BUNDLE_KEY", group);
					intent.putExtras(bundle);
					ActivityUtil.startActivity((Activity)mContext, intent);
				}else{
					Intent intent = new Intent( (Activity) mContext, GroupDetailAct.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("GROUP_BUNDLE_ITEM", group);
					intent.putExtras(bundle);
					ActivityUtil.startActivity((Activity)mContext, intent);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the views found once per inflated cell, so later binds skip findViewById.
	 */
	private class Holder {
		public RoundImageView image;
		public TextView mName;
	}
}
