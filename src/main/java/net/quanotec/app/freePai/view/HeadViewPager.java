/*
 * Runs an image carousel with a row of indicator dots. Each getView call binds the pager and its
 * surrounding layouts and fills them from one of two sources: type 6 loads the active list from
 * the server, and any other type splits the roll image string of the Ware or Active passed to
 * setData. One shared scheduled thread advances mCurrentItem every six seconds and posts message 0
 * to mHandler, which moves the pager on the handler's thread. mPageChangeListener keeps the
 * focused dot in step with the shown page, and stop ends the timer.
 */
package net.quanotec.app.freePai.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.adapter.VPAdapter;
import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.entity.Active;
import net.quanotec.app.freePai.entity.Ware;
import net.quanotec.app.freePai.utils.UnitConvertUtil;
import net.quanotec.utils.exception.HttpException;

/**
 * 轮播效果图处理
 */
public class HeadViewPager
{
	/**
	 * Bound in getView; every other method that touches it needs getView to have run first.
	 */
	private ViewPager mViewPager;// android-support-v4中的滑动组件
	/**
	 * Rebuilt on each getView call, with one dot per page in page order so a page index is also a
	 * dot index.
	 */
	private List<ImageView> mImageViews;// 指示点集合
	/**
	 * Filled only in the type 6 path, and also the list the adapter receives there.
	 */
	private List<Active> mActives;// 活动集合
	
	/**
	 * Stays null until a non-6 getView call, so only the type 7 timer reads it.
	 */
	private List<String> mImages;// 滑动的图片地址集合
	private RelativeLayout mRelativeLayout;
	private LinearLayout mLLClick, mLLNav;
	private View mViewLine;
	private Ware mWare;
	private Active mActive;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Written by the page listener on the main thread and by the timer thread, then read back
	 * whenever a new adapter is set so the pager keeps its position.
	 */
	private int mCurrentItem;// 当前图片的索引号
	
	public HeadViewPager(Context context, ImageLoader loader, DisplayImageOptions options)
	{
		mContext = context;
		mImageLoader = loader;
		mOptions = options;
		mActives = new ArrayList<Active>();
	}
	
	/**
	 * 处理方法，放入viewPager数据
	 * 
	 * @param view 为null时从Activity窗口中查找控件
	 * @param width 屏幕宽度
	 * @param type 6为活动列表，7为图片列表
	 * @return 轮播的ViewPager
	 */
	public ViewPager getView(View view, int width, int type)
	{
		// With no view given, widgets are found in the host activity's window, so the context must
		// then be a FragmentActivity; type 7 uses a different id for the outer container.
		if (view == null)
		{
			mViewPager = (ViewPager) ((FragmentActivity) mContext).getWindow().findViewById(R.id.vp_headview);
			mRelativeLayout = (RelativeLayout) ((FragmentActivity) mContext).getWindow().findViewById(
					type == 7 ? R.id.rl_fragment1 : R.id.rl_headview);
			mLLNav = (LinearLayout) ((FragmentActivity) mContext).getWindow().findViewById(R.id.ll_headview);
			mLLClick = (LinearLayout) ((FragmentActivity) mContext).getWindow().findViewById(R.id.ll_click_headview);
			mViewLine = ((FragmentActivity) mContext).getWindow().findViewById(R.id.line_headview);
		}
		else
		{
			mViewPager = (ViewPager) view.findViewById(R.id.vp_headview);
			mRelativeLayout = (RelativeLayout) view.findViewById(type == 7 ? R.id.rl_fragment1
					: R.id.rl_headview);
			mLLNav = (LinearLayout) view.findViewById(R.id.ll_headview);
			mLLClick = (LinearLayout) view.findViewById(R.id.ll_click_headview);
			mViewLine = view.findViewById(R.id.line_headview);
		}
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mImageViews = new ArrayList<ImageView>();
		
		// 将点点加入到ViewGroup中
		if (type == 6)
		{
			// The callback rebuilds the dots and adapter only once the response arrives, so the
			// pager has no adapter until then.
			API<ArrayList<Active>> api = new API<ArrayList<Active>>()
			{
				@Override
				public void failure(HttpException e, String error)
				{
					// On a failed request only the divider is hidden; the old pages and dots are
					// left as they were.
					mViewLine.setVisibility(View.GONE);
				}
				
				@Override
				public void success(ArrayList<Active> actives)
				{
					// Clearing first keeps a repeated response from stacking dots on the old ones.
					mImageViews.clear();
					mLLNav.removeAllViews();
					for (int i = 0; i < actives.size(); i++)
					{
						ImageView imageView = getDotView(mContext);
						// Only the dot at mCurrentItem starts focused; if that index is past the
						// new list's end, no dot is focused until the next page change.
						if (i == mCurrentItem) imageView.setBackgroundResource(R.drawable.dot_focused);
						mImageViews.add(imageView);
						mLLNav.addView(imageView);
					}
					
					mActives.clear();
					mActives.addAll(actives);
					if (mActives.size() > 0)
					{
						mViewLine.setVisibility(View.VISIBLE);
					}
					else
					{
						mViewLine.setVisibility(View.GONE);
					}
					// The dot row shows only for two or more pages, since one dot carries no
					// choice.
					if (actives.size() <= 1)
					{
						mLLNav.setVisibility(View.GONE);
					}
					else
					{
						mLLNav.setVisibility(View.VISIBLE);
					}
					// No image list is passed for type 6; the pages come from setData with the
					// active list instead.
					VPAdapter vpAdapter = new VPAdapter(mContext, null, mImageLoader, mOptions, 6);
					vpAdapter.setData(mActives);
					mViewPager.setAdapter(vpAdapter);
					mViewPager.setCurrentItem(mCurrentItem);
					vpAdapter.setLL(mLLClick);
					vpAdapter.notifyDataSetChanged();
				}
			};
			// Asks for the first page of at most 100 actives, so a longer list is cut off at 100.
			Map<String, String> map = new HashMap<String, String>();
			map.put("command", "ListActive");
			map.put("page", "1");
			map.put("pageSize", "100");
			api.request("api", map, new TypeToken<ArrayList<Active>>()
			{
			}.getType());
			
		}
		else
		{
			mImages = new ArrayList<String>();
			if (mWare != null)
			{
				String image;
				// The roll image string is used when present, with the single image as fallback.
				if (mWare.getRollImage() == null)
				{
					image = mWare.getImage();
				}
				else
				{
					image = mWare.getRollImage();
				}
				// "a.jpg,b.jpg" yields two pages and two dots; a string with no comma yields one
				// page and a hidden dot row.
				String images[] = image.split(",");
				for (int i = 0; i < images.length; i++)
				{
					mImages.add(images[i]);
					ImageView imageView = getDotView(mContext);
					if (i == mCurrentItem) imageView.setBackgroundResource(R.drawable.dot_focused);
					mImageViews.add(imageView);
					mLLNav.addView(imageView);
				}
				if (mImages.size() > 0)
				{
					mViewLine.setVisibility(View.VISIBLE);
				}
				else
				{
					mViewLine.setVisibility(View.GONE);
				}
				if (mImages.size() <= 1)
				{
					mLLNav.setVisibility(View.GONE);
				}
				else
				{
					mLLNav.setVisibility(View.VISIBLE);
				}
				VPAdapter vpAdapter = new VPAdapter(mContext, mImages, mImageLoader, mOptions, 7);
				vpAdapter.setLL(mLLClick);
				mViewPager.setAdapter(vpAdapter);
				mViewPager.setCurrentItem(mCurrentItem);
			}
			else if (mActive != null)
			{
				String image;
				if (mActive.getRollImage() == null)
				{
					image = mActive.getImage();
				}
				else
				{
					image = mActive.getRollImage();
				}
				String images[] = image.split(",");
				for (int i = 0; i < images.length; i++)
				{
					mImages.add(images[i]);
					ImageView imageView = getDotView(mContext);
					if (i == mCurrentItem) imageView.setBackgroundResource(R.drawable.dot_focused);
					mImageViews.add(imageView);
					mLLNav.addView(imageView);
				}
				if (mImages.size() > 0)
				{
					mViewLine.setVisibility(View.VISIBLE);
				}
				else
				{
					mViewLine.setVisibility(View.GONE);
				}
				VPAdapter vpAdapter = new VPAdapter(mContext, mImages, mImageLoader, mOptions, 7);
				mViewPager.setAdapter(vpAdapter);
				vpAdapter.setLL(mLLClick);
				mViewPager.setCurrentItem(mCurrentItem);
			}
		}
		
		// Only the first call schedules the timer, so its runnable keeps the type from that call
		// even if later calls pass a different one.
		if (mExecutorService == null)
		{
			mExecutorService = Executors.newSingleThreadScheduledExecutor();
			// 当Activity显示出来后，每6秒钟切换一次图片显示
			mExecutorService.scheduleWithFixedDelay(new Runnable()
			{
				public void run()
				{
					// The list is picked to match the source that getView filled for that type.
					int count = type == 7 ? mImages.size() : mActives.size();
					// 数据为空时跳过，避免除零异常终止定时任务
					if (count > 0)
					{
						// With three pages and index 2, (2 + 1) % 3 gives 0, wrapping back to the
						// first page.
						mCurrentItem = (mCurrentItem + 1) % count; // 更换图片
						// This runs on the executor's thread, so it only updates the index and
						// leaves the page switch to mHandler.
						mHandler.sendEmptyMessage(0);
					}
				}
			}, 6, 6, TimeUnit.SECONDS);
		}
		// The carousel is half as tall as it is wide, e.g. width 1080 gives height 540.
		int viewPagerH = (int) (width * 0.5);
		RelativeLayout.LayoutParams viewHeight = new RelativeLayout.LayoutParams(width, viewPagerH);
		AbsListView.LayoutParams llHeight = new AbsListView.LayoutParams(width, viewPagerH);
		// Integer division runs first: 1080 / 32 is 33, times 3 gives a 99 px dot bar.
		RelativeLayout.LayoutParams bottom = new RelativeLayout.LayoutParams(width, width / 32 * 3);
		// The dot bar is pinned to the bottom edge of the carousel.
		bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		// Type 7 sits in a RelativeLayout; otherwise it takes AbsListView params, the kind a child
		// of a list view needs.
		mRelativeLayout.setLayoutParams(type == 7 ? viewHeight : llHeight);
		mLLNav.setLayoutParams(bottom);
		mViewPager.setLayoutParams(viewHeight);
		mViewPager.setOnTouchListener(mTouchListener);
		mLLClick.setOnTouchListener(mTouchListener);
		// The click layer shows only when a view was passed in.
		if (view == null)
		{
			mLLClick.setVisibility(View.GONE);
		}
		else
		{
			mLLClick.setVisibility(View.VISIBLE);
		}
		return mViewPager;
	}
	
	private View.OnTouchListener mTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			pressEffect(event);
			// Returning false leaves the event to the view, so swiping and clicks still work.
			return false;
		}
		
	};
	
	/**
	 * 按压效果改变
	 * 
	 * @param event 触摸事件
	 */
	public void pressEffect(MotionEvent event)
	{
		// Guards touches that arrive before getView has bound the layout.
		if (mLLClick == null) return;
		switch (event.getAction())
		{
			// Only a drag clears the pressed shade; other actions leave the background unchanged.
			case MotionEvent.ACTION_MOVE:
				// 设置透明
				mLLClick.setBackgroundColor(0x00000000);
				break;
		}
	}
	
	/**
	 * 设置轮播区域的可见性
	 * 
	 * @param visibility 可见性
	 */
	public void setVisibility(int visibility)
	{
		// Needs getView to have run first, since the layout is bound there.
		mRelativeLayout.setVisibility(visibility);
	}
	
	/**
	 * 普通情况传入一个Ware对象
	 * 
	 * @param ware 商品
	 */
	public void setData(Ware ware)
	{
		// Must be called before getView, which reads the Ware only while building.
		mWare = ware;
	}
	
	/**
	 * 活动情况下传入一个Active对象
	 * 
	 * @param active 活动
	 */
	public void setData(Active active)
	{
		mActive = active;
	}
	
	/**
	 * 创建一个点点
	 * 
	 * @param context 上下文
	 * @return 指示点
	 */
	private ImageView getDotView(Context context)
	{
		// Each dot is an 8 dp square with dot_normal as its default look; its side margins of 8
		// are pixels, not dp.
		ImageView view = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.height = UnitConvertUtil.dip2px(mContext, 8);
		lp.width = UnitConvertUtil.dip2px(mContext, 8);
		lp.setMargins(8, 0, 8, 0);
		view.setLayoutParams(lp);
		view.setBackgroundResource(R.drawable.dot_normal);
		return view;
	}
	
	/**
	 * 页面切换时更新当前索引和指示点
	 */
	
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
			
		}
		
		// Index of the dot focused last, so only that one has to be reset on the next change.
		private int old = 0;
		
		@Override
		public void onPageSelected(int position)
		{
			mCurrentItem = position;
			// The size checks skip dots that no longer exist after a rebuild with fewer pages.
			if (mImageViews != null && mImageViews.size() - 1 >= old)
				mImageViews.get(old).setBackgroundResource(R.drawable.dot_normal);
			if (mImageViews != null && mImageViews.size() - 1 >= position)
				mImageViews.get(position).setBackgroundResource(R.drawable.dot_focused);
			old = position;
		}
	};
	
	/**
	 * 定时切换图片
	 */
	private ScheduledExecutorService mExecutorService;
	
	/**
	 * 停止轮播，宿主界面销毁时调用
	 */
	public void stop()
	{
		// Interrupts the timer; the field is not cleared, so a later getView will not schedule it
		// again.
		if (mExecutorService != null) mExecutorService.shutdownNow();
	}
	
	/**
	 * 在主线程切换当前页
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the looper of the thread that built this object, so the pager is changed off
			// the timer thread.
			if (msg.what == 0) mViewPager.setCurrentItem(mCurrentItem);
		}
	};
}
