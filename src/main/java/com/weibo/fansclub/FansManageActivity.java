/*
 * Roster screen in the navigation bar whose two buttons ask for a screen name in a dialog and look
 * that user up in the background with UserUidAsyncTask. It then opens the found user's fans or
 * friends list. The request type goes from onClick to the task, and handler reads it back as
 * msg.what to pick the target screen. Other clicks go to the base class.
 */
package com.weibo.fansclub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.weibo.async.UserUidAsyncTask;
import com.weibo.net.Weibo;
import com.weibo.sina.User;

/**
 * 花名册管理：导航栏里的一页，带标题栏、返回按钮和导航栏。他的关注、他的粉丝按用户名查找后打开
 * 该用户的关注或粉丝页。
 */
public class FansManageActivity extends BaseActivity {

	/**
	 * Receives the lookup result: obj is the found User, or null when nobody matched. The progress
	 * indicator closes first, so it also goes away on the not-found path.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelProgress();
			User user = (User) msg.obj;
			if (user == null) {
				showToast("没有找到您所输入的用户，请重新输入");
				return;
			}
			// get_uid_by_name comes from the fans button, so it opens OthersFansActivity;
			// get_uid_to_friends opens OthersFriendsActivity.
			Intent it = new Intent(msg.what == R.id.get_uid_by_name ? "com.weibo.fansclub.OthersFansActivity"
					: "com.weibo.fansclub.OthersFriendsActivity");
			it.putExtra("uid", user.getIdstr());
			it.putExtra("userName", user.getScreen_name());
			startActivity(it);
		}
	};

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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 他的关注、他的粉丝：弹出dialog，输入用户名
		case R.id.button_others_friends:
		case R.id.button_others_fans:
			// The button id becomes the request code that the handler later compares to choose the
			// screen.
			final int type = view.getId() == R.id.button_others_fans ? R.id.get_uid_by_name
					: R.id.get_uid_to_friends;
			final EditText edt = new EditText(this);
			new AlertDialog.Builder(this).setTitle("输入用户名").setMessage("请输入您要查询的用户名称").setView(edt)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String userName = edt.getText().toString();
							// An empty name sends no request and only shows a toast.
							if (!TextUtils.isEmpty(userName)) {
								// The keyboard hides and progress shows before the task starts;
								// handler closes the progress when the result arrives.
								imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
								showProgress(R.string.common_loading);
								new UserUidAsyncTask(FansManageActivity.this, handler, type, userName,
										Weibo.getInstance()).execute();
							} else {
								showToast("用户名不能为空");
							}
						}
					}).setNegativeButton("取消", null).show();
			break;
		default:
			super.onClick(view);
			break;
		}
	}
}
