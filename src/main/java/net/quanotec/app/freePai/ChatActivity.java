/*
 * Shows the chat-binding explanation screen: initDatas sets the title and builds an HTML string
 * with the app name in red between two resource strings. It renders that into the visit TextView,
 * then passes the view to Utils.fontOverstriking; initListener adds nothing.
 */
package net.quanotec.app.freePai;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import net.quanotec.app.freePai.utils.Utils;

public class ChatActivity extends BaseActivity {

	private TextView mTvVisit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_chat);
	}

	@Override
	public void initView() {
		mTvVisit = (TextView) findViewById(R.id.visit);
	}

	@Override
	public void initDatas() {
		mTvTitle.setText(getString(R.string.binding_chat));
		StringBuffer buffer = new StringBuffer();
		buffer.append(getString(R.string.accredit));
		buffer.append("<font color=red>" + getString(R.string.app_name) + "</font>");
		buffer.append(getString(R.string.visit_chat));
		mTvVisit.setText(Html.fromHtml(buffer.toString()));

		Utils.fontOverstriking(mTvVisit);
	}

	@Override
	public void initListener() {
	}
}
