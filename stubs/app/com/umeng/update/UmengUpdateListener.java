// Stand-in for Umeng update's callback (not served); see README "Stand-ins".
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
