/*
 * Shows the followers of the user whose uid and name arrive in the launching intent, loads them
 * page by page and lets the viewer narrow the list and act on it. Each UserFansAsyncTask posts its
 * page to the handler, which filters that page in place through refreshListView and then passes it
 * to loadData to append to currentList, the list the adapter shows. Filter choices live in
 * tri-state Boolean fields and integer thresholds, mirrored to sharedPreferences so the filter
 * dialog reopens with the same choices. The operations popup asks for confirmation, then posts a
 * message that starts one follow or unfollow task per matching user, and each task's result
 * returns to the same handler.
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

/**
 * Relies on BaseActivity for sharedPreferences, imageLoaderUtil, showProgress, showToast,
 * cancelProgress and isConnectNet, and passes ids not handled in onClick to the base version; the
 * listeners and the handler all run on the main thread and share the fields below without locking.
 */
public class OthersFansActivity extends BaseActivity {
	private Button commonRightBtn;
	private View view;
	private PopupWindow pop;
	private LinearLayout oneClickAdd;
	private LinearLayout oneClickDel;
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView resultListview;
	private View loadingView;
	private TextView releaseTime;
	/**
	 * Number of the next page to request. Setting it to 1 before a request makes loadData clear
	 * the list instead of appending, and loadData adds one after every page, so after pages 1 and
	 * 2 have loaded it holds 3.
	 */
	private int currentpage = 1;
	/**
	 * True while a page request is outstanding, and onScroll starts no request while it is set;
	 * handleMessage clears it for every message it receives, including follow and unfollow
	 * results.
	 */
	private boolean isLoading;
	private MyFansAdapter myFansAdapter;
	/**
	 * Total follower count reported by the server in msg.arg1 of the last page message; onScroll
	 * keeps paging while fetchedCount is below it.
	 */
	private int statusCount;
	/**
	 * How many users the server has sent since page 1, before the filters drop any.
	 */
	private int fetchedCount;
	/**
	 * The adapter holds this same list, so it is cleared and refilled but never replaced; the
	 * filters remove entries from it in place.
	 */
	private final List<User> currentList = new ArrayList<User>();
	/**
	 * Last page task started; every page request cancels it before creating its replacement.
	 */
	private UserFansAsyncTask userFansAsyncTask;

	/**
	 * uid and userName come from the intent in onCreate, token and expires_in from
	 * sharedPreferences in initializeView.
	 */
	private String token = "" , uid = "" , expires_in = "0" , userName = "";
	/**
	 * Built in initializeView from the stored token and expiry and handed to the shared Weibo
	 * instance; being static, each instance of this activity overwrites the same field.
	 */
	public static AccessToken accessToken = null;
	private Weibo weibo;
	
	private View selectLinear;
	private ArrayAdapter<CharSequence> adapter1;
	private ArrayAdapter<CharSequence> adapter2;
	private ArrayAdapter<CharSequence> adapter3;
	private ArrayAdapter<CharSequence> adapter4;
	private Spinner spinner1;
	private Spinner spinner2;
	private Spinner spinner3;
	private Spinner spinner4;
	
	/**
	 * Day limits on the age of a user's last status, 0 meaning no limit. Offline N keeps users
	 * whose last status is at least N days old, online N keeps users within N days, and picking a
	 * value in one spinner resets the other to 0.
	 */
	private int spinnerWeiboOnline;
	private int spinnerWeiboOffline;
	/**
	 * Signed limits, 0 meaning none: -N keeps users with fewer than N followers or followings, +N
	 * keeps users with more than N. A user with exactly 300 is dropped by both -300 and 300.
	 */
	private int spinnerFans;
	private int spinnerFriends;
	
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox9;
	private CheckBox checkBox10;
	private CheckBox checkBox3;
	private CheckBox checkBox4;
	private CheckBox checkBox5;
	private CheckBox checkBox6;
	private CheckBox checkBox7;
	private CheckBox checkBox8;
	
	/**
	 * Tri-state filters: null ignores the criterion, true or false keeps only users whose property
	 * has that value; sharedPreferences stores them as 0 for null, 1 for true and 2 for false.
	 */
	private Boolean isMyFans = null;//关注者
	private Boolean isMyFriends = null;//我关注的
	private Boolean isVerified = null;//加v
	private Boolean isProfileImage = null;//头像不是默认
	private Boolean sex = null;//true男
	/**
	 * True while currentList holds users that no filter has removed, letting the filter dialog
	 * filter it locally instead of reloading; resetSelection sets it and refreshListView clears it
	 * once it removes a user.
	 */
	private boolean isResetted=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.myfans_activity);
		Intent it = getIntent();
		// uid must be set before initializeView, which finishes the activity when it is empty and
		// passes it to every page request.
		uid = it.getStringExtra("uid");
		userName = it.getStringExtra("userName");
		initializeView(this);	
		// The popup is only used from onClick, so building it after initializeView is enough.
		initPop();
		setTitle(userName + "的粉丝");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);       //统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Inflates the operations popup once and routes its two entries to this activity's onClick;
	 * the right title button toggles it.
	 */
	private void initPop() {
		view = this.getLayoutInflater().inflate(R.layout.control_pop, null);
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		oneClickAdd = (LinearLayout) view.findViewById(R.id.one_click_add);
		oneClickDel = (LinearLayout) view.findViewById(R.id.one_click_del);
		oneClickAdd.setOnClickListener(this);
		oneClickDel.setOnClickListener(this);
		// 在外部点击，可退出该对话框 ：
		pop.setOutsideTouchable(true);
	}

	/**
	 * Wraps selectLinear, whose spinners and checkboxes initializeView already filled and wired,
	 * so the dialog only adds the three buttons; the activity keeps the dialog it returns for this
	 * id, so this builds it once.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new AlertDialog.Builder(OthersFansActivity.this)
				.setTitle("筛选").setView(selectLinear)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The progress is cancelled by refreshListView once filtering has run, or
						// right away below when offline.
						showProgress(R.string.common_loading);
						//筛选结果出现时，说明数据重置成功，直接把currentList提出来
						if(isResetted){
							Message message=handler.obtainMessage();
							message.obj=currentList;
							message.what=R.id.others_friends_select;
							handler.sendMessage(message);
						}else{
						// Page 1 makes loadData replace the list, and isLoading keeps onScroll
						// from starting a second request meanwhile.
						currentpage = 1;
						isLoading=true;
						if (isConnectNet()) {
							if (userFansAsyncTask != null) {
								userFansAsyncTask.cancel(true);
							}
							userFansAsyncTask = new UserFansAsyncTask(
									OthersFansActivity.this, handler,
									R.id.weibo_get_fans, currentpage, uid, weibo);
							userFansAsyncTask.execute();
						} else {
							showToast(R.string.common_net_null);
							cancelProgress();
							isLoading = false;
						}
						// 修改mShowing显示为TRUE
						}try {
							Class<?> classDialog = dialog.getClass(); //得到它的Class
							Field field = classDialog.getSuperclass() //父类空间
								.getDeclaredField("mShowing"); //得到mShowing
							field.setAccessible(true); //允许访问
							field.set(dialog, true); //修改boolean值 -> 不消失
						} catch (Exception e) {
							e.printStackTrace(); //捕获异常
						}
						
					}
				}).setNeutralButton("重置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 修改mShowing显示为false-消失
						resetSelection();
						try {
							Class<?> classDialog = dialog.getClass(); // 得到AlertDialog的Class
							Field field = classDialog.getSuperclass() //父类空间
									.getDeclaredField("mShowing"); //得到mShowing
							field.setAccessible(true); //允许访问
							field.set(dialog, false); //修改boolean值 -> 消失
						} catch (Exception e) {
							e.printStackTrace(); //捕获异常
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 修改mShowing显示为TRUE
						try {
							// Same reflection write as the confirm button, setting the flag to
							// true.
							Class<?> classDialog = dialog.getClass(); //得到它的Class
							Field field = classDialog.getSuperclass() //父类
								.getDeclaredField("mShowing"); //得到mShowing
							field.setAccessible(true); //允许访问
							field.set(dialog, true); //修改boolean值 -> 不消失
						} catch (Exception e) {
							e.printStackTrace(); //捕获异常
						}
					}
				}).create();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_square_btn:
			// The id passed here is the one onCreateDialog receives.
			showDialog(R.id.common_title_left_square_btn);
			break;
		case R.id.common_title_right_btn:
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				// Anchors the popup below the right title button.
				pop.showAsDropDown(commonRightBtn);
			}
			break;
			
		case R.id.one_click_add:
			if (currentList == null) {
				showToast("当前列表为空");
			} else if (currentList.size() == 0) {
				showToast("当前列表为空");
			} else {
				// Counts users not yet followed; the count goes into the confirmation text, and a
				// count of zero ends here with a toast.
				int n = 0;
				for(int i = 0; i < currentList.size(); i++){
					if(!currentList.get(i).isFollowing()){
						n++;
					}
				}
				
				if(n == 0){
					showToast("当前列表没有可加关注的人");
					pop.dismiss();
					// Leaves the switch without showing the confirmation.
					break;
				}
				
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_launcher).setTitle("一键加关注")
						.setMessage("确定要一键加当前" + n + "个筛选结果为关注？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								// The handler walks currentList when it handles this message, so
								// it acts on the list as it stands at that moment rather than when
								// the count was taken.
								Message msg = handler.obtainMessage();
								msg.what = R.id.add_friends;				
								handler.sendMessage(msg);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null)
						.show();
				pop.dismiss();
			}
			break;
		case R.id.one_click_del:
			if (currentList == null) {
				showToast("当前列表为空");
			} else if (currentList.size() == 0) {
				showToast("当前列表为空");
			} else {
				// Counts users already followed, the ones the bulk unfollow acts on.
				int n = 0;
				for(int i = 0; i < currentList.size(); i++){
					if(currentList.get(i).isFollowing()){
						n++;
					}
				}
				
				if(n == 0){
					showToast("当前列表没有可取消关注的人");
					pop.dismiss();
					break;
				}
				
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_launcher).setTitle("一键取消关注")
						.setMessage("确定要一键取消对当前" + n + "个筛选结果的关注？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								// Handled in handleMessage, which starts the unfollow tasks.
								Message msg = handler.obtainMessage();
								
								msg.what = R.id.del_friends;								
									handler.sendMessage(msg);

											
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null)
						.show();
			pop.dismiss();
			}
			break;
		
		case R.id.button_others_friends:
			// Opens the following list of the same user and finishes this screen, so going back
			// does not return here.
			Intent intent=new Intent("com.weibo.fansclub.OthersFriendsActivity");
			intent.putExtra("uid", uid);
			intent.putExtra("userName",userName);
			startActivity(intent);
			finish();
			break;
		default:
			super.onClick(v);
			break;
		}

	}
	/**
	 * 初始化多项复选框监听
	 */
	private void setOnCheckedChangeListener(){
		// Each pair of boxes is exclusive. Checking a box first unchecks its partner, whose
		// listener sets the shared field to null and stores 0; only then does this listener write
		// its own value, so reversing these two steps would leave the field null.
		checkBox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkBox2.setChecked(false);
					isMyFans = true;
					sharedPreferences.edit().putInt("isMyFans", 1).commit();
				}else{
					isMyFans = null;
					sharedPreferences.edit().putInt("isMyFans", 0).commit();
				}
			}
		});
		// Mirror of checkBox1: stores 2 and sets the filter to false.
		checkBox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkBox1.setChecked(false);
				    isMyFans = false;
				    sharedPreferences.edit().putInt("isMyFans", 2).commit();
				}else{
					sharedPreferences.edit().putInt("isMyFans", 0).commit();
					isMyFans = null;
				}
		
			}
		});
		// checkBox9 and checkBox10 filter on user.isFollowing() and are stored under isMyFriends,
		// with the same ordering as the pair above.
		checkBox9.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkBox10.setChecked(false);
					isMyFriends = true;
					sharedPreferences.edit().putInt("isMyFriends", 1).commit();
				}else{
					isMyFriends = null;
					sharedPreferences.edit().putInt("isMyFriends", 0).commit();
				}
			}
		});
		checkBox10.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkBox9.setChecked(false);
				    isMyFriends = false;
				    sharedPreferences.edit().putInt("isMyFriends", 2).commit();
				}else{
					sharedPreferences.edit().putInt("isMyFriends", 0).commit();
					isMyFriends = null;
				}
				
			}
		});
		
		// checkBox3 and checkBox4 drive isVerified the same way.
		checkBox3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkBox4.setChecked(false);
				    isVerified = true;
				    sharedPreferences.edit().putInt("isVerified", 1).commit();
				}else{
					isVerified = null;
					sharedPreferences.edit().putInt("isVerified", 0).commit();
				}
				
				
			}
		});
		checkBox4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkBox3.setChecked(false);
					isVerified = false;
					sharedPreferences.edit().putInt("isVerified", 2).commit();
				}else{
					isVerified = null;
					sharedPreferences.edit().putInt("isVerified", 0).commit();
				}
				
				
			}
		});
		// checkBox5 and checkBox6 drive isProfileImage; true keeps users that have a profile image
		// URL, false keeps those without one.
		checkBox5.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkBox6.setChecked(false);
					isProfileImage = true;
					sharedPreferences.edit().putInt("isProfileImage", 1).commit();
				}else{
					isProfileImage = null;
					sharedPreferences.edit().putInt("isProfileImage", 0).commit();
				}
			}
		});
		checkBox6.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkBox5.setChecked(false);
					isProfileImage = false;
					sharedPreferences.edit().putInt("isProfileImage", 2).commit();
				}else{
					isProfileImage = null;
					sharedPreferences.edit().putInt("isProfileImage", 0).commit();
				}
				
			}
		});
		
		// checkBox7 and checkBox8 drive sex; true drops users whose gender is f, false drops those
		// whose gender is m.
		checkBox7.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkBox8.setChecked(false);
					sex = true;
					sharedPreferences.edit().putInt("sex", 1).commit();
				}else{
					sex = null;
					sharedPreferences.edit().putInt("sex", 0).commit();
				}
			}
		});
		checkBox8.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkBox7.setChecked(false);
					sex = false;
					sharedPreferences.edit().putInt("sex", 2).commit();
				}else{
					sex = null;
					sharedPreferences.edit().putInt("sex", 0).commit();
				}
				
				
			}
		});
	}

	/**
	 * 初始化多项复选框
	 */
	private void initCheckbox(){
		// Runs before setOnCheckedChangeListener, so the setChecked calls below restore the boxes
		// without firing listeners that would write the preferences again.
		checkBox1 = (CheckBox) selectLinear.findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) selectLinear.findViewById(R.id.checkBox2);
		checkBox9 = (CheckBox) selectLinear.findViewById(R.id.checkBox9);
		checkBox10 = (CheckBox) selectLinear.findViewById(R.id.checkBox10);
		checkBox3 = (CheckBox) selectLinear.findViewById(R.id.checkBox3);
		checkBox4 = (CheckBox) selectLinear.findViewById(R.id.checkBox4);
		checkBox5 = (CheckBox) selectLinear.findViewById(R.id.checkBox5);
		checkBox6 = (CheckBox) selectLinear.findViewById(R.id.checkBox6);
		checkBox7 = (CheckBox) selectLinear.findViewById(R.id.checkBox7);
		checkBox8 = (CheckBox) selectLinear.findViewById(R.id.checkBox8);
		
        // A stored value of 1 checks the first box of the pair and 2 the second; 0 or any other
        // value falls to default and clears both.
        int check1and2 = sharedPreferences.getInt("isMyFans", 0);
        int check3and4 = sharedPreferences.getInt("isVerified", 0);
        int check5and6 = sharedPreferences.getInt("isProfileImage", 0);
        int check7and8 = sharedPreferences.getInt("sex", 0);
        int check9and10 = sharedPreferences.getInt("isMyFriends", 0);
        
        switch (check1and2) {
        case 1:
        	isMyFans = true;
        	checkBox1.setChecked(true);
        	checkBox2.setChecked(false);
			break;
        case 2:
        	isMyFans = false;
        	checkBox1.setChecked(false);
        	checkBox2.setChecked(true);
			break;
		default:
			isMyFans = null;
			checkBox1.setChecked(false);
        	checkBox2.setChecked(false);
			break;
		}
        
        switch (check9and10) {
        case 1:
        	isMyFriends = true;
        	checkBox9.setChecked(true);
        	checkBox10.setChecked(false);
			break;
        case 2:
        	isMyFriends = false;
        	checkBox9.setChecked(false);
        	checkBox10.setChecked(true);
			break;
		default:
			isMyFriends = null;
			checkBox9.setChecked(false);
        	checkBox10.setChecked(false);
			break;
		}
        
        switch (check3and4) {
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
		default:
			isVerified = null;
			checkBox3.setChecked(false);
        	checkBox4.setChecked(false);
			break;
		}
        
        switch (check5and6) {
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
		default:
			isProfileImage = null;
			checkBox5.setChecked(false);
        	checkBox6.setChecked(false);
			break;
		}
        
        switch (check7and8) {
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
		default:
			sex = null;
			checkBox7.setChecked(false);
        	checkBox8.setChecked(false);
			break;
		}
	}
	
	/**
	 * 初始化筛选器spinner的选择监听
	 */
	private void setOnclickListener() {
		// Maps each spinner position to the threshold kept in the field and in sharedPreferences,
		// the inverse of the mapping in setSpinnerDefaultSelection; position 3 of spinner1, for
		// example, stores 5.
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					spinnerWeiboOnline = 0;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 0).commit();
					break;
				case 1:
					spinnerWeiboOnline = 1;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 1).commit();
					// Choosing an online limit resets the offline spinner and field, so
					// refreshListView never applies both limits at once.
					spinner2.setSelection(0, true);
					spinnerWeiboOffline = 0;
					break;
				case 2:
					spinnerWeiboOnline = 3;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 3).commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline = 0;
					break;
				case 3:
					spinnerWeiboOnline = 5;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 5).commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline = 0;
					break;
				case 4:
					spinnerWeiboOnline = 10;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 10).commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline = 0;
					break;
				case 5:
					spinnerWeiboOnline = 30;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 30).commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline = 0;
					break;
				case 6:
					spinnerWeiboOnline = 50;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 50).commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline = 0;
					break;
				default:
					break;
				}
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				// Turns off the activity's default key handling when the spinner has no selection.
				setDefaultKeyMode(Activity.DEFAULT_KEYS_DISABLE);
				
			}
		});
		
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					spinnerWeiboOffline = 0;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 0).commit();
					break;
				case 1:
					spinnerWeiboOffline = 1;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 1).commit();
					// Mirror of spinner1: an offline limit clears the online one.
					spinner1.setSelection(0, true);
					spinnerWeiboOnline = 0;
					break;
				case 2:
					spinnerWeiboOffline = 3;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 3).commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline = 0;
					break;
				case 3:
					spinnerWeiboOffline = 5;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 5).commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline = 0;
					break;
				case 4:
					spinnerWeiboOffline = 10;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 10).commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline = 0;
					break;
				case 5:
					spinnerWeiboOffline = 30;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 30).commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline = 0;
					break;
				case 6:
					spinnerWeiboOffline = 50;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 50).commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline = 0;
					break;
				default:
					break;
				}
				
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				setDefaultKeyMode(Activity.DEFAULT_KEYS_DISABLE);
				
			}
		});
		
		spinner3.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions 1 to 5 store -100 to -2000, an upper limit, and positions 6 to 10
				// store 100 to 2000, a lower limit.
				switch (position) {
				case 0:
					spinnerFans = 0;
					sharedPreferences.edit().putInt("spinnerFans", 0).commit();
					break;
				case 1:
					spinnerFans = -100;
					sharedPreferences.edit().putInt("spinnerFans", -100).commit();
					break;
				case 2:
					spinnerFans = -300;
					sharedPreferences.edit().putInt("spinnerFans", -300).commit();
					break;
				case 3:
					spinnerFans = -500;
					sharedPreferences.edit().putInt("spinnerFans", -500).commit();
					break;
				case 4:
					spinnerFans = -1000;
					sharedPreferences.edit().putInt("spinnerFans", -1000).commit();
					break;
				case 5:
					spinnerFans = -2000;
					sharedPreferences.edit().putInt("spinnerFans", -2000).commit();
					break;
				case 6:
					spinnerFans = 100;
					sharedPreferences.edit().putInt("spinnerFans", 100).commit();
					break;
				case 7:
					spinnerFans = 300;
					sharedPreferences.edit().putInt("spinnerFans", 300).commit();
					break;
				case 8:
					spinnerFans = 500;
					sharedPreferences.edit().putInt("spinnerFans", 500).commit();
					break;
				case 9:
					spinnerFans = 1000;
					sharedPreferences.edit().putInt("spinnerFans", 1000).commit();
					break;
				case 10:
					spinnerFans = 2000;
					sharedPreferences.edit().putInt("spinnerFans", 2000).commit();
					break;
				default:
					break;
				}
				
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				setDefaultKeyMode(Activity.DEFAULT_KEYS_DISABLE);
				
			}
		});
		
		spinner4.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Same position mapping as spinner3, applied to the following count.
				switch (position) {
				case 0:
					spinnerFriends = 0;
					sharedPreferences.edit().putInt("spinnerFriends", 0).commit();
					break;
				case 1:
					spinnerFriends = -100;
					sharedPreferences.edit().putInt("spinnerFriends", -100).commit();
					break;
				case 2:
					spinnerFriends = -300;
					sharedPreferences.edit().putInt("spinnerFriends", -300).commit();
					break;
				case 3:
					spinnerFriends = -500;
					sharedPreferences.edit().putInt("spinnerFriends", -500).commit();
					break;
				case 4:
					spinnerFriends = -1000;
					sharedPreferences.edit().putInt("spinnerFriends", -1000).commit();
					break;
				case 5:
					spinnerFriends = -2000;
					sharedPreferences.edit().putInt("spinnerFriends", -2000).commit();
					break;
				case 6:
					spinnerFriends = 100;
					sharedPreferences.edit().putInt("spinnerFriends", 100).commit();
					break;
				case 7:
					spinnerFriends = 300;
					sharedPreferences.edit().putInt("spinnerFriends", 300).commit();
					break;
				case 8:
					spinnerFriends = 500;
					sharedPreferences.edit().putInt("spinnerFriends", 500).commit();
					break;
				case 9:
					spinnerFriends = 1000;
					sharedPreferences.edit().putInt("spinnerFriends", 1000).commit();
					break;
				case 10:
					spinnerFriends = 2000;
					sharedPreferences.edit().putInt("spinnerFriends", 2000).commit();
					break;
				default:
					break;
				}
				
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				setDefaultKeyMode(Activity.DEFAULT_KEYS_DISABLE);
				
			}
		});
	}
	
	/**
	 *
	 * 读取并设置上次退出筛选器时的选择状态
	 * **/
	private void setSpinnerDefaultSelection(){
        // The fields are restored from preferences first, and this runs before setOnclickListener
        // attaches the listeners; any later callback for a restored position maps back to the same
        // stored value.
        int storedWeiboOnline = sharedPreferences.getInt("spinnerWeiboOnline", 0);
        int storedWeiboOffline = sharedPreferences.getInt("spinnerWeiboOffline", 0);
        int storedFans = sharedPreferences.getInt("spinnerFans", 0);
        int storedFriends = sharedPreferences.getInt("spinnerFriends", 0);
        
        spinnerWeiboOnline = storedWeiboOnline;
        spinnerWeiboOffline = storedWeiboOffline;
        spinnerFans = storedFans;
        spinnerFriends = storedFriends;
        
        // Stored day counts select their position, so 10 selects 4; values not listed select 0,
        // which means no limit.
        switch (storedWeiboOnline) {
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
		default:
			spinner1.setSelection(0, true);
			break;
		}
        
      switch (storedWeiboOffline) {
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
      	default:
      		spinner2.setSelection(0, true);
      		break;
      	}
      
      // Negative values map to positions 1 to 5 and positive ones to 6 to 10, so -500 selects 3
      // and 500 selects 8.
      switch (storedFans) {
      	case -2000:
      		spinner3.setSelection(5, true);
      		break;
      	case -1000:
      		spinner3.setSelection(4, true);
      		break;
      	case -500:
      		spinner3.setSelection(3, true);
      		break;
      	case -300:
      		spinner3.setSelection(2, true);
      		break;
      	case -100:
      		spinner3.setSelection(1, true);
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
      	default:
      		spinner3.setSelection(0, true);
      		break;
      	}
      
     switch (storedFriends) {
     	case -2000:
     		spinner4.setSelection(5, true);
     		break;
     	case -1000:
     		spinner4.setSelection(4, true);
     		break;
     	case -500:
     		spinner4.setSelection(3, true);
     		break;
     	case -300:
     		spinner4.setSelection(2, true);
     		break;
     	case -100:
     		spinner4.setSelection(1, true);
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
     	default:
     		spinner4.setSelection(0, true);
     		break;
     	}
    }	
	/**
	 * 初始化spinner
	 **/
	private void initSpinner(){
		// The spinners belong to selectLinear, the dialog body, not the activity layout, so
		// selectLinear must be inflated first; the order of the array resources must match the
		// position mappings in setOnclickListener.
		spinner1 = (Spinner) selectLinear.findViewById(R.id.spinner1);
		spinner2 = (Spinner) selectLinear.findViewById(R.id.spinner2);
		spinner3 = (Spinner) selectLinear.findViewById(R.id.spinner3);
		spinner4 = (Spinner) selectLinear.findViewById(R.id.spinner4);

		adapter1 = ArrayAdapter.createFromResource(this,
				R.array.spinner1, android.R.layout.simple_spinner_item);
		adapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter1);

		adapter2 = ArrayAdapter.createFromResource(this,
				R.array.spinner2, android.R.layout.simple_spinner_item);
		adapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(adapter2);

		adapter3 = ArrayAdapter.createFromResource(this,
				R.array.spinner3, android.R.layout.simple_spinner_item);
		adapter3
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner3.setAdapter(adapter3);

		adapter4 = ArrayAdapter.createFromResource(this,
				R.array.spinner4, android.R.layout.simple_spinner_item);
		adapter4
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner4.setAdapter(adapter4);
	}

	/**
	 *重置筛选器选项
	 **/
	protected void resetSelection() {
		// Clears the stored filters, the fields and the widgets, then reloads page 1 with no
		// filter active.
		sharedPreferences.edit().putInt("spinnerWeiboOnline", 0).commit();
		sharedPreferences.edit().putInt("spinnerWeiboOffline", 0).commit();
		sharedPreferences.edit().putInt("spinnerFans", 0).commit();
		sharedPreferences.edit().putInt("spinnerFriends", 0).commit();
		sharedPreferences.edit().putInt("isMyFans", 0).commit();
		sharedPreferences.edit().putInt("isMyFriends", 0).commit();
		sharedPreferences.edit().putInt("isVerified", 0).commit();
        sharedPreferences.edit().putInt("isProfileImage", 0).commit();
        sharedPreferences.edit().putInt("sex", 0).commit();
        spinnerWeiboOnline = 0;
        spinnerWeiboOffline = 0;
        spinnerFans = 0;
        spinnerFriends = 0;
        
        isMyFans = null;
        isMyFriends = null;
        isVerified = null;
        isProfileImage = null;
        sex = null;
        
        // Each uncheck fires that box's listener if it was checked, which stores 0 again and
        // leaves the field null.
        checkBox1.setChecked(false);
    	checkBox2.setChecked(false);
        checkBox3.setChecked(false);
		checkBox4.setChecked(false);
		checkBox5.setChecked(false);
		checkBox6.setChecked(false);
		checkBox7.setChecked(false);
		checkBox8.setChecked(false);
		checkBox9.setChecked(false);
    	checkBox10.setChecked(false);
		
        spinner1.setSelection(0, true);
		spinner2.setSelection(0, true);
		spinner3.setSelection(0, true);
		spinner4.setSelection(0, true);
        // Set before the request so onScroll does not start another one while page 1 is loading.
        isLoading=true;
        
        currentpage = 1;
        
		if(isConnectNet()){
			if(userFansAsyncTask != null){
				userFansAsyncTask.cancel(true);
			}
			userFansAsyncTask = new UserFansAsyncTask(this, handler, R.id.weibo_get_fans,
					 currentpage, uid, weibo);
			userFansAsyncTask.execute();
		}else{
			// Offline no page message will arrive, so the progress and isLoading are cleared here.
			showToast(R.string.common_net_null);
			cancelProgress();
			isLoading = false;
		}
		//数据被重置成功
		isResetted=true;
	}

	@Override
	public void initializeView(Activity activity) {
		super.initializeView(activity);
		setLeftSquareButton("筛选");
		setRightButton("操作");
		setNavigationButton();

		// finish() does not return from this method, so for an empty uid the stored login is
		// cleared and the setup below still runs.
		if(TextUtils.isEmpty(uid)){
			sharedPreferences.edit().putString("uid", "").commit();
			sharedPreferences.edit().putString("token", "").commit();
			sharedPreferences.edit().putString("expires_in", "0").commit();
			sharedPreferences.edit().putLong("statuses_count", 0).commit();
			showToast("暂时无法显示，请重新登录！");
			finish();
		}
		
		
		/** 初始化筛选 **/
		selectLinear = LayoutInflater.from(this).inflate(
				R.layout.selector_linear_other, null);
		
		// The order matters: spinners are filled and restored before their listeners are attached,
		// and checkboxes are restored before theirs.
		initSpinner();
		setSpinnerDefaultSelection();
		setOnclickListener();
		initCheckbox();
		setOnCheckedChangeListener();
		
		// Builds the access token from the stored token and expiry and configures the shared Weibo
		// instance that every async task started here receives.
		token = sharedPreferences.getString("token", "" );
		expires_in = sharedPreferences.getString("expires_in", "0" );
		accessToken = new AccessToken(token, Weibo.getAppSecret());
		accessToken.setExpiresIn(expires_in);
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		weibo = Weibo.getInstance();
		weibo.setAccessToken(accessToken);
		weibo.setupConsumerConfig(Weibo.getAppKey(), Weibo.getAppSecret());
		weibo.setRedirectUrl("http://sns.whalecloud.com/sina2/callback");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.weibo_timeline);
		resultListview = mPullRefreshListView.getRefreshableView();
	
		commonRightBtn = (Button) this.findViewById(R.id.common_title_right_btn);
		
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.loadingview_progressbar, null);
		// The adapter shares currentList with this activity and also receives the image loader,
		// the Weibo instance and the handler.
		myFansAdapter = new MyFansAdapter(this, currentList, imageLoaderUtil,weibo,handler);
		// The footer is added before setAdapter and removed at once, because on older platform
		// versions a list accepts footers after setAdapter only if one was present when the
		// adapter was set; loadData adds the loading footer later.
		resultListview.addFooterView(loadingView);
		resultListview.setAdapter(myFansAdapter);
		resultListview.removeFooterView(loadingView);
		// 每个条目的点击事件
		resultListview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Opens the profile screen with the tapped User as a serializable extra; the list
				// position indexes currentList directly.
				Intent it = new Intent("com.weibo.fansclub.UserInfoActivity");
				Bundle bd = new Bundle();
				bd.putSerializable("userInfo", currentList.get(position));
				it.putExtras(bd);
				startActivity(it);
			}
		});
		// 设置滚动时候的事件和空闲等待
		resultListview.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				// 空闲状态
				case OnScrollListener.SCROLL_STATE_IDLE:
					myFansAdapter.isBusy(false);
					// Rows whose name view still carries a tag get their icon loaded now, after
					// which the tag is cleared so the next idle state skips them; the item index
					// is the first visible position plus the child index.
					int first = view.getFirstVisiblePosition();
					int count = view.getChildCount();
					for (int i = 0; i < count; i++) {
						View item = view.getChildAt(i);
						ViewHolder holder = (ViewHolder) item.getTag();
						if (holder != null) {
							if (holder.name != null) {
								if (holder.name.getTag() != null) {
									User user= (User) myFansAdapter.getItem(first
											+ i);
									String iconUrl = user.getProfile_image_url();
									if (!TextUtils.isEmpty(iconUrl)) {
										holder.icon.setTag(iconUrl);
										imageLoaderUtil.loadImage(iconUrl, true,
												holder.icon);
									}
									holder.name.setTag(null);
								}
							}
						}
					}
					break;
				// 滚动状态
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Only a fling marks the adapter busy; a touch scroll leaves it free to load
					// images.
					myFansAdapter.isBusy(false);
					break;
				// 触摸后滑动
				case OnScrollListener.SCROLL_STATE_FLING:
					myFansAdapter.isBusy(true);
					break;
				default:
					break;
				}
			}

			// Loads the next page once the last row is visible, no request is in flight, and fewer
			// users were fetched than the server total. The fetched count is taken before
			// filtering, so paging stops at the end of the server's list whatever filters drop.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			
				// 滚到底部，并在此时去抓取数据
				if (fetchedCount < statusCount
						&& firstVisibleItem + visibleItemCount == totalItemCount
						&& !isLoading) {
					
					// Set before the request so repeated scroll callbacks do not start a second
					// one. handleMessage clears it when a message arrives; offline it is cleared
					// at once.
					isLoading = true;
					// Requests currentpage, which loadData has already advanced past the last page
					// it loaded.
					if(isConnectNet()){
						if (userFansAsyncTask != null) {
							userFansAsyncTask.cancel(true);
						}
						userFansAsyncTask = new UserFansAsyncTask(OthersFansActivity.this,
								handler, R.id.weibo_get_fans, currentpage, uid, weibo);
						userFansAsyncTask.execute();
					
					}else{
						showToast(R.string.common_net_null);
						cancelProgress();
						isLoading = false;
					}
				}
			}

			
		});
		
		releaseTime = (TextView) this.findViewById(R.id.refresh_time);
		
		// Flips whatever setting the pull-to-refresh view currently has for scrolling during a
		// refresh.
		mPullRefreshListView.setDisableScrollingWhileRefreshing(!mPullRefreshListView
				.isDisableScrollingWhileRefreshing());  
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			
			public void onRefresh() {
				// A refresh needs an access token on the shared Weibo instance; without one only
				// the toast appears.
				if(weibo.getAccessToken() != null){
					refresh();
				}else{
					showToast("请先登录再刷新！");
				}
				
			}
		});
		// Initial request for page 1, since currentpage still holds its starting value; offline,
		// the progress is cancelled and the list stays empty.
		showProgress(R.string.common_loading);
		if (isConnectNet()) {
			if (userFansAsyncTask != null) {
				userFansAsyncTask.cancel(true);
			}
			userFansAsyncTask = new UserFansAsyncTask(OthersFansActivity.this, handler,
					R.id.weibo_get_fans, currentpage, uid, weibo);
			userFansAsyncTask.execute();
		} else {
			showToast(R.string.common_net_null);
			cancelProgress();
		}
	}

	// 刷新
	protected void refresh() {
		// Page 1 makes loadData replace the list. Offline no message comes back, so the pull view
		// is completed here; online handleMessage completes it.
		currentpage = 1;
		if(isConnectNet()){
			if (userFansAsyncTask != null) {
				userFansAsyncTask.cancel(true);
			}
			userFansAsyncTask = new UserFansAsyncTask(OthersFansActivity.this, handler,
					R.id.weibo_get_fans, currentpage, uid, weibo);
			userFansAsyncTask.execute();
		}else{
			showToast(R.string.common_net_null);
			cancelProgress();
			mPullRefreshListView.onRefreshComplete();
		}
		
	}
	
	
	// 加载下一页用户，组织数据到adapter中
	public void loadData(List<User> users, int totalCount) {
		// Page 1 replaces the list and later pages append to it. totalCount is the total reported
		// by the server. While fewer users were fetched, the non-clickable loading footer stays at
		// the bottom. currentpage advances after every call, so the next request asks for the
		// following page. The caller's list is emptied after its users are copied.
		if(currentpage<=1){
			currentList.clear();
		}
		currentList.addAll(users);
		// The footer is removed first so it is never added twice.
		if(resultListview.getFooterViewsCount()>0){
			resultListview.removeFooterView(loadingView);
		}
		// With a server total of 120 and 50 users fetched the footer is added; at 120 it is not,
		// and the toast reports the end only when something is listed. A page the filters empty
		// completely still counts towards the 120.
		if (fetchedCount < totalCount) {
			resultListview.addFooterView(loadingView, null, false);
		} else if(currentList.size()>0){
			showToast("加载完成");
		}
		users.clear();
		cancelProgress();
		currentpage = currentpage + 1;
		myFansAdapter.notifyDataSetChanged();
	}

	// 处理Handler发过来的数据
	private Handler handler = new Handler() {

		// One case loads pages, two report a single follow or unfollow result, one reapplies the
		// filter to currentList and two start bulk follow or unfollow.
		public void handleMessage(Message msg) {
			// 表示处理异步任务完毕
			isLoading = false;
			switch (msg.what) {
			case R.id.weibo_get_fans:
				@SuppressWarnings("unchecked")
				final List<User> users = (List<User>) msg.obj;
				if (users != null) {
					// Counted before refreshListView removes anything, with currentpage still
					// holding the page just requested: page 1 of 50 users gives 50 and page 2 of
					// 50 gives 100, even if the filters then keep only 10.
					fetchedCount = (currentpage <= 1 ? 0 : fetchedCount) + users.size();
				}
				// 按筛选条件过滤返回的用户
				refreshListView(users);
				// Read after filtering but before loadData, which uses it to decide on the footer;
				// onScroll compares fetchedCount with it.
				statusCount = msg.arg1;
				// A null page leaves the list, currentpage and the footer unchanged and only shows
				// a toast.
				if (users == null) {
					cancelProgress();
					mPullRefreshListView.onRefreshComplete();
					showToast("当前返回列表为空");
				} else {
					mPullRefreshListView.onRefreshComplete();
					Time t = new Time(Time.getCurrentTimezone()); // 获取Time对象
					t.setToNow(); // 取得系统时间
					// Time.month counts from 0, hence the +1; the parts are joined without
					// padding, so minute 5 of hour 9 shows as 9:5.
					int month = t.month + 1;
					int date = t.monthDay;
					int minute = t.minute;
					int hour = t.hour;
					releaseTime.setText("上次更新:"+ month + "-" + date + "-" + hour + ":" + minute);
					// loadData copies the filtered page into currentList and empties the page list
					// afterwards.
					loadData(users, statusCount);
				}
				break;
			// One message arrives per unfollow task: a non-null User in obj means success,
			// otherwise arg1 holds the error code. Each message cancels the progress, so with
			// several tasks it closes at the first result.
			case R.id.weibo_destory_fans:
				cancelProgress();
				User destoryUser = (User) msg.obj;
				int errorCodeFor_destory = msg.arg1;
				if (destoryUser != null) {
					showToast("取消关注" + destoryUser.getScreen_name() + "成功");
				} else {
					switch (errorCodeFor_destory) {
					case -1:// 出错
						// 已进入错误处理
						showToast("未知错误，取消关注失败");
						break;

					case 21327:// 过期
						// An expired authorization clears the stored login and closes the screen.
						clearLogin();
						showToast("授权已过期，为了您的帐号安全，请重新授权");
						finish();
						break;		

					case 10023:// user requests out of rate limit!
					case 10024: {// user requests out of rate limit!
						showToast("用户请求次数过多，请稍候再试吧");
					}
						break;

					case 20521:
						showToast("hi 超人，你今天已经关注很多嘞，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
						break;
					case 20524:
						showToast("hi 超人，你今天已经取消关注很多嘞，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
						break;
						
					case 20513:// 你的关注人数已达上限
						showToast("你的关注人数已达上限");
						break;

					case 21322:// request forbidden, reached limited times per
					case 21323:// request forbidden
					case 21324:
					case 21325:
					case 21326:
					case 21328:
					case 21329:
					case 21330:
					case 21331: {// service is not available
						showToast("服务器暂时无法访问，请稍候再试");
					}
						break;
					default:
						showToast("未知错误，取消关注失败");
						break;
					}
				}
				// Redraws the rows whether or not the call succeeded.
				myFansAdapter.notifyDataSetChanged();
				break;
			// Same handling for follow results, with -2 as an extra code that has its own toast.
			case R.id.weibo_create_friendship:
				cancelProgress();
				User createUser = (User) msg.obj;
				int errorCodeFor_create = msg.arg1;
				if (createUser != null) {
					showToast("关注" + createUser.getScreen_name() + "成功");
				} else {
					switch (errorCodeFor_create) {
					case -1:// 出错
						// 已进入错误处理
						showToast("未知错误，取消关注失败");
						break;
					case -2:
						showToast("谢谢您的支持，请勿取消粉丝管家官方微博");
						break;

					case 21327:// 过期
						clearLogin();
						showToast("授权已过期，为了您的帐号安全，请重新授权");
						finish();
						break;		

					case 10023:// user requests out of rate limit!
					case 10024: {// user requests out of rate limit!
						showToast("用户请求次数过多，请稍候再试吧");
					}
						break;
					case 20521:
						showToast("hi 超人，你今天已经关注很多嘞，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
						break;
					case 20524:
						showToast("hi 超人，你今天已经取消关注很多嘞，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
						break;
					case 20513:// 你的关注人数已达上限
						showToast("你的关注人数已达上限");
						break;
					case 21322:// request forbidden, reached limited times per
					case 21323:// request forbidden
					case 21324:
					case 21325:
					case 21326:
					case 21328:
					case 21329:
					case 21330:
					case 21331: {// service is not available
						showToast("服务器暂时无法访问，请稍候再试");
					}
						break;
					default:
						showToast("未知错误，关注失败");
						break;
					}
				}
				myFansAdapter.notifyDataSetChanged();
				break;
				
			// Posted by the filter dialog while isResetted is true; filters the loaded list itself
			// in place.
			case R.id.others_friends_select:
				refreshListView(currentList);
				break;
			// Starts one follow task per listed user not yet followed, all at once, each reporting
			// back under weibo_create_friendship; the users are those in currentList when this
			// message is handled.
			case R.id.add_friends:			
				showProgress(R.string.attenting);
				for(int i = 0; i < currentList.size(); i++){
					if(!currentList.get(i).isFollowing()){
						CreateFriendshipAsyncTask createFriendshipAsyncTask = new CreateFriendshipAsyncTask(
								OthersFansActivity.this, handler, R.id.weibo_create_friendship,
								currentList.get(i), weibo);
						if(createFriendshipAsyncTask.getStatus()==AsyncTask.Status.RUNNING){
							createFriendshipAsyncTask.cancel(true);
							createFriendshipAsyncTask.execute();
						}else {
							createFriendshipAsyncTask.execute();
						}
					}
				}
				
				break;
			// Same as add_friends for followed users, with results reported under
			// weibo_destory_fans.
			case R.id.del_friends:
				showProgress(R.string.attenting);
				for(int i = 0; i < currentList.size(); i++){
					if(currentList.get(i).isFollowing()){
						DestoryFriendshipAsyncTask destoryAsyncTask = new DestoryFriendshipAsyncTask(
								OthersFansActivity.this, handler, R.id.weibo_destory_fans,
								currentList.get(i), weibo);
						if(destoryAsyncTask.getStatus()==AsyncTask.Status.RUNNING){
							destoryAsyncTask.cancel(true);
							destoryAsyncTask.execute();
						}else {
							destoryAsyncTask.execute();
						}
					}
				}
				
			default:
				break;
			}
		}
	};
	
	/**
	 * 用于筛选用户列表
	 * @param currentList 传入当前要筛选的用户列表
	 **/
	protected void refreshListView(List<User> currentList){
		// The parameter shadows the currentList field, so this filters whichever list it is given,
		// in place through the iterator: a fresh page from the handler or the field itself. A null
		// list does nothing, not even cancelling the progress.
		if(currentList!=null){
			int size = currentList.size();
				// Each check removes the user and moves to the next one at the first filter it
				// fails; a user stays only by passing every check.
				Iterator<User> it = currentList.iterator();
                while (it.hasNext()) {
                        User user = it.next();
                        // isMyFans is compared with isFollow_me and isMyFriends with isFollowing;
                        // a null filter skips its check.
                        if (this.isMyFans != null && this.isMyFans != user.isFollow_me()) {
                                it.remove();
                                continue;
                        }
                        if (this.isMyFriends != null && this.isMyFriends != user.isFollowing()) {
                            it.remove();
                            continue;
                        }
                        if (this.isVerified != null && this.isVerified != user.isVerified()) {
                                it.remove();
                                continue;
                        }
                        // true removes users whose image URL is empty, false removes users that
                        // have one.
                        if (this.isProfileImage != null
                        		&& this.isProfileImage == TextUtils.isEmpty(user.getProfile_image_url())) {
                                it.remove();
                                continue;
                        }
                        
                        // Genders other than f and m pass either setting.
                        if (this.sex != null) {
                                if (this.sex == true && "f".equals(user.getGender())) {
                                        it.remove();
                                        continue;
                                } else if (this.sex == false && "m".equals(user.getGender())) {
                                        it.remove();
                                        continue;
                                }
                        }
                        
                        // The age in fractional days of the user's last status, parsed with the
                        // Date string constructor; a status posted 36 hours ago gives 1.5. With no
                        // status or no creation time it stays 0.
                        double days = 0.0D;
                        if (null != user.getStatus() && !TextUtils.isEmpty(user.getStatus().getCreated_at())) {
                            // 将String生成为时间classDate
                            Date old = new Date(user.getStatus().getCreated_at());
                            long oldMillis = old.getTime();
                            // 得到本机器的当前时间
                            Date now = new Date();
                            long nowMillis = now.getTime();
                            long delta = nowMillis - oldMillis;
                            days = (delta * 1.0 / (1000 * 60 * 60 * 24));
                    	}
                        // Offline N removes users whose last status is under N days old, so with
                        // 1.5 days limit 1 keeps and limit 3 removes. Users with no status have 0
                        // days and are removed by any offline limit.
                        switch (spinnerWeiboOffline) {
                        case 1:
                        	if(days < 1){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 3:
                        	if(days < 3){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 5:
                        	if(days < 5){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 10:
                        	if(days < 10){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 30:
                        	if(days < 30){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 50:
                        	if(days < 50){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        default:
                        	break;
                        }
                        
                        // Online N removes users whose last status is over N days old, so with 1.5
                        // days limit 1 removes and limit 3 keeps; users with no status pass.
                        switch (spinnerWeiboOnline) {
                        case 1:
                        	if(days > 1){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 3:
                        	if(days > 3){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 5:
                        	if(days > 5){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 10:
                        	if(days > 10){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 30:
                        	if(days > 30){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 50:
                        	if(days > 50){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        default:
                        	break;
                        }
                        
                        // Negative limits drop users at or above the value and positive ones drop
                        // users at or below it: with -300 a user with 300 followers is dropped,
                        // and with 300 a user with 301 is kept.
                        switch (spinnerFans) {
                        case -2000:
                        	if(user.getFollowers_count()>=2000){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case -1000:
                        	if(user.getFollowers_count()>=1000){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case -500:
                        	if(user.getFollowers_count()>=500){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case -300:
                        	if(user.getFollowers_count()>=300){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case -100:
                        	if(user.getFollowers_count()>=100){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 100:
                        	if(user.getFollowers_count()<=100){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 300:
                        	if(user.getFollowers_count()<=300){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 500:
                        	if(user.getFollowers_count()<=500){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 1000:
                        	if(user.getFollowers_count()<=1000){
                        		it.remove();
                        		continue;
                        	}
                        	break;
                        case 2000:
                        	if(user.getFollowers_count()<=2000){
                        		it.remove();
                        		continue;
                            }
                        	break;
                        default:
                        	break;
                        }
                        
                        // Last check, so each case moves straight to the next user; the following
                        // count uses the same signed limits as the follower count.
                        switch (spinnerFriends) {
                        case -2000:
                        	if(user.getFriends_count()>=2000){
                        		it.remove();
                        	}
                        	continue;
                        case -1000:
                        	if(user.getFriends_count()>=1000){
                        		it.remove();
                        	}
                        	continue;
                        case -500:
                        	if(user.getFriends_count()>=500){
                        		it.remove();
                        	}
                        	continue;
                        case -300:
                        	if(user.getFriends_count()>=300){
                        		it.remove();
                        	}
                        	continue;
                        case -100:
                        	if(user.getFriends_count()>=100){
                        		it.remove();
                        	}
                        	continue;
                        case 100:
                        	if(user.getFriends_count()<=100){
                        		it.remove();
                        	}
                        	continue;
                        case 300:
                        	if(user.getFriends_count()<=300){
                        		it.remove();
                        	}
                        	continue;
                        case 500:
                        	if(user.getFriends_count()<=500){
                        		it.remove();
                        	}
                        	continue;
                        case 1000:
                        	if(user.getFriends_count()<=1000){
                        		it.remove();
                        	}
                        	continue;
                        case 2000:
                        	if(user.getFriends_count()<=2000){
                        		it.remove();
                        	}
                        	continue;
                        	default:
                        		break;
                        }
                     }
				// Cancels the progress shown by the filter dialog or a page load and redraws the
				// list; when a fresh page is passed in, the adapter's list only changes once
				// loadData copies the page.
				cancelProgress();
				myFansAdapter.notifyDataSetChanged();
			    // This also runs for each fresh page, so a page that loses any user to the filters
			    // clears isResetted as well.
			    int size2=currentList.size();
			    //筛选后列表大小改变，说明列表已被筛选过，不再是重置后的完整数据
			    if(size2!=size){
			    	isResetted=false;
			    }
			}
		
	}
	
}
