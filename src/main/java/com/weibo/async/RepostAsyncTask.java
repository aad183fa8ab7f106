/*
 * Reposts a status in the background, with optional added text and an optional comment, and
 * delivers the outcome to a Handler. repost POSTs to statuses/repost.json. doInBackground parses
 * the reply into a WeiboItem and wraps it with a status code. onPostExecute sends the wrap tagged
 * with type.
 */
package com.weibo.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
 * 转发微博
 */
public class RepostAsyncTask extends AsyncTask<String, Integer, WeiboItemWrap> {

	private Handler handler;
	private Context context;
	private int type;
	private Weibo weibo;
	private String id = "";
	/**
	 * Optional text added to the repost. If it is null or empty, the status parameter is left out.
	 */
	private String status;
	/**
	 * Sent as the is_comment parameter in decimal; for example 1 becomes "1".
	 */
	private int isComment;

	public RepostAsyncTask(Context context, Handler handler, int type,
			Weibo weibo, String status, String id,int isComment) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.status = status;
		this.weibo = weibo;
		this.id = id;
		this.isComment = isComment;
	}

	@Override
	protected WeiboItemWrap doInBackground(String... params) {
		WeiboItemWrap weiboItemWrap = new WeiboItemWrap();
		JSONObject json;
		String response;
		try {
			response = repost(weibo, status, id, isComment);
			json = new JSONObject(response);
			Gson gson = new Gson();
			// This local status shadows the String field of the same name. Here only the parsed
			// WeiboItem is used.
			WeiboItem status = gson.fromJson(json.toString(),
					new TypeToken<WeiboItem>() {
					}.getType());
			weiboItemWrap.weiboItem = status;
			// -1 marks success. A WeiboException instead writes the server status code and leaves
			// weiboItem unset.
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

	private String repost(Weibo weibo, String status, String id ,int isComment)
			throws MalformedURLException, IOException, WeiboException {
		String result = "";
		String access_token = "";
		String url = Weibo.SERVER + "statuses/repost.json";
		access_token = weibo.getAccessToken();
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		if (!TextUtils.isEmpty(status))
			bundle.add("status", status);
		bundle.add("id", id);
		bundle.add("is_comment", isComment+"");
		// The POST is authorized with the access token from the Weibo instance, and source carries
		// the app key.
		result = weibo.request(context, url, bundle, "POST", access_token);
		Log.i("repost", result);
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
