/*
 * Password recovery screen: the entered phone number is checked locally with Utils.isMobileNO,
 * then sent to the server with the FindPass command. A progress dialog covers the request and is
 * dismissed in both callbacks. The outcome is shown as a long toast.
 */
package net.quanotec.app.freePai;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.utils.Utils;
import net.quanotec.utils.exception.HttpException;

/**
 * 找回密码: 服务器把密码发到绑定的手机
 */
public class PwdFindActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtPhone;
	private Button mBtnSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_pwd_find);
	}

	@Override
	public void initView() {
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mBtnSure = (Button) findViewById(R.id.btn_sure);
	}

	@Override
	public void initDatas() {
		mTvTitle.setText(getString(R.string.find_pwd));
	}

	@Override
	public void initListener() {
		mBtnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = mEtPhone.getText().toString();
		// Rejects bad input before any request; for example "12345" fails the eleven-digit
		// pattern, so only the phone error toast is shown.
		if (!Utils.isMobileNO(phone)) {
			showTextLong(getString(R.string.phone_error));
			return;
		}
		showDialog(mContext);
		API<String> api = new API<String>() {
			@Override
			public void success(String result) {
				dialogDismiss();
				showTextLong(getString(R.string.find_pwd_promp));
			}

			@Override
			public void failure(HttpException e, String msg) {
				dialogDismiss();
				// The failure message is used as a server error code and looked up in ERROR_MAP,
				// so "1011" shows the unbound-phone text.
				showTextLong(Constants.ERROR.ERROR_MAP.get(msg));
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		map.put("command", "FindPass");
		map.put("tel", phone);
		api.request("api", map, String.class);
	}
}
