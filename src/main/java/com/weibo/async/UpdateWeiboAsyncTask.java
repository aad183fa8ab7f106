/*
 * Posts a text status in the background and hands the parsed result to the caller's Handler.
 * doInBackground calls update, which builds the POST parameters, starts an AsyncWeiboRunner
 * request and blocks until its listener answers. The JSON reply is then mapped with Gson onto a
 * WeiboItem inside a WeiboItemWrap. onPostExecute sends that wrap as obj with what set to type, so
 * the caller tells replies apart by the type it passed in.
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
 *         发布文字微博类：
 *         </p>
 */
public class UpdateWeiboAsyncTask extends AsyncTask<String, Integer, WeiboItem.WeiboItemWrap> {
	private Context context;
	private Handler handler;
	private int type;

	private String status;// 要发布的微博文本内容
	private String lat;// 纬度
	private String lon;// 经度

	private Weibo weibo;

	/**
	 * The argument order puts lon before lat here, while update takes lat before lon, so callers
	 * must pass longitude first.
	 */
	public UpdateWeiboAsyncTask(Context context, Handler handler, int type,
			Weibo weibo, String status, String lon, String lat) {
		super();
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.status = status;
		this.weibo = weibo;
		this.lat = lat;
		this.lon = lon;
	}

	@Override
	protected WeiboItem.WeiboItemWrap doInBackground(String... params) {
		WeiboItem.WeiboItemWrap weiboItemWrap = new WeiboItem.WeiboItemWrap();
		try {
			JSONObject js = new JSONObject(update(weibo, status, lat, lon));
			Gson gson = new Gson();
			weiboItemWrap.weiboItem = gson.fromJson(js.toString(), WeiboItem.class);
			// A value of -1 marks success. A WeiboException stores the server status code instead,
			// and IO or JSON failures assign neither field of the wrap.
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
	 * Written by the listener's onComplete in update() and read back as that method's return value.
	 */
	private String rlt;

	/**
	 * 发布一条微博信息，返回服务器的响应内容；出错时抛出对应的异常。
	 */
	private String update(Weibo weibo, String status, String lat, String lon)
			throws MalformedURLException, IOException, WeiboException {

		String url = Weibo.SERVER + "statuses/update.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("status", status);
		// Coordinates are sent only when non-empty. TextUtils.isEmpty treats null and "" alike, so
		// a status without a location omits both keys.
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		// Cleared before each request so that a value left by an earlier call is not returned.
		rlt = "";
		// The runner answers on its own thread, so the call waits for the listener and rethrows a
		// failure, which doInBackground turns into statusCode.
		final CountDownLatch answered = new CountDownLatch(1);
		// A one-element array lets the anonymous listener record the exception. The latch's await
		// makes that write visible to this thread before it is read.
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
			// Wrapped as IOException so that an interrupted wait ends in doInBackground's
			// IOException branch.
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
		// Runs on the UI thread after doInBackground returns, and queues the wrap to the handler
		// under what = type.
		Message message = handler.obtainMessage();
		message.obj = result;
		message.what = type;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}
}
