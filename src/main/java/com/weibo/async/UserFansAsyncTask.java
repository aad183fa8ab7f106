/*
 * Fetches one page of the followers of uid in the background and sends the parsed User list to the
 * caller's Handler. doInBackground gets the JSON through getUserFans, then reads the "users" array
 * and the total_number count. onPostExecute sends the list as obj, the count as arg1 and type as
 * what. A WeiboException instead produces a message under R.id.weibo_exception carrying the status
 * code.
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
import com.weibo.sina.User;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         <p>
 *         获取关注该用户的粉丝列表：
 *         </p>
 */
public class UserFansAsyncTask extends AsyncTask<String, Integer, List<User>> {
	private Context context;
	private Handler handler;
	private int type;
	private int currentpage;
	private String uid = "";
	private Weibo weibo;
	/**
	 * Written on the background thread and read in onPostExecute. It stays 0 when the request
	 * fails or the response lacks the key.
	 */
	private int total_number;

	public UserFansAsyncTask(Context context, Handler handler, int type,
			int currentpage, String uid, Weibo weibo) {
		super();
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.currentpage = currentpage;
		this.uid = uid;
		this.weibo = weibo;
	}

	@Override
	protected List<User> doInBackground(String... params) {
		List<User> users = null;
		try {
			JSONObject js = new JSONObject(getUserFans(weibo, uid, currentpage));
			JSONArray array = js.getJSONArray("users");
			Gson gson = new Gson();

			Type type = new TypeToken<List<User>>() {
			}.getType();
			users = gson.fromJson(array.toString(), type);
			// Read after the list is parsed. If total_number is absent, the JSONException leaves
			// users set and total_number at 0.
			total_number = js.getInt("total_number");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			// The status code goes out as obj under R.id.weibo_exception. Returning null still
			// lets onPostExecute send a second message under type, with a null list and arg1 0.
			Message message = handler.obtainMessage();
			message.obj = e.getStatusCode();
			message.what = R.id.weibo_exception;
			handler.sendMessage(message);
			e.printStackTrace();
			return null;
		}
		return users;
	}

	private String getUserFans(Weibo weibo, String uid, int page)
			throws WeiboException {
		String url = Weibo.SERVER + "friendships/followers.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("uid", uid);
		// The page is sent as its decimal string, for example 2 becomes "2". trim_status "0" is
		// sent on every request.
		bundle.add("page", page + "");
		bundle.add("trim_status", "0");

		String getUserFans = weibo.request(context, url, bundle, "GET",
				weibo.getAccessToken());
		Log.i( "getUserFans", getUserFans);
		return getUserFans;
	}

	@Override
	protected void onPostExecute(List<User> result) {
		// Sent even when result is null, so the handler must accept a null obj under type.
		Message message = handler.obtainMessage();
		message.obj = result;
		message.arg1 = total_number;
		message.what = type;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}
}
