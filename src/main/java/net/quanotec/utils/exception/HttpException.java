/*
 * Checked exception that carries a lower-level cause, such as HttpUtils' IOException.
 */
package net.quanotec.utils.exception;

/**
 * 网络请求异常
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(Throwable cause) {
		super(cause);
	}
}
