package net.quanotec.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import net.quanotec.utils.exception.HttpException;
import net.quanotec.utils.http.ResponseInfo;
import net.quanotec.utils.http.callback.RequestCallBack;
import net.quanotec.utils.http.client.HttpRequest;

/**
 * 异步网络请求
 */
public class HttpUtils {
	private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

	public void send(HttpRequest.HttpMethod method, String url, final RequestCallBack<String> callBack) {
		CLIENT.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				callBack.onSuccess(new ResponseInfo<String>(content));
			}

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(new HttpException(error), content);
			}
		});
	}
}
