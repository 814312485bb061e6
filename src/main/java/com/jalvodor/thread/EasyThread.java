package com.jalvodor.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Work that starts itself when constructed: doBackground runs on a new worker thread, then
 * onExecuteResult gets its result on the main thread.
 */
public abstract class EasyThread<T> {

	public EasyThread() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final T result = doBackground();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onExecuteResult(result);
					}
				});
			}
		}).start();
	}

	protected abstract T doBackground();

	protected abstract void onExecuteResult(T result);
}
