/*
 * Stand-in for the Weibo SDK's AsyncWeiboRunner: request() sends the call on a new thread and
 * returns at once; the listener hears the answer on that thread.
 */
package com.weibo.net;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

	private final Weibo weibo;

	public AsyncWeiboRunner(Weibo weibo) {
		this.weibo = weibo;
	}

	public void request(Context context, final String url, final WeiboParameters params,
			final String httpMethod, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(weibo.send(url, params, httpMethod, weibo.getAccessToken()));
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
