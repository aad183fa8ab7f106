/*
 * Reads the current account's API rate-limit status in the background and sends it to the caller's
 * Handler. doInBackground fetches the JSON through getUserLimits and maps it with Gson onto
 * ApiRate. onPostExecute sends the result as obj, errorCode as arg1 and type as what, with one
 * message per run.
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
import com.weibo.sina.ApiRate;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         <p>
 *         获取用户的接口访问频率限制信息：
 *         </p>
 */
public class UserLimitsAsyncTask extends AsyncTask<String, Integer, ApiRate> {
	private Context context;
	private Handler handler;
	private int type;

	private Weibo weibo;
	/**
	 * The default -1 also reaches arg1 on success, so a non-null obj is what marks success.
	 */
	private int errorCode = -1;

	public UserLimitsAsyncTask(Context context, Handler handler, int type,
			Weibo weibo) {
		super();
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.weibo = weibo;
	}

	@Override
	protected ApiRate doInBackground(String... params) {
		// Stays null unless the answer parses, so the handler receives null when the request or
		// parse fails.
		ApiRate apiRate = null;
		try {
			JSONObject js = new JSONObject(getUserLimits(weibo));
			Gson gson = new Gson();
			// Re-reading the text through JSONObject makes malformed JSON fail as JSONException
			// before Gson runs.
			apiRate = gson.fromJson(js.toString(), ApiRate.class);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			e.printStackTrace();
			// Only a server error changes arg1 from -1. IO and JSON failures keep -1, with no
			// rates.
			errorCode = e.getStatusCode();
		}
		return apiRate;
	}

	private String getUserLimits(Weibo weibo) throws MalformedURLException,
			IOException, WeiboException {
		String url = Weibo.SERVER + "account/rate_limit_status.json";
		WeiboParameters bundle = new WeiboParameters();
		// Only the app key is sent, and the access token goes through Weibo.request, so the limits
		// returned are those of the token's account.
		bundle.add("source", Weibo.getAppKey());

		String getUserLimits = weibo.request(context, url, bundle, "GET",
				weibo.getAccessToken());
		Log.i( "getUserLimits", getUserLimits);
		return getUserLimits;
	}

	@Override
	protected void onPostExecute(ApiRate result) {
		// Runs on the UI thread. A null obj with arg1 -1 points to an IO or JSON failure.
		Message message = handler.obtainMessage();
		message.obj = result;
		message.what = type;
		message.arg1 = errorCode;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}
}
