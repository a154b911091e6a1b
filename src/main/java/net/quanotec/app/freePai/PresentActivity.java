/*
 * Lists the account's gift orders in a pull-to-refresh list, nine per page, using the API
 * "ListOrder" command. A row of tab buttons picks a status filter. Tab taps, refresh and load-more
 * reset or advance mPage and call getDatas with mStatus; -1 means all statuses and omits the
 * status parameter. The callbacks fill mOrders for PresentAdapter and toggle the footer and the
 * empty-state panel, whose button opens DefaultActivity. onResume posts a refresh, so page 1 is
 * fetched again each time the screen resumes.
 */
package net.quanotec.app.freePai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.freePai.adapter.PresentAdapter;
import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Order;
import net.quanotec.app.freePai.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 
 * 我的赠品
 */
public class PresentActivity extends BaseActivity implements View.OnClickListener {
	// listView
	private RTPullListView mListView;

	// 数据类表
	private List<Order> mOrders;

	// 列表适配器对象
	private PresentAdapter mListAdapter;

	// 当前的页数.
	private int mPage = 1;

	// 当前选中的导航按钮
	private Button mButtonTemp;

	// 抢赠品的Btn和 LL
	private Button mBtnRobPresent;
	/**
	 * Empty-state panel holding mBtnRobPresent; getDatas shows it only for the all-status filter
	 * with no orders.
	 */
	private LinearLayout mLLNoneParent;

	// 导航栏LL
	private LinearLayout mLLNav;
	// 当前页面的状态
	private int mStatus = -1;// 代表所有状态

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 刷新
			case 2:
				mPage = 1;
				mOrders.clear();
				mListAdapter.notifyDataSetChanged();
				getDatas(mContext, mPage, mStatus);
				break;
			// 加载更多
			case 3:
				getDatas(mContext, ++mPage, mStatus);
				break;
			}
		}
	};
	private RTPullListView.OnRefreshListener mRefreshListener = new RTPullListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			mHandler.sendEmptyMessage(2);
		}
	};
	private RTPullListView.OnGetMoreListener mGetMoreListener = new RTPullListView.OnGetMoreListener() {

		@Override
		public void onGetMore() {
			mHandler.sendEmptyMessage(3);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_present);
	}

	@Override
	public void initView() {
		mLLNav = (LinearLayout) findViewById(R.id.ll_main_);
		mListView = (RTPullListView) findViewById(R.id.lv_presen);
		mLLNoneParent = (LinearLayout) findViewById(R.id.ll_none);
		mBtnRobPresent = (Button) findViewById(R.id.rob_present);
		// 首先初始化数据
		mOrders = new ArrayList<Order>();
		// Built here so mOrders exists before initDatas attaches the adapter and setData clears
		// the list.
		mListAdapter = new PresentAdapter(mContext, mOrders, mImageLoader, mOptions);
	}

	@Override
	public void initDatas() {
		mTvTitle.setText(getString(R.string.title_present));
		mListView.setAdapter(mListAdapter);
		// Matches the "pageSize" of 9 sent in getDatas and the footer threshold of 9 rows.
		mListView.setPageSize(9);
		// 设置mListView中view为不可见
		View footerView = mListView.getFooterView();
		// The footer may be null and stays hidden until a full page is held.
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}
		// Makes the first all-status request and wires the tab buttons.
		setData(mContext);
	}

	@Override
	public void initListener() {
		mListView.setOnRefreshListener(mRefreshListener);
		mListView.setOnGetMoreListener(mGetMoreListener);
		mBtnRobPresent.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 设置其为刷新
		mHandler.sendEmptyMessage(2);
	}

	// 设置导航栏点击事件
	private void setBackground(int index) {
		// Tabs sit at even child indices of mLLNav, so tab i is child 2i; an index whose child
		// would be past the last child is ignored. With five children, tabs 0, 1 and 2 map to
		// children 0, 2 and 4, and tab 3 (child 6) is skipped.
		if ((index * 2) <= mLLNav.getChildCount() - 1) {
			if (mButtonTemp != null) {
				// Color 0 is fully transparent, which clears the previous tab's highlight.
				mButtonTemp.setBackgroundColor(0);
			}
			Button btnDef = (Button) mLLNav.getChildAt(index * 2);
			btnDef.setBackgroundResource(R.drawable.presen_bg_selected);
			mButtonTemp = btnDef;
		}
	}

	// 从网络获取数据------已登录
	private void getDatas(final Context context, final int page, final int status) {
		// Returns early when the views are not yet bound.
		if (mListView == null) {
			return;
		}
		final View footerView = mListView.getFooterView();
		// Without a cached account no dialog is shown and nothing is requested.
		if (Constants.CACHE.ACCOUNT != null) {
			showDialog(context);
			API<List<Order>> api = new API<List<Order>>() {

				@Override
				public void success(List<Order> t) {
					// Page 1 replaces the rows; later pages append.
					if (page == 1) {
						mOrders.clear();
					}
					mOrders.addAll(t);
					mListAdapter.notifyDataSetChanged();
					dialogDismiss();
					if (mOrders.size() >= 9) {
						if (footerView != null) {
							footerView.setVisibility(View.VISIBLE);
						}
						mLLNoneParent.setVisibility(View.GONE);
					} else {
						if (footerView != null) {
							footerView.setVisibility(View.GONE);
						}
					}
					// Filtered views hide the panel even when empty; only the all-status view with
					// zero rows shows it.
					if (status == -1 && mOrders.size() == 0) {
						mLLNoneParent.setVisibility(View.VISIBLE);
					} else {
						mLLNoneParent.setVisibility(View.GONE);
					}
					// Passes this response's own count, e.g. 3 for a short last page, not the
					// total held.
					mListView.setResultSize(t.size());
					mListView.setRefresh();
					mListView.setGetMore();
				}

				@Override
				public void failure(HttpException e, String errorMsg) {
					// A failed page is asked for again by the next load-more.
					mPage = page - 1;
					showTextShort(Constants.ERROR.ERROR_MAP.get(errorMsg));
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
					}
					// On failure the panel follows the same rule, based on the rows already held.
					if (status == -1 && mOrders.size() == 0) {
						mLLNoneParent.setVisibility(View.VISIBLE);
					} else {
						mLLNoneParent.setVisibility(View.GONE);
					}
					dialogDismiss();
					mListView.setRefresh();
					mListView.setGetMore();
				}
			};
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("command", "ListOrder");
			params.put("uid", Constants.CACHE.ACCOUNT.getId() + "");
			params.put("page", page + "");
			params.put("pageSize", "9");
			// For all statuses (-1) the status parameter is left out of the request.
			if (status != -1) {
				params.put("status", status + "");
			}
			api.request("api", params, new TypeToken<List<Order>>() {
			}.getType());
		}
	}

	// 重写点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rob_present:
			intent(DefaultActivity.class, 0);
			break;
		}
	}

	// 与mLLNav子View实现点击事件
	public void setData(final Context context) {
		// Resets to page 1 with the all-status filter before the first load.
		mPage = 1;
		if (mOrders != null) {
			mOrders.clear();
		}
		mStatus = -1;
		if (mLLNoneParent != null) {
			mLLNoneParent.setVisibility(View.VISIBLE);
			getDatas(context, mPage, -1);
			setBackground(0);
			// Binds buttons at children 0, 2, 4, and so on; with five children the loop runs for i
			// = 0, 1 and 2.
			for (int i = 0; i < mLLNav.getChildCount() - 2; i++) {
				// Copied into a final local so each listener keeps its own tab index.
				final int position = i;
				Button btn = (Button) mLLNav.getChildAt(i * 2);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setBackground(position);
						// Tab 0 means all statuses (-1), tab 1 means status 1, and any later tab
						// means status 0.
						if (position == 0) {
							mStatus = -1;
						} else if (position == 1) {
							mStatus = 1;
						} else {
							mStatus = 0;
						}
						if (mStatus == -1) {
							mLLNoneParent.setVisibility(View.VISIBLE);
						} else {
							mLLNoneParent.setVisibility(View.GONE);
						}
						// Changing the filter restarts at page 1 and clears the shown rows before
						// fetching.
						mPage = 1;
						mOrders.clear();
						mListAdapter.notifyDataSetChanged();
						getDatas(mContext, mPage, mStatus);
					}
				});
			}
		}
	}
}
