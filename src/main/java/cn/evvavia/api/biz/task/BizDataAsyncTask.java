package cn.evvavia.api.biz.task;

import android.content.Intent;
import android.os.AsyncTask;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.NetWorkNotAvailableException;
import cn.allrun.exception.OperationTimeOutException;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;

/**
 * A server call off the main thread. doExecute runs in the background; on the main thread the
 * result goes to onExecuteSucceeded, a failure the server reported to onExecuteFailure, and any
 * missing network to onNetworkNotAvailable, a timeout to onOperationTimeout, any other error to
 * onExecuteException. onPostExecute receives whether the call succeeded. A failure
 * with a token code also sends ACTION_TOKEN_EXCEPTION, which brings the login screen back.
 */
public abstract class BizDataAsyncTask<T> extends AsyncTask<Void, Integer, Boolean> {

	/** The failure codes of a missing, unknown or expired access token. */
	private static final String[] TOKEN_FAILURE_CODES = { "10004", "10005", "10007", "10008" };

	private WaitingView waitingView;
	private T result;
	private BizFailure failure;
	private ZYException exception;

	public BizDataAsyncTask() {
	}

	/**
	 * The waiting view is shown before the call and hidden after it.
	 */
	public BizDataAsyncTask(WaitingView waitingView) {
		this.waitingView = waitingView;
	}

	protected abstract T doExecute() throws ZYException, BizFailure;

	protected abstract void onExecuteSucceeded(T result);

	/**
	 * Shows the server's message.
	 */
	protected void onExecuteFailure(BizFailure failure) {
		App.Logger.t(App.getAppContext(), failure.getMessage());
	}

	/**
	 * Shows that the call failed for another reason than the network or a timeout.
	 */
	protected void onExecuteException(ZYException exception) {
		App.Logger.t(App.getAppContext(), R.string.opreation_failure);
	}

	/**
	 * Shows that no network is available; no call was made.
	 */
	protected void onNetworkNotAvailable() {
		App.Logger.t(App.getAppContext(), R.string.network_not_available);
	}

	/**
	 * Shows that the server did not answer in time.
	 */
	protected void onOperationTimeout() {
		App.Logger.t(App.getAppContext(), R.string.msg_operation_timeout);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (waitingView != null) {
			waitingView.show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			result = doExecute();
			return true;
		} catch (BizFailure e) {
			failure = e;
		} catch (ZYException e) {
			exception = e;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean succeeded) {
		super.onPostExecute(succeeded);
		if (waitingView != null) {
			waitingView.hide();
		}
		if (succeeded) {
			onExecuteSucceeded(result);
		} else if (failure != null) {
			if (isTokenFailure(failure)) {
				App.getAppContext().sendBroadcast(new Intent(BaseReceiverAction.ACTION_TOKEN_EXCEPTION));
			}
			onExecuteFailure(failure);
		} else if (exception instanceof NetWorkNotAvailableException) {
			onNetworkNotAvailable();
		} else if (exception instanceof OperationTimeOutException) {
			onOperationTimeout();
		} else {
			onExecuteException(exception);
		}
	}

	private static boolean isTokenFailure(BizFailure failure) {
		for (String code : TOKEN_FAILURE_CODES) {
			if (code.equals(failure.getCode())) {
				return true;
			}
		}
		return false;
	}
}
