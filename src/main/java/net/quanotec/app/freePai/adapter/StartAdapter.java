/*
 * Pager adapter for the guide pages. Each page is a new full-size ImageView built from a drawable
 * resource id in mImages, and a tap calls the abstract onClickPosition with that view and its page
 * index. setData swaps the array and notifies the pager.
 */
package net.quanotec.app.freePai.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导页图片
 */
public abstract class StartAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * Starts empty, so getCount is zero until setData is called.
	 */
	private int[] mImages = new int[0];

	public StartAdapter(Context context) {
		mContext = context;
	}

	public void setData(int[] images) {
		mImages = images;
		notifyDataSetChanged();
	}

	/** 点击了第 position 页 **/
	public abstract void onClickPosition(ImageView convertView, int position);

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(mImages[position]);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured when each page is created, so each view reports its own
				// index.
				onClickPosition(imageView, position);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
