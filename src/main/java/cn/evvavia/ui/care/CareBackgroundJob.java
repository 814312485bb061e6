/*
 * A background job that carries two integers beyond what BackgroundJob holds: a jobTarget that
 * picks which operation CareBackgroundJobTask runs, and a cacheId. JOB_TARGET_PUBLISH_CARE is the
 * only target defined.
 */
package cn.evvavia.ui.care;

import cn.evvavia.service.job.BackgroundJob;

/**
 * 后台任务实体类
 */
public class CareBackgroundJob<Result> extends BackgroundJob<Result> {
    /**
     * Read by the switch in CareBackgroundJobTask.doExecute; a value with no matching case gives a
     * null result.
     */
    private int               jobTarget;
    private int               cacheId;

    // ===========================================================
    // 后台具体执行的job种类用jobTarget来区分
    // ===========================================================
    public static final int   JOB_TARGET_PUBLISH_CARE = 1;

    // ===========================================================
    // Getter & Setter
    // ===========================================================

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
