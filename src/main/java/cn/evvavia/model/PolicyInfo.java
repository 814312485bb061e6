package cn.evvavia.model;

import cn.allrun.model.BaseModel;

/**
 * Pairs a policy post with its comment info. Both stay null until set.
 */
public class PolicyInfo extends BaseModel {

	private Policy mPolicy;

	private AppCommentInfo mAppCommentInfo;

	public Policy getPolicy() {
		return mPolicy;
	}
	public void setPolicy(Policy policy) {
		this.mPolicy = policy;
	}
	public AppCommentInfo getPolicyComment() {
		return mAppCommentInfo;
	}
	public void setPolicyComment(AppCommentInfo appCommentInfo) {
		this.mAppCommentInfo = appCommentInfo;
	}
}
