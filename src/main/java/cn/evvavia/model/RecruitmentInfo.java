/*
 * Holder that pairs one Recruitment with its AppCommentInfo. Both references start null and change
 * only through the setters, which keep whatever objects they are given.
 */
package cn.evvavia.model;

import cn.allrun.model.BaseModel;

public class RecruitmentInfo extends BaseModel{

	private Recruitment mRecruitment;
	
	private AppCommentInfo mAppCommentInfo;
	
	public Recruitment getRecruitment() {
		return mRecruitment;
	}
	public void setRecruitment(Recruitment recruitment) {
		this.mRecruitment = recruitment;
	}
	public AppCommentInfo getAppComment() {
		return mAppCommentInfo;
	}
	public void setAppComment(AppCommentInfo appCommentInfo) {
		this.mAppCommentInfo = appCommentInfo;
	}
	
	
	
	
}
