/*
 * Holds everything one care-sending job reads, as plain fields with one getter and one setter
 * each, with no checks and no logic. Each kind of attachment is kept twice: once as the picked
 * items and once as a JSON string. Nothing here keeps a list and its string in step, so whoever
 * fills the object must set both. Ids for receiver and organization are stored as text, while the
 * type and cache id are ints.
 */
package cn.evvavia.ui.care;

import cn.allrun.model.ImageInFolder;
import cn.evvavia.model.Care;
import cn.evvavia.service.job.JobParam;
import cn.evvavia.util.ui.video.Video;

import java.io.File;
import java.util.List;

/**
 * Input of one CareBackgroundJob: the text, receiver, organization and type of the care, the
 * picked pictures, recordings and videos with the JSON describing their uploads, and the local
 * care shown while it is sent. A JSON string is sent only when its list is non-empty.
 */
public class CareJobParam extends JobParam {
	private String content;
	private String receiver;
	private String orgId;
	/**
	 * An int field, so it reads 0 until setType is called.
	 */
	private int type;
	private List<ImageInFolder> addedPicList;
	private String addedPicListjson;
	private List<File> addedAudioList;
	private String addedAudioListjosn;
	/**
	 * Despite the word Audio in its name, this field holds the picked Video objects.
	 */
	private List<Video> addedAudioMp4List;
	private String addedAudioMp4Listjson;
	/**
	 * The care model that stands in the list for this send while the job runs.
	 */
	private Care operatedCare;
	/**
	 * Reads 0 until set, since int fields start at zero.
	 */
	private int cacheId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<ImageInFolder> getAddedPicList() {
		return addedPicList;
	}

	public void setAddedPicList(List<ImageInFolder> addedPicList) {
		this.addedPicList = addedPicList;
	}

	public String getAddedPicListjson() {
		return addedPicListjson;
	}

	public void setAddedPicListjson(String addedPicListjson) {
		this.addedPicListjson = addedPicListjson;
	}

	public List<File> getAddedAudioList() {
		return addedAudioList;
	}

	public void setAddedAudioList(List<File> addedAudioList) {
		this.addedAudioList = addedAudioList;
	}

	public String getAddedAudioListjosn() {
		return addedAudioListjosn;
	}

	public void setAddedAudioListjosn(String addedAudioListjosn) {
		this.addedAudioListjosn = addedAudioListjosn;
	}

	public List<Video> getAddedAudioMp4List() {
		return addedAudioMp4List;
	}

	public void setAddedAudioMp4List(List<Video> addedAudioMp4List) {
		this.addedAudioMp4List = addedAudioMp4List;
	}

	public String getAddedAudioMp4Listjson() {
		return addedAudioMp4Listjson;
	}

	public void setAddedAudioMp4Listjson(String addedAudioMp4Listjson) {
		this.addedAudioMp4Listjson = addedAudioMp4Listjson;
	}

	public Care getOperatedCare() {
		return operatedCare;
	}

	public void setOperatedCare(Care operatedCare) {
		this.operatedCare = operatedCare;
	}

	public int getCacheId() {
		return cacheId;
	}

	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
	}
}
