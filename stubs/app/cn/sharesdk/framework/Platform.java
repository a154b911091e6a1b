// Stand-in for a ShareSDK platform (not served): sign-in completes at once with a user id kept per
// platform on the device, the same person's across removeAccount, which only ends the
// authorization (isValid false). A sign-in asked for in the same main-thread turn as
// removeAccount ends as the person closing the page: onCancel, still unauthorized; see README
// "Stand-ins".
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String mName;
	private final PlatformDb mDb;
	private PlatformActionListener mListener;
	private boolean mJustRemoved;

	protected Platform(Context context, String name) {
		mName = name;
		mDb = new PlatformDb(context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE), name);
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public boolean isValid() {
		return mDb.isAuthorized();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/**
	 * The flag is ignored here, unlike ShareSDK, where it chooses between signing in through the
	 * installed client and a web page.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void authorize() {
		complete(ACTION_AUTHORIZING);
	}

	public void showUser(String account) {
		complete(ACTION_USER_INFOR);
	}

	public void removeAccount() {
		mDb.setAuthorized(false);
		mJustRemoved = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mJustRemoved = false;
			}
		});
	}

	private void complete(final int action) {
		final boolean closed = mJustRemoved;
		if (!closed) {
			if (mDb.getUserId() == null) {
				mDb.putUserId(mName + "-" + UUID.randomUUID());
			}
			mDb.setAuthorized(true);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null && closed) {
					mListener.onCancel(Platform.this, action);
				} else if (mListener != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", mDb.getUserId());
					mListener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	public static class ShareParams {
		private String mTitle;

		public void setTitle(String title) {
			mTitle = title;
		}

		public String getTitle() {
			return mTitle;
		}
	}
}
