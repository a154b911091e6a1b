/*
 * Wraps a full-screen PopupWindow for subclasses that supply a layout and override onClick.
 * setContentView inflates the layout and looks up optional views by id: a wrapper panel, up and
 * down arrows, and a backdrop frame. showAtLocation records the anchor as the parent and places
 * the panel above the anchor, or below it when it would rise past the title area, toggling the
 * arrows to match. Backdrop clicks, and any view wired to mClickListener, dismiss the window when
 * mTouchable is set, then reach onClick.
 */
package net.quanotec.app.freePai.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.utils.UnitConvertUtil;
import net.quanotec.app.freePai.utils.Utils;

public abstract class BasePopup {
	private Context mContext;
	private PopupWindow mPopupWindow;
	private View mContentView,mView;
	private OnDismissListener mOnDismissListener;
	private LinearLayout mWrapView;
	private ImageView mIvUp, mIvDown;
	private FrameLayout mParentView;
	/**
	 * 10dp and 50dp converted to pixels: the overlap between the panel and the anchor, and the
	 * lowest y at which the panel may sit above the anchor.
	 */
	private int mDip2pxUp ,mTitleHeight;
	
	public BasePopup(Context context) {
		mContext = context;
		// mAnimationStyle, mTouchable and mDismissListener are declared below, but field
		// initializers run before this body, so the window gets the default style, outside touch
		// and a non-null dismiss listener.
		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(mAnimationStyle);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(mTouchable);
		mPopupWindow.setOnDismissListener(mDismissListener);
		mDip2pxUp = UnitConvertUtil.dip2px(mContext, 10);
		mTitleHeight = UnitConvertUtil.dip2px(mContext, 50);
	}

	private int mAnimationStyle = R.style.popwin_anim_style;
	
	/**
	 * Only stores the value; the window's animation was set in the constructor and is not updated
	 * here.
	 */
	public void setAnimationStyle(int style) {
		this.mAnimationStyle = style;
	}
	
	private boolean mTouchable = true;

	/**
	 * This value decides whether mClickListener dismisses; the window's own outside-touch setting
	 * was fixed in the constructor.
	 */
	public void setOutsideTouchable(boolean touchable) {
		this.mTouchable = touchable;
	}

	private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
		public void onDismiss() {
			if (mOnDismissListener != null) {
				mOnDismissListener.onDismiss();
			}
		}
	};

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		// A null argument is ignored, so a listener that has been set cannot be cleared.
		if (onDismissListener != null)
			mOnDismissListener = onDismissListener;
	}

	public interface OnDismissListener {
		public void onDismiss();
	}
	
	public View getContentView() {
		return mContentView;
	}
	
	public BasePopup setContentView(int layoutResId) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = inflater.inflate(layoutResId, null, false);
		return setContentView(mContentView);
	}

	public BasePopup setContentView(View contentView) {
		if (contentView != null) {
			mContentView = contentView;
			mPopupWindow.setContentView(contentView);
			// Any of these ids may be absent: showAtLocation does nothing without wrap_pop, and
			// the arrows are toggled only when both exist.
			mWrapView = (LinearLayout) contentView.findViewById(R.id.wrap_pop);
			mIvUp = (ImageView) contentView.findViewById(R.id.up);
			mIvDown = (ImageView) contentView.findViewById(R.id.down);
			mParentView = (FrameLayout) contentView.findViewById(R.id.parent_pop);
			if (mParentView != null)
				mParentView.setOnClickListener(mClickListener);
		}
		return this;
	}

	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}
	
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (mPopupWindow != null && parent != null) {
			mView = parent;
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			if (mWrapView != null) {
				// x and y are taken in dp. The window itself fills the screen at 0,0 and only the
				// panel moves; y applies only when the panel goes below the anchor.
				x = UnitConvertUtil.dip2px(getContext(), x);
				y = UnitConvertUtil.dip2px(getContext(), y);
				if (mIvDown != null) mIvDown.setVisibility(View.GONE);
				int h = parent.getHeight() - mDip2pxUp ;
				int dimY = this.spotting(location, spotting(location, 0));
				mWrapView.setX(location[0] + x);
				// With mDip2pxUp 20 and mTitleHeight 100: anchor top 400 and panel height 200 give
				// 220, so the panel goes above; anchor top 150 gives -30, so it goes to 150 +
				// anchor height - 20 + y.
				mWrapView.setY(dimY > mTitleHeight ? dimY : location[1] + h + y);
				mPopupWindow.showAtLocation(parent, gravity, 0, 0);
			}
		}
	}

	// 根据控件位置计算弹窗纵坐标，并切换上/下箭头
	private int spotting(int[] location , int dimY){
		// Puts the panel's bottom 10dp below the anchor's top, taking panel height from the second
		// value of Utils.getWidgetWidthAndHeight. The passed dimY is overwritten.
		dimY = location[1] - Utils.getWidgetWidthAndHeight(mWrapView)[1] + mDip2pxUp ;
		if (mIvUp != null && mIvDown != null) {
			if (dimY > mTitleHeight ) {
				mIvUp.setVisibility(View.GONE);
				mIvDown.setVisibility(View.VISIBLE);
			} else {
				mIvUp.setVisibility(View.VISIBLE);
				mIvDown.setVisibility(View.GONE);
			}
		}
		return dimY;
	}

	public void showAtLocation(View parent, int x, int y) {
		showAtLocation(parent, Gravity.CENTER, x, y);
	}

	public void showAtLocation(View parent) {
		showAtLocation(parent, 0, 0);

	}

	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		if (mPopupWindow != null && anchor != null) {
			// Recorded so subclasses can read the anchor through getParent in onClick.
			mView = anchor;
			mPopupWindow.showAsDropDown(anchor, xoff, yoff);
		}
	}
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		if (anchor != null)
			showAsDropDown(anchor, xoff, yoff, Gravity.CENTER);
	}

	public void showDropDown(View anchor) {
		if (anchor != null)
			showAsDropDown(anchor, 0, 0);
	}
	
	/**
	 * Dismisses before dispatching, so a subclass onClick runs with the popup already closed
	 * whenever mTouchable is true.
	 */
	public OnClickListener mClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (mPopupWindow != null) {
				if (mTouchable)
					mPopupWindow.dismiss();
				BasePopup.this.onClick(v);
			}
		}
	};
	
	public void onClick(View v) { }
	
	public String getString(int resid){
		return getContext().getString(resid);
	}
	
	public void showToast(String text){
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(int resid){
		showToast(this.getString(resid));
	}
	
	public void dismiss() {
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
	}

	public Context getContext() {
		return mContext;
	}
	
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	public View getParent() {
		return mView;
	}

	public void setParent(View parent) {
		this.mView = parent;
	}
	
	/**
	 * These cast the context to Activity, so a popup built with any other context throws
	 * ClassCastException here.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		((Activity)getContext()).startActivityForResult(intent, requestCode);
	}

	public void startActivity(Intent intent, Bundle options) {
		((Activity)getContext()).startActivity(intent, options);
	}
	
	public void startActivity(Intent intent) {
		((Activity)getContext()).startActivity(intent);
	}
}
