/*
 * Fetches a single status by id and delivers it to a Handler. getWeiboDetail issues a GET to
 * statuses/show.json. doInBackground maps the reply object onto a WeiboItem with Gson and returns
 * it inside a WeiboItemWrap. onPostExecute sends the wrap tagged with type.
 */
package com.weibo.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;
import com.weibo.sina.WeiboItem;
import com.weibo.sina.WeiboItem.WeiboItemWrap;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取完整的微博内容
 */
public class ShowWeiboAsyncTask extends
		AsyncTask<String, Integer, WeiboItemWrap> {

	private Handler handler;
	private Context context;
	private int type;
	private Weibo weibo;
	/**
	 * Numeric status id, turned into its decimal string for the request; for example 123L becomes
	 * "123".
	 */
	private long id;

	public ShowWeiboAsyncTask(Context context, Handler handler, int type,
			long id,Weibo weibo) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.id = id;
		this.weibo = weibo;
	}

	@Override
	protected WeiboItemWrap doInBackground(String... params) {
		// This wrap is returned on every caught path. statusCode -1 marks a parsed item, and a
		// WeiboException stores the server status code. Other caught failures leave the wrap as it
		// was created.
		WeiboItemWrap weiboItemWrap = new WeiboItemWrap();
		JSONObject json;
		String response;
		try {
			response = getWeiboDetail(weibo, id);
			json = new JSONObject(response);
			Gson gson = new Gson();
			WeiboItem status = gson.fromJson(json.toString(),
					new TypeToken<WeiboItem>() {
					}.getType());
			weiboItemWrap.weiboItem = status;
			// Set after weiboItem, so -1 is reached only once parsing has finished.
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

	private String getWeiboDetail(Weibo weibo, long id)
			throws MalformedURLException, IOException, WeiboException {
		String result = "";
		String access_token = "";
		String url = Weibo.SERVER + "statuses/show.json";
		access_token = weibo.getAccessToken();
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("id", id + "");
		result = weibo.request(context, url, bundle, "GET", access_token);
		Log.i("getWeiboDetail", result);
		return result;
	}

	@Override
	protected void onPostExecute(WeiboItemWrap result) {
		Message message = handler.obtainMessage();
		// The Handler receives the wrap and must read statusCode to tell success from failure.
		message.obj = result;
		message.what = type;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}

}
