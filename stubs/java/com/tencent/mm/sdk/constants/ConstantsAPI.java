// Stand-in for the WeChat Open SDK (libammsdk.jar, com.tencent.mm.sdk), which no registry serves.
package com.tencent.mm.sdk.constants;

/**
 * The kinds of WeChat requests and answers.
 */
public final class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
