/*
 * Draws a vertical picker whose rows are shifted by scrollingOffset around the current item. Drags
 * go from the GestureDetector straight into doScroll, while flings and the final snap run through
 * the Scroller and reach doScroll from computeScroll as position deltas. doScroll keeps the offset
 * within one item by moving currentItem, which notifies change listeners. startScrolling and
 * finishScrolling bracket a gesture for scroll listeners, and a finished fling is followed by
 * justify's snap.
 */
package cn.evvavia.ui.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: shows getVisibleItems() items of its WheelAdapter with the current one in the
 * middle. Dragging or flinging turns it; it always comes to rest on an item.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300;
	private static final int TEXT_COLOR = 0xFF999999;
	private static final int CURRENT_TEXT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFCCCCCC;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int itemHeight;
	/** How far the items are moved off their rest position; positive moves them down. */
	private float scrollingOffset;

	private Paint textPaint;
	private Paint currentTextPaint;
	private Paint linePaint;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private boolean justifying;
	private boolean isScrollingPerformed;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources()
				.getDisplayMetrics());
		// Each row is 2.2 times the 18sp text size: at a scale of 2 the text is 36 px and a row is
		// 79 px.
		itemHeight = (int) (textSize * 2.2f);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setColor(TEXT_COLOR);
		textPaint.setTextAlign(Paint.Align.CENTER);

		currentTextPaint = new Paint(textPaint);
		currentTextPaint.setColor(CURRENT_TEXT_COLOR);

		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context
				.getResources().getDisplayMetrics()));

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item at once; an index outside the adapter is ignored.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width fits the widest item text plus padding and is never below the padding alone;
		// the height is exactly visibleItems rows plus padding, and resolveSize fits both to the
		// parent's spec.
		int width = getPaddingLeft() + getPaddingRight();
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String item = adapter.getItem(i);
				if (item != null) {
					width = Math.max(width, (int) textPaint.measureText(item) + getPaddingLeft() + getPaddingRight());
				}
			}
		}
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textCenter = (fm.ascent + fm.descent) / 2f;
		// One extra row is drawn beyond each visible half so that rows sliding in at the edges
		// appear: with 5 visible, offsets -3 to 3 give 7 rows.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String item = adapter.getItem(index);
			if (item == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// The row lying within half a row of the middle gets the darker paint, so the
			// highlight follows a drag.
			Paint paint = Math.abs(y - centerY) < itemHeight / 2f ? currentTextPaint : textPaint;
			canvas.drawText(item, centerX, y - textCenter, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// The detector reports an up as handled only when it ends a fling, which the Scroller then
		// carries and snaps; any other up, after a drag or a tap, snaps here.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Touching during a fling or a snap stops it where it is, and the new gesture carries
			// on from that offset.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous y minus the current one, so it is negated: moving the
			// finger down gives a positive delta and moves the items down.
			doScroll(-distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			// Positions grow towards the later items.
			lastScrollY = currentItem * itemHeight - (int) scrollingOffset;
			int maxY = (adapter.getItemsCount() - 1) * itemHeight;
			justifying = false;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, 0, maxY);
			invalidate();
			return true;
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Moves the items by delta pixels, passing the current item on as they cross the middle.
	 */
	private void doScroll(float delta) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// With 80 px rows: at item 3 with offset 0, a delta of 170 gives passed 2, item 1 and
		// offset 10. At item 1, a delta of 250 gives passed 3 and pos -2, which is clamped to item
		// 0 with offset 170 and then zeroed below.
		int passed = (int) (scrollingOffset / itemHeight);
		int pos = currentItem - passed;
		if (pos < 0) {
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= passed * itemHeight;
		changeCurrentItem(pos);
		// The first and the last item do not move past the middle.
		if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * Brings the nearest item to the middle.
	 */
	private void justify() {
		if (adapter == null) {
			return;
		}
		float target = 0;
		// A row more than half off snaps on to the next one. With 80 px rows, offset 50 targets 80
		// and scrolls -30, which doScroll turns into an item change and offset 0; offset 30
		// targets 0 and scrolls 30.
		if (Math.abs(scrollingOffset) > itemHeight / 2f) {
			target = scrollingOffset > 0 ? itemHeight : -itemHeight;
		}
		int distance = (int) (scrollingOffset - target);
		if (distance == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		// The snap starts at 0, so each delta in computeScroll is measured from where the snap
		// began.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		invalidate();
	}

	private void finishScrolling() {
		justifying = false;
		scrollingOffset = 0;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(-delta);
			}
			if (scroller.isFinished()) {
				// A finished snap ends the gesture, while a finished fling is followed by a snap
				// that comes back here once more.
				if (justifying) {
					finishScrolling();
				} else {
					justify();
				}
			} else {
				postInvalidate();
			}
		}
	}
}
