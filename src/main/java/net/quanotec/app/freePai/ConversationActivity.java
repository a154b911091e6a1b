/*
 * Feedback screen built on the Umeng feedback SDK's default conversation. initDatas copies the
 * stored reply texts into mReplies, shows them through a simple list adapter, then syncs. Each
 * send adds the user's text to the conversation and to mReplies, then syncs again. Developer
 * replies that arrive through the sync listener are added to the same list.
 */
package net.quanotec.app.freePai;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener {
	private ListView mLvReply;
	private EditText mEtContent;
	private Button mBtnSend;
	private Conversation mConversation;
	/**
	 * Holds texts only, in display order. The adapter reads this list directly, so each change
	 * must be followed by notifyDataSetChanged.
	 */
	private List<String> mReplies = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.umeng_fb_activity_conversation);
	}

	@Override
	public void initView() {
		mLvReply = (ListView) findViewById(R.id.umeng_fb_reply_list);
		mEtContent = (EditText) findViewById(R.id.umeng_fb_reply_content);
		mBtnSend = (Button) findViewById(R.id.umeng_fb_send);
	}

	@Override
	public void initDatas() {
		mTvTitle.setText(getString(R.string.idea));
		mConversation = new FeedbackAgent(mContext).getDefaultConversation();
		for (Reply reply : mConversation.getReplyList()) {
			mReplies.add(reply.getContent());
		}
		mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, mReplies);
		mLvReply.setAdapter(mAdapter);
		sync();
	}

	@Override
	public void initListener() {
		mBtnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = mEtContent.getText().toString().trim();
		// Input that is only whitespace is ignored after trimming, so nothing is sent and the
		// field keeps its text.
		if (content.isEmpty()) {
			return;
		}
		mEtContent.setText("");
		mConversation.addUserReply(content);
		mReplies.add(content);
		mAdapter.notifyDataSetChanged();
		sync();
	}

	private void sync() {
		mConversation.sync(new Conversation.SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				// The success toast appears only when this sync actually sent user replies; a sync
				// with nothing pending stays silent.
				if (replyList != null && !replyList.isEmpty()) {
					showTextShort(getString(R.string.feedback_scc));
				}
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
				for (DevReply reply : replyList) {
					mReplies.add(reply.getContent());
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
