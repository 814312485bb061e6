package cn.evvavia.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.allrun.android.widget.WaitingView;
import cn.evvavia.App;
import cn.evvavia.AppSession;
import cn.evvavia.R;

/**
 * The FragmentActivity twin of BaseAct: the waiting view, the session, and finishing with the
 * slide animation after the onPreFinish hook.
 */
public abstract class BaseFragmentAct extends FragmentActivity {

	protected WaitingView waitingView;

	public WaitingView getWaitingView() {
		if (waitingView == null) {
			waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		}
		return waitingView;
	}

	public AppSession getAppSession() {
		return ((App) App.getAppContext()).getAppSession();
	}

	/**
	 * Drops the fragments restored from saved state into this container, so that tabs built anew
	 * do not lie over them.
	 */
	protected void removeRestoredFragments(int containerId) {
		Fragment restored;
		while ((restored = getSupportFragmentManager().findFragmentById(containerId)) != null) {
			getSupportFragmentManager().beginTransaction().remove(restored).commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Hook for subclasses. finishWithAnim runs it just before finish().
	 */
	protected void onPreFinish() {

	}

	protected void finishWithAnim() {
		finishWithAnim(R.anim.none, R.anim.left_to_right);
	}

	protected void finishWithAnim(int enterAnim, int exitAnim) {
		onPreFinish();
		finish();
		overridePendingTransition(enterAnim, exitAnim);
	}
}
