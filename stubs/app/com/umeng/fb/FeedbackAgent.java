// Stand-in for Umeng feedback (not served): the conversation is kept on the device; see README "Stand-ins".
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public Conversation getDefaultConversation() {
		return new Conversation(mContext);
	}
}
