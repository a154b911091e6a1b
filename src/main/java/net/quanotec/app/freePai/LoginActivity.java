/*
 * Signs a user in, either with an account code and password or through Sina Weibo, Tencent Weibo
 * or QQ via ShareSDK. onResume fills the form from saved preferences, and a password is stored
 * under the code as key only when "remember" is checked. Third-party sign-in first authorizes with
 * the platform, or reuses an earlier authorization, then sends the platform user id to the server
 * under a per-platform field name. Outcomes reach the caller as result codes: 10 with a "page"
 * extra after password login, and 12 on back.
 */
package net.quanotec.app.freePai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Account;
import net.quanotec.app.freePai.utils.UMUtils;
import net.quanotec.app.freePai.view.ClearEditText;
import net.quanotec.utils.exception.HttpException;

public class LoginActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, PlatformActionListener, UMUtils.OnLoginCallBackListener {
	/** 用户注册 **/
	private Button mBtnRegister;
	/** QQ登陆 **/
	private ImageView mIvQQ;
	/** 新浪登陆 **/
	private ImageView mIvSina;
	/** 腾讯登陆 **/
	private ImageView mIvTencent;
	/** 排行号 **/
	private ClearEditText mEtPaiCode;
	/** 密码 **/
	private ClearEditText mEtPassword;
	/** 密码记住 **/
	private CheckBox mRememberPassword;
	/** 登陆 **/
	private Button mBtnLogin;
	/** 登找回陆 **/
	private Button mBtnPwdFind;
	/**
	 * These codes are posted to UIHandler with this class as callback, but handleMessage returns
	 * false for all of them.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_login);
	}

	@Override
	public void initView() {
		mBtnRegister = (Button) findViewById(R.id.register_login);
		mIvQQ = (ImageView) findViewById(R.id.qq_login);
		mIvSina = (ImageView) findViewById(R.id.sina_login);
		mIvTencent = (ImageView) findViewById(R.id.tencentWB_login);
		mBtnLogin = (Button) findViewById(R.id.login_login);
		mEtPaiCode = (ClearEditText) findViewById(R.id.pai_code);
		mEtPassword = (ClearEditText) findViewById(R.id.password);
		mRememberPassword = (CheckBox) findViewById(R.id.cb_remember_password);
		mBtnPwdFind = (Button) findViewById(R.id.pwd_find);
	}

	@Override
	public void initDatas() {
		ShareSDK.initSDK(mContext, "YOUR_SHARESDK_APP_KEY");
		mTvTitle.setText(getString(R.string.login));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		String code = mPreferences.getString("paiCode", "no response");
		// The saved code is shown only if it is set and not empty; otherwise both fields are
		// cleared.
		if (!code.equals("no response") && !code.isEmpty()) {
			mEtPaiCode.setText(code);
		} else {
			mEtPaiCode.setText(null);
			mEtPassword.setText(null);
		}
		// The password is looked up under the code key, matching how login() and getData() save
		// it.
		String password = mPreferences.getString(code, "no response");
		if (!password.equals("no response") && !password.isEmpty()) {
			mEtPassword.setText(password);
			mRememberPassword.setChecked(true);
		} else {
			mEtPassword.setText(null);
			mRememberPassword.setChecked(false);
		}
	}

	@Override
	public void initListener() {
		mBtnRegister.setOnClickListener(this);
		mIvQQ.setOnClickListener(this);
		mIvSina.setOnClickListener(this);
		mIvTencent.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBtnReturn.setOnClickListener(this);
		mBtnPwdFind.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes from child screens: 10 passes the page up and closes this screen, 11
		// reopens the flow for that page, and 12 backs out.
		switch (resultCode) {
		case 10:
			Intent intent = new Intent();
			intent.putExtra("page", data.getIntExtra("page", 0));
			setResult(10, intent);
			finish();
			break;
		case 11:
			intentForResult(data.getIntExtra("page", 0));
			break;
		case 12:
			onBackPressed();
			break;
		}
	}

	/** 验证速填项的合法性 **/
	private boolean proving() {
		String code = mEtPaiCode.getText().toString();
		String password = mEtPassword.getText().toString();
		// Only the first empty field is reported; the code is checked before the password, and
		// login runs only when both are filled.
		if (code == null || code.isEmpty()) {
			showTextLong(mContext.getString(R.string.et_pai_code));
		} else if (password == null || password.isEmpty()) {
			showTextLong(mContext.getString(R.string.et_password));
		} else {
			login(code, password);
			return true;
		}
		return false;
	}

	/**
	 * 排行登陆
	 * 
	 * @param userName
	 * @param password
	 */
	private void login(final String userName, final String password) {
		showDialog(mContext);
		API<Account> api = new API<Account>() {
			@Override
			public void success(Account t) {
				dialogDismiss();
				showTextLong(getString(R.string.login_scc));
				SharedPreferences.Editor edit = mPreferences.edit();
				edit.putString("paiCode", t.getCode()).commit();
				// With "remember" off, any saved password for this code is removed so onResume
				// will not fill it in next time.
				if (mRememberPassword.isChecked()) {
					edit.putString(t.getCode(), password).commit();
				} else {
					edit.remove(t.getCode()).commit();
				}
				/** 把账户信息保存到缓存 **/
				Constants.CACHE.ACCOUNT = t;
				Constants.ICON_URL = t.getImage();
				Constants.USER_NAME = t.getUsername();
				Intent intent = new Intent();
				// The caller receives this screen's mPid back as "page" along with result 10.
				intent.putExtra("page", mPid);
				setResult(10, intent);
				finish();
			}

			@Override
			public void failure(HttpException e, String msg) {
				dialogDismiss();
				showTextLong(Constants.ERROR.ERROR_MAP.get(msg));
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		map.put("command", "Sign");
		map.put("username", userName);
		map.put("password", password);
		api.request("api", map, Account.class);
	}

	@Override
	public void onBackPressed() {
		// Result 12 is set before finishing so the caller can tell backing out apart from a
		// successful login.
		Intent intent = new Intent();
		setResult(12, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_find:// 密码找回按钮
			intent(PwdFindActivity.class, mPid);
			break;
		case R.id.login_login:// 登陆
			proving();
			break;
		case R.id.register_login:// 注册
			intent(RegisterActivity.class, mPid);
			break;
		case R.id.sina_login:// 新浪微博
			authorize(new SinaWeibo(mContext));
			break;
		case R.id.tencentWB_login:// 腾讯微博
			authorize(new TencentWeibo(mContext));
			break;
		case R.id.qq_login:// QQ登陆
			authorize(new QQ(mContext));
			break;
		case R.id.return_btn:// 返回
			onBackPressed();
			break;
		}
	}

	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		// When the platform already holds a user id from an earlier authorization, the
		// authorization screen is skipped and the server sign-in starts at once.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			// 第三方登录
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				login(plat.getName(), userId, null, this);
				return;
			}
		}
		// Otherwise SSO is turned off and the user info is requested, and the answer comes back
		// through onComplete, onError or onCancel.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	/**
	 * login(第三登陆)
	 * 
	 * @param plat
	 *            平台名称
	 * @param userId
	 *            对应第三方平台ID
	 * @param userInfo
	 *            用户信息
	 * @param callBackListener
	 *            登陆成功后回调
	 */

	private void login(String plat, String userId, HashMap<String, Object> userInfo, UMUtils.OnLoginCallBackListener callBackListener) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
		// The platform name picks the request field; a name that matches none of the four sends no
		// request.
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
	 * 综合登陆接口
	 * getData 
	 * @param userId 第三方平台ID
	 * @param appId 第三方平台别
	 * @param callBackListener 回传监听
	 */
	private void getData(String userId, String appId, final UMUtils.OnLoginCallBackListener callBackListener) {
		API<Account> api = new API<Account>() {
			@Override
			public void success(Account t) {
				Constants.CACHE.ACCOUNT = t;
				SharedPreferences.Editor edit = mPreferences.edit();
				edit.putString("paiCode", t.getCode()).commit();
				// The server returns the password and it is stored under the code, so the form and
				// LaunchActivity's auto-login can use it later.
				edit.putString(t.getCode(), t.getPassword()).commit();
				showTextLong(getString(R.string.login_scc_prompt));
				// A second prompt is shown when the returned password equals this literal value.
				if (t.getPassword().equals("123456")) {
					showTextLong(getString(R.string.login_scc_prompt_third));
				}
				// Both call sites pass this activity, so onCallBack closes the screen after a
				// successful third-party sign-in.
				if (callBackListener != null) {
					callBackListener.onCallBack();
				}
			}

			@Override
			public void failure(HttpException e, String msg) {
				// An error is shown only when the server gave a message to look up in the error
				// map.
				if (msg != null && !msg.isEmpty()) {
					showTextLong(Constants.ERROR.ERROR_MAP.get(msg));
				}
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		map.put("command", "ThirdPartSign");
		map.put(appId, userId);
		api.request("api", map, Account.class);
	}

	public boolean handleMessage(Message msg) {
		return false;
	}

	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only the user-info action leads to a server sign-in; other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(platform.getName(), platform.getDb().getUserId(), res, this);
		}
	}

	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}
	/**
	 * 登陆监听回调
	 */
	@Override
	public void onCallBack() {
		// Closes the screen after third-party sign-in, without setting a result code.
		finish();
	}
}
