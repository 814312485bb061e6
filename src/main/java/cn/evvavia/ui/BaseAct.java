package cn.evvavia.ui;

import cn.allrun.android.widget.WaitingView;
import cn.evvavia.App;
import cn.evvavia.AppSession;
import cn.evvavia.BaseActivity;

/**
 * Base of the app's plain activities: the waiting view of the layout, the session of the
 * logged-in user, and (from BaseActivity) finishing with the slide animation.
 */
public abstract class BaseAct extends BaseActivity {

	protected WaitingView waitingView;

	/**
	 * The waiting view of this screen, looked up by WaitingView.WAITING_VIEW_ID when the
	 * subclass has not set it.
	 */
	public WaitingView getWaitingView() {
		if (waitingView == null) {
			waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		}
		return waitingView;
	}

	public AppSession getAppSession() {
		return ((App) App.getAppContext()).getAppSession();
	}
}
