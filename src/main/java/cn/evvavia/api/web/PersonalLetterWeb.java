package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * Web模块：私信 (send a letter, fetch a letter group)
 */
public class PersonalLetterWeb extends BaseWeb {
	public static final String MODULE_PL = "PersonalLetterApi";

	/**
	 * list_id 0 asks the server to create the group of to_uids (ids joined with ","). The result is
	 * the group with the sent letter as its last_message.
	 */
	public static JsonElement send(int orgId, String toUids, int listId, String content,
			String pic, String voice) throws BizFailure, ZYException {
		return request(MODULE_PL, "send", "company_id", orgId, "to_uids", toUids,
				"list_id", listId, "content", content, "pic", pic, "voice", voice);
	}

	public static JsonElement getGroup(int listId) throws BizFailure, ZYException {
		return request(MODULE_PL, "getGroup", "list_id", listId);
	}
}
