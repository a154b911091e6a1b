/*
 * Shows an about screen: the intent's "url" extra is decoded into a Content whose HTML text fills
 * one text view, while another shows the app version from Utils.
 */
package net.quanotec.app.freePai;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import net.quanotec.app.freePai.entity.Content;
import net.quanotec.app.freePai.utils.JsonDecoder;
import net.quanotec.app.freePai.utils.Utils;

/**
 * <p>
 * Title : 关于巾帼拍
 * </p>
 * 
 */
public class AboutActivity extends BaseActivity {

	private TextView mTvContent;

	private TextView mTvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_about);
	}

	@Override
	public void initView() {

		mTvContent = (TextView) findViewById(R.id.content);

		mTvVersion = (TextView) findViewById(R.id.version);
	}

	@Override
	public void initDatas() {

		// the "url" extra carries the content as JSON
		String url = getIntent().getStringExtra("url");

		Content content = JsonDecoder.jsonToObject(url, Content.class);

		mTvTitle.setText(getString(R.string.about));
		// Html.fromHtml renders the content's markup as styled text instead of showing the raw
		// tags.
		mTvContent.setText(Html.fromHtml(content.getText()));

		mTvVersion.setText(Utils.getVersion(mContext));

	}

	@Override
	public void initListener() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 11 is handled; its "page" extra, 0 when absent, is passed on to
		// intentForResult, and any other code is ignored.
		switch (resultCode) {
		case 11:

			intentForResult(data.getIntExtra("page", 0));

			break;
		}
	}

}
