// Stand-in for Baidu push (not served): push is not rebuilt, startWork does nothing; see README "Stand-ins".
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
