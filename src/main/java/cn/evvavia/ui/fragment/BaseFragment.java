package cn.evvavia.ui.fragment;

import android.support.v4.app.Fragment;

import cn.allrun.android.widget.WaitingView;

/**
 * Base of the app's fragments. Holds the fragment's waiting view for its adapters; tab fragments
 * (BaseTabFragment) answer true to isTabFragment.
 */
public abstract class BaseFragment extends Fragment {

	protected WaitingView waitingView;

	public BaseFragment() {
	}

	public WaitingView getWaitView() {
		return waitingView;
	}

	public boolean isTabFragment() {
		return false;
	}
}
