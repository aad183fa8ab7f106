/*
 * Plain stand-in for Umeng analytics (com.umeng.analytics): the screens report their lifecycle
 * here; nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}
}
