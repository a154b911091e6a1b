/*
 * Shows the explanation page from settings: the "url" intent extra holds JSON, which is decoded
 * into a Content whose HTML text is rendered into a plain TextView.
 */
package net.quanotec.app.freePai;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import net.quanotec.app.freePai.entity.Content;
import net.quanotec.app.freePai.utils.JsonDecoder;

/**
 * 设置中的内容页, 内容来自 ListContent
 */
public class ExplainActivity extends BaseActivity {

	private TextView mTvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_explain);
	}

	@Override
	public void initView() {
		mTvContent = (TextView) findViewById(R.id.content);
	}

	@Override
	public void initDatas() {
		mTvTitle.setText(getString(R.string.explain));
		// the "url" extra carries the content as JSON
		Content content = JsonDecoder.jsonToObject(getIntent().getStringExtra("url"), Content.class);
		// Html.fromHtml turns the markup into styled text, and tags a TextView cannot show are
		// dropped rather than displayed.
		mTvContent.setText(Html.fromHtml(content.getText()));
	}

	@Override
	public void initListener() {
	}
}
