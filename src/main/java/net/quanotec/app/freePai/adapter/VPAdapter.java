/*
 * Supplies full-size ImageViews to a ViewPager, one page per entry. With type 6, the page count
 * and the image URLs come from the Active list passed to setData. For any other type, the count
 * comes from the URL list given to the constructor, but images are only taken from it for type 7.
 * Each page loads its image through the shared ImageLoader, opens DetailActivity for a type-6 item
 * that has wares, and tints an optional LinearLayout set by setLL while it is touched.
 */
package net.quanotec.app.freePai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quanotec.app.freePai.DetailActivity;
import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.entity.Active;
import net.quanotec.app.freePai.utils.JsonDecoder;

public class VPAdapter extends PagerAdapter {
	private Context mContext;
	private List<String> mImgURLs;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private LinearLayout mLLClick;
	private List<Active> mActives;
	/**
	 * Selects the data source: 6 reads mActives and 7 reads mImgURLs; any other value still counts
	 * mImgURLs but gives every page an empty URL.
	 */
	private int mType;
	
	@SuppressLint("ClickableViewAccessibility")
	public VPAdapter(Context context, List<String> imgURLs,
			ImageLoader imageLoader, DisplayImageOptions options,int type) {
		mContext = context;
		mImgURLs = imgURLs;
		mImageLoader = imageLoader;
		mOptions = options;
		mType = type;
	}

	public void setData(List<Active> actives){
		mActives = actives;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are not reused; each ImageView is removed here, and instantiateItem builds a fresh
		// one.
		container.removeView((ImageView) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		String imgURL = null;
		// For a missing item or another type, imgURL stays null and an empty string is handed to
		// the loader below.
		if (mType == 6 && mActives != null && mActives.get(position) != null){
			imgURL = mActives.get(position).getImage();
		}
		if (mType == 7){
			imgURL = mImgURLs.get(position);
		}
		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
				DrawerLayout.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Navigation is skipped when the adapter already runs inside DetailActivity or the
				// item has no wares; the cast below needs mContext to be a FragmentActivity.
				if (mType == 6 && mActives != null && mActives.get(position) != null && !(mContext instanceof DetailActivity) 
						&& mActives.get(position).getWares() != null && !mActives.get(position).getWares().isEmpty()){
					Intent intent = new Intent(mContext,DetailActivity.class);
					intent.putExtra("pid",0);
					intent.putExtra("json_data", JsonDecoder.objectToJson(mActives.get(position)));
					intent.putExtra("type",6);
					((FragmentActivity)mContext).startActivityForResult(intent,0);
				}
			}
		});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mLLClick != null){
					switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						mLLClick.setBackgroundColor(0x3300AEFF);
						break;
					case MotionEvent.ACTION_UP:
						mLLClick.setBackgroundColor(0x00000000);
						break;
					case MotionEvent.ACTION_MOVE:
						mLLClick.setBackgroundColor(0x00000000);
						break;
					}
				}
				// Returning false leaves the touch unconsumed, so the click listener above still
				// receives the tap.
				return false;
			}
		});
		// The border drawable stays visible until the loader replaces it with the downloaded
		// image.
		imageView.setImageResource(R.drawable.item_border);
		mImageLoader.displayImage(imgURL == null ? "" :imgURL, imageView, mOptions);
		container.addView(imageView);
		return imageView;
	}
	
	public void setLL(LinearLayout ll){
		mLLClick = ll;
	}

	@Override
	public int getCount() {
		return mType ==6 ? mActives.size() : mImgURLs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity check is
		// enough.
		return view == object;
	}

}
