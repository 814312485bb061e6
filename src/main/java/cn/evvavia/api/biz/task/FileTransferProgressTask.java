/*
 * Runs a file transfer as a BizDataAsyncTask while showing an indeterminate progress dialog that
 * cannot be cancelled. The dialog is opened after the base class's pre-execute step and dismissed
 * before its result dispatch. Only the server-failure and general-error messages are replaced; the
 * network and timeout messages and the token broadcast stay as in the base class.
 */
package cn.evvavia.api.biz.task;

import android.app.ProgressDialog;
import android.content.Context;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.R;

/**
 * A file upload or download that shows a progress dialog (title and message from string ids)
 * while it runs.
 */
public abstract class FileTransferProgressTask<T> extends BizDataAsyncTask<T> {

	private final Context context;
	private final int titleRes;
	private final int messageRes;
	private ProgressDialog dialog;

	public FileTransferProgressTask(Context context, int titleRes, int messageRes) {
		this.context = context;
		this.titleRes = titleRes;
		this.messageRes = messageRes;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(context, context.getString(titleRes), context.getString(messageRes), true, false);
	}

	@Override
	protected void onPostExecute(Boolean succeeded) {
		// The dialog is dismissed before super dispatches the result, so callbacks run with it
		// gone.
		dialog.dismiss();
		super.onPostExecute(succeeded);
	}

	@Override
	protected void onExecuteFailure(BizFailure failure) {
		App.Logger.t(context, R.string.msg_file_transfer_failure);
	}

	@Override
	protected void onExecuteException(ZYException exception) {
		App.Logger.t(context, R.string.msg_file_transfer_exception);
	}
}
