/*
 * Launcher screen that runs the Weibo authorization each time it comes to the front without a
 * stored uid and token. Its five buttons open the timeline, profile, friends, fans and app store
 * screens by intent action. Login state lives only in sharedPreferences, which onResume checks and
 * onComplete writes.
 */
package com.weibo.fansclub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

/**
 * 启动页。没有保存的登录（uid 或 token 为空）时，每次回到前台都先登录微博，把 uid、token 和
 * expires_in 存入配置；然后由按钮打开首页、我的信息、我的关注、我的粉丝和精品应用。
 */
public class HomeActivity extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.homeactivity);
		initializeView(this);
		setTitle(R.string.app_name);
		findViewById(R.id.button_home_timeline).setOnClickListener(this);
		findViewById(R.id.button_my_info).setOnClickListener(this);
		findViewById(R.id.button_my_friends).setOnClickListener(this);
		findViewById(R.id.button_my_fans).setOnClickListener(this);
		findViewById(R.id.button_app_store).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Both keys must be non-empty. For example, a stored uid with an empty token still
		// triggers authorize.
		if (TextUtils.isEmpty(sharedPreferences.getString("uid", ""))
				|| TextUtils.isEmpty(sharedPreferences.getString("token", ""))) {
			signIn();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 登录成功时保存登录信息；被拒绝时什么也不保存，提示后重新登录。
	 */
	private void signIn() {
		Weibo.getInstance().authorize(this, new WeiboDialogListener() {

			@Override
			public void onComplete(Bundle values) {
				// Each value is committed separately, so uid can be written before token. onResume
				// counts the login as present only once both are non-empty.
				sharedPreferences.edit().putString("uid", values.getString("uid")).commit();
				sharedPreferences.edit().putString("token", values.getString("access_token")).commit();
				sharedPreferences.edit().putString("expires_in", values.getString("expires_in")).commit();
				showToast("登录成功");
			}

			@Override
			public void onWeiboException(WeiboException e) {
				// Nothing is stored on failure, and signIn runs again, so the authorization
				// reappears after every failure until one succeeds.
				showToast("登录失败：" + e.getMessage());
				signIn();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_home_timeline:
			startActivity(new Intent("com.weibo.fansclub.WeiboHomeActivity"));
			break;
		case R.id.button_my_info:
			startActivity(new Intent("com.weibo.fansclub.MyInfoActivity"));
			break;
		case R.id.button_my_friends:
			startActivity(new Intent("com.weibo.fansclub.MyFriendsActivity"));
			break;
		case R.id.button_my_fans:
			startActivity(new Intent("com.weibo.fansclub.MyFansActivity"));
			break;
		case R.id.button_app_store:
			startActivity(new Intent("com.weibo.fansclub.AppStoreActivity"));
			break;
		default:
			break;
		}
		// Runs for every click after any screen was started, so the base class also sees the
		// dashboard buttons.
		super.onClick(v);
	}
}
