/*
 * Abstract base for paged lists that have a header spinner, a footer spinner with a hint, and a
 * data list shared with the adapter. refresh runs the subclass fetch inside a BizDataAsyncTask and
 * passes the result to onRefreshSuccess, which replaces or appends rows. onPostExecute then
 * returns the matching spinner to idle, and failures go to an optional listener. isRefreshing lets
 * only one load run at a time, and refreshFooterEnabled allows load-more only after a full page of
 * 10. onMeasure makes the list take the full height of its rows.
 */
package cn.evvavia.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.ui.listview.RotatableImageView;

import java.util.List;

public abstract class XXListView extends ListView {
	public enum State {
		REFRESHING, IDLE
	}

	
	// 装分页的数据
	protected List<BaseModel> listData;
	/**
	 * The adapter given to setAdapter, kept as a BaseAdapter so notifyDataSetChanged can be called
	 * after data changes.
	 */
	protected BaseAdapter adapter;
	
	private BizDataAsyncTask<List<BaseModel>> loadTask;

	/**
	 * These values are only compared for equality; the operation type is carried from refresh into
	 * the task callbacks and onRefreshSuccess.
	 */
	public static final int REFRESH_NEW = 9292;
	public static final int REFRESH_FOOTER = 9393;
	protected static final int PAGE_COUONT = 10;
	/**
	 * Turned on only by a full page; refreshFooter does nothing while it is false.
	 */
	protected boolean refreshFooterEnabled = false;
	/**
	 * Set in refresh and cleared in onPostExecute; any refresh requested while it is true is
	 * dropped.
	 */
	protected boolean isRefreshing;
	private RelativeLayout footerView;
	private RotatableImageView footerViewLoadingImage;
	protected TextView footerViewHintText;
	private onRefreshFailueListener refreshFailueListener;

	private RelativeLayout headerView;

	private RotatableImageView headerViewLoadingImage;
	

	protected Context context;

	public interface onRefreshFailueListener {
		void onRefreshFailue(BizFailure e);
	}

	public XXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setDivider(context.getResources().getDrawable(R.drawable.xx_list_view_common_divider));
		setSelector(R.drawable.topic_item_selector);
		setCacheColorHint(0);
		setVerticalScrollBarEnabled(false);
		setScrollingCacheEnabled(false);
		setFooterDividersEnabled(false);
		setHeaderDividersEnabled(false);
		setFocusable(false);
		// init must run first, because it inflates the header and footer views that the next two
		// lines add.
		init();
		
		addHeaderView(headerView);
		addFooterView(footerView);
		
	}

	private void init() {
		footerView = (RelativeLayout) View.inflate(context, R.layout.xx_listview_footer_view, null);
		footerViewLoadingImage = (RotatableImageView) footerView.findViewById(R.id.iv_footer_loading_image);
		footerViewHintText = (TextView) footerView.findViewById(R.id.tv_footer_hint_text);
		
		headerView = (RelativeLayout) View.inflate(context, R.layout.xx_listview_header, null);
		headerViewLoadingImage = (RotatableImageView) headerView.findViewById(R.id.iv_header_loading_image);
		
	}

	public void hiddenFooter() {
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}
	}
	
	

    @Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must be both a BaseAdapter and a ZYAdapter, or these casts throw
		// ClassCastException.
		this.adapter = (BaseAdapter) adapter;
		// 数据加载一次默认第一页

		this.listData = ((ZYAdapter) adapter).getBaseModelList();
		// listData is the adapter's own list, so changes made here appear after
		// notifyDataSetChanged. A preloaded page of exactly 10 enables load-more, and an empty
		// list starts the first load.
		if (listData.size() == 10) {
			refreshFooterEnabled = true;
			footerViewHintText.setVisibility(View.VISIBLE);
		}
		if (listData.size() == 0) {
			refreshNew();
		}

	}

	/**
	 * 计算高度,使listview不知显示一项的高度问题
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in MeasureSpec's size bits, and AT_MOST with this size makes
		// ListView measure every row and take their full height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

	


	/**
	 * 执行异步任务，请求数据
	 */
	protected void refresh(final int operateType) {
		if(isRefreshing)
			return;
		isRefreshing = true;
		if(operateType==REFRESH_NEW){
			updateHeaderViewByState(State.REFRESHING);
			// When an empty view is set and there are no rows, AdapterView can hide the list;
			// showing it keeps the header spinner visible during the load.
			if(getEmptyView()!=null&&listData.size()==0){
				setVisibility(VISIBLE);
			}
		}else if(operateType==REFRESH_FOOTER){
			updateFooterViewByState(State.REFRESHING);
		}
		loadTask = new BizDataAsyncTask<List<BaseModel>>() {
			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				if (operateType == REFRESH_NEW) {
					return doRefreshNew();
				} else if (operateType == REFRESH_FOOTER) {
					return doRefreshFooter();
				}
				// An unknown operation type yields a null result.
				return null;

			}
			
			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				onRefreshSuccess(operateType, result);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Clearing the flag here lets the next refresh start, and only the spinner for
				// this operation type returns to idle.
				isRefreshing = false;
				if(operateType==REFRESH_NEW){
					updateHeaderViewByState(State.IDLE);
				}else if(operateType==REFRESH_FOOTER){
					updateFooterViewByState(State.IDLE);
				}
				 super.onPostExecute(result);
			}
			
			@Override
			protected void onExecuteFailure(BizFailure failure) {
				 super.onExecuteFailure(failure);
				 if (refreshFailueListener != null) {
					 refreshFailueListener.onRefreshFailue(failure);
				 }
			}
		};

		loadTask.execute();

	}
	
	public onRefreshFailueListener getRefreshFailueListener() {
		return refreshFailueListener;
	}

	public void setRefreshFailueListener(onRefreshFailueListener refreshFailueListener) {
		this.refreshFailueListener = refreshFailueListener;
	}	
	
	/**
	 * 重置显示
	 */
	protected void onRefreshSuccess(int operateType, List<BaseModel> result) {
		if(getEmptyView()==null){
			View emptyView = genEmptyView();
			if(emptyView!=null){
				setEmptyView(emptyView);
			}
		}
		// result must be non-null, since both cases add it directly. REFRESH_NEW replaces the rows
		// and REFRESH_FOOTER appends them.
		switch (operateType) {
		case REFRESH_NEW:
			listData.clear();
			listData.addAll(result);
			break;
		case REFRESH_FOOTER:
			listData.addAll(result);
			break;
		}
		// A page of 10 keeps load-more on; a page of 3 turns it off and hides the hint.
		if(result.size()<10){
			refreshFooterEnabled=false;
			footerViewHintText.setVisibility(RelativeLayout.GONE);
		}else{
			refreshFooterEnabled=true;
			footerViewHintText.setVisibility(TextView.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	
	public void updateFooterViewByState(State state){
		// The hint is hidden on each state change and shown again only for IDLE. The start
		// animation is posted, so it runs on a later pass of the UI message queue.
		footerViewLoadingImage.show();
		footerViewHintText.setVisibility(RelativeLayout.GONE);
		if (state == State.REFRESHING) {
			footerViewLoadingImage.post( new Runnable() {
				
				@Override
				public void run() {
					footerViewLoadingImage.showStartAnim();
				}
			});
		} else if (state == State.IDLE) {
			footerViewLoadingImage.hideFinishAnim();
			footerViewHintText.setVisibility(TextView.VISIBLE);
		}
	}
	
	public void updateHeaderViewByState(State state) {

		if (state == State.REFRESHING) {
			headerViewLoadingImage.showStartAnim();
		} else if (state == State.IDLE) {
			
			headerViewLoadingImage.hideFinishAnim();
		}
	}
	
	
	
	public void refreshNew(){
		refresh(REFRESH_NEW);
	}

	/**
	 * The request is ignored when the last page was short.
	 */
	public void refreshFooter() {
		if(refreshFooterEnabled)
			refresh(REFRESH_FOOTER);
	}
	
    @Override
	public void setEmptyView(View emptyView) {
    	// The empty view is added to this list's parent as a sibling, so the list must already be
    	// attached to a parent; otherwise this throws.
    	View parent = (View) getParent();
    	if(parent == null){
    		throw new RuntimeException("a listView can setEmptyView,must be in one ViewGroup!!!");
    	}
    	((ViewGroup)parent).addView(emptyView);
    	super.setEmptyView(emptyView);
	}
    /**
     * 放在这里，子类可以重写
     */
    protected View genEmptyView() {
    	return null;
	}
	
	/**
	 * Implemented by subclasses and called from the task's doExecute, together with
	 * doRefreshFooter.
	 */
	protected abstract List<BaseModel> doRefreshNew() throws BizFailure, ZYException;

	protected abstract List<BaseModel> doRefreshFooter() throws BizFailure, ZYException;

}
