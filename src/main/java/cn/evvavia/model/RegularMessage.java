/*
 * Describes one fixed message group, pairing a drawable icon, a string resource for its name and
 * the CountType whose new-message count it shows. A static initializer builds the five groups
 * once, when the class loads, into a private list. The instances have no setters, so their values
 * stay as constructed.
 */
package cn.evvavia.model;

import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.model.NewMessageCount.CountType;

import java.util.ArrayList;
import java.util.List;

public class RegularMessage extends MessageGroup {
	/**
	 * Static and shared by every caller. Its order is the add order in the static block: comment,
	 * like, at-me, service, notification.
	 */
	private static final List<BaseModel> regularMessageList = new ArrayList<BaseModel>();
	
	/**
	 * Holds an R resource id, not the image or the text itself, so it must be resolved through
	 * Resources before use.
	 */
	private int iconID;
	private int nameID;
	private CountType countType;
	
	static {
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_comment,
				R.string.comment, CountType.COMMENT));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_like,
				R.string.like, CountType.LIKE));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_atme,
				R.string.at_me_doc, CountType.ATME));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_service,
				R.string.service, CountType.SERVICE));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_notification,
				R.string.notification, CountType.NOTIFICATION));
	}
	
	public RegularMessage(int iconID, int nameID, CountType countType) {
		this.iconID = iconID;
		this.nameID = nameID;
		this.countType = countType;
	}
	
	public int getIconID() {
		return iconID;
	}
	
	public int getNameID() {
		return nameID;
	}
	
	public CountType getCountType() {
		return countType;
	}
}
