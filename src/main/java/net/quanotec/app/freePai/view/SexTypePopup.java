/*
 * Popup for picking the account's sex, showing a check mark beside the chosen button. setIndex
 * shows an existing choice; a click labels the parent button with the chosen text, stores 0 or 1
 * in the cached account and moves the mark.
 */
package net.quanotec.app.freePai.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.utils.ViewDrawable;

public class SexTypePopup extends BasePopup
{
	private Button mBtnMan, mBtnWomen;
	private Drawable mDrawable;

	public SexTypePopup(Context context)
	{
		super(context);
		setContentView(R.layout.sex_pop);
		mDrawable = ViewDrawable.getDrawable(getContext(), R.drawable.checked);
		mBtnMan = (Button) getContentView().findViewById(R.id.tv_picture);
		mBtnMan.setOnClickListener(mClickListener);
		mBtnWomen = (Button) getContentView().findViewById(R.id.tv_camera);
		mBtnWomen.setOnClickListener(mClickListener);
	}

	/**
	 * 
	 * 根据传来的索引设置选中标记
	 * 
	 * @param index 0为男，1为女
	 */
	public void setIndex(int index)
	{
		// Values other than 0 and 1 change neither button.
		if (index == 0)
		{
			// The check mark goes in the right-hand compound drawable slot.
			mBtnMan.setCompoundDrawables(null, null, mDrawable, null);
			mBtnWomen.setCompoundDrawables(null, null, null, null);
		}
		if (index == 1)
		{
			mBtnMan.setCompoundDrawables(null, null, null, null);
			mBtnWomen.setCompoundDrawables(null, null, mDrawable, null);
		}

	}

	public void onClick(View v)
	{
		String sex = getString(R.string.sex);
		// The popup's parent must be a Button, or this cast fails.
		Button parentView = (Button) getParent();
		switch (v.getId())
		{
			case R.id.tv_picture:
				// tv_picture stands for 0, the man choice, and tv_camera for 1; the label copies
				// the clicked button's own text.
				parentView.setText(sex + "：" + ((Button) v).getText());
				Constants.CACHE.ACCOUNT.setSex(0);
				mBtnMan.setCompoundDrawables(null, null, mDrawable, null);
				mBtnWomen.setCompoundDrawables(null, null, null, null);
				break;
			case R.id.tv_camera:
				parentView.setText(sex + "：" + ((Button) v).getText());
				Constants.CACHE.ACCOUNT.setSex(1);
				mBtnMan.setCompoundDrawables(null, null, null, null);
				mBtnWomen.setCompoundDrawables(null, null, mDrawable, null);
				break;
		}
	}
}
