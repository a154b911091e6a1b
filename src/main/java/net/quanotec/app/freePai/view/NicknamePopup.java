/*
 * Popup for editing the nickname; its text is cut back to 14 units, as counted by
 * Utils.chineseLength, with a toast each time. Confirming writes a labelled nickname onto the
 * parent button and stores it in the cached account.
 */
package net.quanotec.app.freePai.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.utils.Utils;

public class NicknamePopup extends BasePopup
{
	private ClearEditText mEtNickname;

	public NicknamePopup(Context context)
	{
		super(context);
		setContentView(R.layout.nickname_popup);
		mEtNickname = (ClearEditText) getContentView().findViewById(R.id.tv_camera);
		mEtNickname.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String content = s.toString();
				// 昵称超长时截断并提示
				if (Utils.chineseLength(content) > 14)
				{
					showToast(R.string.username_lenght);
					String temp = Utils.substring(content, 0, 14);
					mEtNickname.setText(temp);
					// setText moves the cursor, so it is put back at the end for typing to
					// continue.
					int position = mEtNickname.getText().length();
					Selection.setSelection(mEtNickname.getText(), position);
				}
			}
		});
		Button btnSure = (Button) getContentView().findViewById(R.id.tv3_barname);
		btnSure.setGravity(Gravity.CENTER);
		btnSure.setOnClickListener(mClickListener);
	}

	/**
	 * A null text is ignored, which leaves the current field content in place.
	 */
	public void setText(String text)
	{
		if (mEtNickname != null && text != null)
			mEtNickname.setText(text);
	}

	@Override
	public void onClick(View v)
	{
		// The popup's parent must be a Button, or this cast fails.
		Button parentView = (Button) getParent();
		switch (v.getId())
		{
			case R.id.tv3_barname:
				String temp = mEtNickname.getText().toString();
				String text = getString(R.string.input_nickname);
				// With an empty field the label shows only the prompt text, yet the empty name is
				// still stored below.
				if (temp != null && !temp.isEmpty()) text += "：" + temp;
				parentView.setText(text);
				Constants.CACHE.ACCOUNT.setUsername(temp);
				break;
		}
	}
}
