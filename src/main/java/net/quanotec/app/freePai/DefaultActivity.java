/*
 * Shows a scrolling list of wares fetched a page at a time from the "ListWare" command, with a
 * header image pager above the rows. Each request asks for 9 wares, and the success callback packs
 * them into rows of three before adding them to the adapter. Pull-to-refresh and load-more only
 * post messages 2 and 3 to mHandler, and the handler calls getDatas with the page held in mPage.
 * onResume resets mPage to 1 and reloads, and a failed request winds mPage back so the same page
 * is asked for again.
 */
package net.quanotec.app.freePai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.freePai.adapter.DefaultAdapter;
import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Ware;
import net.quanotec.app.freePai.view.HeadViewPager;
import net.quanotec.app.freePai.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class DefaultActivity extends BaseActivity implements View.OnClickListener {

	private DefaultAdapter mGridAdapter;

	private RTPullListView mListView;

	private View mHeadView;

	private HeadViewPager mViewPager;

	private int mPage = 1;

	/**
	 * Passes every list touch to the header pager's press effect; returning false leaves the event
	 * unconsumed, so the list still scrolls and pulls.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 触摸效果
			mViewPager.pressEffect(event);
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setMyContentView(R.layout.activity_default);
	}

	@Override
	public void initView() {

		if (mViewPager == null)
			mViewPager = new HeadViewPager(mContext, mImageLoader, mOptions);

		mGridAdapter = new DefaultAdapter(mContext, mScreenWidth, mImageLoader,
				mOptions);

		mListView = (RTPullListView) findViewById(R.id.lv_default);

		mHeadView = View.inflate(mContext, R.layout.headview, null);

		// Three matches the rows one 9-ware page produces.
		mListView.setPageSize(3);
	}

	@Override
	public void initDatas() {

		mTvTitle.setText(getString(R.string.app_name));

		mViewPager.getView(mHeadView, mScreenWidth, 6);

		mListView.setOnRefreshListener(mRefreshListener);

		mListView.setOnGetMoreListener(mGetMoreListener);

		mListView.addHeaderView(mHeadView);

		mListView.setAdapter(mGridAdapter);

		mListView.setOnTouchListener(mTouchListener);

		if (!isNetworkAvailable(mContext)) {
			if (mListView != null && mListView.getFooterView() != null)
				mListView.getFooterView().setVisibility(View.GONE);
		} else {
			if (mListView != null && mListView.getFooterView() != null)
				mListView.getFooterView().setVisibility(View.VISIBLE);
		}

		// When mPid is -1, the url extra is opened in DetailActivity at once, and setting mPid to
		// 0 stops the check from matching again.
		if (mPid == -1) {

			intent(DetailActivity.class, mPid,
					getIntent().getStringExtra("url"));

			mPid = 0;

		}
	}

	@Override
	public void onResume() {

		super.onResume();

		if (mListView != null)
			mListView.getFooterView().setVisibility(View.GONE);

		// Each time the screen resumes, it drops all rows and fetches page 1 again.
		mPage = 1;

		if (mGridAdapter != null)
			mGridAdapter.getData().clear();

		this.getDatas(mContext, mPage);

	}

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

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// mPage is set to 0 so that ++mPage asks for page 1, and the header pager is rebuilt
			// along with the list.
			case 2:
				// 刷新,从第一页重新加载
				mPage = 0;

				mGridAdapter.getData().clear();

				getDatas(mContext, ++mPage);

				if (mViewPager != null && mHeadView != null)
					mViewPager.getView(mHeadView, mScreenWidth, 6);
				break;
			case 3:
				// 更多
				getDatas(mContext, ++mPage);
				break;
			}
		}

	};

	@Override
	public void initListener() {
	}

	@Override
	protected void onDestroy() {
		mViewPager.stop();
		super.onDestroy();
	}

	private void getDatas(final Context context, final int page) {

		showDialog(context);

		API<ArrayList<Ware>> api = new API<ArrayList<Ware>>() {

			@Override
			public void failure(HttpException e, String errorMsg) {
				// A failed page is asked for again by the next load-more.
				mPage = page - 1;
				showTextShort(Constants.ERROR.ERROR_MAP.get(errorMsg));

				if (mListView != null && mListView.getFooterView() != null)
					mListView.getFooterView().setVisibility(View.GONE);

				dialogDismiss();

				mListView.setRefresh();

				mListView.setGetMore();
			}

			@Override
			public void success(ArrayList<Ware> result) {

				dialogDismiss();

				// Clearing again when page 1 arrives drops any rows added since the request went
				// out, so the first page is not shown twice.
				if (page == 1)
					mGridAdapter.getData().clear();

				int i = 0;

				List<Ware> list = null;

				// 每三个商品组成一行
				for (Ware w : result) {

					// A new row starts at every third ware, and the last ware flushes a partial
					// row, so 7 wares become rows of 3, 3 and 1, and an empty result adds nothing.
					if (i % 3 == 0) {
						list = new ArrayList<Ware>();
					}

					list.add(w);

					if (list.size() == 3 || i == result.size() - 1) {
						mGridAdapter.addItem(list);
					}

					i++;
				}

				mGridAdapter.notifyDataSetChanged();

				// The load-more footer shows only once at least 3 rows exist.
				if (mGridAdapter.getData().size() >= 3) {
					if (mListView != null
							&& mListView.getFooterView() != null)
						mListView.getFooterView().setVisibility(View.VISIBLE);
				} else {
					if (mListView != null
							&& mListView.getFooterView() != null)
						mListView.getFooterView().setVisibility(View.GONE);
				}

				// Rows added by this page, counting three rows for each earlier page: with page 2
				// returning 4 wares, 3 + 2 = 5 rows minus 3 gives 2.
				mListView.setResultSize(mGridAdapter.getData().size()
						- ((page - 1) * 3));

				mListView.setRefresh();

				mListView.setGetMore();
			}
		};

		Map<String, String> map = new HashMap<String, String>();
		map.put("command", "ListWare");
		map.put("page", page + "");
		// Nine wares per page make the three rows that setPageSize(3) expects.
		map.put("pageSize", "9");

		api.request("api", map, new TypeToken<ArrayList<Ware>>() {
		}.getType());

	}

	@Override
	public void onBackPressed() {
		// Back goes to showTextDailog instead of the default finish.
		showTextDailog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			onBackPressed();
			break;

		case R.id.return_sign_btn:
			onBackPressed();
			break;

		default:
			break;
		}
	}

}
