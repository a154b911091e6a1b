// Stand-in for the ShareSDK social sharing and sign-in service (not served); see README "Stand-ins".
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Does nothing here, unlike ShareSDK, which sets itself up with the app key.
	 */
	public static void initSDK(Context context, String appKey) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
