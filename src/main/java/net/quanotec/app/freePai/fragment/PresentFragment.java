/*
 * Shows a paged list of the account's orders, with pull-to-refresh, load-more and a status filter
 * chosen from the navigation buttons. The list callbacks post message 2 (refresh) or 3 (load more)
 * to mHandler, which sets mPage and calls getDatas. getDatas sends a ListOrder request with a page
 * size of 9, appends the result to mOrders and switches the footer and empty view to match. The
 * host calls setData after the views exist, which resets the state, loads the first page and wires
 * the filter buttons. setViewPager links the parent pager so the empty view's button can jump to
 * its first page.
 */
package net.quanotec.app.freePai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.adapter.PresentAdapter;
import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Order;
import net.quanotec.app.freePai.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class PresentFragment extends BaseFragment implements View.OnClickListener {

	private RTPullListView mListView;
	private PresentAdapter mListAdapter;
	private List<Order> mOrders;
	// 当前页
	private int mPage = 1;
	private LinearLayout mLLNav, mLLNoneParent;
	private Button mBtnRobPresent;
	private ViewPager mViewPager;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 刷新
			case 2:
				mPage = 1;
				// The rows are cleared and the adapter notified before the request, so the list is
				// empty while the refresh loads.
				mOrders.clear();
				mListAdapter.notifyDataSetChanged();
				getDatas(mContext, mPage, mStatus);
				break;
			// 加载更多
			case 3:
				// The page number is incremented before the request, so mPage holds the last page
				// asked for; a failure steps it back.
				getDatas(mContext, ++mPage, mStatus);
				break;
			default:
				break;
			}
		}
	};
	// 刷新的监听
	private RTPullListView.OnRefreshListener mRefreshListener = new RTPullListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mHandler.sendEmptyMessage(2);
		}
	};
	// 加载更多的监听
	private RTPullListView.OnGetMoreListener mGetMoreListener = new RTPullListView.OnGetMoreListener() {
		@Override
		public void onGetMore() {
			mHandler.sendEmptyMessage(3);
		}
	};
	// 接单的状态 -1表示全部
	private int mStatus = -1;
	// 临时点击的Button
	private Button mButtonTemp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_present, container,
				false);
		// 显示导航条
		mLLNav = (LinearLayout) view.findViewById(R.id.ll_main);
		// 列表
		mListView = (RTPullListView) view.findViewById(R.id.lv_presen);
		// 没有订单
		mLLNoneParent = (LinearLayout) view.findViewById(R.id.ll_none);
		// 去接单
		mBtnRobPresent = (Button) view.findViewById(R.id.rob_present);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mOrders = new ArrayList<Order>();
		mListAdapter = new PresentAdapter(mContext, mOrders, mImageLoader,
				options);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(mRefreshListener);
		mListView.setOnGetMoreListener(mGetMoreListener);
		mBtnRobPresent.setOnClickListener(this);
		// 9 matches the pageSize sent to the server and the footer threshold in getDatas.
		mListView.setPageSize(9);
		View footerView = mListView.getFooterView();
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * 关联ViewPager
	 * 
	 * @param pager
	 */
	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
	}

	/**
	 * 设置Button的背景
	 * 
	 * @param position
	 */
	public void setButtonBackground(int position) {
		// Buttons sit at even child indexes with other views between them; position 2 maps to
		// index 4 and needs at least 5 children.
		if (position * 2 <= mLLNav.getChildCount() - 1) {
			if (mButtonTemp != null) {
				// 清掉背景
				mButtonTemp.setBackgroundColor(0);
			}
			Button btnDef = (Button) mLLNav.getChildAt(position * 2);
			// 从资源里得到背景
			btnDef.setBackgroundResource(R.drawable.presen_bg_selected);
			mButtonTemp = btnDef;
		}
	}

	/**
	 * 请求网络
	 * 
	 * @param context
	 * @param page
	 * @param status
	 */
	private void getDatas(final Context context, final int page,
			final int status) {
		// 页脚
		if (mListView != null) {
			final View footerView = mListView.getFooterView();
			// 当用户信息不空
			if (Constants.CACHE.ACCOUNT != null) {
				showDialog(context);
				API<List<Order>> api = new API<List<Order>>() {
					@Override
					public void success(List<Order> orders) {
						if (page == 1) {
							mOrders.clear();
						}
						mOrders.addAll(orders);
						mListAdapter.notifyDataSetChanged();
						dialogDismiss();
						// 当数据不少于9条
						if (mOrders.size() >= 9) {
							// 出现页脚
							if (footerView != null) {
								footerView.setVisibility(View.VISIBLE);
							}
							mLLNoneParent.setVisibility(View.GONE);
						} else {
							if (footerView != null) {
								footerView.setVisibility(View.GONE);
							}
						}
						// 当前为全部接单时 最终标签
						if (status == -1 && mOrders.size() == 0) {
							mLLNoneParent.setVisibility(View.VISIBLE);
						} else {
							mLLNoneParent.setVisibility(View.GONE);
						}
						// 返回结果订单数量
						mListView.setResultSize(orders.size());
						mListView.setRefresh();
						mListView.setGetMore();
					}

					@Override
					public void failure(HttpException e, String error) {
						// A failed page is asked for again by the next load-more.
						mPage = page - 1;
						showText(Constants.ERROR.ERROR_MAP.get(error));
						if (footerView != null) {
							footerView.setVisibility(View.GONE);
						}
						// 当前为全部接单时 最终标签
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
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("command", "ListOrder");
				map.put("uid", Constants.CACHE.ACCOUNT.getId() + "");
				map.put("page", page + "");
				map.put("pageSize", "9");
				if (status != -1) {
					map.put("status", status + "");
				}
				// The TypeToken keeps the generic list type so the response is parsed as a list of
				// Order.
				api.request("api", map, new TypeToken<List<Order>>() {
				}.getType());
			}
		}

	}

	/**
	 * 设置数据
	 */
	@Override
	public void setData(Context context) {
		// Every call starts over from page 1 under the "all" filter.
		mPage = 1;
		if (mOrders != null) {
			mOrders.clear();
		}
		mStatus = -1;
		// 等待创建
		if (mLLNoneParent != null) {
			mLLNoneParent.setVisibility(View.VISIBLE);
			getDatas(context, mPage, mStatus);
			// 第一个背景设定
			setButtonBackground(0);

			// 循环遍历
			for (int i = 0; i < mLLNav.getChildCount() - 2; i++) {
				final int position = i;
				Button btn = (Button) mLLNav.getChildAt(i * 2);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 背景
						setButtonBackground(position);
						// 状态判断
						if (position == 0) {
							mStatus = -1;
						} else if (position == 1) {
							mStatus = 1;
						} else {
							mStatus = 0;
						}

						// This only sets the initial visibility; getDatas sets it again once the
						// response arrives.
						if (mStatus == -1) {
							mLLNoneParent.setVisibility(View.VISIBLE);
						} else {
							mLLNoneParent.setVisibility(View.GONE);
						}

						mPage = 1;
						mOrders.clear();
						mListAdapter.notifyDataSetChanged();
						getDatas(mContext, mPage, mStatus);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Jumps the parent pager back to its first page without animation.
		case R.id.rob_present:
			if (mViewPager != null) {
				mViewPager.setCurrentItem(0, false);
			}
			break;

		default:
			break;
		}
	}
}
