// Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves. Nothing is shared.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * ShareSDK's entry point; there is nothing to set up here.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
