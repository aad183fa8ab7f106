/*
 * Base screen that gives activities a title bar helper, a shared bottom navigation bar, toasts, a
 * progress dialog, logging and network checks. onCreate removes the window title and builds the
 * utility objects. The subclass must then call initializeView with itself, because the title,
 * button, navigation and log methods look up views and tags through the stored activity, and
 * onClick reads the preferences loaded there. One static toast is shared by every instance, so a
 * new message replaces the toast any screen showed last. Login data lives in a private preferences
 * file, and clearLogin blanks it.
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
import com.weibo.util.Util;

import java.io.File;

public class BaseActivity extends Activity implements View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener, View.OnFocusChangeListener
{
	/**
	 * Static so that showToast in one screen can cancel a toast still showing from another.
	 */
	private static Toast toast;
	/**
	 * Set by initializeView and null until then, so every view lookup made through it fails before
	 * that call.
	 */
	private Activity activity;
	private ProgressDialog progressDialog;
	public Util util;
	public SharedPreferences sharedPreferences;
	public InputMethodManager imm;
	/**
	 * Paging defaults: pages count from 1, ten items per page, and totalSize starts at 0.
	 */
	public int currentPage = 1;
	public int totalSize;
	public int pageSize = 10;
	protected ImageLoaderUtil imageLoaderUtil;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before the subclass calls setContentView, since window features cannot be
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.util = new Util(this);
		this.imageLoaderUtil = new ImageLoaderUtil(this);
		this.imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	protected void onPause()
	{
		// Dismisses any open progress dialog before pausing, so no dialog stays up after the
		// screen leaves the foreground.
		this.cancelProgress();
		super.onPause();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// A touch that no child view consumed hides the soft keyboard if some view holds focus;
		// the event still goes on to the default handling.
		View view = this.getCurrentFocus();
		if (view != null)
		{
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		return super.onTouchEvent(e);
	}

	/**
	 * The gesture callbacks do nothing and report the event as not handled, so subclasses override
	 * only the ones they need.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		// Each navigation case opens its screen by intent action and then finishes this one, so
		// switching tabs replaces the screen instead of stacking it. Ids without a case, including
		// the two others buttons wired in setNavigationButton, do nothing here.
		switch (v.getId())
		{
		// 返回
		case R.id.common_title_left_btn:
			finish();
			break;
			
		// 我的花名册，跳转至“花名册管理”页面
		case R.id.button_my_at:
			intent = new Intent("com.weibo.fansclub.FansManageActivity");
			startActivity(intent);
			finish();
			break;
			
		// 我的关注，跳转至“我的关注”页面
		case R.id.button_my_friends:
			intent = new Intent("com.weibo.fansclub.MyFriendsActivity");
			// Passes the stored session to the next screen; a missing key falls back to the key
			// name itself, e.g. "uid" for uid. sharedPreferences must already be loaded by
			// initializeView.
			intent.putExtra("uid", sharedPreferences.getString("uid", "uid"));
			intent.putExtra("token", sharedPreferences.getString("token", "token"));
			intent.putExtra("expires_in", sharedPreferences.getString("expires_in", "expires_in"));
			startActivity(intent);
			finish();
			break;
			
		// 我的粉丝，跳转至“我的粉丝”页面
		case R.id.button_my_fans:
			intent = new Intent("com.weibo.fansclub.MyFansActivity");
			intent.putExtra("uid", sharedPreferences.getString("uid", "uid"));
			intent.putExtra("token", sharedPreferences.getString("token", "token"));
			intent.putExtra("expires_in", sharedPreferences.getString("expires_in", "expires_in"));
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
	}
	/**
	 * 初始化
	 * 
	 * @param currentActivity
	 *            当前activity
	 */
	public void initializeView(Activity currentActivity)
	{
		// 设置当前Activity
		this.activity = currentActivity;

		// 获取配置文件
		this.sharedPreferences = currentActivity.getSharedPreferences("com.fansclub.version_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Empty by default; subclasses can override it to fetch their content.
	 */
	public void loadData()
	{
	}

	// 设置标题
	@Override
	public void setTitle(int id)
	{
		// Needs a view with id common_title_tv in the current layout; findViewById returns null
		// otherwise, and setText would throw.
		TextView mTextView = (TextView) this.activity.findViewById(R.id.common_title_tv);
		mTextView.setText(id);
	}

	public void setTitle(String text)
	{
		TextView mTextView = (TextView) this.activity.findViewById(R.id.common_title_tv);
		mTextView.setText(text);
	}

	// 设置左上角按钮
	public void setLeftButton(int id)
	{
		Button mButton = (Button) this.activity.findViewById(R.id.common_title_left_btn);
		mButton.setText(id);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(this);
	}

	public void setLeftButton(String text)
	{
		Button mButton = (Button) this.activity.findViewById(R.id.common_title_left_btn);
		mButton.setText(text);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(this);
	}
	
	/**
	 * Same as the other overloads but with the shared back label; the click reaches onClick, whose
	 * case for this id finishes the activity.
	 */
	public void setLeftButton()
	{
		Button mButton = (Button) this.activity.findViewById(R.id.common_title_left_btn);
		mButton.setText(R.string.common_back);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(this);
	}

	// 设置右上角按钮
	public void setRightButton(int id)
	{
		// Clicks go to this class's onClick, which has no case for this id, so a subclass must
		// override onClick to react.
		Button mButton = (Button) this.activity.findViewById(R.id.common_title_right_btn);
		mButton.setText(id);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(this);
	}

	public void setRightButton(String text)
	{
		Button mButton = (Button) this.activity.findViewById(R.id.common_title_right_btn);
		mButton.setText(text);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(this);
	}

	// 设置方块交互按钮
	public void setLeftSquareButton(int id)
	{
		// Like the right button, clicks arrive at onClick without a matching case here.
		Button mButton = (Button) this.activity.findViewById(R.id.common_title_left_square_btn);
		mButton.setText(id);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(this);
	}
	
	public void setLeftSquareButton(String text)
	{
		Button mButton = (Button) this.activity.findViewById(R.id.common_title_left_square_btn);
		mButton.setText(text);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(this);
	}
	
	// 设置导航按钮
	public void setNavigationButton()
	{
		// All five navigation buttons must exist in the layout, or the listener calls below throw.
		Button myFriendsBtn = (Button) this.activity.findViewById(R.id.button_my_friends);
		Button myFansBtn = (Button) this.activity.findViewById(R.id.button_my_fans);
		Button myAtBtn = (Button) this.activity.findViewById(R.id.button_my_at);
		Button othersFriendsBtn = (Button) this.activity.findViewById(R.id.button_others_friends);
		Button othersFansBtn = (Button) this.activity.findViewById(R.id.button_others_fans);

		// After wiring each button to onClick, the checks below compare the exact runtime class
		// name of the activity given to initializeView. Only a screen with one of those names
		// highlights its own button; a subclass of one of them matches none.
		myFriendsBtn.setOnClickListener(this);
		myFansBtn.setOnClickListener(this);
		myAtBtn.setOnClickListener(this);
		othersFriendsBtn.setOnClickListener(this);
		othersFansBtn.setOnClickListener(this);

		// 设置我的关注字体下划线
		if (this.activity.getClass().getName().equals("com.weibo.fansclub.MyFriendsActivity"))
			myFriendsBtn.setBackgroundResource(R.drawable.navigation_select);

		// 设置我的粉丝字体下划线
		if (this.activity.getClass().getName().equals("com.weibo.fansclub.MyFansActivity"))
			myFansBtn.setBackgroundResource(R.drawable.navigation_select);

		// 设置花名册管理字体下划线
		if (this.activity.getClass().getName().equals("com.weibo.fansclub.FansManageActivity"))
			myAtBtn.setBackgroundResource(R.drawable.navigation_select);

		// 设置 他的关注字体下划线
		if (this.activity.getClass().getName().equals("com.weibo.fansclub.OthersFriendsActivity"))
			othersFriendsBtn.setBackgroundResource(R.drawable.navigation_select);

		// 设置 他的粉丝字体下划线
		if (this.activity.getClass().getName().equals("com.weibo.fansclub.OthersFansActivity"))
			othersFansBtn.setBackgroundResource(R.drawable.navigation_select);
	}

	/**
	 * 打印日志
	 */
	public void showInfoLog(String showStr)
	{
		// The tag is the current activity's full class name, so log lines can be filtered per
		// screen.
		Log.i(this.activity.getClass().getName(), showStr);
	}

	public void showErrorLog(String showStr)
	{
		Log.e(this.activity.getClass().getName(), showStr);
	}

	/**
	 * 显示
	 */
	public void showToast(int id)
	{
		// Cancels the previous toast first, so rapid calls show only the newest message instead of
		// queueing.
		this.cancelToast();
		toast = Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showToast(String showStr)
	{
		this.cancelToast();
		toast = Toast.makeText(getApplicationContext(), showStr, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void cancelToast()
	{
		if (toast != null)
			toast.cancel();
	}

	// 显示进度条
	public void showProgress(int resID)
	{
		// Defaults to a cancelable dialog; showProgress(boolean) instead always uses the common
		// loading text.
		this.showProgress(resID, true);
	}

	public void showProgress(boolean cancelable)
	{
		this.showProgress(R.string.common_loading, cancelable);
	}

	public void showProgress(int resID, boolean cancelable)
	{
		// An earlier dialog is cancelled first, so this instance keeps at most one progress dialog
		// on screen.
		if (this.progressDialog != null)
			this.progressDialog.cancel();

		// Empty title and a message read from the resource id, shown over the activity stored by
		// initializeView.
		this.progressDialog = ProgressDialog.show(activity, "", this.getResources().getString(resID));
		this.progressDialog.setCancelable(cancelable);
	}

	// 关闭进度条
	public void cancelProgress()
	{
		if (this.progressDialog != null)
		{
			// The field is not cleared afterwards, so later calls dismiss the same dialog again.
			this.progressDialog.dismiss();
			this.progressDialog.cancel();
		}
	}

	public void exitApp()
	{
		// Brings the home screen to the front and then finishes only this activity.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
		this.finish();
	}

	/**
	 * 文件是否存在
	 */
	public boolean isFileExist(String fileName)
	{
		// A relative name resolves against the process working directory, not against app storage.
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * 网络状态
	 */
	public boolean isConnectNet()
	{
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network gives false; otherwise the result is the active network's
		// availability.
		if (info == null)
		{
			return false;
		}
		else
		{
			if (info.isAvailable())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	public boolean isConnectWifi()
	{
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Checks only the Wi-Fi interface, whichever network is currently active.
		return networkInfo.isAvailable();
	}

	public boolean isConnectionFast()
	{
		// Starts true and is cleared only for slow cases: no network or an unavailable one, a
		// mobile link on an unknown subtype or one of the four listed 2G subtypes, or any type
		// other than Wi-Fi or mobile. Example: mobile on NETWORK_TYPE_UMTS reaches default and
		// returns true, and Wi-Fi returns true after printing.
		boolean fast = true;
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isAvailable())
			fast = false;
		else
		{
			int type = info.getType();
			int subType = info.getSubtype();
			if (type == ConnectivityManager.TYPE_WIFI)
				System.out.println("CONNECTED VIA WIFI");
			else if (type == ConnectivityManager.TYPE_MOBILE)
			{
				// 慢速的移动网络类型
				switch (subType)
				{
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					fast = false;
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					fast = false;
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					fast = false;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					fast = false;
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					fast = false;
					break;
				default:
					break;
				}
			}
			else
				fast = false;
		}
		return fast;
	}

	/**
	 * 清除登录信息
	 */
	public void clearLogin() {
		// Each key is written in its own edit and saved synchronously by commit; expires_in
		// becomes the string "0" and statuses_count becomes 0.
		this.sharedPreferences.edit().putString("uid", "").commit();
		this.sharedPreferences.edit().putString("token", "").commit();
		this.sharedPreferences.edit().putString("expires_in", "0").commit();
		this.sharedPreferences.edit().putLong("statuses_count", 0).commit();
		// The sync manager instance is created before CookieManager is used, and then every
		// WebView cookie is removed, so web views lose their login cookies too.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
}
