package cn.evvavia.model;

import cn.allrun.model.BaseModel;

/**
 * Pairs a campus activity with its comment info. Both stay null until set.
 */
public class ActivityInfo extends BaseModel {

	private Activity mActivity;

	private AppCommentInfo mAppCommentInfo;

	public Activity getActivity() {
		return mActivity;
	}
	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}
	public AppCommentInfo getActivityComment() {
		return mAppCommentInfo;
	}
	public void setActivityComment(AppCommentInfo appCommentInfo) {
		this.mAppCommentInfo = appCommentInfo;
	}
}
