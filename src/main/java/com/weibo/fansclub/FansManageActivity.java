package com.weibo.fansclub;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

/**
 * 花名册管理：导航栏里的一页，带标题栏、返回按钮和导航栏。
 */
public class FansManageActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.fans_manage_activity);
		initializeView(this);
		setTitle("花名册管理");
		setLeftButton();
		setNavigationButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
