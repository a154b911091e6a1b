/*
 * Shows a paged list of talent accounts fetched with the "TalentUsers" command, ten rows per
 * request, with pull-to-refresh and pull-up load-more. Both gestures post a message to mHandler,
 * which updates the shared page counter mPage and the backing list mAccounts before calling
 * getDatas. getDatas appends each returned page to mAccounts and tells the list view the request
 * finished. initView must run before initDatas, because initDatas configures the list view and
 * title view it finds.
 */
package net.quanotec.app.freePai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.freePai.adapter.ExpertAdapter;
import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Account;
import net.quanotec.app.freePai.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class ExpertActivity extends BaseActivity {
	private RTPullListView mListView;
	private ExpertAdapter mAdapter;
	private List<Account> mAccounts;
	private TextView mTvExpert;
	private int mPage = 1;
	private RTPullListView.OnRefreshListener mRefreshListener = new RTPullListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Refresh and load-more both go through mHandler, so the page counter and list change
			// in one place.
			mHandler.sendEmptyMessage(2);
		}

	};
	private RTPullListView.OnGetMoreListener mGetMoreListener = new RTPullListView.OnGetMoreListener() {

		@Override
		public void onGetMore() {
			// Message 3 means load the next page.
			mHandler.sendEmptyMessage(3);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_expert);
	}

	@Override
	public void initView() {
		mListView = (RTPullListView) findViewById(R.id.lv_expert);
		mTvExpert = (TextView) findViewById(R.id.tv_expert);
	}

	@Override
	public void initDatas() {
		mTvTitle.setText(getString(R.string.intelligent));
		mAccounts = new ArrayList<Account>();
		mAdapter = new ExpertAdapter(mContext, mAccounts, mImageLoader, mOptions);
		mListView.setAdapter(mAdapter);
		mListView.setPageSize(10);
		// The banner keeps a 640:76 ratio against the screen width; with width 1080 the height is
		// 1080 * 76 / 640 = 128 after integer division.
		mTvExpert.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth, mScreenWidth * 76 / 640));
		getDatas(mContext, mPage);
	}

	@Override
	public void initListener() {
		mListView.setOnRefreshListener(mRefreshListener);
		mListView.setOnGetMoreListener(mGetMoreListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 11 is handled, and it reopens the flow with the returned "page" extra,
		// which defaults to 0.
		switch (resultCode) {
		case 11:
			intentForResult(data.getIntExtra("page", 0));
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:// 下拉刷新
				// The counter is reset and the list emptied first, so the reloaded first page
				// replaces the old rows instead of being appended to them.
				mPage = 1;
				mAccounts.clear();
				getDatas(mContext, mPage);
				break;
			case 3:// 上拉加载更多
				// The counter is advanced before the request; failure() in getDatas moves it back.
				mPage++;
				getDatas(mContext, mPage);
				break;
			}

		};
	};

	private void getDatas(Context context, final int page) {
		showDialog(context);
		API<List<Account>> api = new API<List<Account>>() {

			@Override
			public void success(List<Account> accounts) {
				dialogDismiss();
				// Rows are appended, so the list grows page by page until a refresh clears it.
				mAccounts.addAll(accounts);
				mAdapter.notifyDataSetChanged();
				// The row count of this page is passed to the list view, which was given a page
				// size of 10 in initDatas.
				mListView.setResultSize(accounts.size());
				mListView.setRefresh();
				mListView.setGetMore();
			}

			@Override
			public void failure(HttpException e, String msg) {
				// A failed page is asked for again by the next load-more.
				mPage = page - 1;
				dialogDismiss();
				showTextLong(Constants.ERROR.ERROR_MAP.get(msg));
				mListView.setRefresh();
				mListView.setGetMore();
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		map.put("command", "TalentUsers");
		map.put("page", page + "");
		// This must match setPageSize(10) in initDatas, or the list view is comparing against the
		// wrong page size.
		map.put("pageSize", "10");
		api.request("api", map, new TypeToken<List<Account>>() {
		}.getType());
	}
}
