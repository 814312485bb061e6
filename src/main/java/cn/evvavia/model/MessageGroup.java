package cn.evvavia.model;

import cn.allrun.model.BaseModel;

/**
 * Base of the groups shown in the message list.
 */
public class MessageGroup extends BaseModel {

	public MessageGroup() {
		super();
	}
}
