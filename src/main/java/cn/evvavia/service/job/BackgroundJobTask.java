package cn.evvavia.service.job;

import android.os.Handler;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;

import java.util.List;

/**
 * Runs the jobs of one queue, oldest first, until the queue is empty. Each job's result is kept on
 * the job and reported through onResult; a job that throws is reported through onFailure. Both
 * get the handler of the main thread.
 */
public abstract class BackgroundJobTask<Result> implements Runnable {
	private final Handler mainHandler;
	private final List<BackgroundJob<Result>> jobQueue;

	public BackgroundJobTask(Handler mainHandler, List<BackgroundJob<Result>> jobQueue) {
		this.mainHandler = mainHandler;
		this.jobQueue = jobQueue;
	}

	public abstract Result doExecute(BackgroundJob<Result> job) throws BizFailure, ZYException;

	public abstract void onResult(BackgroundJob<Result> job, Handler mainHandler);

	public abstract void onFailure(BackgroundJob<Result> job, Handler mainHandler);

	@Override
	public void run() {
		BackgroundJob<Result> job;
		while ((job = nextJob()) != null) {
			try {
				job.setResult(doExecute(job));
				onResult(job, mainHandler);
			} catch (Exception e) {
				App.Logger.e("BackgroundJobTask", "job failed", e);
				onFailure(job, mainHandler);
			}
		}
	}

	private BackgroundJob<Result> nextJob() {
		synchronized (jobQueue) {
			return jobQueue.isEmpty() ? null : jobQueue.remove(0);
		}
	}
}
