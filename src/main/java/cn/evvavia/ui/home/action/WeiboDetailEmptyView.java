/*
 * Builds the placeholder shown on a detail page when a tab has nothing to list: an icon above a
 * centred grey prompt, padded 70dp top and bottom in a vertical, centred column. It starts hidden;
 * the list it is set on shows it when there is no data. The string-id constructor resolves the
 * text and then delegates to the string constructor.
 */
package cn.evvavia.ui.home.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.android.utils.DensityUtil;
import cn.evvavia.App;
import cn.evvavia.R;

/**
 * 微博详细页面（评论、转发、赞）的空视图
 */

@SuppressLint("ResourceAsColor")
public class WeiboDetailEmptyView extends LinearLayout {

	public static final int COMMON_TEXT_SIZE = 14;
	/**
	 * Converted to pixels once, at class load, with the application context's density.
	 */
	public static final int COMMON_PADDING_SIZE = DensityUtil.dip2px(App.getAppContext(), 70f);

	public WeiboDetailEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 供外部直接使用的构造函数
	 */
	public WeiboDetailEmptyView(Context context, String promptString, int promptIconId) {
		super(context);

		// 1、初始化
		ImageView image = new ImageView(context);
		image.setImageResource(promptIconId);

		TextView text = new TextView(context);
		text.setText(promptString);
		// TextView.setTextSize(float) takes scaled pixels, so this is 14sp.
		text.setTextSize(COMMON_TEXT_SIZE);
		text.setTextColor(context.getResources().getColor(R.color.weibo_detail_action_tab_common_color));
		text.setGravity(Gravity.CENTER);

		// 2、设置整体空视图
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		setPadding(0, COMMON_PADDING_SIZE, 0, COMMON_PADDING_SIZE);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);

		// 3、添加到当前父视图中
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageLp.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.double_common_margin));
		addView(image, imageLp);
		addView(text);

		// Starts hidden; AdapterView.setEmptyView switches it to visible when the adapter is
		// empty.
		setVisibility(View.GONE);
	}

	/**
	 * 供外部直接使用的构造函数
	 */
	public WeiboDetailEmptyView(Context context, int promptStringId, int promptIconId) {
		this(context, context.getString(promptStringId), promptIconId);
	}

}
