/*
 * Shows a paged list of users fetched for the uid in the launching intent. A filter dialog narrows
 * the list, its choices persist in shared preferences, and one tap can follow or unfollow every
 * listed user. Each UserFriendsAsyncTask posts a weibo_get_friends message to the handler, which
 * adds the raw page size to fetchedCount, filters the page in place with refreshListView, and
 * passes the survivors to loadData, which appends them to currentList and advances currentpage.
 * currentList backs the adapter, so every change to it is followed by notifyDataSetChanged.
 * isLoading gates onScroll, each page request first cancels the task held in userFriendsAsyncTask,
 * and onScroll asks for another page only while fetchedCount is below the server total in
 * statusCount.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.weibo.adapter.MyFansAdapter;
import com.weibo.async.CreateFriendshipAsyncTask;
import com.weibo.async.DestoryFriendshipAsyncTask;
import com.weibo.async.UserFriendsAsyncTask;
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
 * Uses sharedPreferences, imageLoaderUtil, the progress and toast helpers and the title-bar button
 * setup from BaseActivity, and title-bar clicks arrive in onClick below.
 */
public class OthersFriendsActivity extends BaseActivity{

	/**
	 * The next page to request. Each fresh load resets it to 1, and loadData raises it after a
	 * page is added, so between requests it names the page after the last one loaded.
	 */
	private int currentpage=1;
	private View view;	
	private View selectLinear;
	/**
	 * Final and shared with MyFansAdapter, so it is cleared and refilled in place, never replaced.
	 * It holds only users that passed the filters when they were loaded or last filtered.
	 */
	private final List<User> currentList = new ArrayList<User>();
	private ListView resultListview;
	private MyFansAdapter myFansAdapter;
	/**
	 * statusCount is the server total from the last fetch (msg.arg1), and paging stops once
	 * fetchedCount reaches it.
	 */
	private int statusCount;
	/**
	 * How many users the server has sent since page 1, before the filters drop any.
	 */
	private int fetchedCount;
	private View loadingView;
	private PullToRefreshListView mPullRefreshListView;
	private Button commonRightBtn;
	private TextView releaseTime;
	public static AccessToken accessToken = null;
	private String token = "";
	private String uid = "";
	private String userName;
	private String expires_in = "0";
	/**
	 * Tri-state filters: null means off, true keeps users for whom the test holds, false keeps
	 * users for whom it fails. Prefs store them as 0 for off, 1 for true and 2 for false. For
	 * isProfileImage the test is a non-empty avatar URL. For sex, true drops gender "f" and false
	 * drops "m".
	 */
	private Boolean isMyFans=null;
	private Boolean isMyFriends=null;
	private Boolean isVerified=null;
	private Boolean isProfileImage=null;
	private Boolean sex=null;
	private PopupWindow pop;
	private LinearLayout oneClickAdd;
	private LinearLayout oneClickDel;
	private Weibo weibo;
	/**
	 * isLoading is set before a fetch and cleared by the handler on any message, or at once when
	 * offline no fetch starts, so onScroll does not start overlapping page requests.
	 */
	private boolean isLoading;
	private Spinner spinner1;
	private Spinner spinner2;
	private Spinner spinner3;
	private Spinner spinner4;
	private ArrayAdapter<CharSequence> adapter1;
	private ArrayAdapter<CharSequence> adapter2;
	private ArrayAdapter<CharSequence> adapter3;
	private ArrayAdapter<CharSequence> adapter4;
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private CheckBox checkBox4;
	private CheckBox checkBox5;
	private CheckBox checkBox6;
	private CheckBox checkBox7;
	private CheckBox checkBox8;
	private CheckBox checkBox9;
	private CheckBox checkBox10;
	/**
	 * The two day filters hold 0 for off or a day count of 1, 3, 5, 10, 30 or 50. The fans and
	 * friends filters hold a count threshold where a negative value means "fewer than" and a
	 * positive value means "more than". For example, -300 keeps users with fewer than 300 and 300
	 * keeps users with more than 300.
	 */
	private int spinnerWeiboOnline;
	private int spinnerWeiboOffline;
	private int spinnerFans;
	private int spinnerFriends;
	/**
	 * Every page request cancels the task held here before it stores and runs a new one.
	 */
	private UserFriendsAsyncTask userFriendsAsyncTask;
	/**
	 * True after a reset has reloaded page 1 with all filters off. While it is true, confirming
	 * the dialog filters currentList locally instead of fetching again. refreshListView clears it
	 * as soon as a filter pass removes anyone.
	 */
	private boolean isResetted=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);//友盟错误提交
		setContentView(R.layout.myfriends_activity);
		
		Intent it = getIntent();
    	// Both extras are read without a check. userName also goes into the title and is passed on
    	// when switching to the fans screen.
    	uid = it.getStringExtra("uid");
    	userName = it.getStringExtra("userName");
		initializeView(this);
		initPop();
		setTitle(userName+"的关注");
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
	
	private void initPop() {
		// Inflated without a parent and shown as a drop-down under the right title button. Both
		// rows send their clicks to this activity's onClick.
		view=getLayoutInflater().inflate(R.layout.control_pop, null);
		pop = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		oneClickAdd=(LinearLayout) view.findViewById(R.id.one_click_add);
		oneClickDel=(LinearLayout) view.findViewById(R.id.one_click_del);
		oneClickAdd.setOnClickListener(this);
		oneClickDel.setOnClickListener(this);
		//点击窗口外部时可以关闭
		pop.setOutsideTouchable(true);
	}
	/**
	 * The platform builds this dialog once per id and reuses it. selectLinear, with its spinners
	 * and check boxes, therefore keeps its state between openings, and the listeners attached in
	 * initializeView stay live.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog =new AlertDialog.Builder(this)
				.setTitle("筛选")
				.setView(selectLinear)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgress(R.string.common_loading);
						// After a reset, currentList already holds the unfiltered page 1, so the
						// handler filters that list through others_friends_select instead of
						// refetching.
						if(isResetted){
							Message message = handler.obtainMessage();
							message.obj = currentList;
							message.what = R.id.others_friends_select;
							handler.sendMessage(message);
						}else{
							// Otherwise the list is rebuilt from page 1, and the handler filters
							// each page as it arrives with the selections current at that moment.
							currentpage = 1;
							isLoading = true;
							if(isConnectNet()){
								if(userFriendsAsyncTask != null){
									userFriendsAsyncTask.cancel(true);
								}
								userFriendsAsyncTask = new UserFriendsAsyncTask(OthersFriendsActivity.this, 
										handler, R.id.weibo_get_friends,currentpage,uid,weibo);
								userFriendsAsyncTask.execute();
							}else{
								showToast(R.string.common_net_null);
								cancelProgress();
								isLoading = false;
							}
						}
						// After this callback, AlertDialog's button handling dismisses the dialog,
						// and Dialog.dismiss does nothing while the superclass field mShowing is
						// false. Setting it back to true undoes the false left by the reset
						// button, so confirming closes the dialog. If the reflection throws, only
						// the stack trace is printed.
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，使对话框可以关闭
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNeutralButton("重置", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// resetSelection also starts a fresh page-1 load. The mShowing change
						// below then makes the automatic dismiss do nothing, so the dialog stays
						// open showing the cleared controls.
						resetSelection();
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为false，使对话框保持显示
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cancel button needs the same restore, otherwise a dialog that stayed
						// open after a reset could not be closed with it.
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，使对话框可以关闭
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).create();
		return dialog;
	}
	
	@Override
	public void onClick(View view){
		// The left title button opens the filter dialog and the right one toggles the action
		// popup. The popup rows run bulk follow or unfollow, and button_others_fans switches to
		// the fans screen for the same uid. Any other id goes to BaseActivity.
		switch (view.getId()) {
		case R.id.common_title_left_square_btn:
			showDialog(R.id.common_title_left_square_btn);
			break;
			
		case R.id.common_title_right_btn:
			if(pop.isShowing()){
				pop.dismiss();
			}else{
				pop.showAsDropDown(commonRightBtn);
			}
			break;
			
		case R.id.one_click_add:
			if(currentList == null){
				showToast("当前列表为空");
				return;
			}else if(currentList.size() == 0){
				showToast("当前列表为空");
				return;
			}else{
				// n counts listed users not yet followed. With 10 listed and 3 already followed,
				// the dialog asks about 7.
				int n = 0;
				for (int i = 0; i < currentList.size(); i++) {
					if(!currentList.get(i).isFollowing()){
						n++;
					}
				}
				if(n == 0){
					showToast("当前列表没有可加关注的人");
					pop.dismiss();
					return;
				}else{
					// The dialog only confirms. The work happens when the handler receives
					// add_friends.
					new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
					.setTitle("一键加关注")
					.setMessage("确定要一键加当前"+ n +"个筛选结果为关注？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						    Message msg = handler.obtainMessage();
						    // The handler walks currentList again when it handles the message, so
						    // the follow tasks match the list at that moment, not necessarily the
						    // n shown.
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
			if(currentList == null){
				showToast("当前列表为空");
				return;
			}else if(currentList.size() == 0){
				showToast("当前列表为空");
				return;
			}else{
				// The same count, inverted: only users already followed are counted, and only they
				// later get an unfollow task.
				int n = 0;
				for (int i = 0; i < currentList.size(); i++) {
					if(currentList.get(i).isFollowing()){
						n++;
					}
				}
				if(n == 0){
					showToast("当前列表没有可取消关注的人");
					pop.dismiss();
					return;
				}else{
					new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
					.setTitle("一键取消关注")
					.setMessage("确定要一键取消对当前"+ n +"个筛选结果的关注？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						    Message msg = handler.obtainMessage();
						    // As with follow, the handler rescans currentList when this message
						    // arrives.
						    msg.what = R.id.del_friends;
						    handler.sendMessage(msg);
						    dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
					pop.dismiss();
				}
			}
			break;
		case R.id.button_others_fans:
			// Starts the fans screen through an implicit action string with the same uid and
			// userName. finish() makes it replace this screen instead of stacking on top of it.
			Intent intent = new Intent("com.weibo.fansclub.OthersFansActivity");
			intent.putExtra("uid", uid);
			intent.putExtra("userName", userName);
			startActivity(intent);
			finish();
			break;
		default:
			super.onClick(view);
		}
	}

	/**
	 * 选择条件变化响应
	 */
	private void setOnCheckedChangeListener(){
		// Each box pairs with its opposite: 1/2, 9/10, 3/4, 5/6 and 7/8. Checking one first
		// unchecks its partner, and if the partner was checked its listener writes 0 and nulls the
		// field. Only after that does this listener set its own value, so the last write wins.
		// Every change is committed to prefs at once.
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					checkBox2.setChecked(false);
					isMyFans=true;
					sharedPreferences.edit().putInt("isMyFans", 1).commit();
				}else{
					isMyFans=null;
					sharedPreferences.edit().putInt("isMyFans", 0).commit();
				}
			}});
		
		checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					checkBox1.setChecked(false);
					isMyFans=false;
					sharedPreferences.edit().putInt("isMyFans", 2).commit();
				}else{
					sharedPreferences.edit().putInt("isMyFans", 0).commit();
					isMyFans=null;
				}
			}});
		
		checkBox9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					checkBox10.setChecked(false);
					isMyFriends=true;
					sharedPreferences.edit().putInt("isMyFriends", 1).commit();
				}else{
					isMyFriends=null;
					sharedPreferences.edit().putInt("isMyFriends", 0).commit();
				}
			}});
		
		checkBox10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					checkBox9.setChecked(false);
					isMyFriends=false;
					sharedPreferences.edit().putInt("isMyFriends", 2).commit();
				}else{
					sharedPreferences.edit().putInt("isMyFriends", 0).commit();
					isMyFriends=null;
				}
			}});
		
		checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					checkBox4.setChecked(false);
					isVerified=true;
					sharedPreferences.edit().putInt("isVerified", 1).commit();
				}else{
					isVerified=null;
					sharedPreferences.edit().putInt("isVerified", 0).commit();
				}
			}});
		checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					checkBox3.setChecked(false);
					isVerified=false;
					sharedPreferences.edit().putInt("isVerified", 2).commit();
				}else{
					isVerified=null;
					sharedPreferences.edit().putInt("isVerified", 0).commit();
				}
			}});
		checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					checkBox6.setChecked(false);
					isProfileImage=true;
					sharedPreferences.edit().putInt("isProfileImage", 1).commit();
				}else{
					isProfileImage=null;
					sharedPreferences.edit().putInt("isProfileImage", 0).commit();
				}
			}});
		checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					checkBox5.setChecked(false);
					isProfileImage=false;
					sharedPreferences.edit().putInt("isProfileImage", 2).commit();
				}else{
					isProfileImage=null;
					sharedPreferences.edit().putInt("isProfileImage", 0).commit();
				}
			}});
		checkBox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					checkBox8.setChecked(false);
					sex=true;
					sharedPreferences.edit().putInt("sex", 1).commit();
				}else{
					sex=null;
					sharedPreferences.edit().putInt("sex", 0).commit();
				}
			}});
		checkBox8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					checkBox7.setChecked(false);
					sex=false;
					sharedPreferences.edit().putInt("sex", 2).commit();
				}else{
					sex=null;
					sharedPreferences.edit().putInt("sex", 0).commit();
				}
			}});
	}
	/**
	 * 筛选条件初始化
	 */
	private void initCheckbox() {
		// Runs before setOnCheckedChangeListener, so the setChecked calls below restore the boxes
		// without firing listeners or rewriting prefs.
		checkBox1=(CheckBox) selectLinear.findViewById(R.id.checkBox1);
		checkBox2=(CheckBox) selectLinear.findViewById(R.id.checkBox2);
		checkBox9=(CheckBox) selectLinear.findViewById(R.id.checkBox9);
		checkBox10=(CheckBox) selectLinear.findViewById(R.id.checkBox10);
		checkBox3=(CheckBox) selectLinear.findViewById(R.id.checkBox3);
		checkBox4=(CheckBox) selectLinear.findViewById(R.id.checkBox4);
		checkBox5=(CheckBox) selectLinear.findViewById(R.id.checkBox5);
		checkBox6=(CheckBox) selectLinear.findViewById(R.id.checkBox6);
		checkBox7=(CheckBox) selectLinear.findViewById(R.id.checkBox7);
		checkBox8=(CheckBox) selectLinear.findViewById(R.id.checkBox8);
		// A stored 1 checks the first box of a pair, 2 checks the second, and 0 or any other value
		// leaves both unchecked with the field null.
		int check1and2 = sharedPreferences.getInt("isMyFans", 0);
		int check3and4 = sharedPreferences.getInt("isVerified", 0);
		int check5and6 = sharedPreferences.getInt("isProfileImage", 0);
		int check7and8 = sharedPreferences.getInt("sex", 0);
		int check9and10 = sharedPreferences.getInt("isMyFriends", 0);
		switch (check1and2) {
		case 1:
			isMyFans=true;
			checkBox1.setChecked(true);
			checkBox2.setChecked(false);
			break;
		case 2:
			isMyFans=false;
			checkBox1.setChecked(false);
			checkBox2.setChecked(true);
			break;
		default:
			isMyFans=null;
			checkBox1.setChecked(false);
			checkBox2.setChecked(false);
			break;
		}
		switch (check9and10) {
		case 1:
			isMyFriends=true;
			checkBox9.setChecked(true);
			checkBox10.setChecked(false);
			break;
		case 2:
			isMyFriends=false;
			checkBox9.setChecked(false);
			checkBox10.setChecked(true);
			break;
		default:
			isMyFriends=null;
			checkBox9.setChecked(false);
			checkBox10.setChecked(false);
			break;
		}
		switch (check3and4) {
		case 1:
			isVerified=true;
			checkBox3.setChecked(true);
			checkBox4.setChecked(false);
			break;
		case 2:
			isVerified=false;
			checkBox3.setChecked(false);
			checkBox4.setChecked(true);
			break;
		default:
			isVerified=null;
			checkBox3.setChecked(false);
			checkBox4.setChecked(false);
			break;
		}
		switch (check5and6) {
		case 1:
			isProfileImage=true;
			checkBox5.setChecked(true);
			checkBox6.setChecked(false);
			break;
		case 2:
			isProfileImage=false;
			checkBox5.setChecked(false);
			checkBox6.setChecked(true);
			break;
		default:
			isProfileImage=null;
			checkBox5.setChecked(false);
			checkBox6.setChecked(false);
			break;
		}
		switch (check7and8) {
		case 1:
			sex=true;
			checkBox7.setChecked(true);
			checkBox8.setChecked(false);
			break;
		case 2:
			sex=false;
			checkBox7.setChecked(false);
			checkBox8.setChecked(true);
			break;
		default:
			sex=null;
			checkBox7.setChecked(false);
			checkBox8.setChecked(false);
			break;
		}
	}
	/**
	 * 筛选条件响应
	 */
	private void setOnclickListener() {
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps position to days: 0 is off, 1 to 6 become 1, 3, 5, 10, 30 and 50.
				// setSpinnerDefaultSelection uses the reverse map, so the two must change
				// together.
				switch (position) {
				case 0:
					spinnerWeiboOnline=0;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 0).commit();
					break;
				case 1:
					spinnerWeiboOnline=1;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 1).commit();
					// The two day filters exclude each other. Picking any threshold here moves
					// spinner2 back to position 0 and zeroes its field, so at most one of them is
					// non-zero.
					spinner2.setSelection(0, true);
					spinnerWeiboOffline=0;
					break;
				case 2:
					spinnerWeiboOnline=3;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 3).commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline=0;
					break;
				case 3:
					spinnerWeiboOnline=5;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 5).commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline=0;
					break;
				case 4:
					spinnerWeiboOnline=10;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 10).commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline=0;
					break;
				case 5:
					spinnerWeiboOnline=30;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 30).commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline=0;
					break;
				case 6:
					spinnerWeiboOnline=50;
					sharedPreferences.edit().putInt("spinnerWeiboOnline", 50).commit();
					spinner2.setSelection(0, true);
					spinnerWeiboOffline=0;
					break;
				default:
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				OthersFriendsActivity.this.setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
			}
			
		});
		
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					spinnerWeiboOffline=0;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 0).commit();
					break;
				case 1:
					spinnerWeiboOffline=1;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 1).commit();
					// Mirror of spinner1: a threshold here resets spinner1 to position 0 and
					// zeroes spinnerWeiboOnline.
					spinner1.setSelection(0, true);
					spinnerWeiboOnline=0;
					break;
				case 2:
					spinnerWeiboOffline=3;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 3).commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline=0;
					break;
				case 3:
					spinnerWeiboOffline=5;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 5).commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline=0;
					break;
				case 4:
					spinnerWeiboOffline=10;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 10).commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline=0;
					break;
				case 5:
					spinnerWeiboOffline=30;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 30).commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline=0;
					break;
				case 6:
					spinnerWeiboOffline=50;
					sharedPreferences.edit().putInt("spinnerWeiboOffline", 50).commit();
					spinner1.setSelection(0, true);
					spinnerWeiboOnline=0;
					break;
				default:
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				OthersFriendsActivity.this.setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
			}
			
		});
		spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					spinnerFans=0;
					sharedPreferences.edit().putInt("spinnerFans", 0).commit();
					break;
				case 1:
					// Positions 1 to 5 store negative values, meaning "fewer than", and positions
					// 6 to 10 store positive ones, meaning "more than". Position 2, for example,
					// stores -300.
					spinnerFans=-100;
					sharedPreferences.edit().putInt("spinnerFans", -100).commit();
					break;
				case 2:
					spinnerFans=-300;
					sharedPreferences.edit().putInt("spinnerFans", -300).commit();
					break;
				case 3:
					spinnerFans=-500;
					sharedPreferences.edit().putInt("spinnerFans", -500).commit();
					break;
				case 4:
					spinnerFans=-1000;
					sharedPreferences.edit().putInt("spinnerFans", -1000).commit();
					break;
				case 5:
					spinnerFans=-2000;
					sharedPreferences.edit().putInt("spinnerFans", -2000).commit();
					break;
				case 6:
					spinnerFans=100;
					sharedPreferences.edit().putInt("spinnerFans", 100).commit();
					break;
				case 7:
					spinnerFans=300;
					sharedPreferences.edit().putInt("spinnerFans", 300).commit();
					break;
				case 8:
					spinnerFans=500;
					sharedPreferences.edit().putInt("spinnerFans", 500).commit();
					break;
				case 9:
					spinnerFans=1000;
					sharedPreferences.edit().putInt("spinnerFans", 1000).commit();
					break;
				case 10:
					spinnerFans=2000;
					sharedPreferences.edit().putInt("spinnerFans", 2000).commit();
					break;
				default:
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				OthersFriendsActivity.this.setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
			}
			
		});
		
		spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					spinnerFriends=0;
					sharedPreferences.edit().putInt("spinnerFriends", 0).commit();
					break;
				case 1:
					// Same position-to-value encoding as spinner3, applied to the friends count
					// instead of the followers count.
					spinnerFriends=-100;
					sharedPreferences.edit().putInt("spinnerFriends", -100).commit();
					break;
				case 2:
					spinnerFriends=-300;
					sharedPreferences.edit().putInt("spinnerFriends", -300).commit();
					break;
				case 3:
					spinnerFriends=-500;
					sharedPreferences.edit().putInt("spinnerFriends", -500).commit();
					break;
				case 4:
					spinnerFriends=-1000;
					sharedPreferences.edit().putInt("spinnerFriends", -1000).commit();
					break;
				case 5:
					spinnerFriends=-2000;
					sharedPreferences.edit().putInt("spinnerFriends", -2000).commit();
					break;
				case 6:
					spinnerFriends=100;
					sharedPreferences.edit().putInt("spinnerFriends", 100).commit();
					break;
				case 7:
					spinnerFriends=300;
					sharedPreferences.edit().putInt("spinnerFriends", 300).commit();
					break;
				case 8:
					spinnerFriends=500;
					sharedPreferences.edit().putInt("spinnerFriends", 500).commit();
					break;
				case 9:
					spinnerFriends=1000;
					sharedPreferences.edit().putInt("spinnerFriends", 1000).commit();
					break;
				case 10:
					spinnerFriends=2000;
					sharedPreferences.edit().putInt("spinnerFriends", 2000).commit();
					break;
				default:
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				OthersFriendsActivity.this.setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
			}
			
		});
		
		
	}
	
	/**
	 * 筛选spinner默认选择
	 */
	private void setSpinnerDefaultSelection() {
		// Loads the stored values into the fields first, so filtering uses them without waiting
		// for any spinner listener, then turns each value back into a position. A stored value
		// outside the known set selects position 0 but stays in the field, where the switches in
		// refreshListView treat it as off.
		int storedWeiboOnline = sharedPreferences.getInt("spinnerWeiboOnline", 0);
		int storedWeiboOffline = sharedPreferences.getInt("spinnerWeiboOffline", 0);
		int storedFans = sharedPreferences.getInt("spinnerFans", 0);
		int storedFriends = sharedPreferences.getInt("spinnerFriends", 0);
		spinnerWeiboOnline = storedWeiboOnline;
		spinnerWeiboOffline = storedWeiboOffline;
		spinnerFans = storedFans;
		spinnerFriends = storedFriends;
		switch (storedWeiboOnline) {
		case 0:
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
		default:
			spinner1.setSelection(0, true);
			break;
		}
		switch (storedWeiboOffline) {
		case 0:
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
		default:
			spinner2.setSelection(0, true);
			break;
		}
		switch (storedFans) {
		case 0:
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
		default:
			spinner3.setSelection(0, true);
			break;
		}
		switch (storedFriends) {
		case 0:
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
		default:
			spinner4.setSelection(0, true);
			break;
		}	
	}
	
	
	/**
	 * 初始化spinner
	 */
	private void initSpinner() {
		spinner1=(Spinner) selectLinear.findViewById(R.id.spinner1);
		spinner2=(Spinner) selectLinear.findViewById(R.id.spinner2);
		spinner3=(Spinner) selectLinear.findViewById(R.id.spinner3);
		spinner4=(Spinner) selectLinear.findViewById(R.id.spinner4);
		// The item lists come from array resources. The positions handled by the listeners and by
		// setSpinnerDefaultSelection index into these lists.
		adapter1 = ArrayAdapter.createFromResource(this, R.array.spinner1, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter1);
		adapter2 = ArrayAdapter.createFromResource(this, R.array.spinner2, android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(adapter2);
		adapter3 = ArrayAdapter.createFromResource(this, R.array.spinner3, android.R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner3.setAdapter(adapter3);
		adapter4 = ArrayAdapter.createFromResource(this, R.array.spinner4, android.R.layout.simple_spinner_item);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner4.setAdapter(adapter4);
	}
	
	/**
	 * 重置筛选条件
	 */
	protected void resetSelection() {
		//重置筛选条件
		sharedPreferences.edit().putInt("spinnerWeiboOnline", 0).commit();
		// Writes 0, meaning off, for every filter key. The setChecked(false) calls below can fire
		// the box listeners, which write 0 again with the same result.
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
		// Position 0 is off in every spinner, matching the zeroed fields above.
		spinner1.setSelection(0, true);
		spinner2.setSelection(0, true);
		spinner3.setSelection(0, true);
		spinner4.setSelection(0, true);
		
		//恢复列表
		isLoading = true;
		// Reloads page 1 so the list again holds unfiltered users, replacing whatever earlier
		// filtering removed.
		currentpage = 1;
		if(isConnectNet()){
			if(userFriendsAsyncTask != null){
				userFriendsAsyncTask.cancel(true);
			}
			userFriendsAsyncTask = new UserFriendsAsyncTask(OthersFriendsActivity.this, 
					handler, R.id.weibo_get_friends,currentpage,uid,weibo);
			userFriendsAsyncTask.execute();
		}else{
			showToast(R.string.common_net_null);
			cancelProgress();
			isLoading = false;
		}
		// Set even when offline and no reload starts. With every filter off, the incoming page
		// loses no one in refreshListView, so this stays true until a later filter pass removes a
		// user.
		isResetted = true;
	}
	
	/**
	 * 初始化UI
	 */
	@Override
	public void initializeView(Activity activity) {
		//初始化标题
		super.initializeView(activity);
		// Builds the title bar, the filter views, the client and the list, then requests page 1.
		// Spinners and check boxes are restored before their listeners are attached, and the
		// client is configured before the adapter and tasks receive it.
		setLeftSquareButton("筛选");
		setRightButton("操作");
		setNavigationButton();
		
		// Inflated without a parent. It becomes the dialog's content in onCreateDialog.
		selectLinear = LayoutInflater.from(this).inflate(R.layout.selector_linear_other, null);
		initSpinner();
		setSpinnerDefaultSelection();
		setOnclickListener();
		initCheckbox();
		setOnCheckedChangeListener();
		
		// Token and expiry come from prefs, with defaults when absent. The same AccessToken is
		// stored in the static field and handed to the client.
		token = sharedPreferences.getString("token", "");
		expires_in = sharedPreferences.getString("expires_in", "0");
		accessToken = new AccessToken(token, Weibo.getAppSecret());
		accessToken.setExpiresIn(expires_in);
		
		// Installs the OAuth2 header scheme used by Utility, then configures the client instance
		// from Weibo.getInstance with the token, the app key and secret, and a redirect URL.
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		weibo =Weibo.getInstance();
		weibo.setAccessToken(accessToken);
		weibo.setupConsumerConfig(Weibo.getAppKey(), Weibo.getAppSecret());	
		weibo.setRedirectUrl("http://sns.whalecloud.com/sina2/callback");
		// The list inside the pull-to-refresh wrapper gets the adapter. The adapter gets
		// currentList, the image loader, the client and this handler.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.weibo_timeline);
		resultListview=mPullRefreshListView.getRefreshableView();
		commonRightBtn = (Button)findViewById(R.id.common_title_right_btn);
		loadingView = LayoutInflater.from(this).inflate(R.layout.loadingview_progressbar, null);
		myFansAdapter = new MyFansAdapter(this, currentList,imageLoaderUtil, weibo, handler);
		// Adding the footer before setAdapter and removing it right after lets loadData add and
		// remove the loading footer later, since older platform versions accept addFooterView only
		// before setAdapter.
		resultListview.addFooterView(loadingView);
		resultListview.setAdapter(myFansAdapter);
		resultListview.removeFooterView(loadingView);
    	
    	resultListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position is used directly as an index into currentList, and the chosen User is
				// passed as a Serializable extra.
				Intent it = new Intent("com.weibo.fansclub.UserInfoActivity");
				Bundle bd = new Bundle();
				bd.putSerializable("userInfo", currentList.get(position));
				it.putExtras(bd);
				startActivity(it);
			}
		});
    	
    	resultListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// The adapter is marked busy during a fling. When scrolling stops, the rows in
					// view get their avatars loaded here.
					myFansAdapter.isBusy(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					myFansAdapter.isBusy(false);
					
					// Visible child i shows adapter item first+i. Rows whose name view still
					// carries a tag load their icon URL, and clearing that tag afterwards keeps
					// the same row from loading again on the next idle.
					int first = view.getFirstVisiblePosition();
					int count = view.getChildCount();
					for (int i = 0; i < count; i++) {
						View item = view.getChildAt(i);
						MyFansAdapter.ViewHolder holder = (MyFansAdapter.ViewHolder) item.getTag();
						if(null != holder && null != holder.name && null != holder.name.getTag()){
							User user = (User) myFansAdapter.getItem(first+i);
							String iconUrl = user.getProfile_image_url();
							if(!TextUtils.isEmpty(iconUrl)){
								holder.icon.setTag(iconUrl);
				            	imageLoaderUtil.loadImage(iconUrl,true,holder.icon);
							}
							holder.name.setTag(null);
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					myFansAdapter.isBusy(false);
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The next page is requested when the last row is visible, fewer users were fetched
				// than the server total, and no request is in flight. currentpage already points
				// at the next page.
				if(fetchedCount < statusCount && 
						firstVisibleItem + visibleItemCount == totalItemCount 
						&& !isLoading){
					// Set before the network check because onScroll fires repeatedly while the
					// last row is visible. It is cleared in the offline branch, where no handler
					// message will come.
					isLoading = true;
					if(isConnectNet()){
						if(userFriendsAsyncTask != null){
							userFriendsAsyncTask.cancel(true);
						}
				  		userFriendsAsyncTask = new UserFriendsAsyncTask(OthersFriendsActivity.this, handler, 
				  				R.id.weibo_get_friends, currentpage, uid,weibo);
					    userFriendsAsyncTask.execute();
					}else{
				    	showToast(R.string.common_net_null);
				    	cancelProgress();
				    	isLoading = false;
					}
				}
			}
		});
    	
    	releaseTime = (TextView)findViewById(R.id.refresh_time);
    	// Inverts whatever setting the list currently has instead of setting a fixed value.
    	mPullRefreshListView.setDisableScrollingWhileRefreshing(!mPullRefreshListView.isDisableScrollingWhileRefreshing());
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {//下拉刷新监听器

			@Override
			public void onRefresh() {
				// Refresh is refused only when the client has no token object. The token's
				// contents are not checked here.
				if(weibo.getAccessToken() != null){
					refresh();
				}else{
					showToast("请先登录再刷新！");
				}
			}
		});
    	// isLoading is not set for this first load, but onScroll cannot request a page yet because
    	// fetchedCount and statusCount both start at 0.
    	showProgress(R.string.common_loading);
    					
		if(isConnectNet()){
			if(userFriendsAsyncTask != null){
				userFriendsAsyncTask.cancel(true);
			}
	  		userFriendsAsyncTask = new UserFriendsAsyncTask(OthersFriendsActivity.this, handler, 
	  				R.id.weibo_get_friends, currentpage, uid,weibo);
		    userFriendsAsyncTask.execute();
		}else{
	    	showToast(R.string.common_net_null);
	    	cancelProgress();
		}
	}
	
	protected void refresh() {
		// Requesting page 1 makes loadData clear currentList and makes the handler restart
		// fetchedCount from 0. Offline, onRefreshComplete stops the pull indicator, since no
		// message will arrive to stop it.
		currentpage=1;
		if(isConnectNet()){
			if(userFriendsAsyncTask != null){
				userFriendsAsyncTask.cancel(true);
			}
	  		userFriendsAsyncTask = new UserFriendsAsyncTask(OthersFriendsActivity.this, handler, 
	  				R.id.weibo_get_friends, currentpage, uid,weibo);
		    userFriendsAsyncTask.execute();
		}else{
	    	showToast(R.string.common_net_null);
	    	cancelProgress();
	    	mPullRefreshListView.onRefreshComplete();
		}
	}
	
	/**
	 * Appends one page and advances currentpage, so the next request asks for the following page.
	 * Page 1 replaces the list instead. currentList holds only users that passed the filters, so
	 * fetchedCount, what the server sent, is compared with totalCount, the server's total. For
	 * example, with a total of 120 and two pages of 50 fetched, 100 < 120, so the footer stays and
	 * currentpage becomes 3.
	 */
	public void loadData(List<User> matches,int totalCount){
		// Here currentpage is still the number of the page just fetched. It is raised only at the
		// end of this method.
		if(currentpage<=1)
			currentList.clear();
		currentList.addAll(matches);
		if(resultListview.getFooterViewsCount()>0)
			resultListview.removeFooterView(loadingView);
		// fetchedCount has already been updated by the handler for this page. If the filters
		// emptied the page and there are no more pages, the list stays empty and no toast appears.
		if(fetchedCount<totalCount)
			resultListview.addFooterView(loadingView, null, false);
		else if(currentList.size() > 0){
			showToast("加载完成");
		}
		// Empties the list the task delivered. currentList already holds the same User references.
		matches.clear();
		cancelProgress();
		// Raised only after a page is added, so a fetch that returns null leaves currentpage
		// unchanged and the next request asks for the same page again.
		currentpage++;
		myFansAdapter.notifyDataSetChanged();
	}
	
	protected void refreshListView(List<User> currentList) {
		// Removes, in place, every user that fails an active filter. Checks run in a fixed order,
		// and the first one that fails removes the user and skips the rest.
		if(currentList != null){
			int size = currentList.size();
			Iterator<User> it = currentList.iterator();
			while(it.hasNext()){
				User user = it.next();
				// The Boolean is compared with the primitive after unboxing. For example, isMyFans
				// false keeps only users whose isFollow_me is false.
				if(isMyFans!=null && isMyFans!= user.isFollow_me()){
					it.remove();
					continue;
				}
				if(isMyFriends!=null && isMyFriends!= user.isFollowing()){
					it.remove();
					continue;
				}
				if(isVerified!=null && isVerified!=user.isVerified()){
					it.remove();
					continue;
				}
				// isProfileImage true removes users with an empty avatar URL, and false removes
				// users that have one.
				if(isProfileImage!=null && isProfileImage==TextUtils.isEmpty(user.getProfile_image_url())){
					it.remove();
					continue;
				}
				// Users whose gender is neither "f" nor "m", or is missing, pass both settings.
				if(sex!=null){
					if(sex){
						if("f".equals(user.getGender())){
							it.remove();
							continue;
						}
					}else{
						if("m".equals(user.getGender())){
							it.remove();
							continue;
						}
					}
				}
				// n is the number of days, fractional, since the user's latest status was created.
				// It stays 0 when there is no status or created_at is empty.
				double n = 0;				
				if(null != user.getStatus() && !TextUtils.isEmpty(user.getStatus().getCreated_at())){
					long lastMillis = new Date(user.getStatus().getCreated_at()).getTime();			
					long time = System.currentTimeMillis();
					long delta =  time - lastMillis;
					// A day is 86,400,000 ms, so a status posted 36 hours ago gives n = 1.5.
					n = delta*1.0 / (1000 * 60 * 60 * 24);
				}
				// An offline threshold keeps users silent for at least that many days. With 3, n =
				// 1.5 is removed and n = 4 is kept. A user with no status has n = 0 and is removed
				// by every offline threshold.
				switch (spinnerWeiboOffline) {
				case 0: break;
				case 1:
					if (n < 1) {
						it.remove();
						continue;
					}
					break;
				case 3:
					if (n < 3) {
						it.remove();
						continue;
					}
					break;
				case 5:
					if (n < 5) {
						it.remove();
						continue;
					}
					break;
				case 10:
					if (n < 10) {
						it.remove();
						continue;
					}
					break;
				case 30:
					if (n < 30) {
						it.remove();
						continue;
					}
					break;
				case 50:
					if (n < 50) {
						it.remove();
						continue;
					}
					break;
				default:
					break;
				}
				// An online threshold keeps users who posted within that many days. With 1, n =
				// 1.5 is removed. Users with no status have n = 0 and always pass.
				switch (spinnerWeiboOnline) {
				case 0: break;
				case 1:
					if(n > 1) {
						it.remove();
						continue;
					}
					break;
				case 3:
					if(n > 3) {
						it.remove();
						continue;
					}
					break;
				case 5:
					if(n > 5) {
						it.remove();
						continue;
					}
					break;
				case 10:
					if (n > 10) {
						it.remove();
						continue;
					}
					break;
				case 30:
					if (n > 30) {
						it.remove();
						continue;
					}
					break;
				case 50:
					if (n > 50) {
						it.remove();
						continue;
					}
					break;
				default:
					break;
				}
				// A negative setting removes counts at or above its size, a positive one removes
				// counts at or below it. With -500, a user with 500 followers is removed. With
				// 500, a user with 501 is kept.
				switch (spinnerFans) {
				case 0: break;
				case -100:
					if (user.getFollowers_count() >= 100) {
						it.remove();
						continue;
					}
					break;
				case -300:
					if (user.getFollowers_count() >= 300) {
						it.remove();
						continue;
					}
					break;
				case -500:
					if (user.getFollowers_count() >= 500) {
						it.remove();
						continue;
					}
					break;
				case -1000:
					if (user.getFollowers_count() >= 1000) {
						it.remove();
						continue;
					}
					break;
				case -2000:
					if (user.getFollowers_count() >= 2000) {
						it.remove();
						continue;
					}
					break;
				case 100:
					if (user.getFollowers_count() <= 100) {
						it.remove();
						continue;
					}
					break;
				case 300:
					if (user.getFollowers_count() <= 300) {
						it.remove();
						continue;
					}
					break;
				case 500:
					if (user.getFollowers_count() <= 500) {
						it.remove();
						continue;
					}
					break;
				case 1000:
					if (user.getFollowers_count() <= 1000) {
						it.remove();
						continue;
					}
					break;
				case 2000:
					if (user.getFollowers_count() <= 2000) {
						it.remove();
						continue;
					}
					break;
				default:
					break;
				}
				// This is the last check, so no continue follows the removals in this switch.
				switch (spinnerFriends) {
				case 0:	break;
				case -100:
					if (user.getFriends_count() >= 100) {
						it.remove();
					}
					break;
				case -300:
					if (user.getFriends_count() >= 300) {
						it.remove();
					}
					break;
				case -500:
					if (user.getFriends_count() >= 500) {
						it.remove();
					}
					break;
				case -1000:
					if (user.getFriends_count() >= 1000) {
						it.remove();
					}
					break;
				case -2000:
					if (user.getFriends_count() >= 2000) {
						it.remove();
					}
					break;
				case 100:
					if (user.getFriends_count() <= 100) {
						it.remove();
					}
					break;
				case 300:
					if (user.getFriends_count() <= 300) {
						it.remove();
					}
					break;
				case 500:
					if (user.getFriends_count() <= 500) {
						it.remove();
					}
					break;
				case 1000:
					if (user.getFriends_count() <= 1000) {
						it.remove();
					}
					break;
				case 2000:
					if (user.getFriends_count() <= 2000) {
						it.remove();
					}
					break;
				default:
					break;
				}
			}
			// Also hides progress and redraws the adapter. For a fetched page, the survivors reach
			// currentList only afterwards, in loadData, which redraws again.
			cancelProgress();
			myFansAdapter.notifyDataSetChanged();
			int size2 = currentList.size();
			// Any removal, whether from a page or from currentList, ends the reset state, so the
			// next confirm refetches from page 1.
			if(size2 != size){
				isResetted = false;
			}
		}
	}
	
	/**
	 * Created on the main thread when the activity is built, so every task result and every
	 * select, follow or unfollow request is handled on that thread. Clearing isLoading on any
	 * message lets onScroll ask for more pages again.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			isLoading = false;
			
			switch(msg.what){
			case R.id.weibo_get_friends:
				List<User> matches = (List<User>) msg.obj;
				if (matches != null) {
					// Counted before refreshListView shrinks the list, so it tracks what the
					// server sent. Page 1 restarts from 0. With pages of 50, it is 50 after page 1
					// and 100 after page 2, however many pass the filters.
					fetchedCount = (currentpage <= 1 ? 0 : fetchedCount) + matches.size();
				}
    			// Filters the page list itself, so only the survivors go to loadData.
    			refreshListView(matches);//将此次刷新取得的用户按照设置做筛选显示
    			// Updated even when the page is null. onScroll compares fetchedCount against this
    			// value.
    			statusCount = msg.arg1;
				// A null page stops the progress and pull indicators without touching currentList
				// or currentpage.
				if (matches == null) {
					cancelProgress();
					mPullRefreshListView.onRefreshComplete();
					showToast("当前返回列表为空");
				}else{ 
					mPullRefreshListView.onRefreshComplete();//刷新完成停止刷新动作
					//获取系统时区内时间并转换为想要的格式
					Time time = new Time(Time.getCurrentTimezone());
					time.setToNow();
					// Time.month counts from 0, hence the +1.
					int month = time.month+1;
					int day = time.monthDay;
					int minute = time.minute;
					int hour = time.hour;
					releaseTime.setText("上次更新:"+month+"-"+day+"-"+hour+":"+minute);
					// Passes the filtered page along with the server total.
					loadData(matches,statusCount);
				}
				break;
				
			case R.id.others_friends_select:
			    // Filters the shown list itself. Removed users come back only through a refetch.
			    refreshListView(currentList);//对当前列表进行筛选
				break;

			case R.id.add_friends:	   
				showProgress(R.string.attenting);
				// Starts one task per user in currentList not yet followed. Each result returns as
				// its own weibo_create_friendship message, so 7 users give 7 toasts, and the first
				// result already hides the progress.
				for (int i=0;i<currentList.size();i++){
					if (!currentList.get(i).isFollowing()) {
						CreateFriendshipAsyncTask createFriendshipAsyncTask = 
								new CreateFriendshipAsyncTask(OthersFriendsActivity.this,handler,
								R.id.weibo_create_friendship, currentList.get(i),weibo);
						if(createFriendshipAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
							createFriendshipAsyncTask.cancel(true);
							createFriendshipAsyncTask.execute();
						}else{
							createFriendshipAsyncTask.execute();
						}
					}
				}
				break;
				
			case R.id.del_friends:
				showProgress(R.string.attenting);
				// Same scheme for unfollow: one task per followed user, each reporting back as
				// weibo_destory_fans.
				for (int i=0;i<currentList.size();i++){
					if (currentList.get(i).isFollowing()) {
						DestoryFriendshipAsyncTask destoryFriendshipAsyncTask = 
								new DestoryFriendshipAsyncTask(OthersFriendsActivity.this,handler,
								R.id.weibo_destory_fans, currentList.get(i),weibo);
						if(destoryFriendshipAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
							destoryFriendshipAsyncTask.cancel(true);
							destoryFriendshipAsyncTask.execute();
						}else{
							destoryFriendshipAsyncTask.execute();
						}
					}
				}
				break;
				
			case R.id.weibo_create_friendship:
				cancelProgress();
				// A non-null user means success. Otherwise arg1 carries the error code, which is
				// mapped to a message below.
				User createUser = (User) msg.obj;
				int errorCodeFor_create = msg.arg1;
				if (createUser != null) {
					showToast("关注" + createUser.getScreen_name()+"成功");
				}else{
					switch (errorCodeFor_create) {
						case -1:
							showToast("未知错误，关注失败");
							break;
						case -2:
							showToast("谢谢您的支持，请勿取消粉丝管家官方微博");
							break;
						case 20521:
							showToast("hi 超人，你今天已经关注很多嘞，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
							break;
						case 20524:
							showToast("hi 超人，你今天已经取消关注很多嘞，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
							break;
						case 20513:
							showToast("你的关注人数已达上限");
							break;	
						case 10024:
						case 10023:
							showToast("用户请求次数过多，请稍候再试吧");
							break;
						// The code reported as expired authorization also clears the stored login
						// and closes this screen.
						case 21327:
							clearLogin();
							showToast("授权已过期，为了您的帐号安全，请重新授权");
							finish();
							break;
						case 21331:
						case 21330:
						case 21329:
						case 21328:
						case 21326:
						case 21325:
						case 21324:
						case 21323:
						case 21322:
							showToast("服务器暂时无法访问，请稍候再试");
							break;
						default:
							showToast("未知错误，关注失败");
							break;
					}
				}
				// Redraws the list after every result, whether it succeeded or failed.
				myFansAdapter.notifyDataSetChanged();
				break;
				
			case R.id.weibo_destory_fans:
				cancelProgress();
				User destoryUser = (User) msg.obj;
				int errorCodeFor_destory = msg.arg1;
				// Handled like follow results, with unfollow messages. Here -2 has no case of its
				// own and falls under the unknown-failure default.
				if (destoryUser != null) {
					showToast("取消关注" + destoryUser.getScreen_name()+"成功");
				}else{
					switch (errorCodeFor_destory) {
						case -1:
							showToast("未知错误，取消关注失败");
							break;
						case 20521:
							showToast("hi 超人，你今天已经关注很多嘞，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
							break;
						case 20524:
							showToast("hi 超人，你今天已经取消关注很多嘞，接下来的时间想想如何让大家都来关注你吧！如有问题，请联系新浪客服：400 690 0000");
							break;
						case 20513:
							showToast("你的关注人数已达上限");
							break;	
						case 10024:
						case 10023:
							showToast("用户请求次数过多，请稍候再试吧");
							break;
						case 21327:
							clearLogin();
							showToast("授权已过期，为了您的帐号安全，请重新授权");
							finish();
							break;
						case 21331:
						case 21330:
						case 21329:
						case 21328:
						case 21326:
						case 21325:
						case 21324:
						case 21323:
						case 21322:
							showToast("服务器暂时无法访问，请稍候再试");
							break;
						default:
							showToast("未知错误，取消关注失败");
							break;
					}
				}
				myFansAdapter.notifyDataSetChanged();
				break;
				
			default:
				break;
			}
		}
	};
}
