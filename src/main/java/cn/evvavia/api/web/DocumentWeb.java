/*
 * Wraps the DocumentApi server calls. Each method passes the inherited request the module name, a
 * method name and name/value pairs. The organization id is sent as company_id, and failures
 * surface as BizFailure or ZYException.
 */
package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * Web模块：文档
 */
public class DocumentWeb extends BaseWeb {
	private static final String MODULE_DOCUMENT = "DocumentApi";

	/**
	 * The result is an object with the lists "myFile", "messageFile", "atmeFile" and "publicFile".
	 */
	public static JsonElement retrieveAllDocs(int orgId) throws BizFailure, ZYException {
		// All four lists come back in one call, while the methods below fetch one list each.
		return request(MODULE_DOCUMENT, "retrieveAllDocs", "company_id", orgId);
	}

	/**
	 * The result is discarded, so a normal return is the only sign of success.
	 */
	public static void saveToMyDoc(String docId, int orgId) throws BizFailure, ZYException {
		request(MODULE_DOCUMENT, "saveToMyDoc", "file_id", docId, "company_id", orgId);
	}

	/**
	 * docId is sent as file_id, and its result is discarded as well.
	 */
	public static void deleteDoc(String docId, int orgId) throws BizFailure, ZYException {
		request(MODULE_DOCUMENT, "deleteDoc", "file_id", docId, "company_id", orgId);
	}

	public static JsonElement retrieveMyDocs(int orgId) throws BizFailure, ZYException {
		return request(MODULE_DOCUMENT, "retrieveMyDocs", "company_id", orgId);
	}

	public static JsonElement retrievePersonalDocs(int orgId) throws BizFailure, ZYException {
		return request(MODULE_DOCUMENT, "retrievePersonalDocs", "company_id", orgId);
	}

	public static JsonElement retrieveAtMeDocs(int orgId) throws BizFailure, ZYException {
		return request(MODULE_DOCUMENT, "retrieveAtMeDocs", "company_id", orgId);
	}

	public static JsonElement retrievePublicDocs(int orgId) throws BizFailure, ZYException {
		return request(MODULE_DOCUMENT, "retrievePublicDocs", "company_id", orgId);
	}
}
