/*
 * Shows the Tencent Weibo binding screen: it sets the title and fills one text view with HTML that
 * puts the red app name between the accredit and visit strings, then passes it to
 * Utils.fontOverstriking.
 */
package net.quanotec.app.freePai;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import net.quanotec.app.freePai.utils.Utils;

/**
 * @ClassName: TencentActivity.java
 * @Description: 绑定腾讯微博
 */
public class TencentActivity extends BaseActivity {

	private TextView mTvVisit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_tencent);
	}

	@Override
	public void initView() {
		mTvVisit = (TextView) findViewById(R.id.visit);
	}

	@Override
	public void initDatas() {
		mTvTitle.setText(getString(R.string.binding_tencent_weibo));
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.accredit));
		// The font tag is rendered by Html.fromHtml, so only the app name is coloured.
		sb.append("<font color=red>" + getString(R.string.app_name) + "</font>");
		sb.append(getString(R.string.visit_weibo));
		mTvVisit.setText(Html.fromHtml(sb.toString()));
		Utils.fontOverstriking(mTvVisit);
	}

	@Override
	public void initListener() {
	}

}
