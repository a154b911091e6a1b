/*
 * Base for the share and login helpers: it keeps the caller's context and initializes ShareSDK in
 * its constructor, so subclasses can use platforms right away. It also offers toast helpers, a
 * generic authorization call and the callback interfaces they share.
 */
package net.quanotec.app.freePai.utils;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 分享工具类
 */
public abstract class UMUtils {

	/** 分享成功 */
	public static final int SHARE_SCC = 0;

	/** 分享失败 */
	public static final int SHARE_ERROR = 1;

	protected Context mContext;

	public UMUtils(Context context) {
		mContext = context;

		// 页面第三方分享所需.
		ShareSDK.initSDK(context, "YOUR_SHARESDK_APPKEY");
	}

	/**
	 * 授权的方法.
	 * 
	 * @param name
	 * @param callBackListener
	 */
	public void authoriztion(String name,
			final OnCallBackListener callBackListener) {
		// The platform is looked up by name; only completion is reported to the listener, and
		// errors and cancellations are dropped.
		Platform platform = ShareSDK.getPlatform(mContext, name);
		platform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform plat, int action, Throwable throwable) {

			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// A null listener is allowed; authorization still runs, but its result goes
				// nowhere.
				if (callBackListener != null) {
					callBackListener.onCallBack(platform, action, res);
				}
			}

			@Override
			public void onCancel(Platform plat, int action) {

			}
		});
		platform.authorize();
	}

	/**
	 * 提示语.
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提示语.
	 * 
	 * @param res
	 */
	public void showToast(int res) {
		// Resolves the resource id against mContext, then delegates to the String overload.
		showToast(mContext.getString(res));
	}

	/**
	 * 回调接口.
	 * 
	 */
	public interface OnLoginCallBackListener {

		public void onCallBack();
	}

	/**
	 * 授权回调接口.
	 * 
	 */
	public interface OnCallBackListener {

		/**
		 * Receives the platform, action code and result map from onComplete unchanged.
		 */
		public void onCallBack(Platform platform, int action,
				HashMap<String, Object> res);
	}

	/**
	 * 注册回调接口.
	 * 
	 */
	public interface OnRegisterListener {

		/**
		 * Receives the pai code and password from a registration.
		 */
		public void onCallBack(String paiCode, String password);
	}
}
