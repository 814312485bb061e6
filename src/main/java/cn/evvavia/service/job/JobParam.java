package cn.evvavia.service.job;

/**
 * Base of the inputs a BackgroundJob carries; each kind of job has its own subclass.
 */
public class JobParam {
}
