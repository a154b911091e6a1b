/*
 * Shows the cached account's messages in a pull-to-refresh list, fetched nine per page with the
 * API "ListMessage" command. Pull-down and load-more gestures post messages 2 and 3 to mHandler,
 * which resets or advances mPage and calls getDatas. The request callbacks then update mMsgs, the
 * list MsgAdapter renders, and update the footer and list state. When nothing at all is loaded,
 * one placeholder Message holding the "no message" text is added, so the list shows that row
 * instead of being empty.
 */
package net.quanotec.app.freePai;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.freePai.adapter.MsgAdapter;
import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Message;
import net.quanotec.app.freePai.view.RTPullListView;
import net.quanotec.utils.exception.HttpException;

/**
 * 
 * 消息类
 */
public class MessageActivity extends BaseActivity {
	/**
	 * Rows handed to MsgAdapter in initDatas; each change is a clear or append on this same list,
	 * followed by notifyDataSetChanged.
	 */
	private List<Message> mMsgs;
	private MsgAdapter mAdapter;
	private RTPullListView mListView;
	/**
	 * 1-based number of the last page asked for: refresh sets it to 1, load-more pre-increments
	 * it, and a failure rolls it back. Example: with pages 1 and 2 loaded, load-more asks for 3;
	 * if that fails mPage returns to 2, so the next load-more asks for 3 again.
	 */
	private int mPage = 1;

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
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 刷新
			case 2:
				mPage = 1;
				// Empties the rows while the request is in flight; page 1's success clears again
				// before appending.
				mMsgs.clear();
				getDatas(mPage);
				break;
			// 加载更多
			case 3:
				getDatas(++mPage);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_message);

	}

	@Override
	public void initView() {
		mListView = (RTPullListView) findViewById(R.id.lv_msg);
	}

	@Override
	public void initDatas() {
		mTvTitle.setText(getString(R.string.my_messeg));
		mMsgs = new ArrayList<Message>();
		mAdapter = new MsgAdapter(mContext, mMsgs);
		mListView.setAdapter(mAdapter);
		// Matches the "pageSize" of 9 sent in getDatas and the footer threshold of 9 rows.
		mListView.setPageSize(9);
		getDatas(mPage);
	}

	@Override
	public void initListener() {
		mListView.setOnRefreshListener(mRefreshListener);
		mListView.setOnGetMoreListener(mGetMoreListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode; a missing "page" extra becomes index 0.
		switch (resultCode) {
		case 11:
			// 按返回的下标跳转
			intentForResult(data.getIntExtra("page", 0));
			break;
		}
	}

	// 刷新列表
	@Override
	public void onResume() {
		// Only redraws the rows already held; nothing is refetched here.
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	// 获取数据
	private void getDatas(final int page) {
		// Each callback dismisses this dialog.
		showDialog(mContext);
		API<List<Message>> api = new API<List<Message>>() {

			@Override
			public void success(List<Message> t) {
				// Page 1 replaces the list; later pages append to it.
				if (page == 1) {
					mMsgs.clear();
				}
				dialogDismiss();
				mMsgs.addAll(t);
				// The placeholder counts as one row, so the footer test below sees a size of 1 and
				// hides the footer.
				if (mMsgs.size() == 0) {
					showTextLong(getString(R.string.have_not_message));
					Message placeholder = new Message();
					String noMessage = getString(R.string.have_not_message);
					placeholder.setContent(noMessage);
					placeholder.setText(noMessage);
					mMsgs.add(placeholder);
				}
				// The footer shows only once a full page of rows is held: 4 rows hide it, 9 or
				// more show it.
				if (mMsgs.size() >= 9) {
					mListView.getFooterView().setVisibility(View.VISIBLE);
				} else {
					mListView.getFooterView().setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				// Passes this response's own count, not the total: a last page of 3 rows gives 3,
				// below the page size of 9.
				mListView.setResultSize(t.size());
				mListView.setRefresh();
				mListView.setGetMore();
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				// A failed page is asked for again by the next load-more.
				mPage = page - 1;
				dialogDismiss();
				// Error text is looked up by the code in errorMsg.
				showTextLong(Constants.ERROR.ERROR_MAP.get(errorMsg));
				// A failed first page leaves only the placeholder; a failed load-more keeps the
				// loaded rows.
				if (page == 1) {
					mMsgs.clear();
					mListView.getFooterView().setVisibility(View.GONE);
					Message placeholder = new Message();
					String noMessage = getString(R.string.have_not_message);
					placeholder.setContent(noMessage);
					placeholder.setText(noMessage);
					mMsgs.add(placeholder);
				}
				mAdapter.notifyDataSetChanged();
				mListView.setRefresh();
				mListView.setGetMore();
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "ListMessage");
		// Requires Constants.CACHE.ACCOUNT to be set.
		params.put("uid", Constants.CACHE.ACCOUNT.getId() + "");
		params.put("page", page + "");
		params.put("pageSize", "9");
		api.request("api", params, new TypeToken<List<Message>>() {
		}.getType());
	}
}
