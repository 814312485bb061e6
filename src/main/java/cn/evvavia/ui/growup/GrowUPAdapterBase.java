package cn.evvavia.ui.growup;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.allrun.model.BaseModel;
import cn.evvavia.ui.fragment.BaseFragment;

import java.util.List;

/**
 * Base adapter over two parallel lists of BaseModel, one row per position of both lists.
 * Subclasses supply getView.
 */
public abstract class GrowUPAdapterBase extends BaseAdapter {
	protected Context context;
	protected BaseFragment baseFragment;
	protected List<BaseModel> firstList;
	protected List<BaseModel> secondList;

	public GrowUPAdapterBase(List<BaseModel> firstList, List<BaseModel> secondList, BaseFragment baseFragment) {
		this.firstList = firstList;
		this.secondList = secondList;
		this.baseFragment = baseFragment;
		this.context = baseFragment.getActivity();
	}

	/**
	 * This constructor leaves baseFragment null.
	 */
	public GrowUPAdapterBase(List<BaseModel> firstList, List<BaseModel> secondList, Context context) {
		this.firstList = firstList;
		this.secondList = secondList;
		this.context = context;
	}

	/**
	 * A row needs an entry in both lists, so the shorter list sets the count.
	 */
	@Override
	public int getCount() {
		return Math.min(firstList.size(), secondList.size());
	}

	@Override
	public Object getItem(int position) {
		return firstList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
