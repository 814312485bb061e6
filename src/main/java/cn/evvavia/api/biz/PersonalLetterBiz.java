package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.api.web.PersonalLetterWeb;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.PersonalLetter;

import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private letters: sending one and fetching a letter group from the server.
 */
public class PersonalLetterBiz extends BaseBiz {

	/**
	 * Sends the letter's text and its picture or voice JSON ("[]" when none) to the group listId,
	 * or, with listId 0, to a new group of toUids. Returns the group as the server has it, its
	 * last message being the sent letter.
	 */
	public static PLMessage send(int orgId, String toUids, int listId, PersonalLetter pl)
			throws BizFailure, ZYException {
		String picJson = pl.getAddedPicListjson() == null ? "[]" : pl.getAddedPicListjson();
		String voiceJson = pl.getAddedAudioListjosn() == null ? "[]" : pl.getAddedAudioListjosn();
		JsonElement element = PersonalLetterWeb.send(orgId, toUids, listId,
				pl.getContent(), picJson, voiceJson);
		return constructPlGroup(element);
	}

	public static PLMessage getGroup(int listId) throws BizFailure, ZYException {
		return constructPlGroup(PersonalLetterWeb.getGroup(listId));
	}

	private static PLMessage constructPlGroup(JsonElement element) throws ZYException {
		try {
			return new PLMessage(new JSONObject(element.toString()));
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}
}
