/*
 * Subclasses override onOk to say what the single button does. Each call to show builds and shows
 * a new AlertDialog. There is no cancel hook, so closing the dialog with the back key runs no
 * code.
 */
package cn.evvavia.util.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with one button; the button closes it and calls onOk().
 */
public abstract class PromptOk {

	protected Context context;

	public PromptOk(Context context) {
		this.context = context;
	}

	public void show(String title, String message, String okText) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onOk();
					}
				}).show();
	}

	/**
	 * Empty by default, so a subclass that only shows a message need not override it.
	 */
	protected void onOk() {
	}
}
