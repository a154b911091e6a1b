/*
 * ListView with pull-to-refresh and load-more. The header is hidden by a negative top padding
 * equal to its height and is revealed as the user drags down from the top. Releasing past that
 * height shows progress and calls onRefresh; the header stays open until the owner calls
 * setRefresh. The footer calls onGetMore when tapped or scrolled into view, and setGetMore ends
 * that load. setResultSize stops further loads once a page comes back short, and the two busy
 * flags keep the loads from overlapping.
 */
package net.quanotec.app.freePai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.quanotec.app.freePai.R;

/**
 * 下拉刷新, 滑到底部加载更多的ListView
 */
public class RTPullListView extends ListView implements AbsListView.OnScrollListener {
	/** 下拉距离与头部位移的比例 **/
	private static final int RATIO = 2;

	private View mHeadView, mFooterView;
	private TextView mTvTips, mTvFooter;
	private ProgressBar mHeadProgress, mFooterProgress;
	private int mHeadHeight;
	/**
	 * Y position where the current pull started, or -1 when no pull is being tracked.
	 */
	private float mStartY = -1;
	private boolean mRefreshing, mGettingMore, mHasMore = true;
	private int mPageSize;
	private OnRefreshListener mRefreshListener;
	private OnGetMoreListener mGetMoreListener;

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = inflate(context, R.layout.pulllist_head, null);
		mTvTips = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mHeadProgress = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		// Measured with unspecified specs (0) before layout, so the header height is known in time
		// to hide it.
		mHeadView.measure(0, 0);
		mHeadHeight = mHeadView.getMeasuredHeight();
		setHeadPadding(-mHeadHeight);
		addHeaderView(mHeadView, null, false);

		mFooterView = inflate(context, R.layout.list_footview, null);
		mTvFooter = (TextView) mFooterView.findViewById(R.id.text_view);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.footer_progress);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getMore();
			}
		});
		addFooterView(mFooterView, null, false);
		setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnGetMoreListener {
		public void onGetMore();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnGetMoreListener(OnGetMoreListener listener) {
		mGetMoreListener = listener;
	}

	/** 每页条数, 一页不满时不再加载更多 **/
	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	/** 本次返回的条数 **/
	public void setResultSize(int resultSize) {
		// With page size 10, a result of 10 keeps loading enabled and a result of 7 disables it.
		// With the default page size of 0, every result counts as a full page.
		mHasMore = resultSize >= mPageSize;
		mTvFooter.setText(mHasMore ? R.string.get_more : R.string.have_not_data);
	}

	public View getFooterView() {
		return mFooterView;
	}

	/** 刷新完成 **/
	public void setRefresh() {
		mRefreshing = false;
		mHeadProgress.setVisibility(View.GONE);
		mTvTips.setText(R.string.pull_to_refresh);
		setHeadPadding(-mHeadHeight);
	}

	/** 加载更多完成 **/
	public void setGetMore() {
		mGettingMore = false;
		mFooterProgress.setVisibility(View.GONE);
	}

	private void getMore() {
		// Does nothing while a refresh runs, while a load is pending, or after a short page.
		if (mHasMore && !mGettingMore && !mRefreshing && mGetMoreListener != null) {
			mGettingMore = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mGetMoreListener.onGetMore();
		}
	}

	/** 列表在顶部: 第一个可见的是(高度为0的)头部或紧随其后的一项, 且没有被滚出 **/
	private boolean atTop() {
		return getFirstVisiblePosition() <= 1 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private void setHeadPadding(int top) {
		mHeadView.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// 按下落在子项(可点击)上时收不到ACTION_DOWN, 以第一个MOVE为起点
			if (mStartY < 0 && atTop()) {
				mStartY = ev.getY();
			}
			if (mStartY >= 0 && !mRefreshing) {
				// Dragging 300 px with a 120 px header gives pulled = 150, so the header padding
				// is 30 and the tip says release. Upward drags clamp the header to fully hidden.
				int pulled = (int) (ev.getY() - mStartY) / RATIO;
				setHeadPadding(Math.max(pulled, 0) - mHeadHeight);
				mTvTips.setText(pulled > mHeadHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mStartY >= 0 && !mRefreshing) {
				// Uses the same threshold as the tip shown while moving. Without a refresh
				// listener the header simply hides again.
				if ((ev.getY() - mStartY) / RATIO > mHeadHeight && mRefreshListener != null) {
					mRefreshing = true;
					setHeadPadding(0);
					mHeadProgress.setVisibility(View.VISIBLE);
					mTvTips.setText(R.string.refreshing);
					mRefreshListener.onRefresh();
				} else {
					setHeadPadding(-mHeadHeight);
				}
			}
			// Reset on every release, so the next gesture must start at the top again.
			mStartY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last item is visible and the list holds real items beyond the header and
		// footer. Hiding the footer view turns automatic loading off.
		if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount && mFooterView.getVisibility() == View.VISIBLE) {
			getMore();
		}
	}
}
