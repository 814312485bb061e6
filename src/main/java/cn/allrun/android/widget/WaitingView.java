package cn.allrun.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.evvavia.R;

/**
 * A busy overlay: show() puts a spinning indicator over the screen and takes every tap until
 * hide(). Layouts declare it with the id WAITING_VIEW_ID; it starts hidden.
 */
public class WaitingView extends FrameLayout {

	public static final int WAITING_VIEW_ID = R.id.waiting_view;

	public WaitingView(Context context) {
		this(context, null);
	}

	public WaitingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ProgressBar progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setBackgroundColor(0x33000000);
		setClickable(true);
		setVisibility(GONE);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
