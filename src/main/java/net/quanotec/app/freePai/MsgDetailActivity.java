/*
 * Shows one message's text, read from the launching Intent's "url" string extra, in a single
 * TextView under the same title as the message list.
 */
package net.quanotec.app.freePai;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 
 * 消息详情类
 */
public class MsgDetailActivity extends BaseActivity {
	private TextView mTvMsgDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setMyContentView(R.layout.activity_msg_detail);
	}

	@Override
	public void initView() {
		mTvMsgDetail = (TextView) findViewById(R.id.tv_msg);
	}

	@Override
	public void initDatas() {
		mTvTitle.setText(getString(R.string.my_messeg));
		String text = this.getIntent().getStringExtra("url");
		mTvMsgDetail.setText(text);
	}

	@Override
	public void initListener() {

	}
}
