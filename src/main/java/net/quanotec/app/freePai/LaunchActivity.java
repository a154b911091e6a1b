/*
 * Runs the splash screen: it shows a cached ad image, starts LocalService, signs in again with
 * saved credentials, loads the error map, checks for new feedback replies, and refreshes the ad. A
 * three-second timer then opens DefaultActivity, or tapping the image opens the ad's link instead.
 * Shared state lives in mPreferences under "launch" (the ad as JSON with a local image path),
 * "paiCode", a password stored under the code itself, and "first_start". getDatas fetches the ad,
 * downLoadImage saves its image on a background thread, and the next launch reads that saved file
 * in initDatas.
 */
package net.quanotec.app.freePai;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Account;
import net.quanotec.app.freePai.entity.Launch;
import net.quanotec.app.freePai.service.LocalService;
import net.quanotec.app.freePai.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

public class LaunchActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mIvBackground;// 背景图
	/**
	 * The timer runs for 3 seconds with 1-second ticks; only onFinish does any work.
	 */
	private CountDownTimer mDownTimer = new CountDownTimer(3 * 1000, 1 * 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			intent(DefaultActivity.class, mPid);
			// The key defaults to true, so StartActivity is opened on top until something stores
			// false; in this class only the ad click does that.
			if (mPreferences.getBoolean("first_start", true)) {
				startActivity(new Intent(mContext, StartActivity.class));
			}
			finish();
			overridePendingTransition(R.anim.menushow, R.anim.activity_anim);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_launch);
	}

	@Override
	public void initView() {
		mIvBackground = (ImageView) findViewById(R.id.iv_background);
		mAgent = new FeedbackAgent(mContext);
		mConversation = mAgent.getDefaultConversation();
	}
	
	@Override
	public void initDatas() {
		new Thread(new Runnable() {
			public void run() {
				// This runs off the UI thread; the stored ad holds a local file path that
				// downLoadImage wrote on an earlier launch.
				if (mPreferences.contains("launch")) {
					mLaunch = JsonDecoder.jsonToObject(mPreferences.getString("launch", null), Launch.class);
					File file = new File(mLaunch.getImage());
					if (file.exists()) {
						// The bitmap is only set through runOnUiThread because views may only be
						// touched on the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mIvBackground.setImageBitmap(BitmapFactory.decodeFile(mLaunch.getImage()));
							}
						});
					}
				}
				Intent intent = new Intent(mContext, LocalService.class);
				startService(intent);
			};
		}).start();
		// "no response" marks a missing value, and the password is stored under a key equal to the
		// code, so both lookups must succeed before auto-login runs.
		String code = mPreferences.getString("paiCode", "no response");
		if (code != null && !code.equals("no response")) {
			String password = mPreferences.getString(code, "no response");
			if (password != null && !password.equals("no response")) {
				login(code, password);
			}
		}
		new Thread(new Runnable() {
			public void run() {
				Constants.ERROR.MAP_DATAS();
			};
		}).start();

		conversation();
		getDatas();
		mDownTimer.start();
	}

	/** 是否有更新信息 **/
	private Conversation mConversation;
	/** 用户反馈代理接口 **/
	private FeedbackAgent mAgent;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private PendingIntent mPendingIntent;

	/**
	 * 自动登录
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
				SharedPreferences.Editor editor = mPreferences.edit();
				// The code is stored under "paiCode" and the password under the code as key, the
				// same layout initDatas reads back.
				editor.putString("paiCode", t.getCode()).commit();
				editor.putString(t.getCode(), password).commit();
				/** 把账户信息保存到缓存 **/
				Constants.CACHE.ACCOUNT = t;
				Constants.ICON_URL = t.getImage();
				Constants.USER_NAME = t.getUsername();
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

	/** 检测usercenter 中是否有新回复 **/
	private void conversation() {
		mConversation.sync(new Conversation.SyncListener() {

			@Override
			public void onSendUserReply(List<Reply> arg0) {
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
				// Only the newest developer reply, the last in the list, is put into the
				// notification text.
				if (replyList != null && replyList.size() > 0) {
					DevReply reply = replyList.get(replyList.size() - 1);
					mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotification = new Notification(R.drawable.icon, mContext.getString(R.string.has_new_reply), System.currentTimeMillis());
					Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
					notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					notificationIntent.setClass(mContext, StartActivity.class);
					// The intent starts StartActivity in a new task, or brings an existing task to
					// the front.
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					mPendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.setLatestEventInfo(mContext.getApplicationContext(), mContext.getString(R.string.has_new_reply), String.format(getString(R.string.new_reply),
							reply.getContent()), mPendingIntent);
					mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
					mNotification.defaults = Notification.DEFAULT_SOUND;
					// The fixed id 100 means a later notification replaces this one instead of
					// stacking.
					mNotificationManager.notify(100, mNotification);

				}
			}
		});
	}

	@Override
	public void initListener() {
		mIvBackground.setOnClickListener(this);
	}

	/** banner数据 **/
	private Launch mLaunch;

	/** 获取启动页广告并缓存图片 **/
	private void getDatas() {
		API<Launch> api = new API<Launch>() {
			@Override
			public void success(Launch t) {
				// With no cached ad, the remote image is shown directly and mLaunch is set so a
				// tap works; otherwise initDatas already showed the cached file.
				if (!mPreferences.contains("launch")) {
					mImageLoader.displayImage(t.getImage(), mIvBackground);
					mLaunch = t;
				}
				// The image is downloaded again on every successful fetch and overwrites
				// Launch_img.png, so the next launch shows the newest ad.
				downLoadImage(mContext, Constants.getSDPath() + "freePai/", "Launch_img.png", t);
			}

			@Override
			public void failure(HttpException e, String msg) {
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "GetAd");
		api.request("api", params, Launch.class);
	}

	@Override
	public void onBackPressed() {
		// Cancelling the timer stops onFinish from opening DefaultActivity while the process is
		// being killed.
		mDownTimer.cancel();
		ShareSDK.stopSDK(mContext);
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_background:
		case R.id.iv_banner:
			// A tap does nothing until an ad has been loaded, either from the cache or from the
			// server.
			if (mLaunch != null) {
				mDownTimer.cancel();
				mPreferences.edit().putBoolean("first_start", false).commit();
				// The pid -1 and the ad URL are passed so DefaultActivity can open the ad link.
				intent(DefaultActivity.class, -1, mLaunch.getUrl());
				finish();
				overridePendingTransition(R.anim.menushow, R.anim.activity_anim);
			}
			break;
		}
	}

	/**
	 * downLoadImage(下载图片，保存到本地)
	 */
	public void downLoadImage(final Context context, final String filePath, final String fileName, final Launch launch) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(launch.getImage());
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setConnectTimeout(5 * 1000);
					con.setRequestMethod("GET");
					InputStream inStream = con.getInputStream();
					int size = con.getContentLength();
					// getContentLength is -1 when the server sends no length; in that case nothing
					// is saved and the cached ad stays as it was.
					if (size != -1) {
						byte[] imgData = new byte[size];
						byte[] temp = new byte[512];
						int readLen = 0;
						int destPos = 0;
						// Chunks of up to 512 bytes are copied in at destPos; a 1300-byte image
						// usually arrives as 512, 512 and 276 bytes, which fills the buffer
						// exactly.
						while ((readLen = inStream.read(temp)) > 0) {
							System.arraycopy(temp, 0, imgData, destPos, readLen);
							destPos += readLen;
						}
						// The bytes are decoded and then re-encoded as PNG by write.
						Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
						String path = write(bitmap, filePath, fileName);
						// 图片没有写入时不记住广告
						if (path == null) {
							return;
						}
						SharedPreferences.Editor editor = mPreferences.edit();
						// The remote URL is replaced with the local file path before the ad is
						// saved, which is what initDatas later checks with file.exists().
						launch.setImage(path);
						editor.putString("launch", JsonDecoder.objectToJson(launch));
						editor.commit();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * write(往手机SD卡写图片)
	 * 
	 * @return 写入文件的路径，失败时为 null
	 */
	private String write(Bitmap bitmap, String path, String fileName) {
		// Any exception, whether creating the folder or writing the file, ends in a null return.
		try {
			File dirFile = new File(path);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File file = new File(path, fileName);
			try {
				FileOutputStream outStream = new FileOutputStream(file);
				byte[] data = Bitmap2Bytes(bitmap);
				outStream.write(data);
				outStream.flush();
				outStream.close();
				return file.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
