/*
 * Follows a user on the server in the background and notifies a Handler. One constructor takes a
 * User object and the other a bare uid. doInBackground picks the target, POSTs it to
 * friendships/create.json through createFriendship and parses the reply into a User. onPostExecute
 * marks the passed User as followed when a result came back. It then sends the result and the
 * error code in one message.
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
import com.weibo.sina.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注用户
 */
public class CreateFriendshipAsyncTask extends AsyncTask<String, Integer, User> {

	private Handler handler;
	private Context context;
	private int type;
	private User user;
	private String uid = "";
	private Weibo weibo;
	/**
	 * Stays -1 unless a WeiboException supplies the server status code. The Handler receives it as
	 * arg1.
	 */
	private int errorCode = -1;

	public CreateFriendshipAsyncTask(Context context, Handler handler, int type,
			User user , Weibo weibo) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.user = user;
		this.weibo = weibo;
	}

	public CreateFriendshipAsyncTask(Context context, Handler handler, int type,
			String uid , Weibo weibo) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.uid = uid;
		this.weibo = weibo;
	}

	@Override
	protected User doInBackground(String... params) {
		JSONObject json;
		String response;
		User user = null;
		try {
			// A non-empty uid takes precedence over the User. With the uid constructor this.user
			// is null, so the else branch is only reached through the User constructor.
			if(!TextUtils.isEmpty(uid)){
				response = createFriendship(weibo, uid);
				json = new JSONObject(response);
			}else{
				response = createFriendship(weibo, this.user.getIdstr());
				json = new JSONObject(response);
			}
			Gson gson = new Gson();
			// On any caught failure user stays null, which the Handler sees as obj == null.
			user = gson.fromJson(json.toString(),
					new TypeToken<User>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			errorCode = e.getStatusCode();
			e.printStackTrace();
		}
		return user;
	}

	private String createFriendship(Weibo weibo, String uid)
			throws WeiboException {
		String result = "";
		String access_token = "";
		String url = Weibo.SERVER + "friendships/create.json";
		access_token = weibo.getAccessToken();
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("uid", uid);
		result = weibo.request(context, url, bundle, "POST", access_token);
		Log.i("createFriendship", result);
		return result;
	}

	@Override
	protected void onPostExecute(User result) {
		Message message = handler.obtainMessage();
		message.obj = result;
		// Only the User-based constructor provides a local object to update. With the uid
		// constructor this.user is null and the flag change is skipped.
		if(result!=null&&this.user!=null){
			this.user.setFollowing(true);
		}
		message.arg1 = errorCode;
		message.what = type;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}

}
