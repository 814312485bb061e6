package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import java.util.List;

/**
 * One page of comments on an app post together with the total comment count the server
 * reports.
 */
public class AppCommentInfo extends BaseModel {

	private int mCommentCount;

	private List<AppComment> mComments;

	public int getCommentCount() {
		return mCommentCount;
	}
	public void setCommentCount(int commentCount) {
		this.mCommentCount = commentCount;
	}
	public List<AppComment> getComments() {
		return mComments;
	}
	public void setComments(List<AppComment> comments) {
		this.mComments = comments;
	}
}
