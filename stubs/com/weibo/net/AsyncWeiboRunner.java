/*
 * Stand-in for the Weibo SDK's AsyncWeiboRunner. The app calls it from its own background
 * threads and reads the answer right after request() returns, so it delivers before returning.
 */
package com.weibo.net;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

	private final Weibo weibo;

	public AsyncWeiboRunner(Weibo weibo) {
		this.weibo = weibo;
	}

	public void request(Context context, String url, WeiboParameters params, String httpMethod,
			RequestListener listener) {
		try {
			listener.onComplete(weibo.send(url, params, httpMethod, weibo.getAccessToken()));
		} catch (IOException e) {
			listener.onIOException(e);
		} catch (WeiboException e) {
			listener.onError(e);
		}
	}

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
