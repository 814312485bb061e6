package cn.evvavia.service.job;

/**
 * 私信发送后台任务
 */
public class PersonalLetterBackgroundJob<Result> extends BackgroundJob<Result> {
	/**
	 * Job target codes: a letter to a group not created yet, or to an existing group.
	 */
	public static final int JOB_TARGET_SEND_TO_NEW_GROUP = 1;
	public static final int JOB_TARGET_SEND_TO_EXISTING_GROUP = 2;

	private int jobTarget;

	public int getJobTarget() {
		return jobTarget;
	}

	public void setJobTarget(int jobTarget) {
		this.jobTarget = jobTarget;
	}
}
