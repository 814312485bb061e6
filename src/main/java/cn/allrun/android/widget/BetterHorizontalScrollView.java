package cn.allrun.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

/**
 * A horizontal strip of thumbnails that still reports taps: a touch that ends without dragging
 * past the touch slop clicks the view (its OnClickListener), while a drag scrolls as usual.
 */
public class BetterHorizontalScrollView extends HorizontalScrollView {

	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean dragged;

	public BetterHorizontalScrollView(Context context) {
		this(context, null);
	}

	public BetterHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				dragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean handled = super.onTouchEvent(ev);
			if (!dragged) {
				performClick();
			}
			return handled;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
