/*
 * Profile hub. onResume fills the avatar, name, code, level title and points from
 * Constants.CACHE.ACCOUNT, shows the phone-binding banner when the account has no phone number,
 * and sets the sign-in button's look from a per-account date kept in preferences. The buttons open
 * related screens. The sign-in button calls sign, which posts the "SignIn" command. On success, or
 * on error code "1010", sign stores today's date under "date" plus the account code and sets
 * isSign, so later taps only show a toast. A successful sign-in also replaces the cached account
 * and calls onResume to redraw from it.
 */
package net.quanotec.app.freePai;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Account;
import net.quanotec.app.freePai.utils.Utils;
import net.quanotec.app.freePai.view.ShowImageDialog;
import net.quanotec.utils.exception.HttpException;

/**
 * 自我中心界面
 */
public class OneselfActivity extends BaseActivity implements View.OnClickListener {
	// 消息， 信息，升级，授权
	private Button mBtnMessage, mBtnInfo, mBtnUpdate, mBtnIntelligent, mBtnPresent;
	// 昵称，等级
	private TextView mTvUsername, mTvLevel, mTvEmpirical, mTvPaiCode;
	// 关闭按钮
	private ImageView mIvClose;
	// 显示手机号验证布局
	private RelativeLayout mRLCheck;
	// 用户头像
	private ImageView mIvIcon;
	// 手机号验证按钮
	private ImageView mIvCheck;
	// 今天是否已签到
	private boolean isSign;
	// 大图的Dialog
	private ShowImageDialog mImageDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_oneself);
	}

	@Override
	public void initView() {
		mBtnInfo = (Button) findViewById(R.id.info_myself);
		mBtnPresent = (Button) findViewById(R.id.present_myself);
		mBtnMessage = (Button) findViewById(R.id.message_myself);
		mBtnIntelligent = (Button) findViewById(R.id.intelligent_myself);
		mBtnUpdate = (Button) findViewById(R.id.update_myself);
		mIvCheck = (ImageView) findViewById(R.id.check_phone_myself);
		mIvClose = (ImageView) findViewById(R.id.close_myself);
		mRLCheck = (RelativeLayout) findViewById(R.id.rl_check_myself);
		mTvUsername = (TextView) findViewById(R.id.tv_name_myself);
		mIvIcon = (ImageView) findViewById(R.id.iv_icon_myself);
		mTvPaiCode = (TextView) findViewById(R.id.my_paicode);
		mTvLevel = (TextView) findViewById(R.id.pai_level);
		mTvEmpirical = (TextView) findViewById(R.id.empirical);
		// Created once and reused for every avatar tap.
		mImageDialog = new ShowImageDialog(mContext);
	}

	@Override
	public void initDatas() {
		mTvTitle.setText(getString(R.string.title_oneself));
		// 设置文字加粗
		Utils.fontOverstriking(mTvUsername);
	}

	// 点击事件
	@Override
	public void initListener() {
		mBtnInfo.setOnClickListener(this);
		mBtnPresent.setOnClickListener(this);
		mBtnMessage.setOnClickListener(this);
		mBtnIntelligent.setOnClickListener(this);
		mBtnUpdate.setOnClickListener(this);
		mIvCheck.setOnClickListener(this);
		mIvClose.setOnClickListener(this);
		mIvIcon.setOnClickListener(this);
		// Routes the sign-in button to onClick, where R.id.complete_btn triggers sign.
		mBtnComplete.setOnClickListener(this);
	}

	// 自动刷新数据
	@Override
	public void onResume() {
		super.onResume();
		Account account = Constants.CACHE.ACCOUNT;
		// Without a cached account the views keep whatever they last showed.
		if (account == null) {
			return;
		}
		// 动态加载网络图片
		if (account.getImage() == null || account.getImage().isEmpty()) {
			mIvIcon.setImageResource(R.drawable.myself_null_icon);
		} else {
			mImageLoader.displayImage(account.getImage(), mIvIcon);
		}
		mTvUsername.setText(account.getUsername());
		mTvPaiCode.setText(getString(R.string.my_pai_number) + "\n\n" + account.getCode());
		// The level title is derived from the point total by Utils.getDesignation.
		mTvLevel.setText(getString(R.string.pai_level) + "\n\n" + Utils.getDesignation(mContext, account.getPoints()));
		mTvEmpirical.setText(getString(R.string.empirical_value) + "\n\n" + account.getPoints());
		// Keyed by "date" plus the account code, so each account on the device keeps its own last
		// sign-in day; "no response" is read when nothing is stored.
		String date = mPreferences.getString("date" + Constants.CACHE.ACCOUNT.getCode(), "no response");
		// 判断是否已经签到
		if (mBtnComplete != null) {
			// Counts as signed today only if the stored string equals today's date formatted with
			// the same Constants.SDF that sign writes. A date stored yesterday leaves isSign false
			// and shows the selector background.
			if (Constants.SDF.format(new Date()).equals(date)) {
				isSign = true;
				mBtnComplete.setBackgroundResource(R.drawable.signed_btn);
			} else {
				isSign = false;
				mBtnComplete.setBackgroundResource(R.drawable.sign_btn_selector);
			}
		}
		if (account.getTel() == null || account.getTel().isEmpty()) {
			// The banner height is 93/640 of the screen width with integer division: 720 px wide
			// gives 720*93/640 = 104 px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth, mScreenWidth * 93 / 640);
			mRLCheck.setLayoutParams(params);
			mRLCheck.setVisibility(View.VISIBLE);
		} else {
			mRLCheck.setVisibility(View.GONE);
		}
	}

	// 签到方法
	public void sign(final Context context) {
		// Answered locally without a request when today's sign-in is already known.
		if (isSign) {
			showTextShort(getString(R.string.signed));
		} else {
			showDialog(context);
			API<Account> api = new API<Account>() {

				@Override
				public void success(Account t) {
					showTextShort(getString(R.string.sign_scc));
					Constants.CACHE.ACCOUNT = t;
					// At this point the preference still holds the old date, so onResume sets
					// isSign false and the unsigned look. The lines below restore the signed
					// background and write the date.
					onResume();
					if (mBtnComplete != null) {
						mBtnComplete.setBackgroundResource(R.drawable.signed_btn);
					}

					SharedPreferences.Editor editor = mPreferences.edit();
					// The key uses the code of the account just returned by the server; commit
					// writes the preference before returning.
					editor.putString("date" + Constants.CACHE.ACCOUNT.getCode(), Constants.SDF.format(new Date())).commit();
					// 签到日期存储到本地
					isSign = true;
					dialogDismiss();
				}

				@Override
				public void failure(HttpException e, String errorMsg) {
					// Code "1010" gets the same bookkeeping as a success, but the cached account
					// is kept and the screen is not redrawn.
					if (errorMsg.equals("1010")) {
						showTextShort(getString(R.string.signed));
						isSign = true;
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putString("date" + Constants.CACHE.ACCOUNT.getCode(), Constants.SDF.format(new Date())).commit();
						mBtnComplete.setBackgroundResource(R.drawable.signed_btn);
					} else {
						// Other codes leave isSign false, so a later tap sends the request again.
						showTextShort(Constants.ERROR.ERROR_MAP.get(errorMsg));
					}
					dialogDismiss();
				}
			};
			// LinkedHashMap keeps the parameters in insertion order.
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("command", "SignIn");
			params.put("uid", Constants.CACHE.ACCOUNT.getId() + "");
			api.request("api", params, Account.class);
		}
	}

	// 监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_icon_myself:
			Account account = Constants.CACHE.ACCOUNT;
			if (account != null && account.getImage() != null && !account.getImage().isEmpty()) {
				// The enlarged image opens only when the account has a non-empty image URL.
				mImageDialog.createProgressPopup(v, account.getImage());
			}
			break;
		// 手机号查询验证
		case R.id.check_phone_myself:
			intent(ApproveActivity.class, 2, null);
			break;
		// 不绑定
		case R.id.close_myself:
			// Hides the banner only until the next onResume, which shows it again while the
			// account still has no phone number.
			mRLCheck.setVisibility(View.GONE);
			break;
		// 个人信息
		case R.id.info_myself:
			intent(DatumActivity.class, 2, null);
			break;
		// 我的赠品
		case R.id.present_myself:
			intent(PresentActivity.class, 1);
			break;
		// 消息
		case R.id.message_myself:
			intent(MessageActivity.class, 2, null);
			break;
		// 智能管家
		case R.id.intelligent_myself:
			intent(ExpertActivity.class, 2, null);
			break;
		// 更新
		case R.id.update_myself:
			intent(UpdateActivity.class, 2, null);
			break;
		// 签到
		case R.id.complete_btn:
			sign(mContext);
			break;
		}
	}
}
