/*
 * Adapter for the personal tab's book list that shows each BookInfo as its title in 《》 brackets,
 * its word count and its borrow count. Rows are recycled through a ViewHolder stored under a
 * resource-id tag key, and the plain tag holds the bound BookInfo.
 */
package cn.evvavia.ui.read;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.model.BookInfo;
import cn.evvavia.ui.fragment.BaseFragment;

import java.util.List;

//个人中心的适配器

public class ReadPersonalAdapter extends ZYAdapter {

	/**
	 * View.setTag(int, Object) needs resource ids as keys, so string ids are reused; the holder
	 * and attach-pic keys share one value.
	 */
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;

	
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;

	
	
	public ReadPersonalAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);

	}

	public ReadPersonalAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.read_book_list_item, null);
			vh = new ViewHolder();
			vh.textViewStudentName =  (TextView) convertView.findViewById(R.id.textViewStudentName);//书名
			vh.textViewGold =  (TextView) convertView.findViewById(R.id.textViewGold);//金币
			vh.textViewReadCount =  (TextView) convertView.findViewById(R.id.textViewReadCount);//阅读次数
			
			convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
		}

		BookInfo bookInfo=(BookInfo)baseModelList.get(position);

		vh.textViewStudentName.setText("《" + bookInfo.getBookname()+"》");
		vh.textViewGold.setText(String.valueOf(bookInfo.getWord_number()));
		vh.textViewReadCount.setText(String.valueOf(bookInfo.getBorrow_count()));

		// The keyless tag is a separate slot from the keyed holder tag, so storing the BookInfo
		// here does not replace the holder read back when the row is recycled.
		convertView.setTag(bookInfo);

		return convertView;
	}
	

	public class ViewHolder {
		TextView textViewStudentName;
		TextView textViewReadCount;
		TextView textViewGold;
	}



}
