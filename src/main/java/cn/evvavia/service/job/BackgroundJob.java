package cn.evvavia.service.job;

/**
 * A job queued in BackgroundJobService: its input, the time it was made, and the result the task
 * produced for it.
 */
public class BackgroundJob<Result> {
	private JobParam param;
	private long jobTimeMillis;
	private Result result;

	public JobParam getParam() {
		return param;
	}

	public void setParam(JobParam param) {
		this.param = param;
	}

	public long getJobTimeMillis() {
		return jobTimeMillis;
	}

	public void setJobTimeMillis(long jobTimeMillis) {
		this.jobTimeMillis = jobTimeMillis;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}
}
