// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent). The served SDK fails bytecode
// verification under Robolectric and reports to the vendor's servers, so this one does nothing:
// analytics are not reported.
package com.umeng.analytics;

import android.content.Context;

/**
 * Analytics events and page views; none are recorded or sent.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
