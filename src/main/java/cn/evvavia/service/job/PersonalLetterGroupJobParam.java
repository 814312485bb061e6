package cn.evvavia.service.job;

import cn.evvavia.model.PersonalLetter;

/**
 * Input of a PersonalLetterGroupBackgroundJob: a pushed letter, and whether its group is unknown
 * here (fetch) or has changed on the server (update).
 */
public class PersonalLetterGroupJobParam extends JobParam {
	private PersonalLetter pl;
	private boolean needFetchPlMsgGroup;
	private boolean needUpdatePlMsgGroup;

	public PersonalLetter getPl() {
		return pl;
	}

	public void setPl(PersonalLetter pl) {
		this.pl = pl;
	}

	public boolean isNeedFetchPlMsgGroup() {
		return needFetchPlMsgGroup;
	}

	public void setNeedFetchPlMsgGroup(boolean needFetchPlMsgGroup) {
		this.needFetchPlMsgGroup = needFetchPlMsgGroup;
	}

	public boolean isNeedUpdatePlMsgGroup() {
		return needUpdatePlMsgGroup;
	}

	public void setNeedUpdatePlMsgGroup(boolean needUpdatePlMsgGroup) {
		this.needUpdatePlMsgGroup = needUpdatePlMsgGroup;
	}
}
