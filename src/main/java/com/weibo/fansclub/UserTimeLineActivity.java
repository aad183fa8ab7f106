/*
 * Shows a paged timeline for the user whose uid comes in the launching intent, inside a
 * pull-to-refresh list. initializeView loads the saved token into the Weibo instance, wires the
 * list listeners and starts the first UserTimeLineAsyncTask. Every task reports back through the
 * handler, which passes the items to loadData. loadData replaces or appends to currentList
 * depending on currentpage, then records max_id for the next page. Scrolling to the bottom
 * requests the page below max_id, while a pull refresh goes back to page 1 and requests from 0;
 * isLoading, currentpage, max_id and statusCount are shared by the listeners and the handler.
 */
package com.weibo.fansclub;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.weibo.adapter.MyWeiboAdapter;
import com.weibo.async.UserTimeLineAsyncTask;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.sina.WeiboItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserTimeLineActivity extends MainActivity {

	private ListView resultListview;

	private TextView releaseTime;
	/**
	 * Defaults until they are read; uid and userName are overwritten from the intent in onCreate
	 * and are null if those extras are missing.
	 */
	private String token = "", uid = "", expires_in = "0", userName = "";// values for auth and user info
	/**
	 * Static, so it outlives this activity and is replaced each time initializeView runs.
	 */
	public static AccessToken accessToken = null;// model for auth
	private Weibo weibo;// model for auth
	private int type;

	/**
	 * Page 1 makes the next result replace the list; loadData increments it after every result, so
	 * later results append.
	 */
	private int currentpage = 1;
	private boolean isLoading;// flag to decide loading data from Internet
	private UserTimeLineAsyncTask pageTask;// the page load started by scrolling, cancelled by refresh
	private final List<WeiboItem> currentList = new ArrayList<WeiboItem>();
	private MyWeiboAdapter myWeiboAdapter;

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Set by loadData to the last held item's id minus one and handed to the next scroll page
	 * task; the first load and refresh pass 0 instead.
	 */
	private long max_id;
	/**
	 * Total the list may page up to, as the server reported it with the last page (arg1).
	 */
	private int statusCount;

	/**
	 * Progress row attached under the list while more items remain to be fetched.
	 */
	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.weibo_user_activity);
		Intent intent = getIntent();
		// The timeline requested is for this uid, not the one saved with the login.
		uid = intent.getStringExtra("uid");
		type = intent.getIntExtra("type", 0);
		userName = intent.getStringExtra("userName");
		initializeView(this);// initialize

		// type 1 titles the screen with userName; any other value, including the default 0 when
		// the extra is missing, shows the own-timeline title.
		switch (type) {
		case 1:
			setTitle(userName+ "的微博");
			break;
		default:
			setTitle("我的微博");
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
		// The right title button opens the compose screen through an implicit intent action; every
		// click, handled here or not, is still passed on to the parent's onClick.
		switch (v.getId()) {
		case R.id.common_title_right_btn:
			Intent intent = new Intent(
					"com.weibo.fansclub.NewWeiboActivity");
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
		setLeftButton();// Left button
		setRightButton("发微博");
		// Token and expiry come from shared preferences, with "" and "0" as defaults when nothing
		// was saved.
		token = sharedPreferences.getString("token", "");
		expires_in = sharedPreferences.getString("expires_in", "0");
		accessToken = new AccessToken(token, Weibo.getAppSecret());
		accessToken.setExpiresIn(expires_in);
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		weibo = Weibo.getInstance();
		// This token-bearing Weibo instance is passed to every page task started below.
		weibo.setAccessToken(accessToken);
		weibo.setRedirectUrl("http://sns.whalecloud.com/sina2/callback");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.weibo_timeline);
		resultListview = mPullRefreshListView.getRefreshableView();
		// set footerview
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.loadingview_progressbar, null);
		myWeiboAdapter = new MyWeiboAdapter(this, currentList, imageLoaderUtil);
		// On older Android a footer can only be added after setAdapter if one was present when the
		// adapter was set, so this add, set and remove lets loadData attach the footer later.
		resultListview.addFooterView(loadingView);
		resultListview.setAdapter(myWeiboAdapter);
		resultListview.removeFooterView(loadingView);
		// 微博详情
		resultListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						final Intent it = new Intent(
								"com.weibo.fansclub.WeiboDetailActivity");
						Bundle bd = new Bundle();
						// position indexes currentList directly; the chosen item travels
						// serialized under the "weiboitem" key.
						bd.putSerializable("weiboitem",
								(Serializable) currentList.get(position));
						it.putExtras(bd);
						startActivity(it);
					}

				});
		resultListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// While flinging, the adapter is marked busy. When scrolling stops, each visible
				// row whose name view still has a tag gets its avatar, post picture and retweet
				// picture loaded, and that tag is then cleared so the row is not loaded twice.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					myWeiboAdapter.isBusy(false);
					int first = view.getFirstVisiblePosition();
					int count = view.getChildCount();
					for (int i = 0; i < count; i++) {
						View rowView = view.getChildAt(i);
						// Rows without a ViewHolder tag, such as the footer, fail the null check
						// and are skipped.
						MyWeiboAdapter.ViewHolder holder = (MyWeiboAdapter.ViewHolder) rowView.getTag();
						if ((holder != null) && (holder.name != null)
								&& (holder.name.getTag() != null)) {
							// first + i turns the child index into an adapter position; with first
							// 12 and i 2 it reads item 14.
							WeiboItem item = (WeiboItem) myWeiboAdapter
									.getItem(first + i);
							// 头像
							if (item.getUser() != null) {
								String thumb = item.getUser()
										.getProfile_image_url();
								if (!TextUtils.isEmpty(thumb)) {
									holder.icon.setTag(thumb);
									imageLoaderUtil.loadImage(thumb, true,
											holder.icon);
								}
							}
							// 微博主图片
							String pic = item.getThumbnail_pic();
							if (!TextUtils.isEmpty(pic)) {
								holder.tweetPic.setTag(pic);
								imageLoaderUtil
										.loadImage(pic, true, holder.tweetPic);
							}
							// 转发的图片
							if ((item.getRetweeted_status() != null)
									&& !TextUtils.isEmpty(item
											.getRetweeted_status()
											.getThumbnail_pic())) {
								String pic2 = item.getRetweeted_status()
										.getThumbnail_pic();
								holder.retweetPic.setTag(pic2);
								imageLoaderUtil.loadImage(pic2, true,
										holder.retweetPic);
							}
							holder.name.setTag(null);
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					myWeiboAdapter.isBusy(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					myWeiboAdapter.isBusy(true);
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads the next page only when the last row is visible, fewer items are held than
				// statusCount, and no load is pending. isLoading is cleared when the handler
				// receives any message, or at once offline, where no request is sent.
				if ((currentList.size() < statusCount)
						&& ((firstVisibleItem + visibleItemCount) == totalItemCount)
						&& isLoading == false) {
					isLoading = true;
					if (isConnectNet()) {
						UserTimeLineAsyncTask userTimeLineAsyncTask = new UserTimeLineAsyncTask(
								UserTimeLineActivity.this, handler,
								R.id.weibo_get_timeline, uid, weibo, max_id);
						pageTask = userTimeLineAsyncTask;
						if ((userTimeLineAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
							userTimeLineAsyncTask.cancel(true);
							userTimeLineAsyncTask.execute();
						} else {
							userTimeLineAsyncTask.execute();
						}

					} else {
						showToast(R.string.common_net_null);
						isLoading = false;
					}
				}
			}
		});

		// 添加layout显示刷新时间
		this.releaseTime = (TextView) this.findViewById(R.id.refresh_time);
		// Inverts the list's current setting for blocking scrolls during a refresh rather than
		// setting a fixed value.
		mPullRefreshListView
				.setDisableScrollingWhileRefreshing(!mPullRefreshListView
						.isDisableScrollingWhileRefreshing());
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Refresh runs only when the Weibo instance holds a token; otherwise the
						// user is asked to log in.
						if (weibo.getAccessToken() != null) {
							refresh();
						} else {
							showToast("请先登录再刷新！");
						}
					}
				});
		// This dialog is dismissed by loadData, by the handler on a null result, or at once when
		// offline.
		showProgress();// Show ProgressDialog
		if (isConnectNet()) {
			UserTimeLineAsyncTask userTimeLineAsyncTask = new UserTimeLineAsyncTask(
					UserTimeLineActivity.this, handler,
					R.id.weibo_get_timeline, uid, weibo, 0);
			if ((userTimeLineAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
				userTimeLineAsyncTask.cancel(true);
				userTimeLineAsyncTask.execute();
			} else {
				userTimeLineAsyncTask.execute();
			}
		} else {
			showToast(R.string.common_net_null);
			cancelProgress();
		}

	}

	protected void refresh() {
		// Page 1 makes loadData replace the list instead of appending. A page still on its way
		// is cancelled, so it cannot land after the reset.
		this.currentpage = 1;
		if (isConnectNet()) {
			if (pageTask != null) {
				pageTask.cancel(true);
			}
			UserTimeLineAsyncTask userTimeLineAsyncTask = new UserTimeLineAsyncTask(
					UserTimeLineActivity.this, handler,
					R.id.weibo_get_timeline, uid, weibo, 0);
			if ((userTimeLineAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
				userTimeLineAsyncTask.cancel(true);
				userTimeLineAsyncTask.execute();
			} else {
				userTimeLineAsyncTask.execute();
			}
		} else {
			// With no network no handler message will come, so the pull indicator is ended here.
			showToast(R.string.common_net_null);
			cancelProgress();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Messages are handled on the main thread that created this handler, so the list and the
	 * paging fields are changed only from there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Cleared before the switch, so any message, including an error, allows the next page
			// load.
			isLoading = false;
			switch (message.what) {
			// timeline data loaded
			case R.id.weibo_get_timeline:
				List<WeiboItem> unreadWeiboItems = (List<WeiboItem>) message.obj;
				// arg1 is taken as the total; when it is 0, onScroll's size < statusCount check
				// fails, so no further pages load.
				statusCount = message.arg1;
				// A null list only stops the dialog and the pull indicator; the list stays as it
				// was.
				if (unreadWeiboItems != null) {
					mPullRefreshListView.onRefreshComplete();
					Time t = new Time(Time.getCurrentTimezone());
					t.setToNow();
					// Time.month counts from 0, so January shows as 1.
					int month = t.month + 1;
					int day = t.monthDay;
					int minute = t.minute;
					int hour = t.hour;
					releaseTime
							.setText("上次更新:" + month + "-" + day + "-" + hour
									+ ":" + minute);
					loadData(unreadWeiboItems, statusCount);
				} else {
					cancelProgress();
					mPullRefreshListView.onRefreshComplete();
				}

				break;
			case R.id.weibo_exception:
				// For this message type obj carries the error code as an Integer.
				int code = (Integer) message.obj;
				// access token error codes: log in again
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
					// The listed codes clear the saved login and close the screen; all other codes
					// are ignored.
					clearLogin();
					showToast("授权失败，请重新登录");
					finish();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Merges one result into currentList. For example, with totalCount 50, a first page of 20
	 * clears the list, holds 20, shows the footer and moves currentpage to 2; the next 20 append
	 * to make 40.
	 */
	public void loadData(List<WeiboItem> unreadweiboItems, int totalCount) {
		if (currentpage <= 1) {
			this.currentList.clear();
		}
		this.currentList.addAll(unreadweiboItems);
		// The footer is removed before deciding whether to re-add it, so at most one copy is
		// attached.
		if (resultListview.getFooterViewsCount() > 0) {
			resultListview.removeFooterView(loadingView);
		}
		if (currentList.size() < totalCount) {
			// Added as not selectable, so tapping the progress row does nothing.
			resultListview.addFooterView(loadingView, null, false);
		} else if (currentList.size() > 0) {
			showToast("加载完成");
		}
		if (!currentList.isEmpty()) {
			// The next page starts just below the oldest held item, so that item is not fetched
			// again; an id of 4000 gives 3999.
			max_id = (currentList.get(currentList.size() - 1).getId() - 1);
		}
		// The incoming list is emptied after its items are copied, leaving the message's list
		// object empty.
		unreadweiboItems.clear();
		cancelProgress();
		currentpage++;
		myWeiboAdapter.notifyDataSetChanged();

	}
}
