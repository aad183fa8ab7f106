/*
 * Runs the timeline request on a background thread through getUserTimeline, parses the "statuses"
 * array with Gson and stores total_number for onPostExecute. onPostExecute then runs on the UI
 * thread and posts the list. A WeiboException adds an earlier message under R.id.weibo_exception
 * carrying the status code.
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

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the statuses of user uid up to max_id and sends the list to the handler as obj, with
 * the server's total as arg1, under what = type.
 */
public class UserTimeLineAsyncTask extends AsyncTask<String, Integer, List<WeiboItem>> {
	private Context context;
	private Handler handler;
	private int type;
	private long max_id;
	private String uid = "";
	private Weibo weibo;
	/**
	 * Set on the background thread and read in onPostExecute. It stays 0 when the request fails or
	 * the key is absent.
	 */
	private int totalCount;

	public UserTimeLineAsyncTask(Context context, Handler handler, int type,
			String uid, Weibo weibo,long max_id) {
		super();
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.uid = uid;
		this.weibo = weibo;
		this.max_id=max_id;
	}

	@Override
	protected List<WeiboItem> doInBackground(String... params) {
		List<WeiboItem> statuses = null;
		try {
			JSONObject js = new JSONObject(getUserTimeline(weibo, uid,max_id));
			JSONArray array = js.getJSONArray("statuses");
			// Read before the statuses are parsed, so a missing total_number raises JSONException
			// and leaves statuses null.
			totalCount = js.getInt("total_number");
			Gson gson = new Gson();
			Type type = new TypeToken<List<WeiboItem>>(){}.getType();
			statuses = gson.fromJson(array.toString(), type);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			// The status code is sent as obj under R.id.weibo_exception. The null return still
			// makes onPostExecute send a second message under type with a null list.
			Message message = handler.obtainMessage();
			message.obj = e.getStatusCode();
			message.what = R.id.weibo_exception;
			handler.sendMessage(message);
			e.printStackTrace();
			return null;
		}
		return statuses;
	}

	private String getUserTimeline(Weibo weibo, String uid,long max_id)
			throws WeiboException {
		String url = Weibo.SERVER + "statuses/user_timeline.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("uid", uid);
		// max_id is sent as its decimal string, for example 0 becomes "0", so a value is always
		// present in the request.
		bundle.add("max_id", max_id+"");
		String getUserTimeline = weibo.request(context, url, bundle, "GET",
				weibo.getAccessToken());
		Log.i("getUserTimeline", getUserTimeline);
		return getUserTimeline;
	}

	@Override
	protected void onPostExecute(List<WeiboItem> result) {
		// Sent even after a failure, so obj may be null and arg1 0.
		Message message = handler.obtainMessage();
		message.obj = result;
		message.what = type;
		message.arg1 = totalCount;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}
}
