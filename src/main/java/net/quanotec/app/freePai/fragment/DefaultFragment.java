/*
 * Home screen list with an image pager header above a pull list of wares laid out in rows of
 * three. Pull-to-refresh and load-more post messages 2 and 3 to mHandler, which sets mPage and
 * calls getDatas. onResume calls setData, which restarts from page 1. getDatas requests 9 wares
 * per page, groups them into rows, appends them to the adapter, shows or hides the footer and
 * tells the list how many rows arrived; on failure it steps mPage back.
 */
package net.quanotec.app.freePai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.adapter.DefaultAdapter;
import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Ware;
import net.quanotec.app.freePai.view.HeadViewPager;
import net.quanotec.app.freePai.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 默认显示
 */
public class DefaultFragment extends BaseFragment implements View.OnClickListener {
	private View mView;
	private RTPullListView mListView;
	private HeadViewPager mViewPager;
	private DefaultAdapter mGridAdapter;
	private View mHeadView;
	/**
	 * Number of the last page requested; it is reset to 1 by setData and by refresh.
	 */
	private int mPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_default, container, false);
		// The pager is built only once and survives view re-creation, while the adapter is rebuilt
		// with each new view.
		if (mViewPager == null) {
			mViewPager = new HeadViewPager(mContext, mImageLoader, options);
		}
		mGridAdapter = new DefaultAdapter(mContext, mScreenWidth, mImageLoader, options);
		mListView = (RTPullListView) mView.findViewById(R.id.lv_default);
		mHeadView = View.inflate(mContext, R.layout.headview, null);
		// Three rows per page, matching the 9 wares requested per page in rows of three.
		mListView.setPageSize(3);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fills the header with the pager sized to the screen width before the header is added to
		// the list.
		mViewPager.getView(mHeadView, mScreenWidth, 6);
		mListView.setOnRefreshListener(mRefreshListener);
		mListView.setOnGetMoreListener(mGetMoreListener);
		mListView.addHeaderView(mHeadView);
		mListView.setAdapter(mGridAdapter);
		mListView.setOnTouchListener(mTouchListener);
		// The footer is hidden when offline and shown otherwise, though onResume hides it again
		// until a load succeeds.
		if (!BaseFragment.isNetworkAvailable(mContext)) {
			if (mListView != null) {
				if (mListView.getFooterView() != null) {
					mListView.getFooterView().setVisibility(View.GONE);
				}
			}
		} else {
			if (mListView != null) {
				if (mListView.getFooterView() != null) {
					mListView.getFooterView().setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mViewPager != null) {
			// The pager is stopped before the fragment is destroyed.
			mViewPager.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mListView != null) {
			// The footer stays hidden until a successful load decides. Every resume reloads from
			// page 1.
			mListView.getFooterView().setVisibility(View.GONE);
		}
		setData(mContext);
	}

	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches are passed to the pager for its press effect; returning false lets the list
			// still scroll and handle clicks.
			mViewPager.pressEffect(event);
			return false;
		}
	};
	private RTPullListView.OnRefreshListener mRefreshListener = new RTPullListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Codes 2 and 3 are the only messages the handler acts on.
			mHandler.sendEmptyMessage(2);
		}
	};
	private RTPullListView.OnGetMoreListener mGetMoreListener = new RTPullListView.OnGetMoreListener() {
		@Override
		public void onGetMore() {
			mHandler.sendEmptyMessage(3);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2: // refresh
				// Setting 0 and then pre-incrementing requests page 1; the header pager is rebuilt
				// as well.
				mPage = 0;
				mGridAdapter.getData().clear();
				getDatas(mContext, ++mPage);
				if (mViewPager != null && mHeadView != null) {
					mViewPager.getView(mHeadView, mScreenWidth, 6);
				}
				break;
			case 3: // get more
				// Pre-increment requests the next page; a failure steps mPage back so the same
				// page is retried.
				getDatas(mContext, ++mPage);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取商品信息
	 * 
	 * @param context
	 * @param page
	 */
	private void getDatas(final Context context, final int page) {
		// The dialog is created but not shown here; both callbacks dismiss it.
		showDialog(context);
		API<ArrayList<Ware>> api = new API<ArrayList<Ware>>() {
			@Override
			public void failure(HttpException exception, String message) {
				// A failed page is asked for again by the next load-more.
				mPage = page - 1;
				showText(Constants.ERROR.ERROR_MAP.get(message));
				if (mListView != null) {
					if (mListView.getFooterView() != null) {
						mListView.getFooterView().setVisibility(View.GONE);
					}
				}
				dialogDismiss();
				// Both the refresh and load-more states are ended, whichever gesture started the
				// request.
				mListView.setRefresh();
				mListView.setGetMore();
			}

			@Override
			public void success(ArrayList<Ware> wares) {
				dialogDismiss();
				// Page 1 replaces the list; later pages append rows.
				if (page == 1) {
					mGridAdapter.getData().clear();
				}
				// group wares into rows of three for the grid
				List<Ware> datas = null;
				// A new row starts at every third ware and is added when full or at the last ware.
				// For example, 7 wares give rows of 3, 3 and 1, with the last added at i == 6. An
				// empty list adds nothing.
				int i = 0;
				for (Ware ware : wares) {
					if (i % 3 == 0) {
						datas = new ArrayList<Ware>();
					}
					datas.add(ware);
					if (datas.size() == 3 || i == wares.size() - 1) {
						mGridAdapter.addItem(datas);
					}
					i++;
				}
				mGridAdapter.notifyDataSetChanged();
				// The footer is shown only when at least three rows exist in total.
				if (mGridAdapter.getData().size() >= 3) {
					if (mListView != null) {
						if (mListView.getFooterView() != null) {
							mListView.getFooterView().setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (mListView != null) {
						if (mListView.getFooterView() != null) {
							mListView.getFooterView().setVisibility(View.GONE);
						}
					}
				}
				// Rows from this page are the total minus 3 per earlier page. For example, page 2
				// with 5 rows in the adapter gives 5 - 3 = 2.
				mListView.setResultSize(mGridAdapter.getData().size() - (page - 1) * 3);
				mListView.setRefresh();
				mListView.setGetMore();
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		map.put("command", "ListWare");
		map.put("page", page + "");
		// 9 wares fill three rows of three.
		map.put("pageSize", "9");
		api.request("api", map, new TypeToken<ArrayList<Ware>>() {
		}.getType());
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void setData(Context context) {
		// Resets to page 1 and empties the adapter before requesting, so any earlier rows are
		// dropped.
		mPage = 1;
		if (mGridAdapter != null) {
			mGridAdapter.getData().clear();
		}
		getDatas(context, mPage);

	}

}
