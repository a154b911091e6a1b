/*
 * Subclasses get either the wrapped result or an HttpException with its message after a request.
 */
package net.quanotec.utils.http.callback;

import net.quanotec.utils.exception.HttpException;
import net.quanotec.utils.http.ResponseInfo;

/**
 * 请求回调, 在主线程执行
 */
public abstract class RequestCallBack<T> {
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
