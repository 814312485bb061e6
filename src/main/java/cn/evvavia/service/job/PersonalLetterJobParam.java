package cn.evvavia.service.job;

import cn.evvavia.model.PLMessage;
import cn.evvavia.model.PersonalLetter;

/**
 * Input of a PersonalLetterBackgroundJob: the letter, its group (with a negative id while the
 * group is not created yet), the group's organization and the receivers' ids joined with ",".
 */
public class PersonalLetterJobParam extends JobParam {
	private int orgId;
	private String toUids;
	private PersonalLetter pl;
	private PLMessage plGroup;

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getToUids() {
		return toUids;
	}

	public void setToUids(String toUids) {
		this.toUids = toUids;
	}

	public PersonalLetter getPl() {
		return pl;
	}

	public void setPl(PersonalLetter pl) {
		this.pl = pl;
	}

	public PLMessage getPlGroup() {
		return plGroup;
	}

	public void setPlGroup(PLMessage plGroup) {
		this.plGroup = plGroup;
	}
}
