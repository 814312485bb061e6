package cn.evvavia.ui.listview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import cn.allrun.android.utils.DensityUtil;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.task.BizDataAsyncTask;

import java.util.List;

/**
 * A ListView that pulls down to refresh and loads more at its end. A refresh runs doRefreshNew()
 * (operateType 1), a load-more doRefreshFooter() (operateType 3) in a BizDataAsyncTask; the result
 * goes to onRefreshSucceed, a failure to onRefreshFailed. The rows are the list of the ZYAdapter
 * given to setAdapter.
 */
public abstract class BaseListView extends ListView {

	public static final int REFRESH_NEW = 1;
	public static final int REFRESH_FOOTER = 3;

	/** A page shorter than this is the last one. */
	protected static final int PAGE_SIZE = 10;

	/** mScrollBack value while mScroller moves the header. */
	protected static final int SCROLLBACK_HEADER = 0;

	private static final int SCROLL_DURATION = 400;
	/** The header grows by a third of the finger's move. */
	private static final float OFFSET_RADIO = 3.0f;

	protected Activity activity;
	protected List<BaseModel> listData;
	protected BaseAdapter adapter;
	protected BizDataAsyncTask<List<BaseModel>> refreshTask;

	protected Scroller mScroller;
	protected int mScrollBack;

	protected View mFooterView;
	protected boolean mAutoLoadMoreEnable;

	private View mHeaderView;
	private RotatableImageView mHeaderImage;
	private int mHeaderViewHeight;
	private View mFooterProgress;
	private TextView mFooterHint;

	private boolean isRefreshing;
	private float mLastY = -1;

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		mScroller = new Scroller(context);
		setCacheColorHint(0);
		setFooterDividersEnabled(false);
		setHeaderDividersEnabled(false);

		mHeaderView = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderImage = (RotatableImageView) mHeaderView.findViewById(R.id.xlistview_header_image);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewHeight = DensityUtil.dip2px(context, 52);
		addHeaderView(mHeaderView, null, false);

		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterProgress.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh(REFRESH_FOOTER);
			}
		});
		addFooterView(mFooterView, null, false);

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Reaching the last row loads the next page.
				if (mAutoLoadMoreEnable && !isRefreshing && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					refresh(REFRESH_FOOTER);
				}
			}
		});
	}

	/**
	 * The adapter must be a ZYAdapter: its list is the list this view fills. An empty list starts
	 * a refresh.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = (BaseAdapter) adapter;
		this.listData = ((ZYAdapter) adapter).getBaseModelList();
		updateFooter(listData.size());
		if (listData.size() == 0) {
			refreshNew();
		}
	}

	public List<BaseModel> getListData() {
		return listData;
	}

	public void setListData(List<BaseModel> listData) {
		this.listData = listData;
	}

	public void refreshNew() {
		refresh(REFRESH_NEW);
	}

	/**
	 * Runs doRefreshNew (REFRESH_NEW) or doRefreshFooter (REFRESH_FOOTER). A call made while one is
	 * running is dropped.
	 */
	protected void refresh(final int operateType) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// The views and the task start on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					refresh(operateType);
				}
			});
			return;
		}
		if (isRefreshing) {
			return;
		}
		isRefreshing = true;
		if (operateType == REFRESH_NEW) {
			mScroller.forceFinished(true);
			setHeaderVisibleHeight(mHeaderViewHeight);
			mHeaderImage.showStartAnim();
		} else {
			mFooterHint.setVisibility(View.GONE);
			mFooterProgress.setVisibility(View.VISIBLE);
		}
		refreshTask = new BizDataAsyncTask<List<BaseModel>>() {
			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				if (operateType == REFRESH_NEW) {
					return doRefreshNew();
				}
				return doRefreshFooter();
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				onRefreshSucceed(result, operateType);
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				onRefreshFailed(operateType);
			}

			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				onRefreshFailed(operateType);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				finishRefresh(operateType);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				finishRefresh(operateType);
			}
		};
		refreshTask.execute();
	}

	private void finishRefresh(int operateType) {
		isRefreshing = false;
		if (operateType == REFRESH_NEW) {
			mHeaderImage.hideFinishAnim();
			resetHeaderHeight();
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A refresh replaces the rows, a load-more appends them. A page shorter than PAGE_SIZE hides
	 * the footer and stops loading more.
	 */
	protected void onRefreshSucceed(List<BaseModel> result, int operateType) {
		if (listData == null) {
			return;
		}
		if (operateType == REFRESH_NEW) {
			listData.clear();
		}
		if (result != null) {
			listData.addAll(result);
		}
		updateFooter(result == null ? 0 : result.size());
		adapter.notifyDataSetChanged();
	}

	protected void onRefreshFailed(int operateType) {
	}

	/**
	 * Whether this list loads more pages at its end.
	 */
	protected boolean isSupplyLoadMoreEnable() {
		return true;
	}

	private void updateFooter(int pageSize) {
		if (isSupplyLoadMoreEnable() && pageSize >= PAGE_SIZE) {
			mFooterView.setVisibility(View.VISIBLE);
			mAutoLoadMoreEnable = true;
		} else {
			mFooterView.setVisibility(View.GONE);
			mAutoLoadMoreEnable = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top of the list a pull down opens the header.
			if (!isRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				mHeaderImage.show();
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			if (!isRefreshing && getFirstVisiblePosition() == 0) {
				// Released past the header's height: refresh; otherwise the header closes.
				if (getHeaderVisibleHeight() > mHeaderViewHeight) {
					refreshNew();
				} else {
					resetHeaderHeight();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Scrolls the header closed.
	 */
	protected void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height < 0 ? 0 : height;
		mHeaderView.setLayoutParams(lp);
	}

	protected abstract List<BaseModel> doRefreshNew() throws BizFailure, ZYException;

	protected abstract List<BaseModel> doRefreshFooter() throws BizFailure, ZYException;
}
