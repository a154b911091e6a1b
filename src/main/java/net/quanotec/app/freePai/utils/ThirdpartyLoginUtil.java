/*
 * Signs a user in, or binds a platform to the current account, through QQ, Sina Weibo, Tencent
 * Weibo or WeChat. authorize reuses a stored user id when the platform is already valid; otherwise
 * it requests the user's info, and CustomPlatformActionListener takes over when that returns. Both
 * paths reach login, which maps the platform name to a server field and calls getData to send a
 * ThirdPartSign or ThirdPartBind command. mType, set at construction, chooses the command and what
 * success and failure do. The platform objects are static, so each new instance or removeCache
 * replaces them for all instances.
 */
package net.quanotec.app.freePai.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Account;
import net.quanotec.utils.exception.HttpException;

public class ThirdpartyLoginUtil extends UMUtils implements Handler.Callback {

	protected SharedPreferences mPreferences;

	/**
	 * Either TYPE_LOGIN or TYPE_BIND; it selects the server command, whether credentials are
	 * saved, and how failures are handled.
	 */
	private int mType;// 0第三方登陆1第三方绑定

	public static final int TYPE_LOGIN = 0;

	public static final int TYPE_BIND = 1;

	/**
	 * Message codes posted through UIHandler and handled in handleMessage.
	 */
	private static final int MSG_USERID_FOUND = 1;

	private static final int MSG_LOGIN = 2;

	private static final int MSG_AUTH_CANCEL = 3;

	private static final int MSG_AUTH_ERROR = 4;

	private static final int MSG_AUTH_COMPLETE = 5;

	public ThirdpartyLoginUtil(Context context, int type) {
		super(context);
		// The "data" preferences receive the pai code and password after a successful login.
		mPreferences = context.getSharedPreferences("data",
				Context.MODE_APPEND);
		mType = type;
		// These static fields are reassigned by every constructor call.
		mQQ = new QQ(mContext);
		mSinaWeibo = new SinaWeibo(mContext);
		mTencentWeibo = new TencentWeibo(mContext);
		mWechat = new Wechat(mContext);
	}

	private static QQ mQQ;

	private static SinaWeibo mSinaWeibo;

	private static TencentWeibo mTencentWeibo;

	private static Wechat mWechat;

	/**
	 * 腾讯qq授权登陆
	 */
	public void loginByQQ(OnLoginCallBackListener callBackListener) {
		authorize(mQQ, callBackListener);
	}

	/***
	 * 新浪微博授权登陆
	 */
	public void loginBySina(OnLoginCallBackListener callBackListener) {
		authorize(mSinaWeibo, callBackListener);
	}

	/***
	 * 腾讯微博授权登陆
	 */
	public void loginByTencent(OnLoginCallBackListener callBackListener) {
		authorize(mTencentWeibo, callBackListener);
	}

	/***
	 * 微信登陆
	 */
	public void loginByWeiXin(OnLoginCallBackListener callBackListener) {
		authorize(mWechat, callBackListener);
	}

	/**
	 * 授权的方法.
	 * 
	 * @param plat
	 * @param callBackListener
	 */
	private void authorize(Platform plat, OnLoginCallBackListener callBackListener) {
		if (plat == null) {
			return;
		}
		// Only a valid platform with a non-empty user id skips authorization; a valid platform
		// with no user id falls through to showUser.
		if (plat.isValid()) {
			PlatformDb platformDb = plat.getDb();
			String userId = platformDb.getUserId();
			if (!TextUtils.isEmpty(userId)) {
				// 已经授权，直接登录.
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				login(plat.getName(), userId, null, callBackListener);
				return;
			}
		}
		// 未授权，跳转授权.
		plat.setPlatformActionListener(new CustomPlatformActionListener(
				callBackListener));

		plat.SSOSetting(true);
		// Requesting the user's info completes with ACTION_USER_INFOR, which is the only action
		// the listener acts on.
		plat.showUser(null);
	}

	/**
	 * 从网络获取数据.
	 * 
	 * @param userId
	 * @param appId
	 *            登录方式标示。qqId、txweiboId、weiboId、weixinId.
	 */
	private void getData(String userId, final String appId,
			final OnLoginCallBackListener callBackListener) {
		API<Account> api = new API<Account>() {

			@Override
			public void success(Account account) {
				// The account is cached globally; bind mode later reads its id from here.
				Constants.CACHE.ACCOUNT = account;
				if (mType == TYPE_LOGIN) {
					SharedPreferences.Editor editor = mPreferences.edit();
					// For example, code "A1" stores "paiCode" = "A1" and "A1" = that account's
					// password.
					editor.putString("paiCode", account.getCode()).commit();
					editor.putString(account.getCode(), account.getPassword())
							.commit();
					showToast(R.string.login_scc_prompt);
					
					// 退出当前界面.
					((FragmentActivity) mContext).finish();
				} else {
					showToast(R.string.binding_scc);
				}
				if (callBackListener != null) {
					callBackListener.onCallBack();
				}
			}

			@Override
			public void failure(HttpException error, String msg) {
				if (mType == TYPE_LOGIN) {
					showToast(R.string.login_error);
				} else {
					// The server's message key is looked up in ERROR_MAP to pick the text shown.
					showToast(Constants.ERROR.ERROR_MAP.get(msg));
					// For the two Weibo platforms, a failed bind removes the stored account and
					// starts authorization again, which then goes through showUser because the
					// platform no longer has a valid account.
					if (appId.equals("weiboId")) {
						removeSina();
						loginBySina(callBackListener);
					}
					if (appId.equals("txweiboId")) {
						removeTencent();
						loginByTencent(callBackListener);
					}
				}
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		if (mType == TYPE_LOGIN) {
			map.put("command", "ThirdPartSign");
		} else {
			map.put("command", "ThirdPartBind");
			// Bind mode needs Constants.CACHE.ACCOUNT to be set already, because its id is read
			// here.
			map.put("bindId", Constants.CACHE.ACCOUNT.getId() + "");
		}
		// The user id goes under the platform's field, for example a QQ id "123" is sent as
		// qqId=123.
		map.put(appId, userId);
		// Sends the map to the "api" endpoint and decodes the reply as an Account.
		api.request("api", map, Account.class);
	}

	/**
	 * 第三方登陆，后台数据的获取
	 * 
	 * @param plat
	 * @param userId
	 * @param res
	 */
	private void login(String plat, String userId,
			HashMap<String, Object> res, OnLoginCallBackListener callBackListener) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
		// Names are compared with the platform names as the SDK reports them; any other name sends
		// no request.
		if (plat.equals("SinaWeibo")) {
			getData(userId, "weiboId", callBackListener);
		} else if (plat.equals("TencentWeibo")) {
			getData(userId, "txweiboId", callBackListener);
		} else if (plat.equals("QQ")) {
			getData(userId, "qqId", callBackListener);
		} else if (plat.equals("Wechat")) {
			getData(userId, "weixinId", callBackListener);
		}
	}

	/**
	 * 授权的回调.
	 */
	private class CustomPlatformActionListener implements
			PlatformActionListener {
		private OnLoginCallBackListener callBackListener;

		public CustomPlatformActionListener(
				OnLoginCallBackListener callBackListener) {
			this.callBackListener = callBackListener;
		}

		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// Filters to the user-info action that showUser triggers; other actions are ignored.
			if (action == Platform.ACTION_USER_INFOR) {
				UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE,
						ThirdpartyLoginUtil.this);
				// The user id is read from the platform's store, which is filled once
				// authorization succeeds.
				login(platform.getName(), platform.getDb().getUserId(), res, callBackListener);
			}
		}

		/**
		 * Errors on any action are printed; only the user-info action shows the sign_error toast.
		 */
		public void onError(Platform platform, int action, Throwable t) {
			if (action == Platform.ACTION_USER_INFOR) {
				UIHandler.sendEmptyMessage(MSG_AUTH_ERROR,
						ThirdpartyLoginUtil.this);
			}
			t.printStackTrace();
		}

		public void onCancel(Platform platform, int action) {
			if (action == Platform.ACTION_USER_INFOR) {
				UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL,
						ThirdpartyLoginUtil.this);
			}
		}
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL:
			break;
		case MSG_AUTH_ERROR:
			showToast(R.string.sign_error);
			break;
		case MSG_AUTH_COMPLETE:
			showToast(R.string.sign_success);
			break;
		case MSG_USERID_FOUND:
			break;
		}
		// Returning false means the message is not marked as consumed by this callback.
		return false;
	}

	/**
	 * 移除新浪微博账号.
	 */
	private void removeSina() {
		if (mSinaWeibo != null) {
			mSinaWeibo.removeAccount();
		}
	}

	/**
	 * 移除腾讯微博账号.
	 */
	private void removeTencent() {
		if (mTencentWeibo != null) {
			mTencentWeibo.removeAccount();
		}
	}

	/**
	 * 移除所有第三方账号缓存.
	 */
	public static void removeCache(Context context) {
		// Builds fresh platform objects on the given context, replacing the shared ones, then
		// removes each stored authorization.
		mQQ = new QQ(context);
		mSinaWeibo = new SinaWeibo(context);
		mTencentWeibo = new TencentWeibo(context);
		mWechat = new Wechat(context);
		if (mQQ != null) {
			mQQ.removeAccount();
		}
		if (mSinaWeibo != null) {
			mSinaWeibo.removeAccount();
		}
		if (mTencentWeibo != null) {
			mTencentWeibo.removeAccount();
		}
		if (mWechat != null) {
			mWechat.removeAccount();
		}
	}
}
