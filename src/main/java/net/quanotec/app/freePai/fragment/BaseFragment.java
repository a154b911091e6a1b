/*
 * Base class for the app's fragments. onCreate takes the host activity as the shared context and
 * hands it to API. It also initializes the image loader and placeholder display options, opens the
 * "data" preferences and records the screen size in pixels. Subclasses must implement setData for
 * their own loading, and they use the helpers here for toasts, progress dialogs, starting
 * activities with "pid"/"url" extras, an exit dialog and logging tagged with the subclass name.
 */
package net.quanotec.app.freePai.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.api.API;

/**
 * fragment基类
 */
public abstract class BaseFragment extends Fragment {
	protected Context mContext;
	/**
	 * onCreate replaces this with the concrete subclass name, so each subclass logs under its own
	 * tag.
	 */
	public String mTag = BaseFragment.class.getSimpleName();
	private ProgressDialog mProgressDialog;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected int mScreenWidth, mScreenHeight;
	protected SharedPreferences mPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The context is given to API here, before any subclass sends a request.
		API.setContext(mContext);
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		mTag = this.getClass().getSimpleName();
		// The same "data" preferences file holds the cached account that AdminFragment clears on
		// logout.
		mPreferences = mContext.getSharedPreferences("data", Context.MODE_APPEND);
		// The same placeholder image is shown while loading, for an empty URI and on failure;
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.defalut)
				.showImageForEmptyUri(R.drawable.defalut).showImageOnFail(R.drawable.defalut).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The cast requires the host context to be an Activity. The pixel size is used by
		// subclasses for layout, such as the header width in DefaultFragment.
		Display dis = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		Point dot = new Point();
		dis.getSize(dot);
		mScreenWidth = dot.x;
		mScreenHeight = dot.y;
	}

	public abstract void setData(Context context);

	/**
	 * 检测网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Returns true at the first network found CONNECTED; returns false if the service is
			// missing, the array is null, or none is connected.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 转码
	 * 
	 * @return
	 */
	public String urlEncoder(String p) {
		// Stays null only if the charset is unsupported, and UTF-8 is always available on the Java
		// platform.
		String str = null;
		try {
			str = URLEncoder.encode(p, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 打印提示信息
	 * 
	 * @param text
	 */
	public void showText(String text) {
		// Null or empty text and a null context are skipped, so failed error-map lookups produce
		// no toast.
		if (text != null) {
			if (mContext != null && !text.isEmpty()) {
				Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * 加载数据提示
	 */
	public ProgressDialog showDialog(final Context context) {
		// The dialog is created and stored but not shown here; dialogDismiss closes only the most
		// recently created one.
		mProgressDialog = new ProgressDialog(context, ProgressDialog.THEME_TRADITIONAL);
		mProgressDialog.isIndeterminate();
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return mProgressDialog;
	}

	/**
	 * 关闭等待
	 */
	public void dialogDismiss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 公共带返回值intent
	 * 
	 * @param cls
	 */
	public void intent(Class<?> cls, int pid, String url) {
		// "pid" is always sent and "url" only when non-null; the activity is started with request
		// code 0.
		Intent intent = new Intent(mContext, cls);
		intent.putExtra("pid", pid);
		if (url != null) {
			intent.putExtra("url", url);
		}
		startActivityForResult(intent, 0);
	}

	/**
	 * 退出提示框
	 */
	public void showTextDailog() {
		new AlertDialog.Builder(mContext).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.sure_exit))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((FragmentActivity) mContext).finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton(getString(R.string.cancel), null).create().show();
	}

	/**
	 * 打印“I”信息
	 * 
	 * @param msg
	 */
	public void i(String msg) {
		// Null messages are skipped here instead of being passed to Log; d and e do the same.
		if (msg != null) {
			Log.i(mTag, msg);
		}
	}

	/**
	 * 打印“D”信息
	 * 
	 * @param msg
	 */
	public void d(String msg) {
		if (msg != null) {
			Log.d(mTag, msg);
		}
	}

	/**
	 * 打印error信息
	 * 
	 * @param msg
	 */
	public void e(String msg) {
		if (msg != null) {
			Log.e(mTag, msg);
		}
	}
}
