/*
 * Thin wrappers over ApiWeb for voice upload and web single sign-on; failures reach the caller as
 * BizFailure or ZYException.
 */
package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.api.web.ApiWeb;
import cn.evvavia.util.audio.ZYAudio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.File;

public class ApiBiz extends BaseBiz{
	/**
	 * Gson maps the upload response onto ZYAudio, while uploadAudioVoice returns the same response
	 * as raw JSON text.
	 */
	public static ZYAudio uploadVoice(File file) throws BizFailure, ZYException{
		JsonElement json = ApiWeb.uploadVoice(file);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(json,ZYAudio.class);
	}
	
	public static String uploadAudioVoice(File file) throws BizFailure,ZYException{
		return ApiWeb.uploadVoice(file).toString();
	}
	
	public static void webSSO() throws BizFailure, ZYException{
		ApiWeb.webSSO();
	}
}
