package cn.evvavia.service.job;

/**
 * 推送私信的私信组后台任务: gets the group of a pushed letter; its result is the PLMessage.
 */
public class PersonalLetterGroupBackgroundJob<Result> extends BackgroundJob<Result> {
}
