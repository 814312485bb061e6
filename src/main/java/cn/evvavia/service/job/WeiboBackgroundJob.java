/*
 * Carries the job target, one of the JOB_TARGET_ codes below, and a cache id.
 * WeiboBackgroundJobTask casts each job to this type and switches on the target to pick which
 * publish, comment or forward call runs.
 */
package cn.evvavia.service.job;

/**
 * 微社区后台任务
 * */
public class WeiboBackgroundJob<Result> extends BackgroundJob<Result>{
	public static final int JOB_TARGET_PUBLISH=1;
	public static final int JOB_TARGET_PUBLISH_SYNC_ORGS=2;
	public static final int JOB_TARGET_TRANSPOND=3;
	public static final int JOB_TARGET_COMMENT=4;
	public static final int JOB_TARGET_RECRUITMENT=5;
	public static final int JOB_TARGET_SUPPLY_DEMAND=6;
	public static final int JOB_TARGET_PUBLISH_FOR_GROUP=7;
	public static final int JOB_TARGET_PUBLISH_SYNC_ORGS_FOR_GROUP=8;
	
	/**
	 * Holds one JOB_TARGET_ code; any other value makes doExecute return null.
	 */
	private int jobTarget;
	private int cacheId;
	public int getJobTarget() {
		return jobTarget;
	}
	public void setJobTarget(int jobTarget) {
		this.jobTarget = jobTarget;
	}
	public int getCacheId() {
		return cacheId;
	}
	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
	}
	
	

}
