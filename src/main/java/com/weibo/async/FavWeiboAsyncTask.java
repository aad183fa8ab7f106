/*
 * Adds a status to the user's favorites in the background and passes the outcome to a Handler.
 * favoWeibo POSTs the status id to favorites/create.json. doInBackground maps the reply into a
 * WeiboItem inside a WeiboItemWrap. onPostExecute sends that wrap to the Handler tagged with type.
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

public class FavWeiboAsyncTask extends AsyncTask<String, Integer,WeiboItemWrap> {

	private Handler handler;
	private Context context;
	private int type;
	private Weibo weibo;
	/**
	 * Status id, sent unchanged as the id parameter.
	 */
	private String id = "";

	public FavWeiboAsyncTask(Context context, Handler handler, int type,
			Weibo weibo, String id) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.weibo = weibo;
		this.id = id;
	}

	@Override
	protected WeiboItemWrap doInBackground(String... params) {
		// This wrap is returned on every caught path, so the obj that reaches the Handler is never
		// null. statusCode -1 marks success, and a WeiboException replaces it with the server
		// status code.
		WeiboItemWrap weiboItemWrap = new WeiboItemWrap();
		JSONObject json;
		String response;
		try {
			response = favoWeibo(weibo, id);
			json = new JSONObject(response);
			Gson gson = new Gson();
			// The whole reply object is mapped onto WeiboItem, not a nested field.
			WeiboItem status = gson.fromJson(json.toString(),
					new TypeToken<WeiboItem>() {
					}.getType());
			weiboItemWrap.weiboItem = status;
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

	private String favoWeibo(Weibo weibo, String id)
			throws MalformedURLException, IOException, WeiboException {
		String result = "";
		String access_token = "";
		String url = Weibo.SERVER + "favorites/create.json";
		access_token = weibo.getAccessToken();
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("id", id);
		// The access token from the Weibo instance authorizes the POST, and source carries the app
		// key.
		result = weibo.request(context, url, bundle, "POST", access_token);
		Log.i("favoWeibo", result);
		return result;
	}

	@Override
	protected void onPostExecute(WeiboItemWrap result) {
		Message message = handler.obtainMessage();
		message.obj = result;
		message.what = type;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}

}
