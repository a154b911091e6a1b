// Stand-in for a Umeng feedback reply from the developer (not served); see README "Stand-ins".
package com.umeng.fb.model;

public class DevReply extends Reply {

	public DevReply(String content) {
		super(content);
	}
}
