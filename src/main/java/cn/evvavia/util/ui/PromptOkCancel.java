/*
 * Each show overload resolves its string resources through context and ends in the String version,
 * which builds a new AlertDialog. Every subclass must provide onOk, which is abstract. onCancel
 * does nothing unless overridden, and it runs both for the Cancel button and when the dialog is
 * cancelled, for example with the back key.
 */
package cn.evvavia.util.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.evvavia.R;

/**
 * A question dialog with an OK and a Cancel button, which call onOk() and onCancel().
 */
public abstract class PromptOkCancel {

	protected Context context;

	public PromptOkCancel(Context context) {
		this.context = context;
	}

	/**
	 * The buttons get the standard ok and cancel string labels.
	 */
	public void show(int titleResId, int messageResId) {
		show(context.getString(titleResId), context.getString(messageResId), R.string.ok, R.string.cancel);
	}

	public void show(int titleResId, String message) {
		show(context.getString(titleResId), message, R.string.ok, R.string.cancel);
	}

	public void show(int titleResId, int messageResId, int okResId, int cancelResId) {
		show(context.getString(titleResId), context.getString(messageResId), okResId, cancelResId);
	}

	public void show(String title, String message, int okResId, int cancelResId) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okResId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onOk();
					}
				}).setNegativeButton(cancelResId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onCancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						PromptOkCancel.this.onCancel();
					}
				}).show();
	}

	protected abstract void onOk();

	protected void onCancel() {
	}
}
