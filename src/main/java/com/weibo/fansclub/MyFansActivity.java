/*
 * Shows the signed-in user's fans as a paged, pull-to-refresh list that can be narrowed by saved
 * filters and followed or unfollowed in bulk. Background tasks fetch pages or change friendships
 * and post their results to one Handler. For a page, the Handler filters it in place with
 * refreshListView, then appends it through loadData, which advances currentpage. The filter
 * dialog's checkboxes and spinners write each choice to a field and to sharedPreferences, and
 * initializeView restores those values before attaching the listeners. Scrolling to the last row
 * asks for the next page while fewer users were fetched than the reported total, and isLoading
 * blocks repeat requests until the Handler replies.
 */
package com.weibo.fansclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.weibo.adapter.MyFansAdapter;
import com.weibo.adapter.MyFansAdapter.ViewHolder;
import com.weibo.async.CreateFriendshipAsyncTask;
import com.weibo.async.DestoryFriendshipAsyncTask;
import com.weibo.async.UserFansAsyncTask;
import com.weibo.async.UserUidAsyncTask;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.sina.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MyFansActivity extends BaseActivity {
	/**
	 * Total fan count from the latest page reply (msg.arg1), compared against fetchedCount to
	 * decide whether another page exists.
	 */
	private int statusCount;
	/**
	 * How many users the server has sent since page 1, before the filters drop any.
	 */
	private int fetchedCount;
	private PopupWindow pop;
	private Button commonRightBtn;
	private LinearLayout oneClickAdd;
	private LinearLayout oneClickDel;
	private UserFansAsyncTask userFansAsyncTask;
	private ListView resultListview;
	private MyFansAdapter myFansAdapter;
	private boolean isLoading;
	/**
	 * One-based number of the next page to request. Refresh, filter confirm and reset set it back
	 * to 1, and loadData adds one after each page it appends.
	 */
	private int currentpage = 1;
	private View view;
	/**
	 * Backing list handed to MyFansAdapter, so it is changed in place (clear, addAll, iterator
	 * removal) and never reassigned; the adapter only sees changes after notifyDataSetChanged.
	 */
	private final List<User> currentList = new ArrayList<User>();
	private View loadingView;
	private PullToRefreshListView mPullRefreshListView;
	private TextView releaseTime;
	private Spinner spinner1, spinner2, spinner3, spinner4;
	/**
	 * Filter thresholds taken from the spinners, with 0 meaning no filter. The two Weibo values
	 * are day counts (1, 3, 5, 10, 30, 50). The fans and friends values use a sign: negative keeps
	 * users below the size, positive keeps users above it.
	 */
	private int spinnerWeiboOnline, spinnerWeiboOffline, spinnerFans,
			spinnerFriends;
	private CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5,checkBox6, checkBox7, checkBox8;
	private ArrayAdapter<CharSequence> adapter1, adapter2, adapter3, adapter4;
	private View selectLinear;

	/**
	 * Static, so the latest instance to run initializeView replaces it with a token built from the
	 * stored token and expiry.
	 */
	public static AccessToken accessToken = null;
	private String token = "";
	private String uid = "";
	private String expires_in = "0";
	/**
	 * Three-state filters: null means the filter is off, true or false picks which side to keep.
	 * Each pair of checkboxes sets one of them.
	 */
	private Boolean isMyFriends = null, isVerified = null,
			isProfileImage = null, sex = null;
	/**
	 * True after resetSelection, and stays true until refreshListView actually drops a user. While
	 * it is true, confirming the filter dialog re-filters the loaded list locally instead of
	 * fetching page 1 again.
	 */
	private boolean isResetted = false;
	private String userName = "";
	private Weibo weibo;

	/**
	 * Every background task posts here, so all list changes, toasts and progress dismissal run on
	 * the main thread. msg.what tells which reply or action it is.
	 */
	private Handler handler = new Handler() {
		// Reused by both uid-lookup replies, which overwrite it with the found user or null.
		User user = new User();

		@Override
		public void handleMessage(Message msg) {
			// Cleared on every message, so any reply (including friendship results) unblocks the
			// next page request in onScroll.
			isLoading = false;
			switch (msg.what) {
			// 获取粉丝列表
			case R.id.weibo_get_fans:
				List<User> userFansList = (List<User>) msg.obj;
				if (userFansList != null) {
					// Counted before refreshListView runs, because the filters remove users from
					// this same list. Page 1 restarts the count; later pages add to it, for
					// example 50 then 50 gives 100.
					fetchedCount = (currentpage <= 1 ? 0 : fetchedCount) + userFansList.size();
				}
				// Filters the new page in place, so only matching users reach loadData and
				// currentList.
				refreshListView(userFansList);
				// arg1 is the total fan count reported with the page. onScroll compares the fetched
				// count against it to decide whether more pages remain.
				statusCount = msg.arg1;
				// A null page ends the refresh indicator and progress but skips loadData, so
				// currentpage does not advance and the same page is requested again next time.
				if (userFansList == null) {
					cancelProgress();
					mPullRefreshListView.onRefreshComplete();
					showToast("当前返回列表为空");
				} else {
					mPullRefreshListView.onRefreshComplete();
					// Time.month is zero-based, hence the +1. Minutes are not zero-padded, so 9:05
					// shows as "9:5".
					Time t = new Time(Time.getCurrentTimezone());
					t.setToNow();
					int month = t.month + 1;
					int day = t.monthDay;
					int minutes = t.minute;
					int hour = t.hour;
					releaseTime.setText(new StringBuffer().append("上次更新:")
							.append(month).append("-").append(day).append("-")
							.append(hour).append(":").append(minutes));
					loadData(userFansList, statusCount);
				}
				break;
			// 取消关注
			case R.id.weibo_destory_fans:
				// Each friendship reply dismisses the progress, so during a bulk action the first
				// reply to arrive closes it while the other tasks are still running.
				cancelProgress();
				User destoryUser = (User) msg.obj;
				int errorCodeFor_destory = msg.arg1;
				if (destoryUser != null) {
					showToast("取消关注" + destoryUser.getScreen_name() + "成功");
				} else {
					// Each listed error code maps to a fixed toast. Codes not listed fall to the
					// default message.
					switch (errorCodeFor_destory) {
					case 20524:
						showToast("hi 超人，你今天已经取消关注很多喽，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
						break;
					case 20521:
						showToast("hi 超人，你今天已经关注很多喽，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
						break;
					case 21327:
						// This code also wipes the stored login and closes the activity, so the
						// user has to authorise again.
						clearLogin();
						showToast("授权已过期，为了您的帐号安全，请重新授权");
						finish();
						break;
					case 21322:
					case 21323:
					case 21324:
					case 21325:
					case 21326:
					case 21328:
					case 21329:
					case 21330:
					case 21331:
						showToast("服务器暂时无法访问，请稍候再试");
						break;
					case -2:
						showToast("谢谢您的支持，请勿取消粉丝管家官方微博");
						break;
					case 20513:
						showToast("你的关注人数已达上限");
						break;
					case 10023:
					case 10024:
						showToast("用户请求次数过多，请稍候再试吧");
						break;
					case -1:
						showToast("未知错误，取消关注失败");
						break;
					default:
						showToast("未知错误，取消关注失败");
						break;
					}
				}
				// Redraws rows so follow state changes made by the task show in the list.
				myFansAdapter.notifyDataSetChanged();
				break;
			// 关注
			case R.id.weibo_create_friendship:
				cancelProgress();
				User createUser = (User) msg.obj;
				int errorCodeFor_create = msg.arg1;
				if (createUser != null) {
					showToast("关注" + createUser.getScreen_name() + "成功");
				} else {
					switch (errorCodeFor_create) {
					case 20524:
						showToast("hi 超人，你今天已经取消关注很多喽，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
						break;
					case 20521:
						showToast("hi 超人，你今天已经关注很多喽，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
						break;
					case 21327:
						clearLogin();
						showToast("授权已过期，为了您的帐号安全，请重新授权");
						finish();
						break;
					case 21322:
					case 21323:
					case 21324:
					case 21325:
					case 21326:
					case 21328:
					case 21329:
					case 21330:
					case 21331:
						showToast("服务器暂时无法访问，请稍候再试");
						break;
					case 20513:
						showToast("你的关注人数已达上限");
						break;
					case 10023:
					case 10024:
						showToast("用户请求次数过多，请稍候再试吧");
						break;
					case -1:
						showToast("未知错误，取消关注失败");
						break;
					default:
						showToast("未知错误，关注失败");
						break;
					}
				}
				myFansAdapter.notifyDataSetChanged();
				break;
			case R.id.others_friends_select:
				// Runs the current filters over the already loaded users without a network call.
				// Posted by the filter dialog while isResetted is true.
				refreshListView(currentList);
				break;
			case R.id.add_friends:
				// Starts one create task per user in currentList who is not followed yet. Each
				// task answers separately with weibo_create_friendship, so 3 such users give 3
				// tasks and 3 toasts.
				showProgress(R.string.attenting);
				for (int i = 0; i < currentList.size(); i++) {
					if (!currentList.get(i).isFollowing()) {
						// 添加关注
						CreateFriendshipAsyncTask createFriendshipAsyncTask = new CreateFriendshipAsyncTask(
								MyFansActivity.this, handler,
								R.id.weibo_create_friendship, currentList.get(i),
								weibo);
						if (createFriendshipAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
							createFriendshipAsyncTask.cancel(true);
							createFriendshipAsyncTask.execute();
						} else {
							createFriendshipAsyncTask.execute();
						}
					}
				}
				break;
			case R.id.del_friends:
				showProgress(R.string.attenting);
				// Mirror of the add case: one destroy task per followed user, each answering with
				// weibo_destory_fans.
				for (int i = 0; i < currentList.size(); i++) {
					if (currentList.get(i).isFollowing()) {
						DestoryFriendshipAsyncTask destoryFriendshipAsyncTask = new DestoryFriendshipAsyncTask(
								MyFansActivity.this, handler,
								R.id.weibo_destory_fans, currentList.get(i),
								weibo);
						if (destoryFriendshipAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
							destoryFriendshipAsyncTask.cancel(true);
							destoryFriendshipAsyncTask.execute();
						} else {
							destoryFriendshipAsyncTask.execute();
						}
					}
				}
				break;
			// Reply to the fans lookup: a found user opens OthersFansActivity with its id and
			// screen name. A null result means the typed name matched nobody.
			case R.id.get_uid_by_name:
				cancelProgress();
				user = (User) msg.obj;
				if (user != null) {
					String uid = user.getIdstr();
					String name = user.getScreen_name();
					Intent it = new Intent(
							"com.weibo.fansclub.OthersFansActivity");
					it.putExtra("uid", uid);
					it.putExtra("userName", name);
					startActivity(it);
				} else {
					showToast("没有找到您所输入的用户，请重新输入");
				}
				break;
			// Same as the lookup above but opens OthersFriendsActivity. The two cases differ only
			// in the target activity.
			case R.id.get_uid_to_friends:
				cancelProgress();
				user = (User) msg.obj;
				if (user != null) {
					String uid = user.getIdstr();
					String name = user.getScreen_name();
					Intent it = new Intent(
							"com.weibo.fansclub.OthersFriendsActivity");
					it.putExtra("uid", uid);
					it.putExtra("userName", name);
					startActivity(it);
				} else {
					showToast("没有找到您所输入的用户，请重新输入");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hooks Umeng analytics error reporting. onResume and onPause below report the page to the
		// same library.
		MobclickAgent.onError(this);
		setContentView(R.layout.myfans_activity);
		// Builds the views, restores the filters and starts the first page load, so the list
		// exists before initPop and setTitle run.
		initializeView(this);
		initPop();
		setTitle("我的粉丝");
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

	/**
	 * Builds the drop-down shown under the right title button. Its two rows send clicks to onClick
	 * as one_click_add and one_click_del.
	 */
	private void initPop() {
		view = getLayoutInflater().inflate(R.layout.control_pop, null);
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		oneClickAdd = (LinearLayout) view.findViewById(R.id.one_click_add);
		oneClickDel = (LinearLayout) view.findViewById(R.id.one_click_del);
		oneClickAdd.setOnClickListener(this);
		oneClickDel.setOnClickListener(this);
		
		pop.setOutsideTouchable(true);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("筛选")
				.setView(selectLinear).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgress(R.string.common_loading);
						// After a reset with nothing filtered out since, the loaded list is
						// filtered locally. Otherwise page 1 is fetched again, and the Handler
						// filters it as it arrives.
						if (isResetted) {
							Message msg = handler.obtainMessage();
							msg.obj = currentList;
							msg.what = R.id.others_friends_select;
							handler.sendMessage(msg);
						} else {
							currentpage = 1;
							isLoading = true;
							if (isConnectNet()) {
								// Cancels any page fetch still in flight, so an older reply cannot
								// append to the list after the restart at page 1.
								if (userFansAsyncTask != null) {
									userFansAsyncTask.cancel(true);
								}
								userFansAsyncTask = new UserFansAsyncTask(
										MyFansActivity.this, handler,
										R.id.weibo_get_fans, currentpage, uid,
										weibo);
								userFansAsyncTask.execute();
							} else {
								showToast(R.string.common_net_null);
								cancelProgress();
								isLoading = false;
							}
						}
						// Writes the dialog's private mShowing flag through reflection. Dialog
						// closing checks this flag, so true lets this click close the dialog. If
						// the field is not found, the exception is only printed.
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");  
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNeutralButton("重置", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reset sets mShowing to false, so the dialog stays open after the click
						// and shows the cleared controls. Confirm and Cancel set it back to true.
						resetSelection();
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");  
							field.setAccessible(true);
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");  
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).create();
		return dialog;
	}

	/**
	 * Handles clicks for the title buttons, the pop-up rows and the two lookup buttons. Other ids
	 * go to BaseActivity.onClick.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_title_left_square_btn:
			showDialog(R.id.common_title_left_square_btn);
			break;
		case R.id.common_title_right_btn:
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				// Toggles the pop-up: a second tap on the same button closes it.
				pop.showAsDropDown(commonRightBtn);
			}
			break;
		case R.id.one_click_add:
			if (currentList == null) {
				showToast("当前列表为空");
			} else {
				if (currentList.size() == 0) {
					showToast("当前列表为空");
				} else {
					// Counts users not yet followed, so the confirm prompt can show the number. If
					// none are found, the prompt is skipped.
					int n = 0;
					for (int i = 0; i < currentList.size(); i++) {
						if (!currentList.get(i).isFollowing()) {
							n++;
						}
					}
					if (n == 0) {
						showToast("当前列表没有可加关注的人");
						pop.dismiss();
						break;
					}
					new AlertDialog.Builder(this)
							.setIcon(R.drawable.ic_launcher)
							.setTitle("一键加关注")
							.setMessage("确定要一键加当前" + n + "个筛选结果为关注？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The bulk action is only posted to the Handler on
											// confirm. The loop over currentList then runs there,
											// against whatever the list holds at that moment.
											Message msg = handler
													.obtainMessage();
											msg.what = R.id.add_friends;
											handler.sendMessage(msg);
											dialog.dismiss();
										}
									}).setNegativeButton("取消", null).show();
					pop.dismiss();
				}
			}
			break;
		case R.id.one_click_del:
			if (currentList == null) {
				showToast("当前列表为空");
			} else {
				if (currentList.size() == 0) {
					showToast("当前列表为空");
				} else {
					// Counts followed users for the unfollow prompt, as the add branch does for
					// unfollowed ones.
					int n = 0;
					for (int i = 0; i < currentList.size(); i++) {
						if (currentList.get(i).isFollowing()) {
							n++;
						}
					}
					if (n == 0) {
						showToast("当前列表没有可取消关注的人");
						pop.dismiss();
						break;
					}
					new AlertDialog.Builder(this)
							.setIcon(R.drawable.ic_launcher)
							.setTitle("一键取消关注")
							.setMessage("确定要一键取消对当前" + n + "个筛选结果的关注？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Message msg = handler
													.obtainMessage();
											msg.what = R.id.del_friends;
											handler.sendMessage(msg);
											dialog.dismiss();
										}
									}).setNegativeButton("取消", null).show();
					pop.dismiss();
				}
			}
			break;
		case R.id.button_others_friends:
			// Asks for a screen name, then resolves it to a uid in the background. The reply id
			// get_uid_to_friends makes the Handler open the friends screen.
			final EditText edts = new EditText(this);
			edts.setText("");
			new AlertDialog.Builder(this).setTitle("输入用户名")
					.setMessage("请输入您要查询的用户名称").setView(edts)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							userName = edts.getText().toString();
							if (!TextUtils.isEmpty(userName)) {
								// imm comes from BaseActivity. Hiding the keyboard before the
								// progress dialog keeps it from staying open over the progress
								// dialog.
								imm.hideSoftInputFromWindow(edts.getWindowToken(), 0);
								showProgress(R.string.common_loading);
								UserUidAsyncTask userUidAsyncTask = new UserUidAsyncTask(
										MyFansActivity.this, handler,
										R.id.get_uid_to_friends, userName, weibo);
								userUidAsyncTask.execute();
							} else {
								showToast("用户名不能为空");
							}
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.button_others_fans:
			// Same prompt as above, but the reply id get_uid_by_name makes the Handler open the
			// fans screen.
			final EditText edt = new EditText(this);
			edt.setText("");
			new AlertDialog.Builder(this).setTitle("输入用户名")
					.setMessage("请输入您要查询的用户名称").setView(edt)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							userName = edt.getText().toString();
							if (!TextUtils.isEmpty(userName)) {
								imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
								showProgress(R.string.common_loading);
								UserUidAsyncTask userUidAsyncTask = new UserUidAsyncTask(
										MyFansActivity.this, handler,
										R.id.get_uid_by_name, userName, weibo);
								userUidAsyncTask.execute();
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

	/**
	 * Each pair of checkboxes acts as a three-way choice stored under one key: 0 none, 1 the first
	 * box, 2 the second box.
	 */
	private void setOnCheckedChangeListener() {
		checkBox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Unchecking the partner runs its listener first, which writes 0 and null. The
					// assignments after it then overwrite that with this box's value, so the order
					// of these lines matters.
					checkBox2.setChecked(false);
					isMyFriends = true;
					sharedPreferences.edit().putInt("isMyFriends", 1).commit();
				} else {
					isMyFriends = null;
					sharedPreferences.edit().putInt("isMyFriends", 0).commit();
				}
			}
		});
		checkBox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBox1.setChecked(false);
					isMyFriends = false;
					sharedPreferences.edit().putInt("isMyFriends", 2).commit();
				} else {
					sharedPreferences.edit().putInt("isMyFriends", 0).commit();
					isMyFriends = null;
				}
			}
		});
		checkBox3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBox4.setChecked(false);
					isVerified = true;
					sharedPreferences.edit().putInt("isVerified", 1).commit();
				} else {
					isVerified = null;
					sharedPreferences.edit().putInt("isVerified", 0).commit();
				}
			}
		});
		checkBox4.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBox3.setChecked(false);
					isVerified = false;
					sharedPreferences.edit().putInt("isVerified", 2).commit();
				} else {
					isVerified = null;
					sharedPreferences.edit().putInt("isVerified", 0).commit();
				}
			}
		});
		checkBox5.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBox6.setChecked(false);
					isProfileImage = true;
					sharedPreferences.edit().putInt("isProfileImage", 1)
							.commit();
				} else {
					isProfileImage = null;
					sharedPreferences.edit().putInt("isProfileImage", 0)
							.commit();
				}
			}
		});
		checkBox6.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBox5.setChecked(false);
					isProfileImage = false;
					sharedPreferences.edit().putInt("isProfileImage", 2)
							.commit();
				} else {
					isProfileImage = null;
					sharedPreferences.edit().putInt("isProfileImage", 0)
							.commit();
				}
			}
		});
		checkBox7.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBox8.setChecked(false);
					sex = true;
					sharedPreferences.edit().putInt("sex", 1).commit();
				} else {
					sex = null;
					sharedPreferences.edit().putInt("sex", 0).commit();
				}
			}
		});
		checkBox8.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBox7.setChecked(false);
					sex = false;
					sharedPreferences.edit().putInt("sex", 2).commit();
				} else {
					sex = null;
					sharedPreferences.edit().putInt("sex", 0).commit();
				}
			}
		});
	}

	/**
	 * Restores the checkboxes from the stored values before setOnCheckedChangeListener attaches
	 * the listeners, so restoring does not run them and rewrite the preferences.
	 */
	private void initCheckbox() {
		checkBox1 = (CheckBox) selectLinear.findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) selectLinear.findViewById(R.id.checkBox2);
		checkBox3 = (CheckBox) selectLinear.findViewById(R.id.checkBox3);
		checkBox4 = (CheckBox) selectLinear.findViewById(R.id.checkBox4);
		checkBox5 = (CheckBox) selectLinear.findViewById(R.id.checkBox5);
		checkBox6 = (CheckBox) selectLinear.findViewById(R.id.checkBox6);
		checkBox7 = (CheckBox) selectLinear.findViewById(R.id.checkBox7);
		checkBox8 = (CheckBox) selectLinear.findViewById(R.id.checkBox8);
		int check1and2 = sharedPreferences.getInt("isMyFriends", 0);
		int check3and4 = sharedPreferences.getInt("isVerified", 0);
		int check5and6 = sharedPreferences.getInt("isProfileImage", 0);
		int check7and8 = sharedPreferences.getInt("sex", 0);
		// Any stored value other than 1 or 2, including the default 0, leaves both boxes clear and
		// the filter off.
		switch (check1and2) {
		default:
			isMyFriends = null;
			checkBox1.setChecked(false);
			checkBox2.setChecked(false);
			break;
		case 1:
			isMyFriends = true;
			checkBox1.setChecked(true);
			checkBox2.setChecked(false);
			break;
		case 2:
			isMyFriends = false;
			checkBox1.setChecked(false);
			checkBox2.setChecked(true);
			break;
		}
		switch (check3and4) {
		default:
			isVerified = null;
			checkBox3.setChecked(false);
			checkBox4.setChecked(false);
			break;
		case 1:
			isVerified = true;
			checkBox3.setChecked(true);
			checkBox4.setChecked(false);
			break;
		case 2:
			isVerified = false;
			checkBox3.setChecked(false);
			checkBox4.setChecked(true);
			break;
		}
		switch (check5and6) {
		default:
			isProfileImage = null;
			checkBox5.setChecked(false);
			checkBox6.setChecked(false);
			break;
		case 1:
			isProfileImage = true;
			checkBox5.setChecked(true);
			checkBox6.setChecked(false);
			break;
		case 2:
			isProfileImage = false;
			checkBox5.setChecked(false);
			checkBox6.setChecked(true);
			break;
		}
		switch (check7and8) {
		default:
			sex = null;
			checkBox7.setChecked(false);
			checkBox8.setChecked(false);
			break;
		case 1:
			sex = true;
			checkBox7.setChecked(true);
			checkBox8.setChecked(false);
			break;
		case 2:
			sex = false;
			checkBox7.setChecked(false);
			checkBox8.setChecked(true);
			break;
		}
	}

	/**
	 * Maps each spinner position to a stored threshold. setSpinnerDefaultSelection holds the
	 * reverse map, so the two must change together.
	 */
	private void setOnclickListener() {
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					spinnerWeiboOnline = 0;
					sharedPreferences.edit()
							.putInt("spinnerWeiboOnline", 0)
							.commit();
					break;
				case 1:
					spinnerWeiboOnline = 1;
					sharedPreferences.edit()
							.putInt("spinnerWeiboOnline", 1)
							.commit();
					// The online and offline filters exclude each other. A non-zero online choice
					// moves spinner2 back to its first entry, which fires its listener and stores
					// 0 for it too.
					spinner2.setSelection(0, true);
					spinnerWeiboOffline = 0;
					break;
				case 2:
					spinnerWeiboOnline = 3;
					sharedPreferences.edit()
					.putInt("spinnerWeiboOnline", 3)
					.commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline = 0;
					break;
				case 3:
					spinnerWeiboOnline = 5;
					sharedPreferences.edit()
					.putInt("spinnerWeiboOnline", 5)
					.commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline = 0;
					break;
				case 4:
					spinnerWeiboOnline = 10;
					sharedPreferences.edit()
					.putInt("spinnerWeiboOnline", 10)
					.commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline = 0;
					break;
				case 5:
					spinnerWeiboOnline = 30;
					sharedPreferences.edit()
					.putInt("spinnerWeiboOnline", 30)
					.commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline = 0;
					break;
				case 6:
					spinnerWeiboOnline = 50;
					sharedPreferences.edit()
					.putInt("spinnerWeiboOnline", 50)
					.commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline = 0;
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				MyFansActivity.this.setDefaultKeyMode(Activity.DEFAULT_KEYS_DISABLE);
			}
		});
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					spinnerWeiboOffline = 0;
					sharedPreferences.edit()
							.putInt("spinnerWeiboOffline", 0)
							.commit();
					break;
				case 1:
					spinnerWeiboOffline = 1;
					sharedPreferences.edit()
							.putInt("spinnerWeiboOffline", 1)
							.commit();
					// Mirror of the rule above: an offline choice clears the online filter.
					spinner1.setSelection(0, true);
					spinnerWeiboOnline = 0;
					break;
				case 2:
					spinnerWeiboOffline = 3;
					sharedPreferences.edit()
					.putInt("spinnerWeiboOffline", 3)
					.commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline = 0;
					break;
				case 3:
					spinnerWeiboOffline = 5;
					sharedPreferences.edit()
					.putInt("spinnerWeiboOffline", 5)
					.commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline = 0;
					break;
				case 4:
					spinnerWeiboOffline = 10;
					sharedPreferences.edit()
					.putInt("spinnerWeiboOffline", 10)
					.commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline = 0;
					break;
				case 5:
					spinnerWeiboOffline = 30;
					sharedPreferences.edit()
					.putInt("spinnerWeiboOffline", 30)
					.commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline = 0;
					break;
				case 6:
					spinnerWeiboOffline = 50;
					sharedPreferences.edit()
					.putInt("spinnerWeiboOffline", 50)
					.commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline = 0;
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				MyFansActivity.this.setDefaultKeyMode(Activity.DEFAULT_KEYS_DISABLE);				
			}
		});
		spinner3.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					spinnerFans = 0;
					sharedPreferences.edit()
							.putInt("spinnerFans", 0)
							.commit();
					break;
				case 1:
					// Positions 1 to 5 store negative sizes, meaning "fewer than" that many fans.
					// Positions 6 to 10 store positive sizes, meaning "more than". For example,
					// position 2 stores -300, and users with 300 or more fans are dropped.
					spinnerFans = -100;
					sharedPreferences.edit()
							.putInt("spinnerFans", -100)
							.commit();
					break;
				case 2:
					spinnerFans = -300;
					sharedPreferences.edit()
							.putInt("spinnerFans", -300)
							.commit();
					break;
				case 3:
					spinnerFans = -500;
					sharedPreferences.edit()
							.putInt("spinnerFans", -500)
							.commit();
					break;
				case 4:
					spinnerFans = -1000;
					sharedPreferences.edit()
							.putInt("spinnerFans", -1000)
							.commit();
					break;
				case 5:
					spinnerFans = -2000;
					sharedPreferences.edit()
							.putInt("spinnerFans", -2000)
							.commit();
					break;
				case 6:
					spinnerFans = 100;
					sharedPreferences.edit()
							.putInt("spinnerFans", 100)
							.commit();
					break;
				case 7:
					spinnerFans = 300;
					sharedPreferences.edit()
							.putInt("spinnerFans", 300)
							.commit();
					break;
				case 8:
					spinnerFans = 500;
					sharedPreferences.edit()
							.putInt("spinnerFans", 500)
							.commit();
					break;
				case 9:
					spinnerFans = 1000;
					sharedPreferences.edit()
							.putInt("spinnerFans", 1000)
							.commit();
					break;
				case 10:
					spinnerFans = 2000;
					sharedPreferences.edit()
							.putInt("spinnerFans", 2000)
							.commit();
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				MyFansActivity.this.setDefaultKeyMode(Activity.DEFAULT_KEYS_DISABLE);
			}
		});
		spinner4.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					spinnerFriends = 0;
					sharedPreferences.edit()
							.putInt("spinnerFriends", 0)
							.commit();
					break;
				case 1:
					spinnerFriends = -100;
					sharedPreferences.edit()
							.putInt("spinnerFriends", -100)
							.commit();
					break;
				case 2:
					spinnerFriends = -300;
					sharedPreferences.edit()
							.putInt("spinnerFriends", -300)
							.commit();
					break;
				case 3:
					spinnerFriends = -500;
					sharedPreferences.edit()
							.putInt("spinnerFriends", -500)
							.commit();
					break;
				case 4:
					spinnerFriends = -1000;
					sharedPreferences.edit()
							.putInt("spinnerFriends", -1000)
							.commit();
					break;
				case 5:
					spinnerFriends = -2000;
					sharedPreferences.edit()
							.putInt("spinnerFriends", -2000)
							.commit();
					break;
				case 6:
					spinnerFriends = 100;
					sharedPreferences.edit()
							.putInt("spinnerFriends", 100)
							.commit();
					break;
				case 7:
					spinnerFriends = 300;
					sharedPreferences.edit()
							.putInt("spinnerFriends", 300)
							.commit();
					break;
				case 8:
					spinnerFriends = 500;
					sharedPreferences.edit()
							.putInt("spinnerFriends", 500)
							.commit();
					break;
				case 9:
					spinnerFriends = 1000;
					sharedPreferences.edit()
							.putInt("spinnerFriends", 1000)
							.commit();
					break;
				case 10:
					spinnerFriends = 2000;
					sharedPreferences.edit()
							.putInt("spinnerFriends", 2000)
							.commit();
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				MyFansActivity.this.setDefaultKeyMode(Activity.DEFAULT_KEYS_DISABLE);
			}
		});
	}

	/**
	 * Loads the stored thresholds into the fields and selects the matching spinner positions. A
	 * stored 30 selects position 5. A value not in the map selects position 0, while the field
	 * keeps the stored value.
	 */
	private void setSpinnerDefaultSelection() {
		int storedWeiboOnline = sharedPreferences.getInt("spinnerWeiboOnline", 0);
		int storedWeiboOffline = sharedPreferences.getInt("spinnerWeiboOffline", 0);
		int storedFans = sharedPreferences.getInt("spinnerFans", 0);
		int storedFriends = sharedPreferences.getInt("spinnerFriends", 0);
		spinnerWeiboOnline = storedWeiboOnline;
		spinnerWeiboOffline = storedWeiboOffline;
		spinnerFans = storedFans;
		spinnerFriends = storedFriends;
		switch (storedWeiboOnline) {
		default:
			spinner1.setSelection(0, true);
			break;
		case 1:
			spinner1.setSelection(1, true);
			break;
		case 3:
			spinner1.setSelection(2, true);
			break;
		case 5:
			spinner1.setSelection(3, true);
			break;
		case 10:
			spinner1.setSelection(4, true);
			break;
		case 30:
			spinner1.setSelection(5, true);
			break;
		case 50:
			spinner1.setSelection(6, true);
			break;
		}
		switch (storedWeiboOffline) {
		default:
			spinner2.setSelection(0, true);
			break;
		case 1:
			spinner2.setSelection(1, true);
			break;
		case 3:
			spinner2.setSelection(2, true);
			break;
		case 5:
			spinner2.setSelection(3, true);
			break;
		case 10:
			spinner2.setSelection(4, true);
			break;
		case 30:
			spinner2.setSelection(5, true);
			break;
		case 50:
			spinner2.setSelection(6, true);
			break;
		}
		switch (storedFans) {
		default:
			spinner3.setSelection(0, true);
			break;
		case -100:
			spinner3.setSelection(1, true);
			break;
		case -300:
			spinner3.setSelection(2, true);
			break;
		case -500:
			spinner3.setSelection(3, true);
			break;
		case -1000:
			spinner3.setSelection(4, true);
			break;
		case -2000:
			spinner3.setSelection(5, true);
			break;
		case 100:
			spinner3.setSelection(6, true);
			break;
		case 300:
			spinner3.setSelection(7, true);
			break;
		case 500:
			spinner3.setSelection(8, true);
			break;
		case 1000:
			spinner3.setSelection(9, true);
			break;
		case 2000:
			spinner3.setSelection(10, true);
			break;
		}
		switch (storedFriends) {
		default:
			spinner4.setSelection(0, true);
			break;
		case -100:
			spinner4.setSelection(1, true);
			break;
		case -300:
			spinner4.setSelection(2, true);
			break;
		case -500:
			spinner4.setSelection(3, true);
			break;
		case -1000:
			spinner4.setSelection(4, true);
			break;
		case -2000:
			spinner4.setSelection(5, true);
			break;
		case 100:
			spinner4.setSelection(6, true);
			break;
		case 300:
			spinner4.setSelection(7, true);
			break;
		case 500:
			spinner4.setSelection(8, true);
			break;
		case 1000:
			spinner4.setSelection(9, true);
			break;
		case 2000:
			spinner4.setSelection(10, true);
			break;
		}
	}

	/**
	 * Loads the four option lists from array resources. Their entry order has to match the
	 * position switches in setOnclickListener.
	 */
	private void initSpinner() {
		spinner1 = (Spinner) selectLinear.findViewById(R.id.spinner1);
		spinner2 = (Spinner) selectLinear.findViewById(R.id.spinner2);
		spinner3 = (Spinner) selectLinear.findViewById(R.id.spinner3);
		spinner4 = (Spinner) selectLinear.findViewById(R.id.spinner4);
		adapter1 = ArrayAdapter.createFromResource(this, R.array.spinner1,
				android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter1);
		adapter2 = ArrayAdapter.createFromResource(this, R.array.spinner2,
				android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(adapter2);
		adapter3 = ArrayAdapter.createFromResource(this, R.array.spinner3,
				android.R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner3.setAdapter(adapter3);
		adapter4 = ArrayAdapter.createFromResource(this, R.array.spinner4,
				android.R.layout.simple_spinner_item);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner4.setAdapter(adapter4);
	}

	/**
	 * Writes 0 for every filter key, clears the fields and controls, then refetches page 1 with no
	 * filters active.
	 */
	protected void resetSelection() {
		sharedPreferences.edit()
		.putInt("spinnerWeiboOnline", 0)
		.commit();
		sharedPreferences.edit()
				.putInt("spinnerWeiboOffline", 0)
				.commit();
		sharedPreferences.edit()
				.putInt("spinnerFans", 0)
				.commit();
		sharedPreferences.edit()
				.putInt("spinnerFriends", 0)
				.commit();
		sharedPreferences.edit()
				.putInt("isMyFans", 0)
				.commit();
		sharedPreferences.edit()
				.putInt("isMyFriends", 0)
				.commit();
		sharedPreferences.edit()
				.putInt("isVerified", 0)
				.commit();
		sharedPreferences.edit()
				.putInt("isProfileImage", 0)
				.commit();
		sharedPreferences.edit()
				.putInt("sex", 0)
				.commit();
		spinnerWeiboOnline = 0;
		spinnerWeiboOffline = 0;
		spinnerFans = 0;
		spinnerFriends = 0;
		isMyFriends = null;
		isVerified = null;
		isProfileImage = null;
		sex = null;
		checkBox1.setChecked(false);
		checkBox2.setChecked(false);
		checkBox3.setChecked(false);
		checkBox4.setChecked(false);
		checkBox5.setChecked(false);
		checkBox6.setChecked(false);
		checkBox7.setChecked(false);
		checkBox8.setChecked(false);
		spinner1.setSelection(0, true);
		spinner2.setSelection(0, true);
		spinner3.setSelection(0, true);
		spinner4.setSelection(0, true);
		// Set before the fetch so onScroll cannot request another page during the reload. If
		// offline, it is cleared again at once.
		isLoading = true;
		currentpage = 1;
		if (isConnectNet()) {
			if (userFansAsyncTask != null) {
				userFansAsyncTask.cancel(true);
			}
			userFansAsyncTask = new UserFansAsyncTask(MyFansActivity.this,
					handler, R.id.weibo_get_fans, currentpage, uid, weibo);
			userFansAsyncTask.execute();
		} else {
			showToast(R.string.common_net_null);
			cancelProgress();
			isLoading = false;
		}
		// Set after the fetch starts. The reply runs refreshListView with no filters, drops
		// nobody, and so leaves this true for the next confirm.
		isResetted = true;
	}

	/**
	 * Wires the whole screen in order: login check, filter views, Weibo client, list and
	 * listeners, then the first page request.
	 */
	public void initializeView(Activity activity) {
		super.initializeView(activity);

		setLeftSquareButton("筛选");
		setRightButton("操作");
		setNavigationButton();

		// An empty stored uid clears the saved token, expiry and status count, then asks the
		// activity to close.
		uid = sharedPreferences.getString("uid", "");
		if (TextUtils.isEmpty(uid)) {
			sharedPreferences.edit()
					.putString("uid", "")
					.commit();
			sharedPreferences.edit().putString("token", "")
					.commit();
			sharedPreferences.edit().putString("expires_in", "0")
					.commit();
			sharedPreferences.edit()
					.putLong("statuses_count", 0)
					.commit();
			showToast("暂时无法显示，请重新登录！");
			MyFansActivity.this.finish();
		}
		
		// The filter view is inflated once and reused by onCreateDialog. Its spinners and
		// checkboxes must be found here before the restore and listener steps below.
		selectLinear = LayoutInflater.from(this).inflate(R.layout.selector_linear_fans, null);
		initSpinner();
		setSpinnerDefaultSelection();
		setOnclickListener();
		initCheckbox();
		setOnCheckedChangeListener();
		
		token = sharedPreferences.getString("token", "");
		expires_in = sharedPreferences.getString("expires_in", "0");
		// The client is a shared instance from Weibo.getInstance, configured here with the stored
		// token, the app key and secret, and the redirect address. Every task below is given this
		// same client.
		accessToken = new AccessToken(token, Weibo.getAppSecret());
		accessToken.setExpiresIn(expires_in);
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		weibo = Weibo.getInstance();
		weibo.setAccessToken(accessToken);
		weibo.setupConsumerConfig(Weibo.getAppKey(), Weibo.getAppSecret());
		weibo.setRedirectUrl("http://sns.whalecloud.com/sina2/callback");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.weibo_timeline);
		resultListview = mPullRefreshListView.getRefreshableView();

		commonRightBtn = (Button) findViewById(R.id.common_title_right_btn);
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.loadingview_progressbar, null);
		myFansAdapter = new MyFansAdapter(this, currentList, imageLoaderUtil,
				weibo,handler);
		// The footer is added before setAdapter and removed right after, so the list wraps the
		// adapter in a form that still accepts the footer that loadData adds later.
		resultListview.addFooterView(loadingView);
		resultListview.setAdapter(myFansAdapter);
		resultListview.removeFooterView(loadingView);
		resultListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent it = new Intent("com.weibo.fansclub.UserInfoActivity");
				Bundle bd = new Bundle();
				// Opens the profile of the tapped user, passed as a serialized extra under
				// "userInfo".
				bd.putSerializable("userInfo", currentList.get(position));
				it.putExtras(bd);
				startActivity(it);
			}
		});
		resultListview.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// A fling marks the adapter busy, so rows drawn while flinging postpone their icon
				// loads until the list stops.
				case OnScrollListener.SCROLL_STATE_FLING:
					myFansAdapter.isBusy(true);
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					myFansAdapter.isBusy(false);
					// Visible child i is adapter item first + i, which is how each deferred row
					// finds its user. Clearing the name tag afterwards stops the icon from loading
					// twice.
					int first = view.getFirstVisiblePosition();
					int count = view.getChildCount();
					for (int i = 0; i < count; i++) {
						View item = view.getChildAt(i);
						ViewHolder holder = (ViewHolder) item.getTag();
						// load the icons whose loading was deferred while scrolling
						if (holder != null) {
							if (holder.name != null) {
								if (holder.name.getTag() != null) {
									User user = (User) myFansAdapter.getItem(first + i);
									String iconUrl = user
											.getProfile_image_url();
									if (!TextUtils.isEmpty(iconUrl)) {
										holder.icon.setTag(iconUrl);
										imageLoaderUtil.loadImage(iconUrl, true, holder.icon);
									}
									holder.name.setTag(null);
								}
							}
						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					myFansAdapter.isBusy(false);
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The next page is requested only when the last row is visible and fewer users were
				// fetched than the total count. isLoading blocks repeat requests until the handler
				// receives a reply; offline, where nothing is sent, it is cleared at once.
				if (fetchedCount < statusCount
						&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
					if (!isLoading) {
						isLoading = true;
						if (isConnectNet()) {
							if (userFansAsyncTask != null) {
								userFansAsyncTask.cancel(true);
							}
							userFansAsyncTask = new UserFansAsyncTask(
									MyFansActivity.this, handler,
									R.id.weibo_get_fans, currentpage, uid,
									weibo);
							userFansAsyncTask.execute();
						} else {
							showToast(R.string.common_net_null);
							cancelProgress();
							isLoading = false;
						}
					}
				}
			}
		});

		releaseTime = (TextView) findViewById(R.id.refresh_time);
		// Inverts whatever the list's current setting for scrolling during refresh is.
		mPullRefreshListView.setDisableScrollingWhileRefreshing(!mPullRefreshListView
				.isDisableScrollingWhileRefreshing());
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					public void onRefresh() {
						// Pull-to-refresh only reloads when the client holds a token. Otherwise it
						// shows a login hint.
						if (weibo.getAccessToken() != null) {
							refresh();
						} else {
							showToast("请先登录再刷新！");
						}
					}
				});

		// First load of page 1. When offline, only the progress is closed.
		showProgress(R.string.common_loading);
		if (isConnectNet()) {
			if (userFansAsyncTask != null) {
				userFansAsyncTask.cancel(true);
			}
			userFansAsyncTask = new UserFansAsyncTask(MyFansActivity.this,
					handler, R.id.weibo_get_fans, currentpage, uid, weibo);
			userFansAsyncTask.execute();
		} else {
			showToast(R.string.common_net_null);
			cancelProgress();
		}
	}

	/**
	 * Restarts at page 1. The reply clears currentList in loadData. When offline, the pull
	 * indicator is closed here because no reply will come.
	 */
	protected void refresh() {
		currentpage = 1;
		if (isConnectNet()) {
			if (userFansAsyncTask != null) {
				userFansAsyncTask.cancel(true);
			}
			userFansAsyncTask = new UserFansAsyncTask(MyFansActivity.this,
					handler, R.id.weibo_get_fans, currentpage, uid, weibo);
			userFansAsyncTask.execute();
		} else {
			showToast(R.string.common_net_null);
			cancelProgress();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Appends an already filtered page and updates the footer, progress and page counter. Called
	 * only from the Handler, with a non-null page.
	 */
	public void loadData(final List<User> statuses, final int totalCount) {
		// Page 1 replaces the list, and any later page appends to it.
		if (currentpage <= 1) {
			currentList.clear();
		}
		currentList.addAll(statuses);
		if (resultListview.getFooterViewsCount() > 0) {
			resultListview.removeFooterView(loadingView);
		}
		// The loading footer stays while fewer users were fetched than the total. Example: 50
		// fetched of 120 keeps the footer, and currentpage moves from 1 to 2.
		if (fetchedCount < totalCount) {
			resultListview.addFooterView(loadingView, null, false);
		} else {
			if (currentList.size() > 0) {
				showToast("加载完成");
			}
		}
		// Empties the task's list after copying its users, so currentList keeps the only
		// references to them.
		statuses.clear();
		cancelProgress();
		// Advanced only after a page is appended, so onScroll requests the following page next.
		currentpage++;
		myFansAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes from the given list, in place, every user who fails an active filter, then notifies
	 * the adapter. A user is dropped at the first filter it fails.
	 */
	protected void refreshListView(final List<User> currentList) {
		if (currentList != null) {
			// Size before filtering. If any user is removed, isResetted is cleared at the end.
			final int size = currentList.size();
			Iterator<User> iterator = currentList.iterator();
			while (iterator.hasNext()) {
				User user = iterator.next();
				// isMyFriends true keeps only users this account follows, and false keeps only
				// those it does not.
				if (isMyFriends != null
						&& isMyFriends.booleanValue() != user.isFollowing()) {
					iterator.remove();
					continue;
				}
				if (isVerified != null
						&& isVerified.booleanValue() != user.isVerified()) {
					iterator.remove();
					continue;
				}
				// isProfileImage true drops users with an empty image URL, and false drops users
				// who have one.
				if (isProfileImage != null
						&& isProfileImage.booleanValue() == TextUtils
								.isEmpty(user.getProfile_image_url())) {
					iterator.remove();
					continue;
				}
				// sex true drops "f" and false drops "m". Users with any other gender value pass
				// both.
				if (sex != null) {
					if (sex) {
						if ("f".equals(user.getGender())) {
							iterator.remove();
							continue;
						}
					} else {
						if ("m".equals(user.getGender())) {
							iterator.remove();
							continue;
						}
					}
				}

				// Days since the user's latest status. A status 36 hours old gives 1.5, so offline
				// 1 keeps the user and online 1 drops them. A user with no status stays at 0,
				// which fails every offline filter and passes every online one.
				double n = 0;
				if (user.getStatus() != null
						&& !TextUtils.isEmpty(user.getStatus()
								.getCreated_at())) {
					Date date = new Date(user.getStatus().getCreated_at());
					long time = date.getTime();
					long now = System.currentTimeMillis();
					long delta = now - time;
					// 24 * 60 * 60 * 1000 is the number of milliseconds in a day.
					n = delta * 1.0 / (24 * 60 * 60 * 1000);
				}
				// Offline N keeps only users whose last post is at least N days old.
				switch (spinnerWeiboOffline) {
				case 0:
					break;
				case 1:
					if (n < 1) {
						iterator.remove();
						continue;
					}
					break;
				case 3:
					if (n < 3) {
						iterator.remove();
						continue;
					}
					break;
				case 5:
					if (n < 5) {
						iterator.remove();
						continue;
					}
					break;
				case 10:
					if (n < 10) {
						iterator.remove();
						continue;
					}
					break;
				case 30:
					if (n < 30) {
						iterator.remove();
						continue;
					}
					break;
				case 50:
					if (n < 50) {
						iterator.remove();
						continue;
					}
					break;
				}
				// Online N keeps only users who posted within the last N days.
				switch (spinnerWeiboOnline) {
				case 0:
					break;
				case 1:
					if (n > 1) {
						iterator.remove();
						continue;
					}
					break;
				case 3:
					if (n > 3) {
						iterator.remove();
						continue;
					}
					break;
				case 5:
					if (n > 5) {
						iterator.remove();
						continue;
					}
					break;
				case 10:
					if (n > 10) {
						iterator.remove();
						continue;
					}
					break;
				case 30:
					if (n > 30) {
						iterator.remove();
						continue;
					}
					break;
				case 50:
					if (n > 50) {
						iterator.remove();
						continue;
					}
					break;
				}

				// Negative values drop users with at least that many followers. Positive values
				// drop users with that many followers or fewer, so 100 keeps only counts of 101 or
				// more.
				switch (spinnerFans) {
				case 0:
					break;
				case -100:
					if (user.getFollowers_count() >= 100) {
						iterator.remove();
						continue;
					}
					break;
				case -300:
					if (user.getFollowers_count() >= 300) {
						iterator.remove();
						continue;
					}
					break;
				case -500:
					if (user.getFollowers_count() >= 500) {
						iterator.remove();
						continue;
					}
					break;
				case -1000:
					if (user.getFollowers_count() >= 1000) {
						iterator.remove();
						continue;
					}
					break;
				case -2000:
					if (user.getFollowers_count() >= 2000) {
						iterator.remove();
						continue;
					}
					break;
				case 100:
					if (user.getFollowers_count() <= 100) {
						iterator.remove();
						continue;
					}
					break;
				case 300:
					if (user.getFollowers_count() <= 300) {
						iterator.remove();
						continue;
					}
					break;
				case 500:
					if (user.getFollowers_count() <= 500) {
						iterator.remove();
						continue;
					}
					break;
				case 1000:
					if (user.getFollowers_count() <= 1000) {
						iterator.remove();
						continue;
					}
					break;
				case 2000:
					if (user.getFollowers_count() <= 2000) {
						iterator.remove();
						continue;
					}
					break;
				}
				// Same rule applied to friends_count. As the last filter, it needs no continue
				// after a removal.
				switch (spinnerFriends) {
				case 0:
					break;
				case -100:
					if (user.getFriends_count() >= 100) {
						iterator.remove();
					}
					break;
				case -300:
					if (user.getFriends_count() >= 300) {
						iterator.remove();
					}
					break;
				case -500:
					if (user.getFriends_count() >= 500) {
						iterator.remove();
					}
					break;
				case -1000:
					if (user.getFriends_count() >= 1000) {
						iterator.remove();
					}
					break;
				case -2000:
					if (user.getFriends_count() >= 2000) {
						iterator.remove();
					}
					break;
				case 100:
					if (user.getFriends_count() <= 100) {
						iterator.remove();
					}
					break;
				case 300:
					if (user.getFriends_count() <= 300) {
						iterator.remove();
					}
					break;
				case 500:
					if (user.getFriends_count() <= 500) {
						iterator.remove();
					}
					break;
				case 1000:
					if (user.getFriends_count() <= 1000) {
						iterator.remove();
					}
					break;
				case 2000:
					if (user.getFriends_count() <= 2000) {
						iterator.remove();
					}
					break;
				}
			}
			// Closes the progress opened by the filter dialog, for the local filtering path as
			// well as for the page path.
			cancelProgress();
			myFansAdapter.notifyDataSetChanged();
			final int size2 = currentList.size();
			if (size2 != size) {
				isResetted = false;
			}
		}
	}

}
