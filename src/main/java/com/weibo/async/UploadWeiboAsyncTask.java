/*
 * Posts a status with a picture in the background and delivers the parsed reply to the caller's
 * Handler. doInBackground calls upload, which adds the picture path, text and optional coordinates
 * to the parameters and sends a POST through AsyncWeiboRunner. It then waits on a latch until the
 * listener reports a response or an exception. The reply is mapped by Gson onto a WeiboItem inside
 * a WeiboItemWrap, and onPostExecute sends that wrap as obj with what = type.
 */
package com.weibo.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;
import com.weibo.sina.WeiboItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         <p>
 *         发布图片微博类：
 *         </p>
 */
public class UploadWeiboAsyncTask extends
		AsyncTask<String, Integer, WeiboItem.WeiboItemWrap> {
	private Context context;
	private Handler handler;
	private int type;
	private String mPicPath;// 要发布的微博图片路径
	private String status;// 要发布的微博文本内容
	private String lat;// 纬度
	private String lon;// 经度

	private Weibo weibo;

	/**
	 * Longitude comes before latitude in this signature, while upload takes lat before lon.
	 */
	public UploadWeiboAsyncTask(Context context, Handler handler, int type,
			Weibo weibo, String mPicPath, String status, String lon, String lat) {
		super();
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.mPicPath = mPicPath;
		this.status = status;
		this.weibo = weibo;
		this.lat = lat;
		this.lon = lon;
	}

	@Override
	protected WeiboItem.WeiboItemWrap doInBackground(String... params) {
		WeiboItem.WeiboItemWrap weiboItemWrap = new WeiboItem.WeiboItemWrap();
		try {
			JSONObject js = new JSONObject(upload(weibo, mPicPath, status, lat,
					lon));
			Gson gson = new Gson();
			weiboItemWrap.weiboItem = gson.fromJson(js.toString(), WeiboItem.class);
			// A value of -1 marks success. A WeiboException stores the server status code instead,
			// and IO or JSON failures leave both fields unassigned here.
			weiboItemWrap.statusCode = -1;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			weiboItemWrap.statusCode = e.getStatusCode();
			e.printStackTrace();
		}
		return weiboItemWrap;
	}

	/**
	 * Written by the listener's onComplete in upload() and returned by that method.
	 */
	private String rlt;

	private String upload(Weibo weibo, String pic_path, String status,
			String lat, String lon) throws MalformedURLException, IOException,
			WeiboException {

		String url = Weibo.SERVER + "statuses/upload.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		// The picture is passed as its path string under "pic". Unlike lon and lat, it is added
		// even when empty or null.
		bundle.add("pic", pic_path);
		bundle.add("status", status);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}

		// Reset before each request so that a response from an earlier call is not handed back.
		rlt = "";
		// The runner answers on its own thread, so the call waits for the listener and rethrows a
		// failure, which doInBackground turns into statusCode.
		final CountDownLatch answered = new CountDownLatch(1);
		// The listener stores its exception in this one-element array. The latch's await makes the
		// write visible to this thread before the checks below.
		final Exception[] failure = new Exception[1];
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(context, url, bundle, "POST",
				new AsyncWeiboRunner.RequestListener() {

					@Override
					public void onIOException(IOException e) {
						failure[0] = e;
						answered.countDown();
					}

					@Override
					public void onError(WeiboException e) {
						failure[0] = e;
						answered.countDown();
					}

					@Override
					public void onComplete(String response) {
						rlt = response;
						answered.countDown();
					}
				});
		try {
			answered.await();
		} catch (InterruptedException e) {
			// An interrupted wait is turned into IOException, which doInBackground catches and
			// logs.
			throw new IOException(e);
		}
		if (failure[0] instanceof IOException) {
			throw (IOException) failure[0];
		}
		if (failure[0] instanceof WeiboException) {
			throw (WeiboException) failure[0];
		}
		return rlt;
	}

	@Override
	protected void onPostExecute(WeiboItem.WeiboItemWrap result) {
		// Runs on the UI thread and queues the wrap to the handler, with what set to the type
		// given at construction.
		Message message = handler.obtainMessage();
		message.obj = result;
		message.what = type;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}
}
