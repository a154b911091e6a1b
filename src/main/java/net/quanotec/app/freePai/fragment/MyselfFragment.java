/*
 * Shows the signed-in account's profile from Constants.CACHE.ACCOUNT and handles the daily
 * sign-in. Each onResume fills in the avatar, name, code, level (derived from points) and points.
 * It marks the sign-in state by comparing a per-account date in mPreferences with today's date,
 * and shows the phone verification bar only while the account has no phone number. The host must
 * hand over the sign-in button and the parent ViewPager through the two setters. sign() sends a
 * SignIn request; on success it replaces the cached account, re-runs onResume and records today's
 * date.
 */
package net.quanotec.app.freePai.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quanotec.app.freePai.ApproveActivity;
import net.quanotec.app.freePai.DatumActivity;
import net.quanotec.app.freePai.ExpertActivity;
import net.quanotec.app.freePai.MessageActivity;
import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.UpdateActivity;
import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Account;
import net.quanotec.app.freePai.utils.Utils;
import net.quanotec.app.freePai.view.ShowImageDialog;
import net.quanotec.utils.exception.HttpException;

public class MyselfFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * mBtnComplete is not part of this layout; it stays null until setSignButton is called, so
	 * onResume skips the sign-state styling until then.
	 */
	private Button mBtnInfo, mBtnPresent, mBtnMessage, mBtnIntelligent,
			mBtnUpdate, mBtnComplete;
	private ImageView mIvCheck, mIvClose, mIvIcon;
	private RelativeLayout mRLCheck;
	private ViewPager mPager;
	private TextView mTvUsername, mTvPaiCode, mTvLevel, mTvEmpirical;
	private ShowImageDialog mImageDialog;
	// 是否签过
	private boolean isSign;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myself, null);
		// 个人资料
		mBtnInfo = (Button) view.findViewById(R.id.info_myself);
		// 我的赠品
		mBtnPresent = (Button) view.findViewById(R.id.present_myself);
		// 消息通知
		mBtnMessage = (Button) view.findViewById(R.id.message_myself);
		// 智能功能
		mBtnIntelligent = (Button) view.findViewById(R.id.intelligent_myself);
		// 检查更新
		mBtnUpdate = (Button) view.findViewById(R.id.update_myself);
		// 手机验证图片
		mIvCheck = (ImageView) view.findViewById(R.id.check_phone_myself);
		// 关闭手机验证条
		mIvClose = (ImageView) view.findViewById(R.id.close_myself);
		// 放手机验证的视图
		mRLCheck = (RelativeLayout) view.findViewById(R.id.rl_check_myself);
		// 显示用户名
		mTvUsername = (TextView) view.findViewById(R.id.tv_name_myself);
		// 显示头像
		mIvIcon = (ImageView) view.findViewById(R.id.iv_icon_myself);
		// 显示拍号
		mTvPaiCode = (TextView) view.findViewById(R.id.my_paicode);
		// 拍客等级
		mTvLevel = (TextView) view.findViewById(R.id.pai_level);
		// 经验值
		mTvEmpirical = (TextView) view.findViewById(R.id.empirical);

		// 显示图片
		mImageDialog = new ShowImageDialog(mContext);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBtnInfo.setOnClickListener(this);
		mBtnPresent.setOnClickListener(this);
		mBtnMessage.setOnClickListener(this);
		mBtnIntelligent.setOnClickListener(this);
		mBtnUpdate.setOnClickListener(this);
		mIvCheck.setOnClickListener(this);
		mIvClose.setOnClickListener(this);
		mIvIcon.setOnClickListener(this);

		// 字体加粗
		Utils.fontOverstriking(mTvUsername);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The account is read again on every resume, so a replaced cache entry, such as the one
		// set after signing in, shows up here; with no account nothing is updated.
		Account account = Constants.CACHE.ACCOUNT;
		// 用户信息
		if (account != null) {
			if (account.getImage() == null || account.getImage().isEmpty()) {
				mIvIcon.setImageResource(R.drawable.myself_null_icon);
			} else {
				mImageLoader.displayImage(account.getImage(), mIvIcon);
			}
			// 用户名
			mTvUsername.setText(account.getUsername());
			// 拍号
			mTvPaiCode.setText(getString(R.string.my_pai_number) + "\n\n"
					+ account.getCode());
			// 级别
			mTvLevel.setText(getString(R.string.pai_level)
					+ "\n\n"
					+ Utils.getDesignation(mContext, account.getPoints()));
			// 经验
			mTvEmpirical.setText(getString(R.string.empirical_value) + "\n\n"
					+ account.getPoints());

			// Putting the account code in the key gives each account its own last sign-in day; a
			// missing entry yields the default string, which is compared against today's date like
			// any stored value.
			String date = mPreferences.getString("date"
					+ Constants.CACHE.ACCOUNT.getCode(), "no response");
			if (mBtnComplete != null) {
				// The signed state holds only while the stored string equals today formatted by
				// Constants.SDF, so it resets once the formatted date changes.
				if (Constants.SDF.format(new Date()).equals(date)) {
					isSign = true;
					mBtnComplete.setBackgroundResource(R.drawable.signed_btn);
				} else {
					isSign = false;
					mBtnComplete
							.setBackgroundResource(R.drawable.sign_btn_selector);
				}
			}

			// 当手机号为空是 显示手机验证
			if (account.getTel() != null && !account.getTel().isEmpty()) {
				mRLCheck.setVisibility(View.GONE);
			} else {
				// The bar keeps a 640:93 shape at full screen width; with a width of 1080 the
				// height is 1080 * 93 / 640 = 156 after integer division, and multiplying first
				// keeps that precision.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth,
						mScreenWidth * 93 / 640);
				mRLCheck.setLayoutParams(params);
				mRLCheck.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取签到按钮
	 * 
	 * @param button
	 */
	public void setSignButton(Button button) {
		mBtnComplete = button;
	}

	/**
	 * 关联上级的 ViewPager
	 * 
	 * @param pager
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
	}

	/**
	 * 签到方法
	 */
	public void sign(Context context) {
		// A known sign-in for today only shows a message and sends no request.
		if (isSign) {
			showText(getString(R.string.signed));
		} else {
			showDialog(context);
			API<Account> api = new API<Account>() {

				@Override
				public void success(Account account) {
					// 弹出成功
					showText(getString(R.string.sign_scc));
					Constants.CACHE.ACCOUNT = account;
					// onResume runs before the date is saved below, so it can style the button as
					// unsigned; the next statement then sets the signed background.
					onResume();
					if (mBtnComplete != null) {
						mBtnComplete.setBackgroundResource(R.drawable.signed_btn);
					}
					// 保存时间
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putString(
							"date" + Constants.CACHE.ACCOUNT.getCode(),
							Constants.SDF.format(new Date())).commit();
					isSign = true;
					dialogDismiss();
				}

				@Override
				public void failure(HttpException e, String error) {
					// 如果签到过 1010
					if (error.equals("1010")) {
						showText(getString(R.string.signed));
						isSign = true;
						// 保存时间
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putString(
								"date" + Constants.CACHE.ACCOUNT.getCode(),
								Constants.SDF.format(new Date())).commit();
						mBtnComplete.setBackgroundResource(R.drawable.signed_btn);
					} else {
						// Any other code is shown through the shared error map.
						showText(Constants.ERROR.ERROR_MAP.get(error));
					}
					dialogDismiss();
				}
			};
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("command", "SignIn");
			map.put("uid", Constants.CACHE.ACCOUNT.getId() + "");
			api.request("api", map, Account.class);
		}
	}

	/**
	 * 设置数据
	 */
	@Override
	public void setData(Context context) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 个人资料
		case R.id.info_myself:
			// All activity launches here pass pid 2.
			intent(DatumActivity.class, 2, null);
			break;
		// 我的赠品
		case R.id.present_myself:
			if (mPager != null) {
				// Page 1 of the parent pager, switched without animation.
				mPager.setCurrentItem(1, false);
			}
			break;
		// 消息通知
		case R.id.message_myself:
			intent(MessageActivity.class, 2, null);
			break;
		// 智能功能
		case R.id.intelligent_myself:
			intent(ExpertActivity.class, 2, null);
			break;
		// 检查更新
		case R.id.update_myself:
			intent(UpdateActivity.class, 2, null);
			break;
		// 检查手机验证
		case R.id.check_phone_myself:
			intent(ApproveActivity.class, 2, null);
			break;
		// 关闭手机验证
		case R.id.close_myself:
			// The bar is hidden only until the next onResume, which shows it again while the phone
			// number is still empty.
			mRLCheck.setVisibility(View.GONE);
			break;
		// 头像
		case R.id.iv_icon_myself:
			Account account = Constants.CACHE.ACCOUNT;
			if (account != null) {
				// Tapping the avatar opens the large preview only when the account has an image
				// address.
				if (account.getImage() != null && !account.getImage().isEmpty()) {
					mImageDialog.createProgressPopup(view,
							account.getImage());
				}
			}
			break;
		default:
			break;
		}
	}
}
