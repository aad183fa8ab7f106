/*
 * Posts a comment on a status in the background and reports the outcome to a Handler. The
 * constructor captures every request input. doInBackground calls commentWeibo to POST to
 * comments/create.json, maps the reply with Gson into a WeiboItem and puts it in a WeiboItemWrap.
 * onPostExecute then runs on the main thread and hands the wrap to the Handler, tagged with the
 * caller's type.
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

public class CommentAsyncTask extends AsyncTask<String, Integer, WeiboItemWrap> {

	private Handler handler;
	private Context context;
	private int type;
	private Weibo weibo;
	private String comment = "";
	private String id = "";
	/**
	 * Sent as the comment_ori parameter in decimal, so 1 becomes the string "1".
	 */
	private int isRepost;

	public CommentAsyncTask(Context context, Handler handler, int type,
			Weibo weibo, String comment, String id,int isRepost) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.comment = comment;
		this.weibo = weibo;
		this.id = id;
		this.isRepost = isRepost;
	}

	@Override
	protected WeiboItemWrap doInBackground(String... params) {
		// This wrap is returned on every caught path. On success it holds the parsed item with
		// statusCode -1. A WeiboException stores the server status code instead. The other caught
		// failures leave the wrap as it was created.
		WeiboItemWrap weiboItemWrap = new WeiboItemWrap();
		JSONObject json;
		String response;
		try {
			response = commentWeibo(weibo, comment, id, isRepost);
			json = new JSONObject(response);
			Gson gson = new Gson();
			// The reply goes through JSONObject first, so a reply that is not a JSON object fails
			// with JSONException before Gson runs.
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

	private String commentWeibo(Weibo weibo, String comment, String id, int isRepost)
			throws MalformedURLException, IOException, WeiboException {
		String result = "";
		String access_token = "";
		String url = Weibo.SERVER + "comments/create.json";
		access_token = weibo.getAccessToken();
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		// A null or empty comment leaves the comment parameter out of the request.
		if(!TextUtils.isEmpty(comment))
			bundle.add("comment", comment);
		bundle.add("id", id);
		bundle.add("comment_ori", isRepost+"");// 当评论转发微博时,是否评论给原微博
		result = weibo.request(context, url, bundle, "POST", access_token);
		Log.i("commentWeibo", result);
		return result;
	}

	@Override
	protected void onPostExecute(WeiboItemWrap result) {
		Message message = handler.obtainMessage();
		message.obj = result;
		// type is the only value that tells the Handler which request this reply belongs to.
		message.what = type;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}

}
