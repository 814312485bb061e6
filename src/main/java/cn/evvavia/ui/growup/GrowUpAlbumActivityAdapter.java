/*
 * Renders each care as a row with its first attached picture's thumbnail (hidden when there are
 * none), its text and its converted time. A tap toggles the care's id in selectids, and the row's
 * mark view shows whether the id is in that list. setSelectids swaps in a list the caller holds,
 * so every tap edits the caller's list directly.
 */
package cn.evvavia.ui.growup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of cares for a new album. Tapping a row marks or unmarks it; the marked care ids are
 * kept in selectids.
 */
public class GrowUpAlbumActivityAdapter extends ZYAdapter {

	/**
	 * Holds boxed ids, so contains and remove compare by equals. A care whose id is in this list
	 * shows as marked.
	 */
	private List<Integer> selectids = new ArrayList<Integer>();

	public GrowUpAlbumActivityAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	public List<Integer> getSelectids() {
		return selectids;
	}

	public void setSelectids(List<Integer> selectids) {
		this.selectids = selectids;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still carries the previous care's thumbnail visibility, mark state and
		// listener, so every bind below resets all three.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.growup_album_activity_list_item, null);
		}
		final CareDynamicInfo care = (CareDynamicInfo) baseModelList.get(position);
		ImageView ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
		if (care.getAttachPics() != null && care.getAttachPics().size() > 0) {
			ivThumb.setVisibility(View.VISIBLE);
			ImageHolder.setThumbImage(ivThumb, care.getAttachPics().get(0).getThumbUrl());
		} else {
			ivThumb.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_weibo_content)).setText(care.getContent());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(DatetimeUtil.convertDateTime(care.getcTime()));
		final View ivMark = convertView.findViewById(R.id.iv_mark_selected);
		// The mark state is read from the list on each bind rather than kept in the view, so a
		// recycled row cannot show another care's mark.
		ivMark.setSelected(selectids.contains(care.getId()));

		// The listener is replaced on every bind, so it always captures this position's care and
		// mark view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Boxing makes remove pick remove(Object) over remove(int index). For id 5 in the
				// list [5], remove(Integer 5) drops the element, while remove(5) would treat 5 as
				// an index past the end.
				Integer id = Integer.valueOf(care.getId());
				if (selectids.contains(id)) {
					selectids.remove(id);
				} else {
					selectids.add(id);
				}
				// The mark is set from list membership after the change, so view and list cannot
				// disagree.
				ivMark.setSelected(selectids.contains(id));
			}
		});
		return convertView;
	}
}
