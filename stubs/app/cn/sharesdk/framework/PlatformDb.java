// Stand-in for ShareSDK's per-platform account store (not served); see README "Stand-ins".
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences mPreferences;
	private final String mKey;

	PlatformDb(SharedPreferences preferences, String platform) {
		mPreferences = preferences;
		mKey = platform + ".userId";
	}

	public String getUserId() {
		return mPreferences.getString(mKey, null);
	}

	void putUserId(String userId) {
		mPreferences.edit().putString(mKey, userId).commit();
	}

	boolean isAuthorized() {
		return mPreferences.getBoolean(mKey + ".authorized", false);
	}

	void setAuthorized(boolean authorized) {
		mPreferences.edit().putBoolean(mKey + ".authorized", authorized).commit();
	}
}
