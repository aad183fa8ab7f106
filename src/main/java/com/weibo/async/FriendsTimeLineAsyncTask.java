/*
 * Loads one page of the timeline of accounts the user follows and hands it to a Handler.
 * getFriendsTimeline issues a GET to statuses/friends_timeline.json with the uid and max_id.
 * doInBackground pulls the statuses array and total_number from the reply and maps the array to
 * WeiboItem objects with Gson. onPostExecute sends the list with the total count as arg1.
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
import com.weibo.sina.WeiboItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取关注用户的微博列表，可按max_id翻页
 */
public class FriendsTimeLineAsyncTask extends
		AsyncTask<String, Integer, List<WeiboItem>> {

	private Handler handler;
	private Context context;
	private int type;
	private Weibo weibo;
	private String uid = "";
	/**
	 * Paging cursor, sent as the max_id parameter in decimal; for example 0 becomes the string
	 * "0".
	 */
	private long max_id;
	/**
	 * Set only when total_number parses. Otherwise it keeps the int default 0, which onPostExecute
	 * still sends as arg1.
	 */
	private int totalCount;

	public FriendsTimeLineAsyncTask(Context context, Handler handler, int type,
			String uid, Weibo weibo , long max_id) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.uid = uid;
		this.weibo = weibo;
		this.max_id = max_id;
	}

	@Override
	protected List<WeiboItem> doInBackground(String... params) {
		JSONObject json;
		String response;
		List<WeiboItem> statuses = null;
		try {
			response = getFriendsTimeline(this.weibo , uid, max_id);
			json = new JSONObject(response);
			JSONArray array = json.getJSONArray("statuses");
			// Read before the mapping step, so a reply without total_number yields a null list
			// even when statuses was present.
			totalCount = json.getInt("total_number");
			Gson gson = new Gson();
			statuses = gson.fromJson(array.toString(),
					new TypeToken<List<WeiboItem>>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			// Sends a separate message, with what set to R.id.weibo_exception and the status code
			// as obj. onPostExecute still runs afterwards with null, so the Handler gets two
			// messages in that order.
			Message message = handler.obtainMessage();
			message.obj = e.getStatusCode();
			message.what = R.id.weibo_exception;
			handler.sendMessage(message);
			e.printStackTrace();
			return null;
		}
		return statuses;
	}

	private String getFriendsTimeline(Weibo weibo , String uid, long max_id) throws WeiboException {
		String result = "";
		String access_token = "";
		String url = Weibo.SERVER + "statuses/friends_timeline.json";
		access_token = weibo.getAccessToken();
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("uid", uid);
		bundle.add("max_id", max_id+"");
		result = weibo.request(context, url, bundle, "GET", access_token);
		Log.i("getFriendsTimeline", result);
		return result;
	}

	@Override
	protected void onPostExecute(List<WeiboItem> result) {
		Message message = handler.obtainMessage();
		message.obj = result;
		message.what = type;
		message.arg1 = totalCount;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}

}
