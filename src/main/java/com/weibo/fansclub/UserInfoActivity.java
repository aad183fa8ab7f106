/*
 * Shows one user's profile, passed in as a serialized User under the "userInfo" extra, and lets
 * the viewer follow or unfollow that user. initializeView prepares the shared Weibo instance with
 * the stored access token, binds the views, and then calls loadData, which fills them from the
 * User and wires the follow button. Tapping the button starts a follow or unfollow task chosen by
 * user.isFollowing(). On success the handler flips that flag and the button's label and
 * background, so the next tap does the opposite. The count tiles open the friends, fans, timeline
 * and favorites screens for this user by intent action.
 */
package com.weibo.fansclub;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.weibo.async.CreateFriendshipAsyncTask;
import com.weibo.async.DestoryFriendshipAsyncTask;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.sina.User;

public class UserInfoActivity extends BaseActivity {
	private Weibo weibo;

	private ImageView userIcon;
	private TextView userName;
	private ImageView userSex;
	private ImageView isOnline;
	private Button EditBtn;
	private TextView userAddress;

	private TextView friendsCountTextView, followersCountTextView,
			weiboTextView, topicTextView;
	private LinearLayout followersCountLayout, weiboLayout, topicLayout;
	private RelativeLayout friendsCountLayout;

	private ImageView verifyImageView;
	private TextView verifyTextView;
	private TextView aboutTextView;
	private User user;
	/**
	 * Public and static, so each instance overwrites this one shared value in initializeView.
	 */
	public static AccessToken accessToken = null;
	private String token = "";
	private String expires_in = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.user_info);
		Intent it = getIntent();
		// The intent must carry extras holding the User; it is read before initializeView because
		// loadData, called from there, uses it.
		user = (User) it.getExtras().getSerializable("userInfo");
		initializeView(this);
		setTitle("用户信息");
		setLeftButton();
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
	public void initializeView(Activity currentActivity) {
		super.initializeView(currentActivity);
		// Token and expiry come from preferences, defaulting to an empty token and "0".
		token = sharedPreferences.getString("token", "");
		expires_in = sharedPreferences.getString("expires_in", "0");
		accessToken = new AccessToken(token, Weibo.getAppSecret());
		accessToken.setExpiresIn(expires_in);
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		weibo = Weibo.getInstance();
		weibo.setAccessToken(accessToken);
		// Unlike UserFavoActivity, this also sets the app key and secret on the shared instance.
		weibo.setupConsumerConfig(Weibo.getAppKey(), Weibo.getAppSecret());
		weibo.setRedirectUrl("http://sns.whalecloud.com/sina2/callback");

		userIcon = (ImageView) findViewById(R.id.ivPortrait);
		userName = (TextView) findViewById(R.id.tvNick);
		userSex = (ImageView) findViewById(R.id.ivLeaguer);
		isOnline = (ImageView) findViewById(R.id.ivActivity);
		
		EditBtn = (Button) findViewById(R.id.bnEdit);
		EditBtn.setVisibility(View.VISIBLE);
		
		userAddress = (TextView) findViewById(R.id.tvAddress2_content);

		friendsCountTextView = (TextView) findViewById(R.id.tvAttention_count);
		followersCountTextView = (TextView) findViewById(R.id.tvFans_count);
		weiboTextView = (TextView) findViewById(R.id.tvWeibo_count);
		topicTextView = (TextView) findViewById(R.id.tvTopic_count);

		verifyImageView = (ImageView) findViewById(R.id.ivPortraitV);
		verifyTextView = (TextView) findViewById(R.id.tvSinaVip_content);
		aboutTextView = (TextView) findViewById(R.id.tvSelf_Introduce_content);

		friendsCountLayout = (RelativeLayout) findViewById(R.id.llAttention);
		followersCountLayout = (LinearLayout) findViewById(R.id.llFans);
		weiboLayout = (LinearLayout) findViewById(R.id.rlWeibo);
		topicLayout = (LinearLayout) findViewById(R.id.llTopic);

		// The four tiles send their clicks to onClick below.
		friendsCountLayout.setOnClickListener(this);
		followersCountLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		topicLayout.setOnClickListener(this);
		
		loadData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each tile passes the user's id string and screen name; timeline and favorites also pass
		// type 1, which UserFavoActivity reads as another user's favorites and titles with that
		// name.
		case com.weibo.fansclub.R.id.llAttention:
			Intent intent = new Intent("com.weibo.fansclub.OthersFriendsActivity");
			intent.putExtra("uid", user.getIdstr());
			intent.putExtra("userName", user.getScreen_name());
			startActivity(intent);
			break;
		case com.weibo.fansclub.R.id.rlWeibo:
			Intent timeLineIntent = new Intent("com.weibo.fansclub.UserTimeLineActivity");
			timeLineIntent.putExtra("userName", user.getScreen_name());
			timeLineIntent.putExtra("uid", user.getIdstr());
			timeLineIntent.putExtra("type", 1);
			startActivity(timeLineIntent);
			break;
		case com.weibo.fansclub.R.id.llFans:
			Intent fansIntent = new Intent("com.weibo.fansclub.OthersFansActivity");
			fansIntent.putExtra("uid", user.getIdstr());
			fansIntent.putExtra("userName", user.getScreen_name());
			startActivity(fansIntent);
			break;
		case com.weibo.fansclub.R.id.llTopic:
			Intent favoIntent = new Intent("com.weibo.fansclub.UserFavoActivity");
			favoIntent.putExtra("userName", user.getScreen_name());
			favoIntent.putExtra("uid", user.getIdstr());
			favoIntent.putExtra("type", 1);
			startActivity(favoIntent);
			break;
		default:
			break;
		}
		// The base class still receives every click after the tile cases.
		super.onClick(view);
	}
	
	@Override
	public void loadData() {
		super.loadData();
		// The avatar is loaded only when its URL is non-empty, with the view tagged with the URL
		// first.
		if (!TextUtils.isEmpty(user.getAvatar_large())) {
			String url = user.getAvatar_large();
			userIcon.setTag(url);
			imageLoaderUtil.loadImage(url, true, userIcon);
		}
		
		userName.setText(user.getName());
		
		// Gender "f" or "m" picks an icon; any other value, null included, leaves the layout's
		// icon.
		if ("f".equals(user.getGender())) {
			userSex.setImageDrawable(getResources().getDrawable(
					R.drawable.user_info_female));
		} else if ("m".equals(user.getGender())) {
			userSex.setImageDrawable(getResources().getDrawable(
					R.drawable.user_info_male));
		}
		
		// Online status 0 shows grey and 1 green; any other value leaves the icon unchanged.
		if (user.getOnline_status() == 0) {
			isOnline.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_grey));
		} else if (user.getOnline_status() == 1) {
			isOnline.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_green));
		}
		
		if (!TextUtils.isEmpty(user.getLocation())) {
			userAddress.setText(user.getLocation());
		}
		
		// Counts are turned into strings because TextView.setText(int) would treat the number as a
		// string resource id.
		friendsCountTextView.setText(user.getFriends_count()+"");
		followersCountTextView.setText(user.getFollowers_count()+"");
		weiboTextView.setText(user.getStatuses_count()+"");
		topicTextView.setText(user.getFavourites_count()+"");
		
		// The initial label and background follow the following flag as loaded.
		if (user.isFollowing()) {
			EditBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.userinfo_relationship_invitebutton));
			EditBtn.setText("取消关注");
		} else {
			EditBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.userinfo_add_attention));
			EditBtn.setText("加关注");
		}
		EditBtn.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The progress shows before the connectivity check; the offline branch dismisses
				// it.
				showProgress(R.string.attenting);
				if (isConnectNet()) {
					// The task is picked from the current flag, which the handler updates on
					// success; unfollow gets the whole User, while follow gets only the id string.
					if (user.isFollowing()) {
						DestoryFriendshipAsyncTask destoryFriendshipAsyncTask = new DestoryFriendshipAsyncTask(UserInfoActivity.this, handler, R.id.weibo_destory_fans, user, weibo);
						if (destoryFriendshipAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
							destoryFriendshipAsyncTask.cancel(true);
							destoryFriendshipAsyncTask.execute();
						} else {
							destoryFriendshipAsyncTask.execute();
						}
					} else {
						CreateFriendshipAsyncTask createFriendshipAsyncTask = new CreateFriendshipAsyncTask(UserInfoActivity.this, handler, R.id.weibo_create_friendship,user.getIdstr(), weibo);
						if (createFriendshipAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
							createFriendshipAsyncTask.cancel(true);
							createFriendshipAsyncTask.execute();
						} else {
							createFriendshipAsyncTask.execute();
						}
					}
				} else {
					showToast(R.string.common_net_null);
					cancelProgress();
				}
			}
			
		});
		// 按认证类型显示加V图标
		switch (user.getVerified_type()) {
		// -1 and any unlisted value hide the badge; 0 shows whatever image the view already has; 1
		// leaves the view untouched; 2 to 7 show the blue badge and 220 the red one.
		case -1:
			verifyImageView.setImageDrawable(null);
			verifyImageView.setVisibility(View.INVISIBLE);
			break;
		case 0:
			verifyImageView.setVisibility(View.VISIBLE);
			break;
		case 1:
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			verifyImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.v_blue));
			verifyImageView.setVisibility(View.VISIBLE);
			break;
		case 220:
			verifyImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.v_red));
			verifyImageView.setVisibility(View.VISIBLE);
			break;
		default:
			verifyImageView.setImageDrawable(null);
			verifyImageView.setVisibility(View.INVISIBLE);
			break;
		}
		
		// Description and location only replace the layout's text when non-empty; a missing
		// verified reason shows a fixed text.
		if (!TextUtils.isEmpty(user.getDescription())) {
			aboutTextView.setText(user.getDescription());
		}
		
		if (!TextUtils.isEmpty(user.getVerified_reason())) {
			verifyTextView.setText(user.getVerified_reason());
		} else {
			verifyTextView.setText("未认证");
		}
	}
	
	/**
	 * A non-null User in msg.obj means the request succeeded; on null the flag and button stay as
	 * they were.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.weibo_destory_fans: {
				
				cancelProgress();
				User user = (User) msg.obj;

				if (user != null) {
					showToast("取消关注"+UserInfoActivity.this.user.getName()+"成功");
					// Flipping the flag makes the next tap start a follow instead of an unfollow.
					UserInfoActivity.this.user.setFollowing(false);
					EditBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.userinfo_add_attention));
					EditBtn.setText("加关注");
				} else {
					showToast("取消关注"+UserInfoActivity.this.user.getName()+"失败");
				}

				return;
			}
			case R.id.weibo_create_friendship: {
				cancelProgress();
				User user = (User) msg.obj;

				if (user != null) {
					showToast("关注"+UserInfoActivity.this.user.getName()+"成功");
					UserInfoActivity.this.user.setFollowing(true);
					EditBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.userinfo_relationship_invitebutton));
					EditBtn.setText("取消关注");
				} else {
					showToast("关注"+UserInfoActivity.this.user.getName()+"失败");
				}

				break;
			}
			}
			// Reached after the follow case and for any unmatched message; the unfollow case
			// returns before this line.
			cancelProgress();
		}
	};
	
}
