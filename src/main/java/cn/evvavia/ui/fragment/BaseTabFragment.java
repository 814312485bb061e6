package cn.evvavia.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.allrun.android.widget.WaitingView;
import cn.evvavia.App;
import cn.evvavia.AppSession;

/**
 * Base of the tab fragments: inflates getContentViewID(), keeps the hosting activity in mainAct
 * and looks views up in its own layout. The host forwards broadcasts to onFeedback and calls
 * autoRefresh when the current tab is tapped again.
 */
public abstract class BaseTabFragment extends BaseFragment {

	protected Activity mainAct;

	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainAct = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getContentViewID(), container, false);
		waitingView = (WaitingView) rootView.findViewById(WaitingView.WAITING_VIEW_ID);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A layout without its own waiting view uses the one of the hosting activity.
		if (waitingView == null) {
			waitingView = (WaitingView) mainAct.findViewById(WaitingView.WAITING_VIEW_ID);
		}
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	public Activity getAct() {
		return mainAct;
	}

	public AppSession getAppSession() {
		return ((App) App.getAppContext()).getAppSession();
	}

	@Override
	public boolean isTabFragment() {
		return true;
	}

	/**
	 * Receives the broadcasts that the host or the subclass passes on; subclasses call super.
	 */
	public void onFeedback(Intent intent) {
	}

	protected abstract int getContentViewID();

	public abstract void autoRefresh();
}
