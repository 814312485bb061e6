/*
 * Binds each ReadDynamic in the list held by ZYAdapter into a recycled row view. getView inflates
 * read_dynamic_list_item only when no view is handed in, keeps the child views in a ViewHolder
 * stored as a keyed tag, and refills every child from the model at that position on each call.
 * Both click listeners are set again on every bind, so a recycled view always acts on the model it
 * shows now.
 */
package cn.evvavia.ui.read;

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
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.model.ReadDynamic;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.widget.NineGridLayout;

import java.util.List;

/**
 * Rows of the reading dynamics (ReadDynamic): reader, time, book, review, pictures, like and
 * comment counts; a tap opens ReadDynamicDetailAct.
 */
public class ReadDynamicAdapter extends ZYAdapter {

	public ReadDynamicAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	public ReadDynamicAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A null convertView means the list has no view to reuse, so the findViewById lookups run
		// only here; a reused view gets its holder back from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.read_dynamic_list_item, null);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tvBookName = (TextView) convertView.findViewById(R.id.tv_book_name);
			vh.tvReviews = (TextView) convertView.findViewById(R.id.tv_reviews);
			vh.nglPics = (NineGridLayout) convertView.findViewById(R.id.hs_attach_pic_module);
			vh.tvLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
			vh.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			// The holder is stored under a key so that the else branch below can find it, and the
			// view's plain tag stays free.
			convertView.setTag(CONVERTVIEW_VIEWHOLDER_TAG, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(CONVERTVIEW_VIEWHOLDER_TAG);
		}

		// The cast holds only while every item of baseModelList is a ReadDynamic; any other
		// BaseModel at this position would throw ClassCastException.
		final ReadDynamic readDynamic = (ReadDynamic) baseModelList.get(position);
		ImageHolder.setAvatar(vh.ivAvatar, readDynamic.getFace());
		vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(readDynamic.getUid(), readDynamic.getUsername(), context);
			}
		});
		vh.tvName.setText(readDynamic.getUsername());
		vh.tvTime.setText(DatetimeUtil.convertDateTime(readDynamic.getFinished_time()));
		vh.tvBookName.setText("《" + readDynamic.getBookName() + "》");
		vh.tvReviews.setText(readDynamic.getReviews());
		// Both branches set the visibility, since a recycled view may still show the grid of an
		// earlier row; a null or empty picture list hides the grid.
		if (readDynamic.getAttachPics() != null && readDynamic.getAttachPics().size() > 0) {
			vh.nglPics.setVisibility(View.VISIBLE);
			vh.nglPics.setImagesData(readDynamic.getAttachPics());
		} else {
			vh.nglPics.setVisibility(View.GONE);
		}
		vh.tvLikeCount.setText(String.valueOf(readDynamic.getPraise_count()));
		// The selected state mirrors isHasLike and is set to true or false on every bind, so a
		// recycled view does not keep the like state of an earlier row.
		vh.tvLikeCount.setSelected(readDynamic.isHasLike());
		vh.tvCommentCount.setText(String.valueOf(readDynamic.getCommont_count()));

		// putExtra takes the model as a Parcelable or Serializable extra, so ReadDynamic must be
		// one of these for this call to compile.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ReadDynamicDetailAct.class);
				i.putExtra("readDynamic", readDynamic);
				ActivityUtil.startActivity(context, i);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvTime;
		TextView tvBookName;
		TextView tvReviews;
		NineGridLayout nglPics;
		TextView tvLikeCount;
		TextView tvCommentCount;
	}
}
