/*
 * Edits the consignee name in one text field, capped at 12 as counted by Utils.chineseLength, and
 * saves it on confirm. The confirm button goes through BasePopup's mClickListener, so onClick runs
 * after its dismiss step.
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

public class ConsigneePopup extends BasePopup {
	private ClearEditText mEtConsignee;

	public ConsigneePopup(Context context) {
		super(context);
		setContentView(R.layout.nickname_popup);
		mEtConsignee = (ClearEditText) getContentView().findViewById(R.id.tv_camera); 
		mEtConsignee.setHint(getString(R.string.consignee));
		mEtConsignee.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Past the limit the text is cut to 12 and the caret is moved to the end; setText
				// runs this watcher again on the shortened text.
				if (Utils.chineseLength(str) > 12) {
					showToast(R.string.consignee_lenght);
					mEtConsignee.setText(Utils.substring(str, 0, 12));
					int end = mEtConsignee.getText().length();
					Selection.setSelection(mEtConsignee.getText(), end);
				}
			}
		}); 
		Button btnSure = (Button) getContentView().findViewById(R.id.tv3_barname); 
		btnSure.setGravity(Gravity.CENTER);
		btnSure.setOnClickListener(this.mClickListener);
	}
	
	public void setText(String txt){
		if (this.mEtConsignee != null && txt != null ) this.mEtConsignee.setText(txt);
	}
	public void onClick(View v) {
		// getParent() must be the Button the popup was shown from. An empty entry leaves only the
		// label on it, yet is still stored as the account nickname.
		Button button = (Button) getParent();
		switch (v.getId()) {
		case R.id.tv3_barname:
			String str = mEtConsignee.getText().toString();
			String txt = getString(R.string.consignee);
			button.setText((str != null && !(str.isEmpty()) ? (txt + "："+ str) : txt ));
			Constants.CACHE.ACCOUNT.setNickname(str);
			break;
		}
	}
}
