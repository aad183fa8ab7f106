/*
 * Shows the signed-in user's profile and API rate limits. onCreate sets the layout before
 * initializeView, which needs the views. That method wraps the saved token and expiry in an
 * AccessToken, sets it on the Weibo instance, binds the views and, when online, starts
 * UserInfoAsyncTask. Results come back to the handler keyed by message codes: the user reply fills
 * the screen through loadData or clears the login, then starts UserLimitsAsyncTask, whose ApiRate
 * reply fills the three limit rows. Taps on the count rows open the friends, fans, timeline and
 * favourites screens by intent action.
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
import com.weibo.async.UserInfoAsyncTask;
import com.weibo.async.UserLimitsAsyncTask;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.sina.ApiRate;
import com.weibo.sina.Limits;
import com.weibo.sina.User;

public class MyInfoActivity extends BaseActivity {
    /**
     * Public and static, so one token is shared by every instance and is replaced each time
     * initializeView runs.
     */
    public static AccessToken accessToken = null;
    private Weibo weibo;
    private String token = "";
    private String uid = "";
    private String expires_in = "0";
    /**
     * Starts as an empty User and is replaced only when the user-info reply carries an object;
     * onClick reads its screen name for two of the screens.
     */
    private User user = new User();

    private ImageView userIcon;
    private TextView userName;
    private ImageView userSex;
    private ImageView isOnline;
    private Button EditBtn;
    private TextView userAddress;
    private TextView friendsCountTextView;
    private TextView followersCountTextView;
    private TextView weiboTextView;
    private TextView topicTextView;
    private ImageView verifyImageView;
    private TextView verifyTextView;
    private TextView aboutTextView;
    private LinearLayout weiboLayout;
    private RelativeLayout friendsCountLayout;
    private LinearLayout followersCountLayout;
    private LinearLayout topicLayout;
    private RelativeLayout userLimitRelative;
    private TextView userCreateHour;
    private TextView userCreateDay;
    private TextView userRequestHour;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        // The layout must be set before initializeView, because that method looks up every view by
        // id.
        this.setContentView(R.layout.user_info);
        initializeView(this);
        setTitle("我的信息");
        setLeftButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent sees each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void initializeView(Activity activity) {
        super.initializeView(activity);
        // Missing keys fall back to an empty token and uid and an expiry of 0.
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        expires_in = sharedPreferences.getString("expires_in", "0");
        // The token and expiry are wrapped and set on the Weibo instance that both async tasks
        // receive.
        accessToken = new AccessToken(token, Weibo.getAppSecret());
        accessToken.setExpiresIn(expires_in);
        Utility.setAuthorization(new Oauth2AccessTokenHeader());
        weibo = Weibo.getInstance();
        weibo.setAccessToken(accessToken);
        weibo.setRedirectUrl("http://sns.whalecloud.com/sina2/callback");
        userIcon = (ImageView) findViewById(R.id.ivPortrait);// 用户头像
        userName = (TextView) findViewById(R.id.tvNick);
        userSex = (ImageView) findViewById(R.id.ivLeaguer);
        isOnline = (ImageView) findViewById(R.id.ivActivity);
        EditBtn = (Button) findViewById(R.id.bnEdit);// 编辑信息
        userAddress = (TextView) findViewById(R.id.tvAddress2_content);// 用户地址
        friendsCountTextView = (TextView) findViewById(R.id.tvAttention_count);// 关注数
        followersCountTextView = (TextView) findViewById(R.id.tvFans_count); // 粉丝数
        weiboTextView = (TextView) findViewById(R.id.tvWeibo_count); // 微博数
        topicTextView = (TextView) findViewById(R.id.tvTopic_count); // 收藏数
        verifyImageView = (ImageView) findViewById(R.id.ivPortraitV);
        verifyTextView = (TextView) findViewById(R.id.tvSinaVip_content);
        aboutTextView = (TextView) findViewById(R.id.tvSelf_Introduce_content);
        weiboLayout = (LinearLayout) findViewById(R.id.rlWeibo);
        friendsCountLayout = (RelativeLayout) findViewById(R.id.llAttention);
        followersCountLayout = (LinearLayout) findViewById(R.id.llFans);
        topicLayout = (LinearLayout) findViewById(R.id.llTopic);
        userLimitRelative = (RelativeLayout)findViewById(R.id.user_limit_relative);
        // The rate-limit section is shown on this screen; its three text views are filled when the
        // user_limit_rates message arrives.
        userLimitRelative.setVisibility(View.VISIBLE);
        userCreateHour = (TextView)findViewById(R.id.create_hours_content);
        userCreateDay = (TextView)findViewById(R.id.user_limits_day_content);
        userRequestHour = (TextView)findViewById(R.id.user_limit_hour_content);
        // The four count rows report to onClick; EditBtn is wired later, in loadData, once a user
        // has arrived.
        friendsCountLayout.setOnClickListener(this);
        followersCountLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
        // The dialog stays up until the user-info reply reaches the handler, or is closed at once
        // below when there is no network.
        showProgress(R.string.common_loading);
        if(isConnectNet()){
        	// The task gets the handler and the weibo_get_userinfo code, and the handler's
        	// matching case reads the user from msg.obj.
        	UserInfoAsyncTask userInfoAsyncTask = new UserInfoAsyncTask(this,
        			handler, R.id.weibo_get_userinfo, uid, weibo);
			if (userInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				userInfoAsyncTask.cancel(true);
				userInfoAsyncTask.execute();
			} else {
				userInfoAsyncTask.execute();
			}
        } else {
            showToast(R.string.common_net_null);
            cancelProgress();
        }      
    }

    /**
     * Messages are told apart by resource ids used as what codes; any other code only closes the
     * progress dialog.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    			case R.id.weibo_get_userinfo:{
    			// User info is handled first, then the rate-limit query is started. The query runs
    			// whether or not a user came back. Without one, the user shown so far stays.
    			cancelProgress();
    			if (msg.obj != null) {
    				user = (User) msg.obj;
    				loadData();           
    			} else {
    				showToast("发生未知错误，请重试");
    				clearLogin();
    				
    			}
    			// 查询接口访问频次限制
    			UserLimitsAsyncTask userLimitsAsyncTask = new UserLimitsAsyncTask(MyInfoActivity.this, handler, R.id.user_limit_rates, weibo);
    			userLimitsAsyncTask.execute();
    			}
    			break;
    			case R.id.user_limit_rates:{
                  // A null reply leaves all three limit rows unchanged.
                  ApiRate apiRate = (ApiRate)msg.obj;
                  if(apiRate != null){
                	  int size = apiRate.getApi_rate_limits().size();
                	 
						// Each entry is checked for the /friendships/create API and its time unit;
						// if several entries match, the last one wins. Example: limit 60 with 58
						// remaining under HOURS sets userCreateHour to 总共60次，还剩58次.
						for (int i = 0; i < size; i++) {
							Limits limit = apiRate.getApi_rate_limits().get(i);
							if ("/friendships/create".equals(limit
									.getApi())
									&& "HOURS".equals(limit
											.getLimit_time_unit())) {
								userCreateHour.setText("总共"
										+ limit.getLimit() + "次，还剩"
										+ limit.getRemaining_hits() + "次");
							}
							if ("/friendships/create".equals(apiRate
									.getApi_rate_limits().get(i).getApi())
									&& "DAYS".equals(apiRate
											.getApi_rate_limits().get(i)
											.getLimit_time_unit())) {
								userCreateDay.setText("总共"
										+ limit.getLimit() + "次，还剩"
										+ limit.getRemaining_hits() + "次");
							}
						}
					
					// This row uses the account-wide user limit and remaining hits held by ApiRate
					// itself, not by any single entry.
					userRequestHour.setText("总共"
							+ apiRate.getUser_limit() + "次，还剩"
							+ apiRate.getRemaining_user_hits() + "次");
                  }
    			}
    			break;
    			default:
    				cancelProgress();
    				break;
    			}
    		}
		};

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnEdit:
                showToast("暂不支持该功能，请期待下一版本");
                break;
            case R.id.llAttention:
                // Screens are opened by action strings, so each action must be declared by an
                // activity, or startActivity throws.
                Intent getMyFriends = new Intent("com.weibo.fansclub.MyFriendsActivity");
                startActivity(getMyFriends);
                break;
            case R.id.rlWeibo:
                Intent getUserInfo = new Intent("com.weibo.fansclub.UserTimeLineActivity");
                // Timeline and favourites both get the screen name, the stored uid and type 0; the
                // name reflects the loaded profile only after the user-info reply.
                getUserInfo.putExtra("userName", user.getScreen_name());
                getUserInfo.putExtra("uid", uid);
                getUserInfo.putExtra("type", 0);
                startActivity(getUserInfo);
                break;
            case R.id.llFans:
                Intent getMyFans = new Intent("com.weibo.fansclub.MyFansActivity");
                startActivity(getMyFans);
                break;
            case R.id.llTopic:
                Intent favoriteIntent = new Intent("com.weibo.fansclub.UserFavoActivity");
                favoriteIntent.putExtra("userName", user.getScreen_name());
                favoriteIntent.putExtra("uid", uid);
                favoriteIntent.putExtra("type", 0);
                startActivity(favoriteIntent);
                break;
            default:
                break;
        }
        // Every click, whether handled above or not, is passed on to the superclass's onClick
        // after the switch.
        super.onClick(view);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Skipped when the large avatar URL is empty or null, which leaves the current image in
        // place.
        if(!TextUtils.isEmpty(user.getAvatar_large())){
            String iconLink = user.getAvatar_large();
            userIcon.setTag(iconLink);
            imageLoaderUtil.loadImage(iconLink, true, userIcon);
        }
        userName.setText(user.getName());
        // Gender and online status change the icon only for the listed values, f or m and 0 or 1;
        // any other value keeps the current icon.
        if ("f".equals(user.getGender())) {
            userSex.setImageDrawable(getResources().getDrawable(R.drawable.user_info_female));
        } else if ("m".equals(user.getGender())) {
            userSex.setImageDrawable(getResources().getDrawable(R.drawable.user_info_male));
        }
        if (user.getOnline_status() == 0) {
            isOnline.setImageDrawable(getResources().getDrawable(R.drawable.icon_grey));
        } else if (user.getOnline_status() == 1) {
            isOnline.setImageDrawable(getResources().getDrawable(R.drawable.icon_green));
        }
        if (!TextUtils.isEmpty(user.getLocation())) {
            userAddress.setText(user.getLocation());
        }
        // Appending an empty string passes text rather than a number, which setText would treat as
        // a string resource id.
        friendsCountTextView.setText(user.getFriends_count()+"");
        followersCountTextView.setText(user.getFollowers_count()+"");
        weiboTextView.setText(user.getStatuses_count()+"");
        topicTextView.setText(user.getFavourites_count()+"");

        EditBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.userinfo_add_attention));
        EditBtn.setText("编辑");

        EditBtn.setOnClickListener(this);
        // verified type: -1 not verified
        switch (user.getVerified_type()) {
            // Case -1 and any value not listed hide the badge and clear its image; 0 only shows it
            // with whatever image it already has; 1 leaves it as it is. Trace: 3 shows the blue
            // badge, 220 the red one.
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
                verifyImageView.setImageDrawable(getResources().getDrawable(R.drawable.v_blue));
                verifyImageView.setVisibility(View.VISIBLE);
                break;
            case 220:
                verifyImageView.setImageDrawable(getResources().getDrawable(R.drawable.v_red));
                verifyImageView.setVisibility(View.VISIBLE);
                break;
            default:
                verifyImageView.setImageDrawable(null);
                verifyImageView.setVisibility(View.INVISIBLE);
                break;
        }

        // Description, like location, overwrites the layout text only when non-empty, while the
        // verified reason always sets text, with 未认证 as the fallback.
        if (!TextUtils.isEmpty(user.getDescription())) {
            aboutTextView.setText(user.getDescription());
        }
        if (!TextUtils.isEmpty(user.getVerified_reason())) {
            verifyTextView.setText(user.getVerified_reason());
        } else {
            verifyTextView.setText("未认证");
        }
    }

}
