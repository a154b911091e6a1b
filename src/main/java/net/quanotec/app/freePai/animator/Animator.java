/*
 * Builds ValueAnimators that move a view vertically or scale it along Y. Each animation plays
 * forward, then back once, with an overshooting curve, and they can be grouped into an AnimatorSet
 * that starts them together. Offsets are given in dip and turned into pixels by px.
 */
package net.quanotec.app.freePai.animator;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import net.quanotec.app.freePai.utils.UnitConvertUtil;

public class Animator {
	/**
	 * Milliseconds per pass; with one reversed repeat, a full animation lasts twice this.
	 */
	public static final int DURATION = 1000;
	public static final int Y_OFF = 60;
	
	public static ValueAnimator translateUp(final View v,Context context){
		// The target is fixed from the current Y when the animator is built, so a view at Y 200
		// rises by px(60) and then returns to 200.
		return translate(v, v.getY(), v.getY() - px(context, Y_OFF));
	}
	
	public static ValueAnimator translateDown(final View v,Context context){
		return translate(v, v.getY(), v.getY() + px(context, Y_OFF));
	}
	
	public static ValueAnimator scale(final View v,float from,float to){
		ValueAnimator va = getValueAnimator(from, to);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				v.setScaleY((Float)animation.getAnimatedValue());
				v.invalidate();
			}
		});
		return va;
	}
	
	public static ValueAnimator translate(final View v,float from,float to){
		ValueAnimator va = getValueAnimator(from, to);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				v.setY((Float)animation.getAnimatedValue());
				v.invalidate();
			}
		});
		return va;
	}
	
	private static ValueAnimator getValueAnimator(float from,float to){
		ValueAnimator va = ValueAnimator.ofFloat(from,to);
		va.setDuration(DURATION);
		va.setRepeatCount(1);
		// setFrameDelay is static and changes the frame interval for every ValueAnimator in the
		// process, not only this one.
		ValueAnimator.setFrameDelay(2);
		va.setInterpolator(new OvershootInterpolator(2));
		va.setRepeatMode(ValueAnimator.REVERSE);
		return va;
	}
	
	public static AnimatorSet playTogether(ValueAnimator... va){
		AnimatorSet as = new AnimatorSet();
		if (va != null){
			// The first animator anchors the builder and each later one starts with it; a null
			// array yields an empty set.
			AnimatorSet.Builder b = as.play(va[0]);
			for (int i = 1;i < va.length;i++){
				b.with(va[i]);
			}
			return as;
		}
		return as;
	}
	
	public static float px(Context context,int dip){
		return UnitConvertUtil.dip2px(context, dip);
	}
}
