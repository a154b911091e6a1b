/*
 * Carries one request result of type T in a final public field.
 */
package net.quanotec.utils.http;

/**
 * 请求结果
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
