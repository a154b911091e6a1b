/*
 * Wraps the app's server calls for a typed result T. Subclasses implement success and failure,
 * while request and uploadFile decode the JSON reply into T using a caller-supplied Type. request
 * posts asynchronously through HttpUtils, while uploadFile sends a multipart file synchronously on
 * the calling thread with HttpURLConnection. A reply succeeds only when its boolean result field
 * is true, and then its content field is decoded. The context given to setContext is static and
 * shared by all instances, and it is used only for a toast when request fails.
 */
package net.quanotec.app.freePai.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.utils.JsonDecoder;
import net.quanotec.utils.HttpUtils;
import net.quanotec.utils.exception.HttpException;
import net.quanotec.utils.http.ResponseInfo;
import net.quanotec.utils.http.callback.RequestCallBack;
import net.quanotec.utils.http.client.HttpRequest;

import org.json.JSONObject;

public abstract class API<T> {
	private HttpUtils mHttpUtils;
	/**
	 * Static, so a single setContext call affects every API instance; while it is null, failures
	 * show no toast.
	 */
	private static Context mContext;
	private static final String TAG = "API";
	
	{
		mHttpUtils = new HttpUtils();
	}
	
	public abstract void success(T response);
	public abstract void failure(HttpException e, String errormsg);
	
	public void request(String action, Map<String,String> params,final Type type){
		// Action and parameters are built into the URL itself; the POST carries no form body.
		String api = Constants.URL.getAPI(action, params);
		d(api);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, api,new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException e, String errormsg) {
				failure(e,errormsg);
				if (mContext != null){
					Toast.makeText(mContext, mContext.getString(R.string.admin_promp), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String response = info.result;
				if(response != null){
					try{
						JSONObject json = new JSONObject(response);
						d(response);
						if (json != null && json.getBoolean("result")){
							String result = json.getString("content");
							// Empty content is replaced with [] so the decoder always receives
							// valid JSON.
							if (result == null || result.isEmpty()){
								result = "[]";
							}
							T t = JsonDecoder.jsonToObject(result, type);
							if (t != null){
								success(t);
							}else{
								// A null decode is reported as a failure with neither an exception
								// nor a message.
								failure(null, null);
							}
						}else{
							d(""+json.get("code"));
							// When result is false, the server's code field, turned into a string,
							// becomes the error message.
							failure(null, ""+json.get("code"));
						}
					}catch (Exception e) {
						d(e.getMessage());
						failure(null, e.getMessage());
					}
				}else{
					d("no response");
					failure(null, "no response");
				}
			}
		});
	}
	
	/**
	 * Blocks on network I/O, so it cannot run on Android's main thread; the file at path
	 * uploadFile is sent under the name newName.
	 */
	public void uploadFile(String uploadFile,String newName,Type type){
		try{
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			Map<String, String> map = new HashMap<String, String>();
			map.put("command","ChangPortrait");
			// Needs a cached account; the uid travels in the query string, not in the multipart
			// body.
			map.put("uid",Constants.CACHE.ACCOUNT.getId()+"");
			URL url = new URL(Constants.URL.getAPI("api",map));
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			// multipart body with a single file part
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; "+"name=\"file1\";filename=\"" + newName +"\"" + end);
			ds.writeBytes(end);
			FileInputStream fStream = new FileInputStream(uploadFile);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// Streams the file in 1024-byte chunks straight into the request body.
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			// The closing boundary is the boundary followed by two hyphens, which ends the
			// multipart body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();
			// Reading the input stream completes the request and waits for the whole reply, byte
			// by byte.
			InputStream is = con.getInputStream();
			int ch;
			StringBuffer b =new StringBuffer();
			while( (ch = is.read()) != -1){
				b.append((char)ch);
			}
			String response = b.toString().trim();
			if(response != null){
				try{
					JSONObject json = new JSONObject(response);
					d(response);
					if (json.getBoolean("result")){
						// Unlike request, content is read through jsonGetValue and an empty value
						// is not replaced with [].
						String result = JsonDecoder.jsonGetValue(response, "content");
						T list = JsonDecoder.jsonToObject(result,type);
						success(list);
					}else{
						d("json error");
						failure(null, JsonDecoder.jsonGetValue(response, "content"));
					}
				}catch (Exception e) {
					d(e.getMessage());
					failure(null, e.getMessage());
				}
			}else{
				d("no response");
				failure(null, "no response");
			}
			ds.close();
		}catch(Exception e){
			failure(null, e.getMessage());
		}
		
	}

	public Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		API.mContext = context;
	}
	
	public void i(String msg){
		if (msg != null){
			Log.i(TAG, msg);
		}
	}
	
	public void d(String msg){
		if (msg != null){
			Log.d(TAG, msg);
		}
	}
	
	public void e(String msg){
		if (msg != null){
			Log.e(TAG, msg);
		}
	}
	
}
