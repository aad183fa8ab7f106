/*
 * Shows a paged, pull-to-refresh list of a user's favorited posts, and opens a post's detail
 * screen when a row is tapped. Each page is fetched by UserFavoAsyncTask, which reports back
 * through the handler. The handler passes the page to loadData, which appends it (or replaces the
 * list while currentpage is 1), updates the loading footer and advances currentpage. A fetch
 * starts from three places: the first load in initializeView, scrolling to the last row, and
 * pull-to-refresh, which resets currentpage to 1. isLoading and statusCount, both written by the
 * handler, gate the scroll-driven loads.
 */
package com.weibo.fansclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.weibo.adapter.UserFavoAdapter;
import com.weibo.async.UserFavoAsyncTask;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.sina.Favorites;
import com.weibo.sina.WeiboItem;

import java.util.ArrayList;
import java.util.List;

public class UserFavoActivity extends MainActivity {
	private Weibo weibo;

	private ListView resultListview;
	private PullToRefreshListView mPullRefreshListView;
	private UserFavoAdapter myWeiboAdapter;
	private View loadingView;

	/**
	 * Next page to request. It starts at 1, loadData raises it after each page, and refresh resets
	 * it to 1; a value of 1 or less makes loadData replace the list instead of appending to it.
	 */
	private int currentpage = 1;
	/**
	 * Total favorites count taken from arg1 of each handler message. It is 0 until the first
	 * reply, so onScroll's check (0 >= 0) blocks scroll loads before the first page arrives.
	 */
	private int statusCount;

	private final List<Favorites> currentList = new ArrayList<Favorites>();
	/**
	 * Public and static, so every instance overwrites this one shared value in initializeView.
	 */
	public static AccessToken accessToken = null;
	private String token = "";
	private String uid = "";
	private String expires_in = "0";
	private String userName = "";
	private boolean isLoading;
	private UserFavoAsyncTask pageTask;// the page load started by scrolling, cancelled by refresh

	private TextView releaseTime;
	private int type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.weibo_user_activity);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		// type 1 means the list belongs to the user named in the userName extra, as
		// UserInfoActivity sends it; any other value, including the default 0, titles the list as
		// the viewer's own favorites.
		type = intent.getIntExtra("type", 0);
		userName = intent.getStringExtra("userName");
		initializeView(this);
		switch (type) {
			case 1:
				setTitle(userName + "的收藏");
				break;
			default:
				setTitle("我的收藏");
				break;
		}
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
	public void onClick(View v) {
		switch (v.getId()) {
		// The right title button, labelled in initializeView, opens the compose screen by intent
		// action; the base class still gets every click afterwards.
		case com.weibo.fansclub.R.id.common_title_right_btn:
			Intent intent = new Intent("com.weibo.fansclub.NewWeiboActivity");
			startActivity(intent);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void initializeView(Activity activity) {
		super.initializeView(activity);

		setLeftButton();
		setRightButton("发微博");

		// Builds the access token from the token and expiry saved in preferences (an empty token
		// and "0" when absent) and installs it, with OAuth2-style headers, on the shared Weibo
		// instance that every request below uses.
		token = sharedPreferences.getString("token", "");
		expires_in = sharedPreferences.getString("expires_in", "0");
		accessToken = new AccessToken(token, Weibo.getAppSecret());
		accessToken.setExpiresIn(expires_in);
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		weibo = Weibo.getInstance();
		weibo.setAccessToken(accessToken);
		weibo.setRedirectUrl("http://sns.whalecloud.com/sina2/callback");

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.weibo_timeline);
		resultListview = mPullRefreshListView.getRefreshableView();
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.loadingview_progressbar, null);
		myWeiboAdapter = new UserFavoAdapter(this, currentList, imageLoaderUtil);
		// Adding a footer before setAdapter makes the ListView wrap the adapter, so loadData can
		// add footers later; the footer is removed straight away so the list starts without one.
		resultListview.addFooterView(loadingView);
		resultListview.setAdapter(myWeiboAdapter);
		resultListview.removeFooterView(loadingView);
		resultListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it = new Intent("com.weibo.fansclub.WeiboDetailActivity");
				Bundle bd = new Bundle();
				// position indexes currentList directly; loadData adds the footer as not
				// selectable, so taps land only on real rows.
				bd.putSerializable("weiboitem", currentList.get(position).getStatus());
				it.putExtras(bd);
				startActivity(it);
			}
			
		});

		resultListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// During a fling the adapter is marked busy; the IDLE branch then loads images
					// for the rows that came to rest.
					myWeiboAdapter.isBusy(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					myWeiboAdapter.isBusy(false);
					// Rows are matched to items by first visible position plus child index, e.g.
					// first visible 10 and child 2 gives item 12.
					int start = view.getFirstVisiblePosition();
					int count = view.getChildCount();
					for (int i = 0; i < count; i++) {
						View v = view.getChildAt(i);
						UserFavoAdapter.ViewHolder holder = (UserFavoAdapter.ViewHolder) v.getTag();
						// Rows whose holder.name carries no tag are skipped; the tag is cleared at
						// the end of the loop body, so a row's images are requested at most once
						// until that tag is set again.
						if (holder == null || holder.name == null
								|| holder.name.getTag() == null){
							continue;
						}
						Favorites favorite = (Favorites) myWeiboAdapter.getItem(start + i);
						WeiboItem item = favorite.getStatus();
						
						// The avatar, the post's thumbnail and the reposted post's thumbnail are
						// each loaded only when their URL is non-empty, and each view is tagged
						// with its URL before the load.
						if(item != null){
							
							if (item.getUser() != null) {
								String url = item.getUser().getProfile_image_url();
								if (!TextUtils.isEmpty(url)){
									holder.icon.setTag(url);
									imageLoaderUtil.loadImage(url, true,
											holder.icon);
								}
							}
							
							String url = item.getThumbnail_pic();
							if (!TextUtils.isEmpty(url)){
								holder.tweetPic.setTag(url);
								imageLoaderUtil.loadImage(url, true,
										holder.tweetPic);
							}
							
							// 转发微博
							if (item.getRetweeted_status()!=null
									&& !TextUtils.isEmpty(item.getRetweeted_status()
											.getThumbnail_pic())) {
								url = item.getRetweeted_status().getThumbnail_pic();
								holder.retweetPic.setTag(url);
								imageLoaderUtil.loadImage(url, true,
										holder.retweetPic);
							}
							
						}
						holder.name.setTag(null);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					myWeiboAdapter.isBusy(false);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Stops paging once currentList holds statusCount items, e.g. 45 of 45.
				if (currentList.size() >= statusCount) {
					return;
				}
				// This requests the next page only when the last row is visible and no request is
				// in flight. The handler clears isLoading on every message, and so does the offline
				// branch, where no request is sent.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& !isLoading) {
					isLoading = true;
					if (isConnectNet()) {
						UserFavoAsyncTask userFavoAsyncTask = new UserFavoAsyncTask(
								UserFavoActivity.this, handler,
								R.id.weibo_get_timeline, uid, weibo, currentpage);
						// Kept so that refresh can cancel it.
						pageTask = userFavoAsyncTask;
						userFavoAsyncTask.execute();
					} else {
						showToast(R.string.common_net_null);
						isLoading = false;
					}
				}
			}
		});

		releaseTime = (TextView) findViewById(R.id.refresh_time);
		// Flips the library's current disable-scrolling-while-refreshing setting rather than
		// setting a fixed value.
		mPullRefreshListView
				.setDisableScrollingWhileRefreshing(!mPullRefreshListView
						.isDisableScrollingWhileRefreshing());
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (weibo.getAccessToken() != null) {
							refresh();
						} else {
							showToast("请先登录再刷新！");
						}
					}
				});

		// First page load. The progress is dismissed by loadData, by the handler's null-list
		// branch or by the offline branch here. isLoading is not set, but onScroll cannot start a
		// second request meanwhile because statusCount is still 0.
		showProgress();

		if (isConnectNet()) {
			UserFavoAsyncTask userFavoAsyncTask = new UserFavoAsyncTask(this, handler,
					R.id.weibo_get_timeline, uid, weibo, currentpage);
			userFavoAsyncTask.execute();
		} else {
			showToast(R.string.common_net_null);
			cancelProgress();
		}
	}

	protected void refresh() {
		// A page still on its way is cancelled, so it cannot land after the reset to page 1.
		currentpage = 1;
		if (isConnectNet()) {
			if (pageTask != null) {
				pageTask.cancel(true);
			}
			UserFavoAsyncTask userFavoAsyncTask = new UserFavoAsyncTask(this, handler,
					R.id.weibo_get_timeline, uid, weibo, currentpage);
			userFavoAsyncTask.execute();
		} else {
			// No handler message will arrive offline, so the pull-to-refresh header is closed
			// here.
			showToast(R.string.common_net_null);
			cancelProgress();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Receives task results on the thread that created the activity, where the views may be
	 * touched; every message first clears isLoading.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			switch (msg.what) {
			case R.id.weibo_get_timeline: {
				List<Favorites> weiboList = (List<Favorites>) msg.obj;
				// arg1 holds the total count; it is stored even when the list is null.
				statusCount = msg.arg1;

				// A null list dismisses the progress and ends the refresh. The page number does not
				// advance.
				if (weiboList == null) {
					cancelProgress();
					mPullRefreshListView.onRefreshComplete();
				} else {
					mPullRefreshListView.onRefreshComplete();
					Time time = new Time(Time.getCurrentTimezone());
					time.setToNow();
					// Time.month is zero-based, hence the +1; no field is zero-padded, so 9:05 on
					// March 4 shows as 3-4-9:5.
					int month = time.month + 1;
					int day = time.monthDay;
					int minute = time.minute;
					int hour = time.hour;
					releaseTime.setText("上次更新:" + month + "-" + day + "-" + hour
							+ ":" + minute);
					loadData(weiboList, statusCount);
				}
				break;
			}
			case R.id.weibo_exception: {
				// msg.obj must be an Integer error code; any code not listed below has no effect
				// beyond the cleared isLoading.
				int code = (Integer) msg.obj;
				// 授权相关的错误码，需要重新登录
				switch (code) {
				case 21322:
				case 21323:
				case 21324:
				case 21325:
				case 21326:
				case 21327:
				case 21328:
				case 21329:
				case 21330:
				case 21331:
				case 21332:
					clearLogin();
					showToast("授权失败，请重新登录");
					finish();
					break;
				}
				break;
			}
			}
		}
	};

	/**
	 * Merges one page into currentList. For example, with totalCount 45 and 20 items per page,
	 * pages 1 and 2 leave 20 and then 40 items with the footer shown; page 3 brings 45, so the
	 * footer is dropped and a completion toast appears.
	 */
	public void loadData(List<Favorites> weiboList, int totalCount) {
		if (currentpage <= 1) {
			currentList.clear();
		}

		currentList.addAll(weiboList);
		// The footer is always removed first, so at most one copy is ever attached.
		if (resultListview.getFooterViewsCount() > 0) {
			resultListview.removeFooterView(loadingView);
		}
		if (currentList.size() < totalCount) {
			resultListview.addFooterView(loadingView, null, false);
		} else if (currentList.size() > 0) {
			showToast("加载完成");
		}
		// Empties the caller's list once its items are copied into currentList.
		weiboList.clear();
		cancelProgress();
		// currentpage advances only here, so a page that came back null is requested again with
		// the same number.
		++currentpage;
		myWeiboAdapter.notifyDataSetChanged();
	}
}
