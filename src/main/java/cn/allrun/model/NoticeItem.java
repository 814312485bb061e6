package cn.allrun.model;

/**
 * One row of the notice list: either a section label (a string resource) or a notice sent to the
 * user (relType -1 new member request, 0 profile, 9 group application, 11 group invitation).
 */
public class NoticeItem extends BaseModel {

	private final boolean label;
	private int labelNameResId;
	private int id;
	private int orgId;
	private int senderId;
	private String senderName;
	private String senderFace;
	private String title;
	private int relType;
	private int relevancy;

	/** A section label showing the given string resource. */
	public NoticeItem(int labelNameResId) {
		this.label = true;
		this.labelNameResId = labelNameResId;
	}

	/** A notice. */
	public NoticeItem(int id, int orgId, int senderId, String senderName, String senderFace,
			String title, int relType, int relevancy) {
		this.label = false;
		this.id = id;
		this.orgId = orgId;
		this.senderId = senderId;
		this.senderName = senderName;
		this.senderFace = senderFace;
		this.title = title;
		this.relType = relType;
		this.relevancy = relevancy;
	}

	public boolean isLabel() {
		return label;
	}

	public int getLabelNameResId() {
		return labelNameResId;
	}

	public int getId() {
		return id;
	}

	public int getOrgId() {
		return orgId;
	}

	public int getSenderId() {
		return senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderFace() {
		return senderFace;
	}

	public String getTitle() {
		return title;
	}

	public int getRelType() {
		return relType;
	}

	public int getRelevancy() {
		return relevancy;
	}
}
