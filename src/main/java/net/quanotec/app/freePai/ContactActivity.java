/*
 * Shows the contact page: initView finds the WebView, then initDatas decodes the JSON carried in
 * the "url" intent extra into a Content and loads its text into that WebView as HTML.
 */
package net.quanotec.app.freePai;

import android.os.Bundle;
import android.webkit.WebView;

import net.quanotec.app.freePai.entity.Content;
import net.quanotec.app.freePai.utils.JsonDecoder;

/**
 * 联系我们, 内容来自 ListContent
 */
public class ContactActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_contact);
	}

	@Override
	public void initView() {
		mWebView = (WebView) findViewById(R.id.vb_detail);
	}

	@Override
	public void initDatas() {
		// the "url" extra carries the content as JSON
		Content content = JsonDecoder.jsonToObject(getIntent().getStringExtra("url"), Content.class);
		mTvTitle.setText(getString(R.string.contact));
		// Relies on initView having run first, since mWebView stays null until then.
		mWebView.loadDataWithBaseURL(null, content.getText(), "text/html", "utf-8", null);
	}

	@Override
	public void initListener() {
	}
}
