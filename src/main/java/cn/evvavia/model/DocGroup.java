/*
 * Pairs a group label with the list of Document entries belonging to it. The list reference is
 * stored as given, and it stays null when the no-argument constructor is used.
 */
package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import java.util.List;

/**
 * 文件目录分组
 * 
 */
public class DocGroup extends BaseModel{
	
	private String mGroupName;
	private List<Document> mDocs;
	
	public DocGroup(){
		
	}
	
	public DocGroup(String groupName,List<Document> data){
		this.mGroupName = groupName;
		this.mDocs = data;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String mGroupName) {
		this.mGroupName = mGroupName;
	}

	public List<Document> getDocs() {
		return mDocs;
	}

	public void setDocs(List<Document> mDocs) {
		this.mDocs = mDocs;
	}
	
}
