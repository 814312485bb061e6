/*
 * A ScrollView that reports scrolling from onScrollChanged to two optional listeners. Each
 * vertical position change is passed to the scrolling listener. Each change that leaves the
 * viewport at or past the end of the content fires the bottom listener.
 */
package cn.evvavia.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class WeiboDetailScrollView extends ScrollView {
	private OnScrollingListener onScrollingListener;
	private onScrolledToBottomListener onScrolledToBottomListener;

	public WeiboDetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Only a vertical change is reported; a purely horizontal scroll is skipped.
		if(t!=oldt&&onScrollingListener!=null){
			if (onScrollingListener != null) {
				onScrollingListener.onScrolling(l, t, oldl, oldt);
			}
		}
			// The bottom is reached when the view height plus the offset covers the scroll range.
			// For example, with a height of 800 and a range of 2000, this fires for any t of 1200
			// or more, so it can fire on several consecutive changes near the end.
			if (this.getHeight() + t >= computeVerticalScrollRange()) {
				if (onScrolledToBottomListener != null) {
					onScrolledToBottomListener.onScrolledToBottom();
				}
			}
	}

	public void setOnScrollingListener(OnScrollingListener onScrollingListener) {
		this.onScrollingListener = onScrollingListener;
	}

	public void setOnScrolledToBottomListener(
			onScrolledToBottomListener onScrolledToBottomListener) {
		this.onScrolledToBottomListener = onScrolledToBottomListener;
	}

	public interface OnScrollingListener {
		void onScrolling(int l, int t, int oldl, int oldt);
	}
	
	public interface onScrolledToBottomListener {
		void onScrolledToBottom();
	}
}
