// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), served only as an
// apklib/AAR: a small working replacement holding the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A vertical layout holding a refreshable view (children declared in XML go into it) under an
 * indicator shown while refreshing. Pulling down past PULL_DISTANCE_DP from the top fires
 * onPullDownToRefresh, pulling up at the bottom fires onPullUpToRefresh; setRefreshing() and
 * setRefreshingFromEnd() do the same without a gesture. onRefreshComplete() ends the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE_DP = 64;

	private final T refreshableView;
	private final LoadingLayout header;
	private final int pullDistance;
	private OnRefreshListener2<T> onRefreshListener;
	private boolean refreshing;
	private boolean scrollingWhileRefreshingEnabled;
	private float downY;
	private boolean downAtStart;
	private boolean downAtEnd;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		header = new LoadingLayout(context);
		header.setVisibility(GONE);
		addViewInternal(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		addViewInternal(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Makes the view that scrolls and refreshes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.onRefreshListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	/** Whether the refreshable view takes touches while refreshing (false by default). */
	public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
		this.scrollingWhileRefreshingEnabled = enabled;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Starts a refresh from the top: shows the indicator and calls onPullDownToRefresh. */
	public final void setRefreshing() {
		startRefresh(true);
	}

	/** Starts a refresh from the bottom: calls onPullUpToRefresh. */
	public final void setRefreshingFromEnd() {
		startRefresh(false);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("the refreshable view is not a ViewGroup");
		}
	}

	protected final void addViewInternal(View child, ViewGroup.LayoutParams params) {
		super.addView(child, -1, params);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (refreshing && !scrollingWhileRefreshingEnabled) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downAtStart = !refreshableView.canScrollVertically(-1);
			downAtEnd = !refreshableView.canScrollVertically(1);
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - downY;
			if (!refreshing) {
				if (dy > pullDistance && downAtStart && !refreshableView.canScrollVertically(-1)) {
					boolean handled = super.dispatchTouchEvent(ev);
					startRefresh(true);
					return handled;
				}
				if (-dy > pullDistance && downAtEnd && !refreshableView.canScrollVertically(1)) {
					boolean handled = super.dispatchTouchEvent(ev);
					startRefresh(false);
					return handled;
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh(boolean fromStart) {
		if (refreshing) {
			return;
		}
		refreshing = true;
		if (fromStart) {
			header.setVisibility(VISIBLE);
		}
		if (onRefreshListener != null) {
			if (fromStart) {
				onRefreshListener.onPullDownToRefresh(this);
			} else {
				onRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	/** The indicator above the refreshable view: a spinner whose drawable can be replaced. */
	static class LoadingLayout extends FrameLayout implements ILoadingLayout {

		private final ProgressBar progressBar;

		LoadingLayout(Context context) {
			super(context);
			progressBar = new ProgressBar(context);
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			setPadding(0, padding, 0, padding);
			addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			progressBar.setIndeterminateDrawable(drawable);
		}
	}
}
