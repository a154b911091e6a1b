// Stand-in for ShareSDK's one-key share screen (not served): show() fills the share, runs the
// customize callback and reports completion; see README "Stand-ins".
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	private final HashMap<String, Object> mShare = new HashMap<String, Object>();
	private ShareContentCustomizeCallback mCustomizeCallback;
	private PlatformActionListener mCallback;
	private String mPlatform;

	public void disableSSOWhenAuthorize() {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		mCustomizeCallback = callback;
	}

	public void setTitleUrl(String titleUrl) {
		mShare.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		mShare.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		mShare.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		mShare.put("url", url);
	}

	public void setComment(String comment) {
		mShare.put("comment", comment);
	}

	public void setSite(String site) {
		mShare.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		mShare.put("siteUrl", siteUrl);
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	/**
	 * Ignored here; in ShareSDK, silent sharing skips the edit page.
	 */
	public void setSilent(boolean silent) {
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	/**
	 * ShareSDK opens a share page here, but this stub shows nothing, sends nothing and only
	 * reports onComplete to the callback.
	 */
	public void show(Context context) {
		final Platform platform = ShareSDK.getPlatform(context, mPlatform == null ? "" : mPlatform);
		Platform.ShareParams params = new Platform.ShareParams();
		if (mCustomizeCallback != null) {
			mCustomizeCallback.onShare(platform, params);
		}
		mShare.put("title", params.getTitle());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onComplete(platform, Platform.ACTION_SHARE, mShare);
				}
			}
		});
	}
}
