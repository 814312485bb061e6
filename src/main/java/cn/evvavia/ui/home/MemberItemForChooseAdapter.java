/*
 * Feeds a list view from MemberItem entries, each either a category header or an employee row,
 * using one layout that holds both a category label and a member block. getView hides whichever
 * block the entry does not need, so a recycled view can serve either kind of entry. Child views
 * are looked up once per inflated view and kept in a holder stored as the view's tag. The list is
 * kept as passed in, not copied, so the adapter always reads its current contents.
 */
package cn.evvavia.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvavia.R;
import cn.evvavia.model.MemberItem;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.List;

//联系人选择列表的适配器：分类项与成员项
public class MemberItemForChooseAdapter extends BaseAdapter {
	/**
	 * Stored by reference; getCount, getItem and getView all read it directly, so a null list
	 * fails on first use.
	 */
	private List<MemberItem> memberItemList;
	private Context context;

	public MemberItemForChooseAdapter(List<MemberItem> memberItems,
			Context context) {
		super();
		this.memberItemList = memberItems;
		this.context = context;
	}

	@Override
	public int getCount() {
		return memberItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberItemViewHolder vh;
		// A layout is inflated only when nothing is recycled; its holder goes into the tag so
		// later calls skip the findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.choose_member_item,
					null);
			vh = new MemberItemViewHolder();
			vh.tvCategoryModule = (TextView) convertView.findViewById(R.id.tv_member_category);//分类名
			vh.llMemberModule = (LinearLayout) convertView.findViewById(R.id.ll_member_module);//成员模块
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);//用户头像
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);//姓名
			vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);//性别
			vh.ivSelectedMark = (ImageView) convertView
					.findViewById(R.id.iv_selected_mark);//是否被选择标记
			vh.tvExtraAttr = (TextView) convertView
					.findViewById(R.id.tv_extra_attr);//附加属性
			convertView.setTag(vh);
		} else {
			//获得成员项布局的配置
			vh = (MemberItemViewHolder) convertView.getTag();
		}

		//获得成员项
		MemberItem memberItem = memberItemList.get(position);
		//是否为分类项
		if (memberItem.isCategory()) {
			//显示分类名称
			vh.tvCategoryModule.setVisibility(View.VISIBLE);
			//成员项隐藏
			vh.llMemberModule.setVisibility(View.GONE);
			//设置分类名字
			vh.tvCategoryModule.setText(memberItem.getCategoryName());

			// Resource 0 removes the background, so a header that reuses a member row's view does
			// not keep that row's selector.
			convertView.setBackgroundResource(0);
		} else {
			//不显示分类名称
			vh.tvCategoryModule.setVisibility(View.GONE);
			//显示成员项ll
			vh.llMemberModule.setVisibility(View.VISIBLE);
			//显示头像
			ImageHolder.setAvatar(vh.ivAvatar, memberItem.getEmployee()
					.getUserface());
			//设置姓名
			vh.tvName.setText(memberItem.getEmployee().getName());
			//根据性别的不同设置不同的logo
			int sex = memberItem.getEmployee().getSex();
			// Sex code 0 shows female and 1 shows male; any other value sets a transparent image
			// so a recycled row does not keep an earlier icon.
			if (sex == 0) {
				vh.ivSex.setImageResource(R.drawable.female);
			} else if (sex == 1) {
				vh.ivSex.setImageResource(R.drawable.male);
			} else {
				vh.ivSex.setImageResource(R.drawable.transparent_image);
			}
			//由于是否被选中产生的不同状态
			if (memberItem.isSelected()) {
				// Both branches set visibility because the view may come from a row whose mark was
				// shown.
				vh.ivSelectedMark.setVisibility(View.VISIBLE);
			} else {
				vh.ivSelectedMark.setVisibility(View.GONE);
			}
			vh.tvExtraAttr.setText(memberItem.getEmployee().getExtraAttr());
			// Member rows get the selector background that headers clear above.
			convertView.setBackgroundResource(R.drawable.topic_item_selector);
		}

		return convertView;
	}

	//单个列表项的视图
	private class MemberItemViewHolder {
		TextView tvCategoryModule;//分类名称
		LinearLayout llMemberModule;//成员模块
		ImageView ivAvatar;//用户头像
		TextView tvName;//姓名
		ImageView ivSex;//性别
		ImageView ivSelectedMark;//是否被选
		TextView tvExtraAttr;//附加属性
	}

}
