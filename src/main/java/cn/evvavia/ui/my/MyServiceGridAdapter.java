/*
 * Adapts a list of Serving objects to grid cells with a round logo and a name, and routes a tap to
 * a message or detail screen. getView reuses a recycled cell when one is given, through a Holder
 * kept in the view tag, and rebinds the item at that position. The context is cast to Activity in
 * the click handler, so the adapter must be created with an Activity.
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
import cn.evvavia.R;
import cn.evvavia.model.Serving;
import cn.evvavia.ui.find.ServingDetailAct;
import cn.evvavia.ui.privateletter.ServingMessageAct;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.widget.RoundImageView;

import java.util.List;

/**
 * 以网格显示服务列表
 *
 */
public class MyServiceGridAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The list is kept by reference, so getCount and getView see the caller's current contents.
	 */
	private List<Serving> mServingList;

	public MyServiceGridAdapter(Context context, List<Serving> servingList) {
		this.mContext = context;
		this.mServingList = servingList;
	}

	@Override
	public int getCount() {
		return mServingList.size();
	}

	@Override
	public Object getItem(int position) {
		return mServingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.my_fragment_grid_item, null);
			holder.image = (RoundImageView) convertView
					.findViewById(R.id.my_fragment_grid_item_img);
			holder.image.setImageSize(DensityUtil.dip2px(mContext, 48));

			holder.mName = (TextView) convertView
					.findViewById(R.id.my_fragment_grid_item_name);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final Serving serving = mServingList.get(position);
		// "".endsWith(logo) is true only when the logo is empty, so the image loads only when the
		// logo is non-null and non-empty.
		if (serving.getLogo() != null && !"".endsWith(serving.getLogo())){
			ImageHolder.setAvatar(holder.image, serving.getLogo(),
					R.drawable.default_serving_logo);
		}

		String servingName = serving.getName();
		holder.mName.setText(servingName);

		// The listener is rebuilt on each bind so that the captured serving matches this position,
		// not the one the recycled cell showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Subscribed services open ServingMessageAct with the serving as the "serving"
				// extra. Others open ServingDetailAct with it in a bundle under SERVING_ITEM.
				if (serving.isSubscribed()){
					Intent intent = new Intent( (Activity) mContext, ServingMessageAct.class);
					intent.putExtra("serving", serving);
					ActivityUtil.startActivity((Activity)mContext, intent);
				}else{
					Intent intent = new Intent( (Activity) mContext, ServingDetailAct.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("SERVING_ITEM", serving);
					intent.putExtras(bundle);
					ActivityUtil.startActivity((Activity)mContext, intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Keeps the logo and name views found once per inflated cell.
	 */
	private class Holder {
		public RoundImageView image;
		public TextView mName;
	}
}
