/*
 * Fetches the weekly trending topics and hands them to a Handler. getHotTopic issues a GET to
 * trends/weekly.json. doInBackground opens the trends object, takes the array under its first key
 * and maps it to Trends with Gson. onPostExecute sends the list tagged with type.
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
import com.weibo.sina.Trends;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotTopicAsyncTask extends AsyncTask<String, Integer, List<Trends>> {
	
	private Handler handler;
	private Context context;
	private int type;
	private Weibo weibo;

	public HotTopicAsyncTask(Context context, Handler handler, int type,Weibo weibo) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.weibo = weibo;
	}

	@Override
	protected List<Trends> doInBackground(String... params) {
		JSONObject json;
		String response;
		JSONObject trends;
		JSONArray timeArray;
		// Stays null on any caught failure, so the Handler then receives obj == null.
		List<Trends> trendsItem = null;
		try {
			response = getHotTopic(weibo);
			json = new JSONObject(response);
			trends = json.getJSONObject("trends");
			// The array's key is not fixed, so it is found through names() rather than by a
			// literal name. When the trends object has one key, that key's array is used.
			timeArray = trends.getJSONArray(trends.names().getString(0));
			Gson gson = new Gson();
			trendsItem = gson.fromJson(timeArray.toString(),new TypeToken<List<Trends>>() {
			}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			// Reports the server status code under R.id.weibo_exception before returning.
			// onPostExecute then also sends a message with a null list under type.
			Message message = handler.obtainMessage();
			message.obj = e.getStatusCode();
			message.what = R.id.weibo_exception;
			handler.sendMessage(message);
			e.printStackTrace();
			return null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return trendsItem;
	}

	private String getHotTopic(Weibo weibo) throws MalformedURLException, IOException, WeiboException {
		String result = "";
		String access_token = "";
		String url = Weibo.SERVER + "trends/weekly.json";
		access_token = weibo.getAccessToken();
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		result = weibo.request(context, url, bundle, "GET", access_token);
		// This reply is logged under the tag getUserInfo, so search for that tag when looking for
		// it in logcat.
		Log.i("getUserInfo", result);
		return result;
	}

	@Override
	protected void onPostExecute(List<Trends> result) {
		Message message = handler.obtainMessage();
		message.obj = result;
		message.what = type;
		handler.sendMessage(message);
		super.onPostExecute(result);
	}

}
