/*
 * Loads one page of comments on a status and hands it to a Handler. getCommentList issues a GET to
 * comments/show.json with the status id and page number. doInBackground extracts the comments
 * array and maps it to Comment objects with Gson. onPostExecute sends the list tagged with type.
 */
package com.weibo.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weibo.fansclub.R;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;
import com.weibo.sina.Comment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowCommentAsyncTask extends
		AsyncTask<String, Integer, List<Comment>> {

	private Handler handler;
	private Context context;
	private int type;
	/**
	 * Page of comments to request, sent in decimal; for example 2 becomes "2".
	 */
	private int currentpage;
	private Weibo weibo;
	private String id = "";

	public ShowCommentAsyncTask(Context context, Handler handler, int type,
			int currentpage, String id, Weibo weibo) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.currentpage = currentpage;
		this.id = id;
		this.weibo = weibo;
	}

	@Override
	protected List<Comment> doInBackground(String... params) {
		JSONObject json;
		String response;
		JSONArray commentArray;
		List<Comment> comments = null;
		try {
			response = getCommentList(weibo, id, currentpage);
			json = new JSONObject(response);
			// A reply without a comments array throws JSONException, and the list stays null.
			commentArray = json.getJSONArray("comments");
			Gson gson = new Gson();
			comments = gson.fromJson(commentArray.toString(),
					new TypeToken<List<Comment>>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			// Reports the server status code under R.id.weibo_exception. Returning null then makes
			// onPostExecute send a second message, with obj null, under type.
			Message message = handler.obtainMessage();
			message.obj = e.getStatusCode();
			message.what = R.id.weibo_exception;
			handler.sendMessage(message);
			e.printStackTrace();
			return null;
		}
		return comments;
	}

	private String getCommentList(Weibo weibo, String id, int page)
			throws WeiboException {
		String result = "";
		String access_token = "";
		String url = Weibo.SERVER + "comments/show.json";
		access_token = weibo.getAccessToken();
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("id", id);
		bundle.add("page", page + "");// 返回结果的页码
		result = weibo.request(context, url, bundle, "GET", access_token);
		Log.i("getCommentList", result);
		return result;
	}

	@Override
	protected void onPostExecute(List<Comment> result) {
		Message message = handler.obtainMessage();
		// obj is null on every failure path, so the Handler has to check it before use.
		message.obj = result;
		message.what = type;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}

}
