/*
 * Runs the app's HTTP calls on a shared two-thread pool. The do*Request methods queue a task that
 * builds an Apache HttpClient request, and request() executes it and reads the whole reply as
 * text. setCallbackData then wraps that text in a SendData envelope, reparses it through
 * ReceiveData and pushes the resulting NetData to NetReceiver. Avatar upload and download use
 * HttpURLConnection instead and report to a caller-supplied Handler through sendMessage. With two
 * threads, replies can reach NetReceiver in a different order from the calls.
 */
package com.meldelin.app.ivycamera.server;

import android.os.Handler;
import android.os.Message;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.receiver.NetReceiver;
import com.meldelin.creative.library.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class NetRequest {
	private static final String TAG = NetRequest.class.getSimpleName();
	private static NetRequest mInstance;
	
	/**
	 * Two worker threads: at most two transfers run at once, and further tasks wait in the pool's
	 * queue.
	 */
	private ExecutorService mThreadPool;
	
	private NetRequest(){
		mThreadPool = Executors.newFixedThreadPool(2);
	}
	
	public static NetRequest getInstance(){
		if(mInstance == null)
			mInstance = new NetRequest();
		
		return mInstance;
	}
	
	/**
	 * synchronized covers only the submit; the request itself runs later on a pool thread, so this
	 * returns at once and the reply arrives through NetReceiver.
	 */
	public synchronized void doGetRequest(final String url){
		mThreadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				HttpGet get = new HttpGet(url);
				request(url, get);
			}
		});
	}
	
	public synchronized void doPostRequest(final String url, final String data){
		
		mThreadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.d(TAG, "do post, data: "+data);
				HttpPost post = new HttpPost(url);
				// A null data sends the POST with no entity and no Content-Type; if building the
				// entity fails, the request still goes out without a body.
				if(data != null){
					try {
						post.setEntity(new StringEntity(data, "UTF-8"));
						post.addHeader("Content-Type", "application/json; charset=UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				request(url, post);
			}
		});
	}
	
	public synchronized void doPutRequest(final String url, final String data){
		
		mThreadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.d(TAG, "do put, data: "+data);
				HttpPut put = new HttpPut(url);
				if(data != null){
					try {
						put.setEntity(new StringEntity(data, "UTF-8"));
						put.addHeader("Content-Type", "application/json; charset=UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				request(url, put);
			}
		});
	}
	
	public synchronized void doDeleteRequest(final String url){
		mThreadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				HttpDelete delete = new HttpDelete(url);
				request(url, delete);
			}
		});
	}
	
	/**
	 * Uses a fresh DefaultHttpClient per call and shuts its connection manager down in finally, so
	 * nothing is pooled between calls. content stays null on any failure except a connect timeout,
	 * and setCallbackData runs either way.
	 */
	private void request(String url, HttpUriRequest request){
		LogUtil.d(TAG, "request url: "+url+", method: "+request.getMethod());
		String content = null;
		HttpClient httpClient = new DefaultHttpClient();
		//设置连接超时和 Socket 超时
		HttpParams httpParameters = httpClient.getParams();
		// 30000 ms each, so a stalled server can hold one of the two pool threads for about 30 s
		// before the connect or a read gives up.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			HttpResponse resp = httpClient.execute(request);
			HttpEntity entity = resp.getEntity();
			is = entity.getContent();
			if (is != null) {
				baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				content = new String(baos.toByteArray());
			}
		} catch (Exception e) {
			// A connect timeout is reported to the receiver as an error response
			if(e instanceof ConnectTimeoutException){
				try {
					JSONObject obj = new JSONObject();
					obj.put("result_msg", Utils.getString(R.string.common_connect_timeout));
					// Any code other than "0" makes NetData.getResult() false; every other
					// exception is swallowed and leaves content null.
					obj.put("result_code", "10000");
					content = obj.toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		finally{
			if(baos != null){
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
		
		LogUtil.d(TAG, "response: "+content);
		// A null content still produces a callback: SendData then emits an empty body, so the
		// NetData carries a module but getResult() is false.
		setCallbackData(url, content);
	}
	
	private void setCallbackData(String url, String content){
		String action = null;
		// The module is the last path segment with any query cut off: a URL ending
		// "/user/login?id=5" gives "login". A "?" before the last slash is ignored, and with no
		// slash past index 0 the module stays null.
		int nLastIndex = url.lastIndexOf("/");
		int qLastIndex = url.lastIndexOf("?");
		if(nLastIndex > 0){
			if(qLastIndex > 0 && qLastIndex > nLastIndex)
				action = url.substring(nLastIndex+1, qLastIndex);
			else
				action = url.substring(nLastIndex+1);
		}
		SendData tmpData = new SendData();
		tmpData.setModule(action);
		JSONObject body = null;
		try {
			if (content != null)
				body = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tmpData.setBody(body);
		// The reply JSON becomes the envelope's body, so its result_code, result_msg and data land
		// under body, where NetData looks for them; a reply that is not a JSON object yields an
		// empty body.
		ReceiveData receiveData = new ReceiveData(tmpData.getObject());
		NetData netData = receiveData.getNetData();
		NetReceiver.getInstance().updateNetData(netData);
	}
	
	/**
	 * A null or empty path returns without posting any message, unlike downloadAvatar. Otherwise
	 * msg.obj is the server's reply string, or null when the file is missing, the status is not
	 * 200 or the upload fails.
	 */
	public synchronized void uploadAvatar(final Handler handler, final int what, final String path){
		if(path == null || path.length() == 0)
			return;
		mThreadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				String result = uploadAvatar(path);
				sendMessage(handler, what, result);
			}
		});
	}
	
	public synchronized void downloadAvatar(final Handler handler, final int what, final String urlPath, final String savePath){
		if(urlPath == null || urlPath.length() == 0 || savePath == null || savePath.length() == 0){
			// Invalid arguments are answered synchronously on the calling thread with Boolean
			// false, before anything is queued.
			sendMessage(handler, what, false);
			return;
		}
		
		mThreadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				Boolean result = downloadImage(urlPath, savePath);
				sendMessage(handler, what, result);
			}
		});
	}
	
	/**
	 * msg.obj is a String or null from an upload and a Boolean from a download; the Handler
	 * delivers it on its own looper thread.
	 */
	private void sendMessage(Handler handler, int what, Object result){        
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = result;
        handler.sendMessage(msg);
    }
	
	/**
	 * Sends the file at path as one multipart part named "avatar" to the configured upload URL,
	 * passing the stored login token as access_token in the query. Returns the raw reply text on
	 * HTTP 200 and null otherwise.
	 */
	private String uploadAvatar(String path){
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		String result = null;
		HttpURLConnection httpURLConnection = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
        try {
    		String pre = "--", end = "\r\n", twoHyphens = pre;
            String key = "avatar";
            String boundary = UUID.randomUUID().toString();	
            
            String token =MySharedPreference.getInstance().getStringValue("user_login_token");
            // Setting "avatar_upload_url" (default: the vendor's CDN) names where avatars go.
            String uploadUrl = MySharedPreference.getInstance().getStringValue("avatar_upload_url");
            String strUrlPath= (uploadUrl == null ? "https://cdn.example/uploadAvatar.do" : uploadUrl) + "?access_token="+token; 
        	URL url=new URL(strUrlPath); 
    		httpURLConnection = (HttpURLConnection)url.openConnection();
    		httpURLConnection.setDoOutput(true);
    		httpURLConnection.setDoInput(true);
    		httpURLConnection.setRequestMethod("POST");
    		httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;;boundary=" + boundary);
    		
    		dos = new DataOutputStream(
    				httpURLConnection.getOutputStream());
    		dis = new DataInputStream(new FileInputStream(file));
    		StringBuilder sb = new StringBuilder();
    		// Body layout: "--boundary" CRLF, the part headers, a blank line, the file bytes,
    		// CRLF, then the closing "--boundary--" CRLF.
    		sb.append(twoHyphens).append(boundary).append(end);
    		sb.append("Content-Disposition: form-data; name=\"").append(key)
    				.append("\"; filename=\"").append(file.getName()).append("\"")
    				.append(end);
    		sb.append("Content-Type:  image/gif;").append(end);
    		sb.append(end);
    		dos.write(sb.toString().getBytes());

    		byte[] buffer = new byte[1024];
    		int len = 0;
    		while ((len = dis.read(buffer)) != -1) {
    			dos.write(buffer, 0, len);
    		}
    		
    		dos.write(end.getBytes());
    		dos.write((twoHyphens + boundary + twoHyphens + end).getBytes());
    		dis.close();
    		dos.close();

    		if (httpURLConnection.getResponseCode() == 200) {
    			InputStream ips = httpURLConnection.getInputStream();
    			StringBuffer sbs = new StringBuffer();
    			int ss;
    			while ((ss = ips.read()) != -1) {
    				sbs.append((char) ss);
    			}
    			result = sbs.toString();
				ips.close();
    		}
    		
    		httpURLConnection.disconnect();

        } catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		closeQuietly(dis);
    		closeQuietly(dos);
    		if (httpURLConnection != null) httpURLConnection.disconnect();
    	}
		
        LogUtil.e(TAG, "ret:"+result);
		return result;
	}
	
	 /**
	  * Saves the body of a GET to path and returns true only on HTTP 200 with the whole stream
	  * copied; any other status or an exception returns false. Only a 5 s connect timeout is set,
	  * so reads use the connection's default.
	  */
	 private boolean downloadImage(String strUrlPath, String path) {
		 File file = new File(path);
		 HttpURLConnection conn = null;
		 InputStream is = null;
		 FileOutputStream fos = null;
		 try {
			 URL url = new URL(strUrlPath);
			 conn = (HttpURLConnection) url.openConnection();
			 conn.setConnectTimeout(5 * 1000);// 设置超时时间
			 conn.setRequestMethod("GET");// 设置请求方法
			 conn.setDoInput(true);
			 if (conn.getResponseCode() == 200) {
				 is = conn.getInputStream();
				 
				 fos = new FileOutputStream(file);
				 byte[] buffer = new byte[1024];
				 int len = 0;
				 while ((len = is.read(buffer)) != -1) {
					 fos.write(buffer, 0, len);
				 }
				 if (fos != null) {fos.close();}
				 if (is != null) {is.close();}
				 if (conn != null) {conn.disconnect();}
				 
				 return true;
			 }
		 } catch (MalformedURLException e) {
			 e.printStackTrace();
		 } catch (Exception e) {
			 e.printStackTrace();
		 } finally {
			 closeQuietly(fos);
			 closeQuietly(is);
			 if (conn != null) {conn.disconnect();}
		 }
		 return false;
	 }

	/**
	 * Null-tolerant close that prints an IOException rather than throwing it, so cleanup in
	 * finally blocks cannot mask the method's result.
	 */
	private static void closeQuietly(Closeable c){
		if(c != null){
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	 
	/**
	 * Returns true without any transfer when a non-empty file already exists at savePath.
	 * Otherwise it copies the body on HTTP 200 and returns true only after the copy and flush
	 * complete; a non-200 status returns false before the file is created.
	 */
	private boolean downloadFile(String strUri, String savePath){
		File tmp = new File(savePath);
		if(tmp.exists() && tmp.length() > 0)
			return true;
		
		boolean ret = false;
		InputStream in = null;
		BufferedOutputStream out = null;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(strUri);
			conn = (HttpURLConnection)url.openConnection();
				
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
			{
				return ret;
			}

			out = new BufferedOutputStream(new FileOutputStream(tmp));
			in = conn.getInputStream();
			
			int size = 0;
			byte[] bytes = new byte[1024];
			while ((size = in.read(bytes)) != -1)
			{
				out.write(bytes, 0, size);
			}
			out.flush();
			ret = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (conn != null)
			{
				conn.disconnect();
			}
		}
			
		return ret;
	}
	
	/**
	 * Builds request extras: addParams appends key=value pairs to a query string and addJsonData
	 * collects fields in a JSONObject. As an inner class it needs a NetRequest instance to create,
	 * e.g. NetRequest.getInstance().new HttpParam().
	 */
	public class HttpParam{
		
		private String mParams;
		
		private JSONObject mJsonData;
		
		public void addParams(String key, Object value){
			String tmp = key+"="+value; 
			// The first pair starts the string with "?" and later ones join with "&": adding id=5
			// then n=a gives "?id=5&n=a". getParams returns null until a pair is added.
			if(mParams == null)
				mParams = "?"+tmp;
			else
				mParams += "&"+tmp;
		}
		
		public String getParams(){
			return mParams;
		}
		
		public void addJsonData(String key, Object value){
			if(mJsonData == null)
				mJsonData = new JSONObject();
			
			try {
				mJsonData.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public Object getJsonData(){
			return mJsonData;
		}
		
	}
}
