// Stand-in for the Umeng feedback conversation (not served). It is kept in the app's preferences:
// user replies wait until sync hands them on as sent; developer replies are the ones stored under
// "dev" (none, unless a test puts one there) and each is handed on once. See README "Stand-ins".
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Conversation {
	private final SharedPreferences mStore;

	public Conversation(Context context) {
		mStore = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
	}

	public interface SyncListener {
		void onSendUserReply(List<Reply> replyList);

		void onReceiveDevReply(List<DevReply> replyList);
	}

	/** 用户回复, 下次 sync 时发送 **/
	public void addUserReply(String content) {
		List<String> pending = read("pending");
		pending.add(content);
		mStore.edit().putString("pending", new JSONArray(pending).toString()).commit();
	}

	/** 已有的回复: 用户的在前, 已收到的开发者回复在后 **/
	public List<Reply> getReplyList() {
		List<Reply> replies = new ArrayList<Reply>();
		List<String> user = read("user");
		user.addAll(read("pending"));
		for (String text : user) {
			replies.add(new Reply(text));
		}
		List<String> dev = read("dev");
		for (int i = 0; i < mStore.getInt("delivered", 0) && i < dev.size(); i++) {
			replies.add(new DevReply(dev.get(i)));
		}
		return replies;
	}

	public void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>();
		for (String text : read("pending")) {
			sent.add(new Reply(text));
		}
		List<String> dev = read("dev");
		int delivered = mStore.getInt("delivered", 0);
		final List<DevReply> received = new ArrayList<DevReply>();
		for (int i = delivered; i < dev.size(); i++) {
			received.add(new DevReply(dev.get(i)));
		}
		List<String> user = read("user");
		for (Reply reply : sent) {
			user.add(reply.getContent());
		}
		mStore.edit().putString("user", new JSONArray(user).toString()).remove("pending")
				.putInt("delivered", dev.size()).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSendUserReply(sent);
				listener.onReceiveDevReply(received);
			}
		});
	}

	private List<String> read(String key) {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(mStore.getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
