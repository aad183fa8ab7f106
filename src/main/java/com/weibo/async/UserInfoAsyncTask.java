/*
 * Loads one user's profile by uid in the background and passes it, with an error code, to the
 * caller's Handler. doInBackground fetches the JSON through getUserInfo and maps it with Gson onto
 * User. onPostExecute sends the user as obj, errorCode as arg1 and type as what. Every outcome,
 * success or failure, produces exactly one message.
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
 *         根据用户ID获取用户信息：
 *         </p>
 */
public class UserInfoAsyncTask extends AsyncTask<String, Integer, User> {
	private Context context;
	private Handler handler;
	private int type;
	private String uid = "";// 需要查询的用户ID。

	private Weibo weibo;
	/**
	 * The default -1 is what the handler sees as arg1 on success as well.
	 */
	private int errorCode = -1;

	public UserInfoAsyncTask(Context context, Handler handler, int type,
			String uid, Weibo weibo) {
		super();
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.uid = uid;
		this.weibo = weibo;
	}

	@Override
	protected User doInBackground(String... params) {
		// Stays null unless the answer parses, so a failed request sends null.
		User user = null;
		try {
			JSONObject js = new JSONObject(getUserInfo(weibo, uid));
			Gson gson = new Gson();
			// Passing the text through JSONObject first means malformed JSON fails as
			// JSONException before Gson sees it.
			user = gson.fromJson(js.toString(), User.class);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			e.printStackTrace();
			// Only a server error changes arg1 from -1. IO and JSON failures still report -1, with
			// no user.
			errorCode = e.getStatusCode();
			Log.e("UserInfoAsyncTask_ErrorCode", e.getStatusCode() + "");
		}
		return user;
	}

	private String getUserInfo(Weibo weibo, String uid)
			throws MalformedURLException, IOException, WeiboException {
		String url = Weibo.SERVER + "users/show.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		// The lookup is keyed only by uid, with the app key as source and the access token passed
		// to Weibo.request.
		bundle.add("uid", uid);

		String getUserInfo = weibo.request(context, url, bundle, "GET",
				weibo.getAccessToken());
		Log.i( "getUserInfo", getUserInfo);
		return getUserInfo;
	}

	@Override
	protected void onPostExecute(User result) {
		// Runs on the UI thread. A null obj with arg1 -1 means the failure was not a server error.
		Message message = handler.obtainMessage();
		message.obj = result;
		message.what = type;
		message.arg1=errorCode;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}

}
