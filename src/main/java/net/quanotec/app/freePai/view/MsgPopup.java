/*
 * Popup that shows one message in its text view, set by calling setMessage.
 */
package net.quanotec.app.freePai.view;

import android.content.Context;
import android.widget.TextView;

import net.quanotec.app.freePai.R;

public class MsgPopup extends BasePopup
{
	private TextView mTvMsg;

	public MsgPopup(Context context)
	{
		super(context);
		setContentView(R.layout.msg_popup);
		mTvMsg = (TextView) findViewById(R.id.msg);
	}

	public void setMessage(String msg)
	{
		mTvMsg.setText(msg);
	}
}
