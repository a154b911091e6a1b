/*
 * Runs a blocking HTTP request on a shared thread pool and hands the result to a RequestCallBack
 * on the main looper. send builds a Handler for the main looper and queues a task that calls
 * request. The task then posts either onSuccess, carrying the UTF-8 body in a ResponseInfo, or
 * onFailure, carrying the IOException wrapped in an HttpException. request reads the whole body
 * into memory.
 */
package net.quanotec.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quanotec.utils.exception.HttpException;
import net.quanotec.utils.http.ResponseInfo;
import net.quanotec.utils.http.callback.RequestCallBack;
import net.quanotec.utils.http.client.HttpRequest;

/**
 * 异步网络请求, 结果在主线程回调
 */
public class HttpUtils {
	/**
	 * A cached pool makes threads on demand and reuses idle ones; being static, it is shared by
	 * every instance.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
		// The Handler is bound to getMainLooper, so callbacks reach the main thread whichever
		// thread calls send.
		final Handler handler = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String result = request(method, url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(result));
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		});
	}

	private static String request(HttpRequest.HttpMethod method, String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method.name());
		// Enabling output and closing the stream at once sends the request with an empty body
		// before the response is read.
		con.setDoOutput(true);
		con.getOutputStream().close();
		// For error status codes HttpURLConnection throws an IOException here, so those also end
		// in onFailure.
		InputStream in = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at end of stream; each pass copies up to 4096 bytes.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		// Decodes as UTF-8 whatever charset the response declares.
		return out.toString("UTF-8");
	}
}
