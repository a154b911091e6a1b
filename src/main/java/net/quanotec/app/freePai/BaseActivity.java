/*
 * Abstract base for the app's screens that share a title bar and a bottom navigation row. onCreate
 * sets up services every screen uses: the API context, the image loader, preferences named "data",
 * display options and push registration. A subclass calls setMyContentView after super.onCreate;
 * it binds the common views, sets up the navigation, then calls initView, initDatas and
 * initListener in that order. The "pid" intent extra carries the selected navigation index;
 * intent() passes it on, and -1 makes back and return open DefaultActivity before finishing.
 */
package net.quanotec.app.freePai;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.utils.Utils;
import net.quanotec.app.freePai.utils.ViewDrawable;

/**
 * Activity基类
 * 
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public abstract class BaseActivity extends FragmentActivity {

	// 导航栏
	protected LinearLayout mLLNav;
	protected RelativeLayout mRLTitle;
	// 返回和完成按钮
	protected Button mBtnReturn, mBtnComplete, mBtnSignReturn;
	// 标题
	protected TextView mTvTitle;
	// 进度对话框
	private ProgressDialog mProgressDialog;
	protected String[] mBtnTexts;
	protected String[] mTitles;
	// One ImageLoader instance is used here; onCreate initialises it with this activity's context
	// before any subclass can load images.
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	protected SharedPreferences mPreferences;
	protected DisplayImageOptions mOptions;
	// mButtonTemp is the highlighted navigation button and mDrawableTemp its original top icon, so
	// setButtonBackground can restore it when the selection moves.
	private Button mButtonTemp;
	private Drawable mDrawableTemp;
	// Selected icons are looked up by navigation index, so they must follow button order, and an
	// index of 4 or more would go past this array.
	private int[] mDrawables = { R.drawable.default_select, R.drawable.present_select, R.drawable.myself_select,
			R.drawable.setting_select };

	/**
	 * 当前位置的下标
	 */
	protected int mPid;
	protected List<Button> mButtons;
	protected Context mContext;
	protected Button mBtnShare;
	protected int mScreenWidth;
	protected int mScreenHeight;
	// onCreate replaces this with the concrete subclass name, so i, d and e log under the actual
	// screen.
	private String mTag = BaseActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		API.setContext(mContext);
		// Must come before setContentView, which runs later in setMyContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		mTag = getClass().getSimpleName();
		mPreferences = getSharedPreferences("data", Context.MODE_APPEND);
		// One placeholder drawable serves while loading, for an empty URI and on failure.
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.defalut)
				.showImageForEmptyUri(R.drawable.defalut).showImageOnFail(R.drawable.defalut).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// 百度推送
		if (!Utils.hasBind(getApplicationContext())) {
			PushManager.startWork(getApplicationContext(), 0,
					Utils.getMetaValue(this, "api_key"));
		}
	}

	/**
	 * 检查当前网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true at the first network in CONNECTED state; a missing service, a null array or
		// no connected network leave it false.
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != cm) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * 自己封装的setContentView
	 */
	protected void setMyContentView(int layoutResID) {
		// The layout must contain tv_main, which is used below without a null check, and ll_main,
		// whose children initNavs treats as Buttons.
		setContentView(layoutResID);
		mLLNav = (LinearLayout) findViewById(R.id.ll_main);
		mRLTitle = (RelativeLayout) findViewById(R.id.rl1_main);

		mBtnReturn = (Button) findViewById(R.id.return_btn);
		mBtnComplete = (Button) findViewById(R.id.complete_btn);
		mBtnSignReturn = (Button) findViewById(R.id.return_sign_btn);
		mTvTitle = (TextView) findViewById(R.id.tv_main);
		// Selection lets a marquee-ellipsized title scroll.
		mTvTitle.setSelected(true);
		mBtnShare = (Button) findViewById(R.id.share_btn);

		// Navigation and title come first so initView, initDatas and initListener can rely on
		// mPid, mTitles, mButtons and the screen size.
		initNavs();
		initTitleListener();
		initView();
		initDatas();
		initListener();
	}

	/**
	 * 初始化导航栏
	 */
	private void initNavs() {
		// Defaults to 0 when the extra is missing; -1 marks a screen opened outside the navigation
		// row.
		mPid = getIntent().getIntExtra("pid", 0);

		if (mBtnComplete != null) {
			if (this instanceof DatumActivity) {
				mBtnComplete.setVisibility(View.VISIBLE);
				mBtnComplete.setBackgroundResource(R.drawable.save_btn_selector);
			} else {
				mBtnComplete.setVisibility(View.GONE);
				mBtnComplete.setBackgroundResource(R.drawable.sign_btn_selector);
			}
		}

		if (mBtnShare != null) {
			if (this instanceof ShakeActivity) {
				mBtnShare.setVisibility(View.VISIBLE);
			} else {
				mBtnShare.setVisibility(View.GONE);
			}
		}

		// These screens show the sign-return button in place of the normal return button.
		if (this instanceof DatumActivity || this instanceof SinaActivity || this instanceof TencentActivity
				|| this instanceof ChatActivity || this instanceof ApproveActivity) {
			if (mBtnSignReturn != null) {
				mBtnSignReturn.setVisibility(View.VISIBLE);
			}
			if (mBtnReturn != null) {
				mBtnReturn.setVisibility(View.GONE);
			}
		} else {
			if (mBtnSignReturn != null) {
				mBtnSignReturn.setVisibility(View.GONE);
			}
			if (mBtnReturn != null) {
				mBtnReturn.setVisibility(View.VISIBLE);
			}
		}
		if (this instanceof DefaultActivity) {
			if (mBtnReturn != null) {
				mBtnReturn.setVisibility(View.GONE);
			}
		}
		// Runs after the checks above and overrides them: OneselfActivity and DatumActivity show
		// the complete button and hide return.
		if (mBtnComplete != null) {
			if (this instanceof OneselfActivity || this instanceof DatumActivity) {
				mBtnComplete.setVisibility(View.VISIBLE);
				mBtnReturn.setVisibility(View.GONE);
			} else {
				mBtnComplete.setVisibility(View.GONE);
			}
		}

		mBtnTexts = getResources().getStringArray(R.array.btn);
		mTitles = getResources().getStringArray(R.array.title);

		// 设置背景
		setButtonBackground(mPid == -1 ? 0 : mPid);

		// 设置监听器
		mButtons = new ArrayList<Button>();
		// mBtnTexts needs one entry per navigation child, since each child takes its text by
		// position.
		for (int i = 0; i < mLLNav.getChildCount(); i++) {
			final int index = i;
			Button btn = (Button) mLLNav.getChildAt(i);
			btn.setText(mBtnTexts[i]);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (BaseActivity.this instanceof LoginActivity) {
						finish();
					}
					// Every screen except DefaultActivity finishes before opening the tab, so
					// DefaultActivity stays under the new screen.
					if (!(BaseActivity.this instanceof DefaultActivity)) {
						finish();
					}
					switch (index) {
					case 0:
						intent(DefaultActivity.class, index);
						break;

					case 1:
						// Tabs 1 and 2 need a cached account; without one LoginActivity opens with
						// the same index, so that tab stays highlighted there.
						if (Constants.CACHE.ACCOUNT == null) {
							intent(LoginActivity.class, index);
						} else {
							intent(PresentActivity.class, index);
						}

						break;

					case 2:
						if (Constants.CACHE.ACCOUNT == null) {
							intent(LoginActivity.class, index);
						} else {
							intent(OneselfActivity.class, index);
						}
						break;
					case 3:
						intent(AdminActivity.class, index);
						break;
					}
				}
			});

			mButtons.add(btn);
		}

		if (mTvTitle != null) {
			// The title uses the navigation index, with -1 mapped to 0 as for the highlight.
			mTvTitle.setText(mTitles[mPid != -1 ? mPid : 0]);
		}

		// 获取屏幕的尺寸
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		mScreenWidth = size.x;
		mScreenHeight = size.y;
	}

	/**
	 * 设置当前背景
	 * 
	 * @param index
	 */
	public void setButtonBackground(int index) {
		// Indices at or beyond the child count are ignored. Moving from 0 to 2 resets button 0 to
		// black text, no background and its saved icon, then gives button 2 blue text, its
		// selected icon and the selected background.
		if (index < mLLNav.getChildCount()) {
			if (mButtonTemp != null) {
				mButtonTemp.setTextColor(Color.BLACK);
				mButtonTemp.setBackgroundColor(0);
				mButtonTemp.setCompoundDrawables(null, mDrawableTemp, null, null);
			}

			Button btnDef = (Button) mLLNav.getChildAt(index);
			// Index 1 of getCompoundDrawables is the top drawable; it is saved before replacement
			// so it can be put back.
			mDrawableTemp = btnDef.getCompoundDrawables()[1];
			btnDef.setTextColor(0xFF15ABE4);
			btnDef.setCompoundDrawables(null, ViewDrawable.getDrawable(mContext, mDrawables[index]), null, null);

			btnDef.setBackgroundResource(R.drawable.nav_bg_selected);
			mButtonTemp = btnDef;
		}
	}

	/**
	 * 标题监听器
	 */
	public void initTitleListener() {
		// DefaultActivity gets no return listeners.
		if (!(this instanceof DefaultActivity)) {
			if (mBtnReturn != null) {
				mBtnReturn.setOnClickListener(mClickListener);
			}
			if (mBtnSignReturn != null) {
				mBtnSignReturn.setOnClickListener(mClickListener);
			}

		}
	}

	/**
	 * 标题按钮点击监听器
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.return_btn:
				// With pid -1 the home screen is opened first, so returning lands on
				// DefaultActivity.
				if (mPid == -1) {
					intent(DefaultActivity.class, 0);
				}
				myFinish();
				break;
			case R.id.return_sign_btn:
				myFinish();
				break;
			}
		}
	};

	// 初始化变量及相关UI
	public abstract void initView();

	// 初始化界面数据
	public abstract void initDatas();

	// 初始化布局相关事件
	public abstract void initListener();

	/**
	 * 获取进度对话框
	 * 
	 * @param context
	 *            上下文
	 * @return mProgressDialog
	 */
	public ProgressDialog showDialog(Context context) {
		// Each call builds a new non-cancelable dialog and overwrites the field, so dialogDismiss
		// closes only the latest one.
		mProgressDialog = new ProgressDialog(context, ProgressDialog.THEME_TRADITIONAL);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		return mProgressDialog;
	}

	/**
	 * 退出进度对话框
	 */
	public void dialogDismiss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 退出当前Activity
	 */
	public void myFinish() {
		// Calls the framework finish directly, bypassing any finish override in a subclass.
		super.finish();
	}

	/**
	 * 网络未连接对话框
	 */
	public void showNetDailog(Context context) {
		// The negative button finishes, stops ShareSDK and kills the process; the positive one
		// calls initDatas again to retry.
		new AlertDialog.Builder(mContext).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.check_net))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						// 结束sharesdk
						ShareSDK.stopSDK(mContext);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setPositiveButton(getString(R.string.exit_this), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 重新请求
						initDatas();
					}
				}).create().show();

	}

	@Override
	public void onBackPressed() {
		// Mirrors the return button: with pid -1 the home screen opens before this screen
		// finishes.
		if (mPid == -1) {
			intent(DefaultActivity.class, 0);
		}
		myFinish();
	}

	/**
	 * 内部跳转
	 * 
	 * @param cla
	 *            目标Activity
	 * @param pid
	 *            导航序号
	 */
	public void intent(Class<?> cla, int pid) {
		intent(cla, pid, null);
	}

	/**
	 * 内部跳转
	 * 
	 * @param cla
	 * @param pid
	 * @param url
	 */
	public void intent(Class<?> cla, int pid, String url) {
		// Started with request code 0 so the target can report back, as intentForResult does.
		Intent intent = new Intent(mContext, cla);

		intent.putExtra("pid", pid);
		if (url != null) {
			intent.putExtra("url", url);
		}

		startActivityForResult(intent, 0);
	}

	public void intentForResult(int page) {
		Intent intent = new Intent();
		intent.putExtra("page", page);
		// Hands the page number back with result code 11 and closes this screen.
		setResult(11, intent);
		finish();
	}

	/**
	 * 友盟统计时长
	 */
	@Override
	public void onResume() {
		// MobclickAgent.onResume and onPause are paired to time each visible session of the
		// screen.
		MobclickAgent.onResume(mContext);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(mContext);
		super.onPause();
	}

	/**
	 * 长时间显示图文提示信息
	 * 
	 */
	public void showTextLong(String prompt) {
		// Null or empty prompts show nothing; showTextShort follows the same rule.
		if ((prompt != null) && !prompt.isEmpty()) {
			Toast toast = Toast.makeText(mContext, prompt, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * 短时间显示图文提示信息
	 * 
	 */
	public void showTextShort(String prompt) {
		if ((prompt != null) && !prompt.isEmpty()) {
			Toast toast = Toast.makeText(mContext, prompt, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * URL编码
	 * 
	 * @param string
	 * @return
	 */
	public String getURLEncoder(String string) {
		try {
			// Encodes as UTF-8 form data, so "a b" becomes "a+b"; on the checked exception the
			// result is null.
			string = URLEncoder.encode(string, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			string = null;
		}
		return string;
	}

	/**
	 * 内容对话框
	 */
	public void showTextDailog(String title, String msg) {
		// The single button only dismisses the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setNegativeButton(getString(R.string.sure), null).create().show();
	}

	/**
	 * 退出首页对话框
	 */
	public void showTextDailog() {
		// Confirming finishes the screen, stops ShareSDK and kills the process; cancel only closes
		// the dialog.
		new AlertDialog.Builder(mContext).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.sure_exit))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						// 结束sharesdk
						ShareSDK.stopSDK(mContext);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton(getString(R.string.cancel), null).create().show();
	}

	/**
	 * 信息日志
	 * 
	 * @param msg
	 */
	public void i(String msg) {
		// Null messages are dropped; d and e do the same.
		if (msg != null) {
			Log.i(mTag, msg);
		}
	}

	/**
	 * 调试日志
	 * 
	 * @param msg
	 */
	public void d(String msg) {
		if (msg != null) {
			Log.d(mTag, msg);
		}
	}

	/**
	 * 错误日志
	 * 
	 * @param msg
	 */
	public void e(String msg) {
		if (msg != null) {
			Log.e(mTag, msg);
		}
	}
}
