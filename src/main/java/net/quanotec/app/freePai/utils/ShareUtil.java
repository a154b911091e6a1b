/*
 * Opens the ShareSDK one-key share editor, filling title, text, links and image from string
 * resources. The text comes from the static mText, set by setShareText or showShare, and falls
 * back to the share_text resource when it is null or empty. Success and error callbacks are posted
 * to a static Handler, which shows a toast using the context carried in the message; a cancel
 * shows nothing.
 */
package net.quanotec.app.freePai.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import net.quanotec.app.freePai.R;

/**
 * 分享工具类
 * 
 */
public class ShareUtil extends UMUtils {

	/**
	 * Static, so one value is shared by every ShareUtil and by showShare, and it stays set for
	 * later shares until replaced.
	 */
	private static String mText;// 分享内容

	public ShareUtil(Context context) {
		super(context);

	}

	/**
	 * 微信朋友圈.
	 */
	public void shareWeiXinCircle() {
		// mContext comes from UMUtils, whose constructor has already initialized ShareSDK.
		oneKeyShare(WechatMoments.NAME, false, mContext);
	}

	/**
	 * QQ空间.
	 */
	public void shareQZone() {
		oneKeyShare(QZone.NAME, false, mContext);
	}

	/**
	 * 腾讯微博.
	 */
	public void shareTencentWeibo() {
		oneKeyShare(TencentWeibo.NAME, false, mContext);
	}

	/**
	 * 新浪微博.
	 */
	public void shareSinaWeibo() {
		oneKeyShare(SinaWeibo.NAME, false, mContext);
	}

	/**
	 * 设置分享内容.
	 */
	public void setShareText(String text) {
		mText = text;
	}

	/**
	 * 分享.
	 * 
	 * @param platform
	 * @param silent
	 *            false 带编辑界面的分享.
	 * @param context
	 *            Application Context.
	 */
	private static void oneKeyShare(String platform, boolean silent,
			final Context context) {
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// The title is chosen when sharing takes place: WeChat Moments gets share_to_moment_title,
		// every other platform gets share_title.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			// 分享到微信朋友圈需要title
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if (platform.getName().equals(WechatMoments.NAME)) {
					paramsToShare.setTitle(context
							.getString(R.string.share_to_moment_title));
				} else {
					paramsToShare.setTitle(context
							.getString(R.string.share_title));
				}
			}
		});

		oks.setTitleUrl(context.getString(R.string.share_title_url));
		// An empty string counts as unset, so the default text resource is used.
		if (mText != null && !mText.isEmpty()) {
			oks.setText(mText);
		} else {
			oks.setText(context.getString(R.string.share_text));
		}
		oks.setImageUrl(context.getString(R.string.share_imagePath));
		oks.setUrl(context.getString(R.string.share_url));
		oks.setComment(context.getString(R.string.share_comment));
		oks.setSite(context.getString(R.string.share_Site));
		oks.setSiteUrl(context.getString(R.string.share_SiteUrl));
		// showShare passes null, in which case no specific platform is set on the share.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 显示分享编辑页面
		oks.setSilent(false);

		// Results are posted through mHandler instead of toasting here, so the toast is shown on
		// the thread that owns the handler.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable arg2) {
				Message msg = new Message();
				msg.what = SHARE_ERROR;
				// The context travels in msg.obj because the static handler has no context of its
				// own.
				msg.obj = context;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> arg2) {
				Message msg = new Message();
				msg.what = SHARE_SCC;
				msg.obj = context;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});

		oks.show(context);
	}

	/**
	 * Created when the class is initialized, so it is bound to the looper of the thread that first
	 * loads ShareUtil.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHARE_SCC:
				showPrompt((Context) msg.obj, R.string.share_scc);
				break;
			case SHARE_ERROR:
				showPrompt((Context) msg.obj, R.string.share_error);
				break;
			}
		}
	};

	public static void showPrompt(Context context, int msg) {
		// The string id is resolved against the context passed in, not against any instance field.
		Toast.makeText(context, context.getString(msg), Toast.LENGTH_SHORT)
				.show();
	}

	/** 一键分享简洁版 */
	public static void showShare(Context context, String text) {
		// Being static, this path skips the UMUtils constructor, so it initializes ShareSDK itself
		// before sharing.
		ShareSDK.initSDK(context, "YOUR_SHARESDK_APPKEY");
		mText = text;
		oneKeyShare(null, false, context);
	}
}
