/*
 * Registration screen: onClick validates the three fields in order and calls register, which sends
 * the Register command with the username and password URL-encoded. On success the returned Account
 * is saved to SharedPreferences and to the static fields of Constants. The activity then finishes
 * with result code 10, passing mPid as the "page" extra. On failure the server code is mapped to a
 * message.
 */
package net.quanotec.app.freePai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Account;
import net.quanotec.utils.exception.HttpException;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtUsername, mEtPassword, mEtSurePassword;
	private Button mBtnRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_register);
	}

	@Override
	public void initView() {
		mEtUsername = (EditText) findViewById(R.id.et_username);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtSurePassword = (EditText) findViewById(R.id.sure_password);
		mBtnRegister = (Button) findViewById(R.id.btn_register);
	}

	@Override
	public void initDatas() {
		mTvTitle.setText(getString(R.string.user_register));
	}

	@Override
	public void initListener() {
		mBtnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String username = mEtUsername.getText().toString();
		String password = mEtPassword.getText().toString();
		// The checks stop at the first failure, so only one toast shows; an empty password is
		// reported before any mismatch with the confirmation field.
		if (username.isEmpty()) {
			showTextLong(getString(R.string.et_username));
		} else if (password.isEmpty()) {
			showTextLong(getString(R.string.et_password));
		} else if (!password.equals(mEtSurePassword.getText().toString())) {
			showTextLong(getString(R.string.passwor_inconformity));
		} else {
			register(username, password);
		}
	}

	private void register(String username, final String password) {
		showDialog(mContext);
		API<Account> api = new API<Account>() {
			@Override
			public void success(Account t) {
				dialogDismiss();
				showTextLong(getString(R.string.register_scc));
				// Writes two entries: "paiCode" holds the account code, and a second entry, keyed
				// by that code, holds the password typed here, so the password can be looked up by
				// code. commit writes synchronously before the activity finishes.
				mPreferences.edit().putString("paiCode", t.getCode()).putString(t.getCode(), password).commit();
				/** 把账户信息保存到缓存 **/
				Constants.CACHE.ACCOUNT = t;
				Constants.ICON_URL = t.getImage();
				Constants.USER_NAME = t.getUsername();
				Intent intent = new Intent();
				intent.putExtra("page", mPid);
				setResult(10, intent);
				finish();
			}

			@Override
			public void failure(HttpException e, String msg) {
				dialogDismiss();
				String error = Constants.ERROR.ERROR_MAP.get(msg);
				// Codes missing from ERROR_MAP fall back to the generic registration error text.
				showTextLong(error != null ? error : getString(R.string.register_error));
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		map.put("command", "Register");
		map.put("username", getURLEncoder(username));
		map.put("password", getURLEncoder(password));
		api.request("api", map, Account.class);
	}
}
