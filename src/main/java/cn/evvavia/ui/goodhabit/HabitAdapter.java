/*
 * Fills habit list rows from HabitInfo models. Each row shows the user's name, a 1-based rank
 * taken from the row's position, and the number of sign-in days. It also holds a WaitingView that
 * is set and read from outside and is not used in getView.
 */
package cn.evvavia.ui.goodhabit;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.model.HabitInfo;
import cn.evvavia.ui.fragment.BaseFragment;

import java.util.List;

public class HabitAdapter extends ZYAdapter {
	private WaitingView waitingView;

	/**
	 * Keyed view tags need ids declared by the app, so resource ids serve as the keys. getView
	 * stores and reads its holder under CONVERT_VIEW_HOLDER_TAG.
	 */
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;

	public HabitAdapter(List<BaseModel> modelList, BaseFragment containerFragment) {
		super(modelList, containerFragment);
	}

	public HabitAdapter(List<BaseModel> modelList, Context context) {
		super(modelList, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.habit_list_item, null);
			vh = new ViewHolder();

			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.rank = (TextView) convertView.findViewById(R.id.tv_rank);
			vh.days = (TextView) convertView.findViewById(R.id.tv_days);

			convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
		}

		// Every item in baseModelList is cast to HabitInfo, so this list must hold only HabitInfo
		// models.
		HabitInfo habitInfo = (HabitInfo) baseModelList.get(position);

		// The day count is shown in blue and followed by 天. For example, 12 days shows a blue "12"
		// then 天, and position 0 shows rank "1".
		String str = "<font color='#0099ff'>" + habitInfo.getSignInDays() + "</font>";
		vh.days.setText(Html.fromHtml(str + "天"));
		vh.rank.setText("" + (position + 1));
		vh.name.setText(habitInfo.getUname());

		return convertView;
	}

	public WaitingView getWaitingView() {
		return waitingView;
	}

	public void setWaitingView(WaitingView waitingView) {
		this.waitingView = waitingView;
	}

	/**
	 * Keeps a row's three text views so a recycled row skips findViewById.
	 */
	public class ViewHolder {
		TextView name;
		TextView rank;
		TextView days;
	}
}
