/*
 * Abstract BaseAdapter over a list of BaseModel items that leaves view building to subclasses. An
 * item's position doubles as its id. setBaseModelList only swaps the list and does not notify the
 * adapter.
 */
package cn.evvavia.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.ui.fragment.BaseFragment;

import java.util.List;

public abstract class ZYAdapter extends BaseAdapter{
	protected Context context;
	protected BaseFragment baseFragment;
	protected List<BaseModel> baseModelList;
	
	protected final static int CONVERTVIEW_VIEWHOLDER_TAG = R.string.convertview_viewholder_tag;
	protected final static int CONVERTVIEW_CLICKLISTENER_TAG = R.string.convertview_clicklistener_tag;
	
	public ZYAdapter(List<BaseModel> baseModels, BaseFragment baseFragment){
		this.baseModelList = baseModels;
		this.baseFragment = baseFragment;
		this.context = baseFragment.getActivity();
	}
	
	/**
	 * baseFragment stays null with this constructor, so subclasses built this way must not rely on
	 * it.
	 */
	public ZYAdapter(List<BaseModel> baseModels, Context context){
		this.baseModelList = baseModels;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list passed to either constructor or to the setter fails here.
		return baseModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return baseModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<BaseModel> getBaseModelList() {
		return baseModelList;
	}

	public void setBaseModelList(List<BaseModel> baseModelList) {
		this.baseModelList = baseModelList;
	}
}
