/*
 * Carries the inputs that WeiboBackgroundJobTask reads for one job; which fields matter depends on
 * the job target. Each attachment list decides whether its JSON string is sent: the task uses
 * addedPicListjson, addedAudioListjosn or addedAudioMp4Listjson only when the matching list is
 * non-empty, and "[]" otherwise. Publish targets read content, cateId, orgIds and groupId,
 * recruitment reads postId through email, supply-demand reads category and type, comment reads
 * commentParam, and forward reads transWeiboParam and commentWhenTrans. operatedWeibo is written
 * to the local cache after a comment or forward succeeds.
 */
package cn.evvavia.service.job;

import cn.allrun.model.ImageInFolder;
import cn.evvavia.model.Comment;
import cn.evvavia.model.SupplyDemand;
import cn.evvavia.model.Weibo;
import cn.evvavia.util.ui.video.Video;

import java.io.File;
import java.util.List;

/**
 * The task reaches this object through job.getParam() and a cast, so the job must be built with an
 * instance of this class.
 */
public class WeiboJobParam extends JobParam{
	//发布时的文本内容
	private String content;
	//新添加的图片，图片是按照文件夹分组的
	private List<ImageInFolder> addedPicList;
	//新添加的图片的Json字符串
	private String addedPicListjson;
	/**
	 * Audio files; their count joins the attachment total, and a non-empty list makes the task
	 * send addedAudioListjosn instead of "[]".
	 */
	private List<File> addedAudioList;
	//新添加的音频的json字符串
	private String addedAudioListjosn;
	//新添加的视频
	private List<Video> addedAudioMp4List; 
	//新添加的视频的Json字符串
	private String addedAudioMp4Listjson;
	//图片的json 字符串
	private String picJson;
	//音频的json 字符串
	private String audioJson;
	private String fileJson;
	private String sinaJson;
	//发布群组微社区的组ID
	private int groupId;
	/**
	 * Passed as one string to WeiboBiz.publishSync for both sync targets.
	 */
	private String orgIds;
	private String groupIds;
	/**
	 * Sent with transWeiboParam to WeiboBiz.forward; false when never set.
	 */
	private boolean commentWhenTrans;
	
	//发布招聘信息时用到的参数
	private int postId;
	/**
	 * Sent with postId, workplace, email and the picture JSON to RecruitmentBiz.publish.
	 */
	private String jobDescription;
	private String workplace;
	private String email;
	
	//发布手机论坛的时候的板块ID
	private int cateId;
	
	//发布供需信息时用到的参数
	private SupplyDemand.SupplyDemandCategory category;
	/**
	 * Sent with category, content and the picture JSON to SupplyDemandBiz.publish.
	 */
	private SupplyDemand.SupplyDemandType type;
	
	//当前正操作的微博，主要用于缓存。
	private Weibo operatedWeibo;
	
	/**
	 * Sent to WeiboBiz.comment together with the picture and audio JSON.
	 */
	private Comment commentParam;
	
	//转发时用到的实体对象
	private Weibo transWeiboParam;
	

	private Weibo cacheTransWeibo;
	private Comment cacheComment;
	private int cacheId;
	
	/**
	 * Read as the audio JSON only when addedAudioList is non-empty; only comment and plain publish
	 * send it.
	 */
	public String getAddedAudioListjosn() {
		return addedAudioListjosn;
	}

	public void setAddedAudioListjosn(String addedAudioListjosn) {
		this.addedAudioListjosn = addedAudioListjosn;
	}

	/**
	 * Read as the video JSON only when addedAudioMp4List is non-empty, and only plain publish
	 * sends it.
	 */
	public String getAddedAudioMp4Listjson() {
		return addedAudioMp4Listjson;
	}

	public void setAddedAudioMp4Listjson(String addedAudioMp4Listjson) {
		this.addedAudioMp4Listjson = addedAudioMp4Listjson;
	}

	/**
	 * Read as the picture JSON when addedPicList is non-empty, by every target except forward.
	 */
	public String getAddedPicListjson() {
		return addedPicListjson;
	}

	public void setAddedPicListjson(String addedPicListjson) {
		this.addedPicListjson = addedPicListjson;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<ImageInFolder> getAddedPicList() {
		return addedPicList;
	}

	public void setAddedPicList(List<ImageInFolder> addedPicList) {
		this.addedPicList = addedPicList;
	}

	public String getPicJson() {
		return picJson;
	}

	public void setPicJson(String picJson) {
		this.picJson = picJson;
	}

	public String getFileJson() {
		return fileJson;
	}

	public void setFileJson(String fileJson) {
		this.fileJson = fileJson;
	}

	public String getSinaJson() {
		return sinaJson;
	}

	public void setSinaJson(String sinaJson) {
		this.sinaJson = sinaJson;
	}


	/**
	 * Defaults to 0 when unset; read only by the two FOR_GROUP targets.
	 */
	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getOrgIds() {
		return orgIds;
	}

	public void setOrgIds(String orgIds) {
		this.orgIds = orgIds;
	}

	public String getGroupIds() {
		return groupIds;
	}

	public void setGroupIds(String groupIds) {
		this.groupIds = groupIds;
	}

	public boolean isCommentWhenTrans() {
		return commentWhenTrans;
	}

	public void setCommentWhenTrans(boolean commentWhenTrans) {
		this.commentWhenTrans = commentWhenTrans;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public String getJobDescription() {
		return jobDescription;
	}

	public void setJobDescription(String jobDescription) {
		this.jobDescription = jobDescription;
	}

	public String getWorkplace() {
		return workplace;
	}

	public void setWorkplace(String workplace) {
		this.workplace = workplace;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public SupplyDemand.SupplyDemandCategory getCategory() {
		return category;
	}

	public void setCategory(SupplyDemand.SupplyDemandCategory category) {
		this.category = category;
	}

	public SupplyDemand.SupplyDemandType getType() {
		return type;
	}

	public void setType(SupplyDemand.SupplyDemandType type) {
		this.type = type;
	}

	/**
	 * Read by onResult after a comment or forward succeeds, then stored in the local database
	 * under the current category.
	 */
	public Weibo getOperatedWeibo() {
		return operatedWeibo;
	}

	public void setOperatedWeibo(Weibo operatedWeibo) {
		this.operatedWeibo = operatedWeibo;
	}

	public Comment getCommentParam() {
		return commentParam;
	}

	public void setCommentParam(Comment commentParam) {
		this.commentParam = commentParam;
	}

	public Weibo getTransWeiboParam() {
		return transWeiboParam;
	}

	public void setTransWeiboParam(Weibo transWeiboParam) {
		this.transWeiboParam = transWeiboParam;
	}

	public Weibo getCacheTransWeibo() {
		return cacheTransWeibo;
	}

	public void setCacheTransWeibo(Weibo cacheTransWeibo) {
		this.cacheTransWeibo = cacheTransWeibo;
	}

	public Comment getCacheComment() {
		return cacheComment;
	}

	public void setCacheComment(Comment cacheComment) {
		this.cacheComment = cacheComment;
	}

	public int getCacheId() {
		return cacheId;
	}

	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
	}

	/**
	 * A null list is treated as zero audio files and "[]" audio JSON.
	 */
	public List<File> getAddedAudioList() {
		return addedAudioList;
	}

	public void setAddedAudioList(List<File> addedAudioList) {
		this.addedAudioList = addedAudioList;
	}

	/**
	 * Checked for null before size() is called; null counts as zero videos.
	 */
	public List<Video> getAddedAudioMp4List() {
		return addedAudioMp4List;
	}

	public void setAddedAudioMp4List(List<Video> addedAudioMp4List) {
		this.addedAudioMp4List = addedAudioMp4List;
	}

	public String getAudioJson() {
		return audioJson;
	}

	public void setAudioJson(String audioJson) {
		this.audioJson = audioJson;
	}

	/**
	 * Defaults to 0 when unset; sent only by the plain publish target.
	 */
	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}
}
