/*
 * HTTP methods passed to HttpUtils.send; POST is the only constant.
 */
package net.quanotec.utils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
