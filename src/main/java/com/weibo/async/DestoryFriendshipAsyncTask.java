/*
 * Unfollows a user in the background and reports back through a Handler. doInBackground sends the
 * User's id to friendships/destroy.json through destoryFriendship and parses the reply into a
 * User. onPostExecute clears the passed User's following flag when a result came back. It sends
 * the result with the error code as arg1.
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
import com.weibo.sina.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消关注
 */
public class DestoryFriendshipAsyncTask extends
		AsyncTask<String, Integer, User> {

	private Handler handler;
	private Context context;
	private int type;
	private User user;
	private Weibo weibo;
	/**
	 * -1 means no error was recorded. A WeiboException stores the server status code here, and the
	 * fixed-uid guard stores -2.
	 */
	private int errorCode = -1;

	public DestoryFriendshipAsyncTask(Context context, Handler handler,
			int type, User user, Weibo weibo) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.user = user;
		this.weibo = weibo;
	}

	@Override
	protected User doInBackground(String... params) {
		JSONObject json;
		String response;
		User user = null;
		try {
			// destoryFriendship may set errorCode itself. The field is written on the background
			// thread and read later in onPostExecute.
			response = destoryFriendship(weibo, this.user.getIdstr());
			json = new JSONObject(response);
			Gson gson = new Gson();
			user = gson.fromJson(json.toString(), new TypeToken<User>() {
			}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			errorCode = e.getStatusCode();
			user = null;
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	private String destoryFriendship(Weibo weibo, String uid)
			throws WeiboException {
		String result = "";
		String access_token = "";
		String url = Weibo.SERVER + "friendships/destroy.json";
		access_token = weibo.getAccessToken();
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("uid", uid);
		// For the guarded uid no request is sent and result stays empty. Parsing it in
		// doInBackground then throws JSONException, so the task returns null and the Handler gets
		// arg1 -2.
		if(uid.equals("1567043021")){//避免取消关注自己的UID
			errorCode = -2;
		}else{
			result = weibo.request(context, url, bundle, "POST", access_token);
			Log.i("destoryFriendship", result);
		}
		return result;
	}

	@Override
	protected void onPostExecute(User result) {
		Message message = handler.obtainMessage();
		message.obj = result;
		// Changes the caller's own User object, not the parsed copy carried in obj.
		if (result != null) {
			user.setFollowing(false);
		}
		message.what = type;
		message.arg1 = errorCode;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}

}
