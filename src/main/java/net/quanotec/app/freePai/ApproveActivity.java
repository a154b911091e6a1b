/*
 * Phone verification screen: the user asks for an SMS code for a number, and the code the server
 * returns is kept and compared with what the user types. getCode sends ValidateTel, stores the
 * returned code and the number it was sent to, and starts a 60-second countdown that keeps the
 * button disabled; when the countdown ends the code is dropped. approve then sends a copy of the
 * cached account with the new number as a URL-encoded Update request. On success it copies the
 * server's number into the cached account and closes the screen.
 */
package net.quanotec.app.freePai;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Account;
import net.quanotec.app.freePai.utils.JsonDecoder;
import net.quanotec.app.freePai.utils.Utils;
import net.quanotec.app.freePai.view.ClearEditText;
import net.quanotec.utils.exception.HttpException;

/**
 * <p>
 * Title : 手机认证
 * </p>
 * 
 */
public class ApproveActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Working copy of the cached account, so the new number is set only here until the server
	 * confirms it.
	 */
	private Account mAccountTemp;

	/**
	 * Code from the last successful ValidateTel; null before any request, after the countdown ends
	 * and after any failure.
	 */
	private String mCode;

	/**
	 * Number the code was sent to; approval requires the typed number to still equal it.
	 */
	private String mTel;

	private Button mBtnGetCode;

	private Button mBtnApprove;

	private ClearEditText mEtPhoneNumber;

	private ClearEditText mEtValiCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_approve);
	}

	@Override
	public void initView() {

		mBtnGetCode = (Button) findViewById(R.id.get_code);
		mBtnApprove = (Button) findViewById(R.id.approve);
		mEtPhoneNumber = (ClearEditText) findViewById(R.id.phone_number);
		mEtValiCode = (ClearEditText) findViewById(R.id.vali_code);
	}

	@Override
	public void initDatas() {

		// work on a copy of the cached account
		String objectToJson = JsonDecoder.objectToJson(Constants.CACHE.ACCOUNT);

		// Parsing the JSON back gives a separate Account object, so setTel on it leaves
		// Constants.CACHE.ACCOUNT unchanged until success.
		mAccountTemp = JsonDecoder.jsonToObject(objectToJson, Account.class);

		mTvTitle.setText(getString(R.string.approve));
	}

	@Override
	public void initListener() {

		mBtnGetCode.setOnClickListener(this);
		mBtnApprove.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 11:

			intentForResult(data.getIntExtra("page", 0));

			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from updating the button after the screen is destroyed.
		mDownTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Counts 60 s in 1 s steps; e.g. with 42500 ms left the button shows 42 followed by the
	 * anew_get text, since integer division drops the fraction.
	 */
	private CountDownTimer mDownTimer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			mBtnGetCode.setText(millisUntilFinished / 1000 + getString(R.string.anew_get));
		}

		@Override
		public void onFinish() {
			mBtnGetCode.setEnabled(true);
			mBtnGetCode.setText(getString(R.string.get_code));

			// Dropping the code here makes an expired code fail the mCode check in onClick.
			mCode = null;
		}
	};

	private void getCode(final String phoneNumber) {

		showDialog(mContext);

		// Disabled before the request so repeated taps cannot ask for more codes; it is enabled
		// again by a failure or when the countdown ends.
		mBtnGetCode.setEnabled(false);

		API<String> api = new API<String>() {

			@Override
			public void success(String code) {

				dialogDismiss();

				mCode = code;

				mTel = phoneNumber;

				mDownTimer.start();

				showTextLong(getString(R.string.send_code));

			}

			@Override
			public void failure(HttpException e, String errorMsg) {

				showTextLong(Constants.ERROR.ERROR_MAP.get(errorMsg));

				dialogDismiss();
				mDownTimer.cancel();
				mBtnGetCode.setEnabled(true);
				mBtnGetCode.setText(getString(R.string.get_code));

				mCode = null;

			}
		};

		Map<String, String> map = new HashMap<String, String>();
		map.put("command", "ValidateTel");
		// Needs a cached account; the uid is its id as text.
		map.put("uid", Constants.CACHE.ACCOUNT.getId() + "");
		map.put("tel", phoneNumber);

		api.request("api", map, String.class);
	}

	private void approve() {

		showDialog(mContext);

		API<Account> api = new API<Account>() {

			@Override
			public void success(Account account) {

				// Only the number from the server's reply is copied into the cached account; its
				// other fields stay as they were.
				Constants.CACHE.ACCOUNT.setTel(account.getTel());

				showTextLong(getString(R.string.approve_scc));

				dialogDismiss();
				finish();

				mDownTimer.cancel();
				mBtnGetCode.setEnabled(true);
				mBtnGetCode.setText(getString(R.string.get_code));

				mCode = null;
			}

			@Override
			public void failure(HttpException e, String errorMsg) {

				showTextLong(Constants.ERROR.ERROR_MAP.get(errorMsg));

				dialogDismiss();
				mDownTimer.cancel();
				mBtnGetCode.setEnabled(true);
				mBtnGetCode.setText(getString(R.string.get_code));

				mCode = null;
			}
		};

		String objectToJson = JsonDecoder.objectToJson(mAccountTemp);

		String urlEncoder = getURLEncoder(objectToJson);

		Map<String, String> map = new HashMap<String, String>();
		map.put("command", "Update");
		map.put("jsonAccount", urlEncoder);

		api.request("api", map, Account.class);
	}

	@Override
	public void onClick(View v) {

		String phone = mEtPhoneNumber.getText().toString();

		String code = mEtValiCode.getText().toString();

		switch (v.getId()) {
		case R.id.get_code:

			// Checks run in order and stop at the first one that fails: empty number, then format
			// per Utils.isMobileNO.
			if (phone == null || phone.isEmpty()) {
				showTextLong(getString(R.string.input_phone));
				break;
			}

			if (!Utils.isMobileNO(phone)) {
				showTextLong(getString(R.string.phone_error));
				break;
			}

			getCode(phone);

			break;

		case R.id.approve:

			if (phone == null || phone.isEmpty()) {
				showTextLong(getString(R.string.input_phone));
				break;
			}

			if (!Utils.isMobileNO(phone)) {
				showTextLong(getString(R.string.phone_error));
				break;
			}

			if (code == null || code.isEmpty()) {
				showTextLong(getString(R.string.input_code));
				break;
			}

			// A code must have been received and not expired, and then both the typed code and
			// number must match the last request, so changing the number after asking for a code
			// is rejected.
			if (mCode == null || mCode.isEmpty()) {
				showTextLong(getString(R.string.get_code_toast));
				break;
			}

			if (!code.equals(mCode) || !phone.equals(mTel)) {
				showTextLong(getString(R.string.code_error));
				break;
			}

			mAccountTemp.setTel(phone);

			approve();

			break;
		}

	}

}
