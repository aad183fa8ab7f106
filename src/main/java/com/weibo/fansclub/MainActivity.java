/*
 * Base screen whose helpers other screens call to run a shared title bar, toasts, a progress
 * dialog, logging, connectivity checks and sign-out. onCreate builds Util, ImageLoaderUtil, the
 * input method manager and LocationUtil. initializeView must then be called with the activity
 * whose layout holds the title views, because every title, log and progress helper reads that
 * stored activity, and clearLogin uses the preferences it opens. Buttons set up by the title
 * helpers all report to onClick, which handles only the left title button, by finishing. The
 * gesture, touch and focus callbacks do nothing and return false, so subclasses override just the
 * ones they need.
 */
package com.weibo.fansclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.util.ImageLoaderUtil;
import com.weibo.util.LocationUtil;
import com.weibo.util.Util;

import java.io.File;

public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		GestureDetector.OnGestureListener, View.OnFocusChangeListener {

	/**
	 * Paging state kept public for subclasses: currentPage starts at 1, pageSize is 10 items, and
	 * totalSize starts at 0.
	 */
	public int currentPage = 1;
	public int pageSize = 10;
	public int totalSize;
	public Util util;
	private Activity activity;
	protected ImageLoaderUtil imageLoaderUtil;

	public InputMethodManager imm;

	/**
	 * Null until initializeView opens it, so clearLogin must not run before that call.
	 */
	public SharedPreferences sharedPreferences;

	public LocationUtil locationUtil;

	/**
	 * Only one dialog is tracked: showProgress replaces it and cancelProgress closes it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Static, so one toast slot is shared by every instance of this class and its subclasses; a
	 * new toast from any screen cancels the one still showing.
	 */
	private static Toast toast;

	public MainActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before any content view is set, so subclasses set
		// their layout only after calling super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		util = new Util(this);
		imageLoaderUtil = new ImageLoaderUtil(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		locationUtil = new LocationUtil(this);

	}

	/**
	 * @方法说明：暂停时取消进度条
	 * @方法名称：onPause
	 */
	@Override
	protected void onPause() {
		// Closing the dialog before the pause keeps it from outliving a window that is leaving the
		// foreground.
		cancelProgress();
		super.onPause();
	}

	/**
	 * @方法说明：点击屏幕时隐藏软键盘
	 * @方法名称：onTouchEvent
	 * @param event
	 *            触摸事件
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The platform calls this only for touches that no child view consumed, so tapping empty
		// space hides the keyboard of the focused field.
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Returning false means no gesture is consumed here; a subclass that attaches a
	 * GestureDetector overrides the callbacks it needs.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Returning false lets the touched view run its own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {

	}

	/**
	 * @方法说明：初始化
	 * @方法名称：initializeView
	 */
	public void initializeView(Activity activity) {
		// Every title, log and progress helper below reads this field, and it stays null until
		// this call, so this call comes first.
		this.activity = activity;
		// These preferences hold the login values that clearLogin resets; MODE_PRIVATE keeps the
		// file to this app.
		sharedPreferences = activity.getSharedPreferences("com.fansclub.version_preferences",
				Context.MODE_PRIVATE);
	}

	/**
	 * @方法说明：加载数据
	 * @方法名称：loadData
	 */
	public void loadData() {
	}

	/**
	 * @方法说明：设置抬头标题
	 * @方法名称：setTitle
	 * @param StringID
	 *            标题字符串id
	 */
	@Override
	public void setTitle(int StringID) {
		// The lookup goes through the stored activity, so its current layout must contain
		// common_title_tv, or findViewById returns null.
		TextView mTextView = (TextView) activity.findViewById(R.id.common_title_tv);
		// 设置抬头标题
		mTextView.setText(StringID);
	}

	/**
	 * @方法说明：设置抬头标题
	 * @方法名称：setTitle
	 * @param string
	 *            标题
	 */
	public void setTitle(String string) {
		TextView mTextView = (TextView) activity.findViewById(R.id.common_title_tv);
		// 设置抬头标题
		mTextView.setText(string);
	}

	/**
	 * @方法说明：设置抬头左上角的按钮
	 * @方法名称：setLeftButton
	 * @param StringID
	 *            标题，Int
	 */
	public void setLeftButton(int StringID) {
		Button mButton = (Button) activity.findViewById(R.id.common_title_left_btn);
		// 标题
		mButton.setText(StringID);
		// 设置可见性
		mButton.setVisibility(View.VISIBLE);
		// 侦听
		mButton.setOnClickListener(this);
	}

	/**
	 * @方法说明：设置抬头左上角的按钮
	 * @方法名称：setLeftButton
	 * @param string
	 *            按钮标题
	 */
	public void setLeftButton(String string) {
		Button mButton = (Button) activity.findViewById(R.id.common_title_left_btn);
		// 标题
		mButton.setText(string);
		// 设置可见性
		mButton.setVisibility(View.VISIBLE);
		// 侦听
		mButton.setOnClickListener(this);
	}

	/**
	 * @方法说明：设置抬头左上角的btn的后退功能
	 * @方法名称：setLeftButton
	 */

	public void setLeftButton() {
		// Shows the back label and routes the click to onClick, where the left button's id
		// finishes the screen.
		Button mButton = (Button) activity.findViewById(R.id.common_title_left_btn);
		// 设置标题
		mButton.setText(R.string.common_back);
		// 设置可见性
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(this);
	}

	/**
	 * @方法说明：设置抬头右上角的btn按钮的标题 点击事件自定义
	 * @方法名称：setRightButton
	 * @param StringID
	 *            按钮标题 int
	 */
	public void setRightButton(int StringID) {
		// The click goes to onClick, which handles only the left button, so a subclass must
		// override onClick to give this button an action.
		Button mButton = (Button) activity.findViewById(R.id.common_title_right_btn);
		// 设置按钮标题
		mButton.setText(StringID);
		// 设置按钮可见性
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(this);
	}

	/**
	 * @方法说明：设置抬头右上角的btn按钮的标题 点击事件自定义
	 * @方法名称：setRightButton
	 * @param string
	 *            按钮标题 string
	 */
	public void setRightButton(String string) {
		Button mButton = (Button) activity.findViewById(R.id.common_title_right_btn);
		// 设置按钮标题
		mButton.setText(string);
		// 设置按钮可见性
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(this);
	}

	/**
	 * @方法说明：设置左上角的方形按钮
	 * @方法名称：setLeftSquareButton
	 * @param StringID
	 *            标题 int
	 */
	public void setLeftSquareButton(int StringID) {
		Button mButton = (Button) activity.findViewById(R.id.common_title_left_square_btn);
		mButton.setText(StringID);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(this);
	}

	/**
	 * @方法说明：设置方形按钮 string
	 * @方法名称：setLeftSquareButton
	 * @param string
	 *            标题
	 */
	public void setLeftSquareButton(String string) {
		Button mButton = (Button) activity.findViewById(R.id.common_title_left_square_btn);
		mButton.setText(string);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(this);
	}

	/**
	 * @方法说明：显示应用中的log信息
	 * @方法名称：showInfoLog
	 * @param message
	 *            String
	 */
	public void showInfoLog(String message) {
		// The tag is the full class name of the stored activity, so entries can be filtered per
		// screen.
		Log.i(activity.getClass().getName(), message);
	}

	/**
	 * @方法说明：显示应用中的错误log信息
	 * @方法名称：showErrorLog
	 * @param message
	 *            String
	 */
	public void showErrorLog(String message) {
		Log.e(activity.getClass().getName(), message);
	}

	/**
	 * @方法说明：显示Toast 信息
	 * @方法名称：showToast
	 * @param StringID
	 *            String Int
	 */
	public void showToast(int StringID) {
		cancelToast();
		// The application context lets the toast stay valid after this screen finishes.
		toast = Toast.makeText(getApplicationContext(), StringID, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * @方法说明：显示Toast 信息
	 * @方法名称：showToast
	 * @param string
	 *            String
	 */
	public void showToast(String string) {
		cancelToast();
		toast = Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * @方法说明：取消已经显示的toast
	 * @方法名称：cancelToast
	 */
	public void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * @方法说明：显示默认文字 (loading) 的进度条
	 * @方法名称：showProgress 默认 true，可以使用返回键退出
	 */
	public void showProgress() {
		// Uses common_loading with back-key cancel, the same as showProgress(true).
		showProgress(R.string.common_loading, true);
	}

	/**
	 * @方法说明：弹出进度条
	 * @方法名称：showProgress
	 * @param cancelable
	 *            :为true时，可用返回键取消
	 */
	public void showProgress(boolean cancelable) {
		showProgress(R.string.common_loading, cancelable);
	}

	/**
	 * @方法说明：显示带文字的进度条
	 * @方法名称：showProgress
	 * @param id
	 *            文字id(R.string)
	 * @param flag
	 *            点击返回键——true可以取消，false——不可取消
	 */
	public void showProgress(int id, boolean flag) {
		// Cancelling the earlier dialog first keeps repeated calls from stacking dialogs; the
		// field then points to the new one.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = ProgressDialog.show(activity, "", getResources().getString(id));
		// With true the back key closes the dialog; with false it stays until cancelProgress runs.
		progressDialog.setCancelable(flag);
	}

	/**
	 * @方法说明：取消进度条
	 * @方法名称：cancelProgress
	 */
	public void cancelProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}
	}

	/**
	 * @方法说明：退出程序，返回桌面
	 * @方法名称：exitApp
	 */
	public void exitApp() {
		// Starting the home launcher sends the user to the desktop; finish then closes this screen
		// only, and other activities in the task are not finished by this call.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_HOME);
		this.startActivity(intent);
		finish();
	}

	/**
	 * @方法说明：查看指定路径的文件是否存在
	 * @方法名称：isFileExist
	 * @param dir
	 *            路径
	 * @return
	 */
	public boolean isFileExist(String dir) {
		File file = new File(dir);
		return file.exists();
	}

	/**
	 * @方法说明：返回网络连接状态
	 * @方法名称：isConnectNet
	 * @return
	 */
	public boolean isConnectNet() {
		// getActiveNetworkInfo returns null when there is no default network, so null counts as
		// offline; isAvailable checks that the network can be used, which is not the same as being
		// connected.
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @方法说明：判断wifi状态，返回结果
	 * @方法名称：isConnectWifi
	 * @return
	 */
	public boolean isConnectWifi() {
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wiFiinfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// No Wi-Fi hardware gives no info at all; a radio that is on but not joined is not connected.
		return wiFiinfo != null && wiFiinfo.isConnected();
	}

	/**
	 * @方法说明：判断网络连接速度
	 * @方法名称：isConnectionFast
	 * @return
	 */
	public boolean isConnectionFast() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		// Starts optimistic, so Wi-Fi and any mobile subtype not listed stay fast. Trace: mobile
		// with EDGE gives false; mobile with LTE reaches default and stays true; a type that is
		// neither Wi-Fi nor mobile, or no network at all, gives false.
		boolean isFast = true;
		if (networkInfo != null && networkInfo.isAvailable()) {
			int type = networkInfo.getType();
			int subType = networkInfo.getSubtype();
			if (type == ConnectivityManager.TYPE_WIFI) {
				// Wi-Fi leaves isFast true; the message goes to standard output only.
				System.out.println("CONNECTED VIA WIFI");
			} else if (type == ConnectivityManager.TYPE_MOBILE) {
				// 慢速的移动网络类型
				switch (subType) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					isFast = false;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					isFast = false;
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					isFast = false;
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					isFast = false;
					break;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					isFast = false;
					break;
				default:
					break;
				}
			} else {
				isFast = false;
			}
		} else {
			isFast = false;
		}
		return isFast;
	}

	@Override
	/**
	 * @方法说明：侦听点击
	 * @方法名称：onClick，控件点击事件
	 */
	public void onClick(View Button) {
		// Only the left title button is handled here, so the right and square buttons wired to
		// this listener do nothing unless a subclass overrides this method.
		switch (Button.getId()) {
		case R.id.common_title_left_btn:
			// 返回
			finish();
			break;
		}
	}


	public void clearLogin(){
		// 用户信息清空
		sharedPreferences.edit().putString("uid", "").commit();
		sharedPreferences.edit().putString("token", "").commit();
		sharedPreferences.edit().putString("expires_in", "0").commit();
		sharedPreferences.edit().putLong("statuses_count", 0L).commit();
		// The sync manager must exist before CookieManager is used on older platform versions;
		// removeAllCookie then clears the WebView cookies, so the signed-out user's web session is
		// dropped too.
		CookieSyncManager.createInstance(MainActivity.this);   
		CookieManager cookieManager = CookieManager.getInstance();   
		cookieManager.removeAllCookie();
	}
}
