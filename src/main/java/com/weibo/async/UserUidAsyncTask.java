/*
 * Looks up a user by screen name in the background and passes the parsed User, with an error code,
 * to the caller's Handler. doInBackground fetches the JSON through getUserInfo and maps it with
 * Gson onto User. onPostExecute sends the user as obj, errorCode as arg1 and type as what. Each
 * run sends one message.
 */
package com.weibo.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;
import com.weibo.sina.User;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         <p>
 *         获取用户的UID：
 *         </p>
 */
public class UserUidAsyncTask extends AsyncTask<String, Integer, User> {
	private Context context;
	private Handler handler;
	private int type;
	private String name = "";// 需要查询的用户昵称。

	private Weibo weibo;
	/**
	 * The default -1 also reaches arg1 on success, so a non-null obj is what tells success apart.
	 */
	private int errorCode = -1;

	public UserUidAsyncTask(Context context, Handler handler, int type,
			String name, Weibo weibo) {
		super();
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.name = name;
		this.weibo = weibo;
	}

	@Override
	protected User doInBackground(String... params) {
		// Stays null on any failure, so the screens answer that no such user was found.
		User user = null;
		try {
			JSONObject js = new JSONObject(getUserInfo(weibo, name));
			Gson gson = new Gson();
			// Going through JSONObject first means malformed text fails as JSONException before
			// Gson is called.
			user = gson.fromJson(js.toString(), User.class);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			e.printStackTrace();
			// Only a server error changes arg1 from -1. IO and JSON failures keep -1.
			errorCode = e.getStatusCode();
			Log.e("UserInfoAsyncTask_ErrorCode", e.getStatusCode() + "");
		}
		return user;
	}

	private String getUserInfo(Weibo weibo, String name)
			throws MalformedURLException, IOException, WeiboException {
		String url = Weibo.SERVER + "users/show.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		// The user is looked up by "screen_name" rather than "uid", with the token passed to
		// Weibo.request.
		bundle.add("screen_name", name);

		String getUserInfo = weibo.request(context, url, bundle, "GET",
				weibo.getAccessToken());
		Log.i("getUserInfo", getUserInfo);
		return getUserInfo;
	}

	@Override
	protected void onPostExecute(User result) {
		// Runs on the UI thread, so the handler gets the user, or null, together with errorCode as
		// arg1.
		Message message = handler.obtainMessage();
		message.obj = result;
		message.what = type;
		message.arg1 = errorCode;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}
}
