/*
 * Shows one item in a WebView: a ware, an activity, or a raw url, chosen from the "pid" and "type"
 * intent extras. For a ware, it parses up to two purchase windows. refreshTime then re-posts
 * itself through mHandler every second, enabling the purchase button inside a window or starting a
 * CountDownTimer to the next start. A click on that button sends a "SaveOrder" request while
 * inside a window. For an activity, the click opens ShakeActivity instead. Praise is allowed once
 * per day per account and ware, recorded in mPreferences, and sharing and praising send users who
 * are not logged in to LoginActivity.
 */
package net.quanotec.app.freePai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Active;
import net.quanotec.app.freePai.entity.Ware;
import net.quanotec.app.freePai.utils.JsonDecoder;
import net.quanotec.app.freePai.utils.ShareUtil;
import net.quanotec.app.freePai.utils.Utils;
import net.quanotec.app.freePai.view.HeadViewPager;
import net.quanotec.utils.exception.HttpException;

@SuppressLint({ "SetJavaScriptEnabled", "SimpleDateFormat" })
public class DetailActivity extends BaseActivity implements View.OnClickListener {

	// Each message runs refreshTime, which posts message 0 again after 1000 ms, forming a
	// once-per-second loop that stops only when message 0 is removed or an exception skips the
	// re-post.
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			refreshTime();
			super.handleMessage(msg);
		}
	};

	private WebView mWebView;

	private Button mBtnFreePai, mBtnShare, mBtnPraise;

	private TextView mTvCount, mTvPraise;

	private HeadViewPager mViewPager;

	private CountDownTimer mCountDownTimer;// 自定义的倒计时类

	private Ware mWare;

	private ImageView mIvPage;// 图片页栏

	private int mType, pid;// type七天还是摇摇乐

	private long startTime1;// 第一次活动开始时间

	private long endTime1;// 第一次活动结束时间

	private long startTime2;// 第二次活动开始时间

	private long endTime2;// 第二次活动结束时间

	private long nowTime;// 当前时间

	private Active mActive;

	private RelativeLayout paiLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setMyContentView(R.layout.activity_detail);
	}

	@Override
	public void initView() {

		mWebView = (WebView) findViewById(R.id.vb_detail);

		mViewPager = new HeadViewPager(mContext,
								mImageLoader,
								mOptions);
		
		mBtnFreePai = (Button) findViewById(R.id.free_pai);

		mTvCount = (TextView) findViewById(R.id.count);

		mBtnPraise = (Button) findViewById(R.id.praise);

		mBtnShare = (Button) findViewById(R.id.share);

		mTvPraise = (TextView) findViewById(R.id.praise_count);

		paiLayout = (RelativeLayout) findViewById(R.id.pai_layout);

		mIvPage = (ImageView) findViewById(R.id.iv_detail);

	}

	@Override
	public void initDatas() {

		String json = getIntent().getStringExtra("json_data");

		// A missing "type" extra counts as 7, the ware case; any other value is treated as an
		// activity.
		mType = getIntent().getIntExtra("type", 7);

		pid = getIntent().getIntExtra("pid", 0);
		// 设置字体加粗
		Utils.fontOverstriking(mBtnFreePai);
		// pid==-1时直接加载传入的url
		if (pid != -1) {

			if (mType == 7) {

				mWare = JsonDecoder.jsonToObject(json, Ware.class);

				// An undecodable ware closes the screen before any field is used.
				if (mWare == null) {
					finish();
					return;
					
				}

				mTvTitle.setText(mWare.getName());

				try {
					// 取出字符串活动时间转成Long型
					// 开始的时间
					startTime1 = mDateFormat.parse(mWare.getPurChaseTimeOne())
							.getTime();
					// 结束的时间
					endTime1 = mDateFormat.parse(mWare.getCutoutTimeOne())
							.getTime();
					// 第二次活动
					if (mWare.getPurChaseTimeTwo() != null
							&& !mWare.getPurChaseTimeTwo().isEmpty()
							&& mWare.getCutoutTimeTwo() != null
							&& !mWare.getCutoutTimeTwo().isEmpty()) {

						if (mWare.getPurChaseTimeTwo() != null
								&& !mWare.getPurChaseTimeTwo().isEmpty()) {

							// 开始的时间
							startTime2 = mDateFormat.parse(
									mWare.getPurChaseTimeTwo()).getTime();

							// 结束的时间
							endTime2 = mDateFormat.parse(
									mWare.getCutoutTimeTwo()).getTime();
						} else {
							startTime2 = 0;
							endTime2 = 0;
						}
					}
					//刷新时间
					refreshTime();

				} catch (Exception e) {
					e.printStackTrace();
				}

				mBtnFreePai.setBackgroundResource(R.drawable.free_pai);

				mViewPager.setData(mWare);

				mTvCount.setVisibility(View.VISIBLE);

				mTvPraise.setVisibility(View.VISIBLE);

				mBtnShare.setVisibility(View.VISIBLE);

				mBtnPraise.setVisibility(View.VISIBLE);
				// 设置字体加粗
				Utils.fontOverstriking(mTvCount);

				mTvCount.setText(new StringBuilder(getString(R.string.surplus))
						.append(mWare.getCount()).toString());

				String praise = mWare.getPraiseCount();

				// A missing count is stored back as "0" so the praise click can parse and
				// increment it later.
				if (praise == null || praise.isEmpty()) {
					praise = "0";
					mWare.setPraiseCount(praise);
				}

				int praiseCount = Integer.parseInt(praise);

				// Counts of 100000 or more are capped in the label, so 123456 shows as "99999+".
				mTvPraise.setText(praiseCount < 100000 ? praiseCount + "" : "99999+");

				mViewPager.getView(null, mScreenWidth, 7);

			} else {

				mBtnFreePai.setEnabled(true);

				// The activity case hides the stock and praise counts and has no purchase windows,
				// so refreshTime is never started.
				mActive = JsonDecoder.jsonToObject(json, Active.class);

				if (mActive == null) {
					finish();
					return;
				}

				mTvTitle.setText(mActive.getName());

				mBtnFreePai.setBackgroundResource(R.drawable.free_shake);

				mBtnFreePai.setText(getString(R.string.free_shake));

				mViewPager.setData(mActive);

				mTvCount.setVisibility(View.GONE);

				mTvPraise.setVisibility(View.GONE);

				mBtnShare.setVisibility(View.INVISIBLE);

				mBtnPraise.setVisibility(View.INVISIBLE);

				mViewPager.getView(null, mScreenWidth, 7);
			}

		} else {
			mViewPager.getView(null, mScreenWidth, 7);
		}

		final String dbPath = mContext.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();

		WebSettings settings = mWebView.getSettings();

		settings.setJavaScriptEnabled(true);

		settings.setDatabaseEnabled(true);

		settings.setGeolocationEnabled(true);

		settings.setGeolocationDatabasePath(dbPath);

		settings.setDomStorageEnabled(true);

		settings.setUseWideViewPort(false);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		mWebView.setFocusableInTouchMode(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {

				// Every navigated link loads in this same WebView, and returning true stops the
				// default handling.
				view.loadUrl(url);// 当点击链接时,希望覆盖而不是打开新窗口
				return true; // 返回true,代表事件已处理,事件流到此终止
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Geolocation requests from pages are refused, and the refusal is not retained.
				callback.invoke(origin, false, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

		});

		// Ware or activity HTML is prefixed with a fixed-scale viewport tag; pid -1 loads the url
		// extra instead.
		if (pid != -1 && mType == 7)
			mWebView.loadDataWithBaseURL(
											null,
											"<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\" />"
													+ mWare.getText(),
											"text/html",
											"utf-8",
											null);

		else if (pid == -1)
			mWebView.loadUrl(getIntent().getStringExtra("url"));
		else
			mWebView.loadDataWithBaseURL(
											null,
											"<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\" />"
													+ mActive.getText(),
											"text/html",
											"utf-8",
											null);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
													 RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// For pid 1 or -1, the purchase bar, counts and pager are hidden, and the WebView fills
		// the layout.
		if (pid == 1 || pid == -1) {

			paiLayout.setVisibility(View.GONE);

			mTvCount.setVisibility(View.GONE);

			mTvPraise.setVisibility(View.GONE);
			
			mViewPager.setVisibility(View.GONE);
			
			mWebView.setLayoutParams(layoutParams);

		
		}else{
			
			mIvPage.setVisibility(View.GONE);
			
			mViewPager.setVisibility(View.VISIBLE);
		}

	}
	// Sets the purchase button for the current moment and keeps the loop going; it is called from
	// initDatas and from every mHandler message.
	private void refreshTime() {

		try {

			long nowTime1 = System.currentTimeMillis();
			// 当前时间
			String sDateTime = mDateFormat.format(new Date(nowTime1));

			// Formatting and reparsing with mDateFormat brings the clock to the same precision as
			// the window times parsed with it.
			nowTime = mDateFormat.parse(sDateTime).getTime();

			// The next tick is posted before the checks, so the early returns below still keep the
			// loop running.
			mHandler.sendEmptyMessageDelayed(0, 1000);
			// 判断当前时间是否处在活动时间内,是则可以免费拍
			if (nowTime >= startTime1
					&& (nowTime <= endTime1 || (nowTime >= startTime2 && nowTime <= endTime2))) {
				mBtnFreePai.setText(getString(R.string.app_name));// 活动时间点击免费拍

				mBtnFreePai.setEnabled(true);// 活动时间,免费拍按钮可以点击

				return;
			}
			// 当前时间到第一场免费拍开始的差值;第一场已开始而第二场未开始时,改为到第二场开始的差值
			long startMillis1 = startTime1 - nowTime;
			// With window 1 at 10:00–11:00, window 2 at 14:00–15:00 and now 12:00, the gap becomes
			// 2 h to 14:00. The pending tick is removed, which ends the loop, and the timer is
			// cleared so a new one counts down to window 2.
			if (startMillis1 <= 0 && nowTime < startTime2) {
				startMillis1 = startTime2 - nowTime;
				// 第一次免费拍结束了,切换到第二次免费拍,移除Handle
				mHandler.removeMessages(0);
				mCountDownTimer = null;
			}
			// 免费拍已结束
			if (startMillis1 <= 0) {
				mBtnFreePai.setText(getString(R.string.free_pai_end));
				mBtnFreePai.setEnabled(false);
				return;
			}
			// SimpleDateFormat 时分秒格式化
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					getString(R.string.simpleDateFormat_pai));

			// GMT+0 makes the remaining milliseconds format as a duration, not shifted by the
			// device's zone offset.
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

			// 必须是Null,即只存在一个
			if (mCountDownTimer == null) {
				mCountDownTimer = new CountDownTimer(
						startMillis1, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						mBtnFreePai.setText(simpleDateFormat
								.format(new Date(millisUntilFinished)));
					}

					@Override
					public void onFinish() {
						mBtnFreePai.setText(getString(R.string.app_name));

						mBtnFreePai.setEnabled(true);// 活动时间,免费拍按钮可以点击
					}

				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		mHandler.removeMessages(0);
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
		mViewPager.stop();
		super.onDestroy();
	}

	@Override
	public void initListener() {
		mBtnFreePai.setOnClickListener(this);
		mBtnPraise.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 11 passes the returned "page" extra, default 0, to intentForResult.
		switch (resultCode) {
		case 11:
			intentForResult(data.getIntExtra("page", 0));
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.praise:// 点赞
			// The praise key joins the account id and ware id; a stored value equal to today's
			// date in Constants.SF, or an empty value, blocks a second praise.
			if (Constants.CACHE.ACCOUNT != null) {

				String praise = mPreferences.getString(Constants.CACHE.ACCOUNT
						.getId() + "" + mWare.getId(), "no response");

				if (praise == null || praise.isEmpty()
						|| praise.equals(Constants.SF.format(new Date()))) {
					showTextLong(getString(R.string.praise_promp));
					return;
				}

				// The count is raised and today's date stored right away, without waiting for the
				// request's answer.
				praise();
				praise = mWare.getPraiseCount();
				int i = Integer.parseInt(praise);
				mWare.setPraiseCount((++i) + "");

				mTvPraise.setText(mWare.getPraiseCount());
				SharedPreferences.Editor edit = mPreferences.edit();
				edit.putString(Constants.CACHE.ACCOUNT.getId() + "" + mWare.getId(),
						Constants.SF.format(new Date())).commit();

			} else {

				showTextLong(getString(R.string.first__praise));
				// 还没登录就调转到登录界面
				intent(LoginActivity.class, mPid);
			}
			break;
		case R.id.free_pai:
			// 七天乐走这
			if (mType == 7) {

				// 判断登录没
				if (Constants.CACHE.ACCOUNT == null) {
					showTextShort(getString(R.string.first_login));
					// 还没登录就调转到登录界面
					intent(LoginActivity.class, mPid);
					break;
				}

				try {
					// 抢购按钮,查看是否处于抢购时间段
					long nowTime1 = System.currentTimeMillis();
					// 当前时间
					String sDateTime = mDateFormat.format(new Date(nowTime1));

					long nowTime = mDateFormat.parse(sDateTime).getTime();

					// 参加抢购
					if ((nowTime > startTime1 && nowTime < endTime1)
							|| (nowTime > startTime2 && nowTime < endTime2)) {
						getData();

					} else {
						// 抢购结束
						if (endTime2 > 0 && nowTime > endTime2) {
							showTextShort(getString(R.string.free_pai_end));
						} else if (startTime2 == 0 && nowTime > endTime1) {
							showTextShort(getString(R.string.free_pai_end));
						} else {
							// 还没开始
							showTextShort(getString(R.string.free_no_start));
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// 摇摇乐走这
			} else {

				if (mActive != null) {

					Intent intent = new Intent(mContext, ShakeActivity.class);

					// ShakeActivity gets pid 0 and the activity as JSON under the "type" key, and
					// its result comes back through onActivityResult.
					intent.putExtra("pid", 0);

					intent.putExtra("type", JsonDecoder.objectToJson(mActive));

					startActivityForResult(intent, 0);
				}
			}
			break;
		case R.id.share://分享
			if (Constants.CACHE.ACCOUNT != null) {
				// The shared text uses the ware name for type 7 and the activity name otherwise.
				ShareUtil.showShare(
									mContext,
									new StringBuilder(
														getString(R.string.share_text_free_pai1))
														.append(mType == 7 ? mWare
																		.getName() : mActive
																		.getName())
														.append(getString(R.string.share_text_free_pai2))
														.toString());
			} else {
				// 还没登录就调转到登录界面
				showTextLong(getString(R.string.first__share));
				intent(LoginActivity.class, mPid);
			}
			break;
		default:
			break;
		}

	}

	private void getData() {

		showDialog(mContext);

		API<String> api = new API<String>() {

			@Override
			public void success(String result) {

				showTextLong(new StringBuilder(getString(R.string.scc)).append(
						mWare.getName()).toString());
				
				// On a successful order, the cached account gains 10 points and the shown stock
				// drops by one, both locally.
				int points=Integer.parseInt(Constants.CACHE.ACCOUNT.getPoints())+10;
				
				Constants.CACHE.ACCOUNT.setPoints(points+"");
				
				showTextLong(getString(R.string.updated_detail));
				
				int i=mWare.getCount();
				
				mWare.setCount(--i);
				
				mTvCount.setText(getString(R.string.surplus)+mWare.getCount());

				intent(WinActivity.class, mPid,
						JsonDecoder.objectToJson(mWare));

				dialogDismiss();
			}

			@Override
			public void failure(HttpException e, String errorMsg) {

				showTextShort(Constants.ERROR.ERROR_MAP.get(errorMsg));

				dialogDismiss();
			}
		};

		// The order names the logged-in account's id and this ware's id.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("command", "SaveOrder");
		map.put("uid", Constants.CACHE.ACCOUNT.getId() + "");
		map.put("wareId", mWare.getId() + "");

		api.request("api", map, String.class);
	}

	private void praise() {

		showDialog(mContext);

		API<String> api = new API<String>() {

			@Override
			public void success(String result) {

				dialogDismiss();

				showTextLong(getString(R.string.praised));

			}

			@Override
			public void failure(HttpException e, String errorMsg) {

				showTextLong(Constants.ERROR.ERROR_MAP.get(errorMsg));

				dialogDismiss();
			}
		};

		Map<String, String> map = new HashMap<String, String>();
		// Praise sends only the ware id, with no account.
		map.put("command", "PraiseWare");
		map.put("wareId", mWare.getId() + "");

		api.request("api", map, String.class);
	}

}
