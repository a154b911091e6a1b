// Stand-in for a Umeng feedback reply (not served); see README "Stand-ins".
package com.umeng.fb.model;

public class Reply {
	protected final String content;

	public Reply(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
