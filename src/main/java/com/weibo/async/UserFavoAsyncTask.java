/*
 * Fetches one page of the current user's favorites in the background and passes the parsed list to
 * the caller's Handler. doInBackground gets the JSON from getUserFavo, reads the "favorites" array
 * and total_number, and maps the array with Gson onto Favorites objects. onPostExecute sends the
 * list as obj, the total as arg1 and type as what. A WeiboException first sends a separate message
 * under R.id.weibo_exception.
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
import com.weibo.sina.Favorites;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         <p>
 *         获取当前用户的收藏列表
 *         </p>
 */
public class UserFavoAsyncTask extends
		AsyncTask<String, Integer, List<Favorites>> {
	private Context context;
	private Handler handler;
	private int type;
	private int page;
	private String uid = "";
	private Weibo weibo;
	/**
	 * Filled from total_number on the background thread and sent as arg1. It stays 0 if the
	 * request fails or the key is missing.
	 */
	private int totalCount;

	public UserFavoAsyncTask(Context context, Handler handler, int type,
			String uid, Weibo weibo, int page) {
		super();
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.uid = uid;
		this.weibo = weibo;
		this.page = page;
	}

	@Override
	protected List<Favorites> doInBackground(String... params) {
		List<Favorites> favorites = null;
		try {
			JSONObject js = new JSONObject(getUserFavo(weibo, uid, page));
			JSONArray array = js.getJSONArray("favorites");
			// Read before the list is parsed, so a missing total_number skips the parse and leaves
			// favorites null.
			totalCount = js.getInt("total_number");
			Gson gson = new Gson();
			Type type = new TypeToken<List<Favorites>>() {
			}.getType();
			favorites = gson.fromJson(array.toString(), type);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			// The status code is sent as obj under R.id.weibo_exception. Because null is returned,
			// onPostExecute still sends a second message under type with a null list.
			Message message = handler.obtainMessage();
			message.obj = e.getStatusCode();
			message.what = R.id.weibo_exception;
			handler.sendMessage(message);
			e.printStackTrace();
			return null;
		}
		return favorites;
	}

	private String getUserFavo(Weibo weibo, String uid, long max_id)
			throws WeiboException {
		String url = Weibo.SERVER + "favorites.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("uid", uid);
		// The page comes from the field and is sent as a decimal string, for example 3 becomes
		// "3".
		bundle.add("page", page + "");
		String getUserFavo = weibo.request(context, url, bundle, "GET",
				weibo.getAccessToken());
		Log.i( "getUserFavo", getUserFavo);
		return getUserFavo;
	}

	@Override
	protected void onPostExecute(List<Favorites> result) {
		// Runs on the UI thread even after a failure, so obj may be null here.
		Message message = handler.obtainMessage();
		message.obj = result;
		message.what = type;
		message.arg1 = totalCount;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}
}
