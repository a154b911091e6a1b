/*
 * Shows one image, fetched by URI through the shared Universal Image Loader, in a full-screen
 * popup with a spinner while it loads, and closes the popup when the surrounding frame is tapped.
 * createProgressPopup builds the content with getProgressContentView, which stores the inflated
 * view, image view and progress bar in fields before starting the load. The loader's callbacks
 * then toggle that stored progress bar. dismiss and onClick act on the popup kept by the last
 * createProgressPopup call. The constructor casts its Context to Activity, so it must be given an
 * Activity.
 */
package net.quanotec.app.freePai.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import net.quanotec.app.freePai.R;

public class ShowImageDialog implements OnClickListener {

	private Context mContext;
	/**
	 * Shared singleton, so cached images are reused across dialogs.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageView mIvIcon;
	private DisplayImageOptions mOptions;
	private ProgressBar mProgressBar;
	private View mView;
	private PopupWindow mProgressPopupWindow;
	private int mScreenWidth;

	public ShowImageDialog(Context context) {
		mContext = context;
		// The default drawable is the placeholder while loading, for an empty URI and on failure.
		// Memory and disc caching let a reopened image skip a refetch.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defalut)
				.showImageForEmptyUri(R.drawable.defalut)
				.showImageOnFail(R.drawable.defalut).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The screen width is read once here and later sizes the image square, e.g. a
		// 1080-pixel-wide screen gives a 1080×1080 image.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		mScreenWidth = size.x;
	}

	public void createProgressPopup(View parent, String imgRes) {
		mProgressPopupWindow = new PopupWindow(
				getProgressContentView(imgRes), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mProgressPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// A background drawable is set so outside touches and the back key can close the popup on
		// platform versions that need one.
		mProgressPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mProgressPopupWindow.setOutsideTouchable(true);
		if (!mProgressPopupWindow.isShowing()) {
			mProgressPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	private View getProgressContentView(String imgRes) {
		mView = View.inflate(mContext, R.layout.show_image_viewpager, null);
		FrameLayout frame = (FrameLayout) mView.findViewById(R.id.show_img);
		mIvIcon = (ImageView) mView.findViewById(R.id.vp_show_image);
		// Square image as wide as the screen, centred in the frame
		ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				mScreenWidth, mScreenWidth, Gravity.CENTER);
		mIvIcon.setLayoutParams(layoutParams);
		// The frame is the tap target that onClick reacts to.
		frame.setOnClickListener(this);

		mProgressBar = (ProgressBar) frame.findViewById(R.id.progressBar);
		// Every outcome, whether complete, failed or cancelled, hides the bar, so it shows only
		// while the load is running.
		mImageLoader.displayImage(imgRes, mIvIcon, mOptions,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						mProgressBar.setVisibility(ProgressBar.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						mProgressBar.setVisibility(ProgressBar.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mProgressBar.setVisibility(ProgressBar.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						mProgressBar.setVisibility(ProgressBar.GONE);
					}
				});
		return mView;
	}

	public void dismiss() {
		// The null check lets dismiss be called before any popup has been created.
		if (mProgressPopupWindow != null)
			mProgressPopupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Only the frame registered in getProgressContentView closes the popup, and any other id
		// is ignored.
		switch (v.getId()) {
		case R.id.show_img:
			dismiss();
			break;
		default:
			break;
		}

	}

}
