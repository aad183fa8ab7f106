/*
 * Shows one status with its author, text, picture, time, source, counts and an optional retweeted
 * status, then lists its comments below it. onCreate takes the status from the intent.
 * initializeView sets up the shared Weibo client from the saved token, binds the views and draws
 * the passed status once with isRefresh false. It then fetches a fresh copy, and the handler feeds
 * the result back into loadData with isRefresh true, which redraws only the counts and the retweet
 * block. Every loadData pass starts a comment fetch, and the handler passes its result to
 * loadComment.
 */
package com.weibo.fansclub;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.weibo.async.FavWeiboAsyncTask;
import com.weibo.async.ShowCommentAsyncTask;
import com.weibo.async.ShowWeiboAsyncTask;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.sina.Comment;
import com.weibo.sina.WeiboItem;
import com.weibo.util.HighLightUtil;
import com.weibo.view.FloatScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboDetailActivity extends MainActivity {

	/**
	 * Used to highlight web links in status text: http or https, a host of word characters and
	 * dots, an optional port, path segments, a last segment that may hold a dotted file name,
	 * query pairs and a fragment.
	 */
	private final static String URL = "http[s]*://[[[^/:]&&[a-zA-Z_0-9]]\\.]+(:\\d+)?(/[a-zA-Z_0-9]+)*(/[a-zA-Z_0-9]*([a-zA-Z_0-9]+\\.[a-zA-Z_0-9]+)*)?(\\?(&?[a-zA-Z_0-9]+=[%[a-zA-Z_0-9]-]*)*)*(#[[a-zA-Z_0-9]|-]+)?";
	/**
	 * A topic is text between two '#' signs, and the class excludes '#', '|' and '.'. So '#news#'
	 * matches but '#a.b#' does not.
	 */
	private final static String TOPIC = "#([^\\#|.]+)#";
	/**
	 * A mention is '@' followed by CJK ideographs, Latin letters, digits, '_' or '-'. The star
	 * lets a bare '@' match as well.
	 */
	private final static String NAME = "@([\u4e00-\u9fa5A-Za-z0-9_-]*)";

	/**
	 * Its listener shows rlFromAndDate2 once the user scrolls past rlFromAndDate.
	 */
	private FloatScrollView floatScrollView;
	
	/**
	 * The reTweet views show the quoted original status; the unprefixed ones show this status
	 * itself.
	 */
	private WebView reTweetWebView, tweetWebView;
	private ProgressBar tweetPicProgress, reTweetPicProgress;

	private ImageView userIcon, reTweetForwardImage, reTweetCommentImage, crown;

	private TextView nameTextView;

	private TextView timeTextView;

	private TextView fromTextView;

	private TextView reTweetComment;

	private TextView reTweetForward;

	private TextView tweetComment;

	private TextView tweetForward;
	/**
	 * tweetComment2 and tweetForward2 get the same counts as tweetComment and tweetForward on
	 * every loadData pass.
	 */
	private TextView tweetComment2;
	private RelativeLayout reTweetRelative, tweetRelative, userLinear, rlFromAndDate, rlFromAndDate2;
	
	private TextView reTweetContent;

	private LinearLayout reTweetParentLinear;

	private TextView tweetContent;

	private TextView tweetForward2;

	private ImageView verifyImageView;

	private Button refreshBtn, commentBtn, forwardBtn, favoriteBtn, moreBtn;

	// 判断是否刷新用的
	private boolean isRefresh;

	/**
	 * Gets the results of the async tasks on the main thread and tells them apart by msg.what,
	 * which is the id each task was built with.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.weibo_get_weibo:
				WeiboItem.WeiboItemWrap weiboItemWrap = (WeiboItem.WeiboItemWrap) msg.obj;
				if (weiboItemWrap != null) {
					switch (weiboItemWrap.statusCode) {
					// Only statusCode -1 counts as a loaded status: it replaces the field and
					// redraws. Any other code is reported as a missing or deleted page.
					case -1:
						weiboItem = weiboItemWrap.weiboItem;
						if (weiboItem != null) {
							// 显示数据
							loadData();
						}
						break;
					default:
						showToast("你要访问的页面不存在或已被删除！");
						break;
					}
				}
				break;
			case R.id.weibo_get_comments:
				// This is an unchecked cast, so the comment task must post a List of Comment or
				// null.
				List<Comment> comments = (List<Comment>) msg.obj;
				if (comments == null)
					cancelProgress();
				else {
					loadComment(comments);
				}
				break;
			case R.id.favo_weibo:
				// Ends the progress the favourite button started before checking the result. A
				// wrap without an item counts as a failure.
				cancelProgress();
				WeiboItem.WeiboItemWrap favoWeibo = (WeiboItem.WeiboItemWrap) msg.obj;
				if (favoWeibo != null && favoWeibo.weiboItem != null) {
					showToast("微博收藏成功");	
				} else {
					showToast("微博收藏失败");
				}
				break;
			case R.id.weibo_exception:
				// msg.obj must be an Integer here, because a null would throw on unboxing.
				int statusCode = (Integer) msg.obj;
				switch (statusCode) {
				// Each status code from 21322 to 21331 wipes the stored login and closes the
				// screen. Other codes are ignored.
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
					// 清空用户信息
					sharedPreferences.edit().putString("uid", "").commit();
					sharedPreferences.edit().putString("token", "").commit();
					sharedPreferences.edit().putString("expires_in", "0")
							.commit();
					sharedPreferences.edit().putLong("statuses_count", 0).commit();
					showToast("授权失败，请重新登录");
					finish();
					break;
				default:
					break;
				}
				break;
			}
		};
	};

	/**
	 * The status on display: first the one passed in the intent, then replaced by each successful
	 * fetch.
	 */
	private WeiboItem weiboItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.detailweibo_header);

		Intent intent = getIntent();
		// The caller must put a WeiboItem under the "weiboitem" extra, because initializeView and
		// loadData dereference it without a null check.
		weiboItem = (WeiboItem) intent.getExtras().getSerializable("weiboitem");

		initializeView(this);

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
	 * Because it is static, every instance shares it, and each call to initializeView overwrites
	 * it.
	 */
	public static AccessToken accessToken = null;
	private String token, expires_in;
	private Weibo weibo;
 
	@Override
	public void initializeView(Activity a) {
		super.initializeView(a);
		setTitle("微博内容");
		setLeftButton();
		// If nothing is saved, the token falls back to empty and the expiry to "0".
		token = sharedPreferences.getString("token", "");
		expires_in = sharedPreferences.getString("expires_in", "0");

		accessToken = new AccessToken(token, Weibo.getAppSecret());
		accessToken.setExpiresIn(expires_in);

		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		// The same Weibo instance gets this token and the app's consumer keys. It is then handed
		// to every async task here.
		weibo = Weibo.getInstance();
		weibo.setAccessToken(accessToken);
		weibo.setupConsumerConfig(Weibo.getAppKey(), Weibo.getAppSecret());
		weibo.setRedirectUrl("http://sns.whalecloud.com/sina2/callback");

		userIcon = (ImageView) findViewById(R.id.tweet_profile_preview);
		tweetContent = (TextView) findViewById(R.id.tweet_message);
		nameTextView = (TextView) findViewById(R.id.tweet_profile_name);
		reTweetContent = (TextView) findViewById(R.id.tweet_oriTxt);
		reTweetWebView = (WebView) findViewById(R.id.tweet_upload_web2);
		tweetWebView = (WebView) findViewById(R.id.tweet_upload_web);
		// 图片加载进度条
		tweetPicProgress = (ProgressBar) findViewById(R.id.progressBar1);
		reTweetPicProgress = (ProgressBar) findViewById(R.id.progressBar2);
		
		verifyImageView = (ImageView) findViewById(R.id.tweet_profile_previewV);
		reTweetRelative = (RelativeLayout) findViewById(R.id.RelativeLayout02);
		tweetRelative = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		
		reTweetParentLinear = (LinearLayout) findViewById(R.id.src_text_block);
		timeTextView = (TextView) findViewById(R.id.tweet_updated);
		fromTextView = (TextView) findViewById(R.id.tweet_via);

		reTweetForwardImage = (ImageView) findViewById(R.id.iv_redirect_icon);
		reTweetForward = (TextView) findViewById(R.id.tweet_redirect_rt);

		reTweetCommentImage = (ImageView) findViewById(R.id.iv_comment_icon);
		reTweetComment = (TextView) findViewById(R.id.tweet_comment_rt);

		tweetForward = (TextView) findViewById(R.id.tv_retweet_count);
		tweetComment = (TextView) findViewById(R.id.tv_comment_count);
		
		tweetForward2 = (TextView) findViewById(R.id.tv_retweet_count2);
		tweetComment2 = (TextView) findViewById(R.id.tv_comment_count2);

		refreshBtn = (Button) findViewById(R.id.toolbar_refresh);

		commentBtn = (Button) findViewById(R.id.toolbar_comment);
		forwardBtn = (Button) findViewById(R.id.toolbar_forward);
		favoriteBtn = (Button) findViewById(R.id.toolbar_fav);
		moreBtn = (Button) findViewById(R.id.toolbar_more);
				
		floatScrollView = (FloatScrollView) findViewById(R.id.floatscrollview);
		
		rlFromAndDate = (RelativeLayout) findViewById(R.id.rlFromAndDate);
		rlFromAndDate2 = (RelativeLayout) findViewById(R.id.rlFromAndDate2);
		userLinear = (RelativeLayout) findViewById(R.id.tweet_profile);
		userLinear.setOnClickListener(this);
		// The code adds the tops of rlFromAndDate and its parent, then compares the sum with the
		// scroll view's scrollY.
		final View parentTop = (View) rlFromAndDate.getParent();
		floatScrollView.setOnScrollChangedListener(new FloatScrollView.OnScrollChangedListener() {
			// flag stays 0 until the first scroll event, so size changes before any scrolling
			// leave rlFromAndDate2 as laid out.
			int flag = 0;
			@Override
			public void onSizeChanged(View newView, int sleft, int stop,
					int l, int t) {
				if (flag != 0) {
					// Example: with the parent at top 300 and rlFromAndDate at 40 inside it,
					// rlFromAndDate2 shows once scrollY reaches 340 and hides again below that.
					if (rlFromAndDate.getTop() + parentTop.getTop() <= newView.getScrollY()) {
						rlFromAndDate2.setVisibility(View.VISIBLE);
					} else {
						rlFromAndDate2.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onScrollChanged(View newView, int sleft, int stop,
					int l, int t) {
				flag = 1;
				if (rlFromAndDate.getTop() + parentTop.getTop() <= newView.getScrollY()) {
					rlFromAndDate2.setVisibility(View.VISIBLE);
				} else {
					rlFromAndDate2.setVisibility(View.GONE);
				}
			}
		});

		refreshBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		forwardBtn.setOnClickListener(this);
		favoriteBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);

		// The first pass draws everything from the intent's status: avatar, text, pictures, time
		// and source. isRefresh then turns true, so later passes update only the counts and the
		// retweet block.
		isRefresh = false;
		loadData();

		isRefresh = true;
		// 重新加载微博
		if (isConnectNet()) {
			ShowWeiboAsyncTask showWeiboAsyncTask = new ShowWeiboAsyncTask(
					this, handler, R.id.weibo_get_weibo, weiboItem.getId(),
					weibo);
			if (showWeiboAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				showWeiboAsyncTask.cancel(true);
				showWeiboAsyncTask.execute();
			} else {
				showWeiboAsyncTask.execute();
			}
		} else {
			showToast(R.string.common_net_null);
			cancelProgress();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tweet_profile:
			// Opens the user screen by its action string and passes the author as the "userInfo"
			// extra.
			Intent intent = new Intent("com.weibo.fansclub.UserInfoActivity");
			Bundle bd = new Bundle();
			bd.putSerializable("userInfo", weiboItem.getUser());
			intent.putExtras(bd);
			startActivity(intent);
			break;
		case R.id.toolbar_refresh:
			// Unlike the first load, a refresh shows progress. loadData or the error branches
			// below end it.
			isRefresh = true;
			showProgress();
			if (weiboItem != null) {
				if (isConnectNet()) {
					ShowWeiboAsyncTask showWeiboAsyncTask = new ShowWeiboAsyncTask(
							this, handler, R.id.weibo_get_weibo, weiboItem.getId(),
							weibo);
					if (showWeiboAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						showWeiboAsyncTask.cancel(true);
						showWeiboAsyncTask.execute();
					} else {
						showWeiboAsyncTask.execute();
					}
				} else {
					showToast("当前没有网络连接，请重试");
					cancelProgress();
				}
			} else {
				showToast("你要访问的页面不存在或已被删除！");
				cancelProgress();
			}

			break;
		case R.id.toolbar_comment:
			Intent pingluncmt = new Intent("com.weibo.fansclub.NewWeiboActivity");
			// Type 1 opens the compose screen to comment and type 2 to forward; both pass the
			// string id.
			pingluncmt.putExtra("type", 1);
			pingluncmt.putExtra("id", weiboItem.getIdstr());
			pingluncmt.putExtra("status", "");
			startActivity(pingluncmt);
			break;
		case R.id.toolbar_forward:
			Intent intentzf = new Intent("com.weibo.fansclub.NewWeiboActivity");
			intentzf.putExtra("type", 2);
			intentzf.putExtra("id", weiboItem.getIdstr());
			// Forwarding a status that is itself a forward pre-fills "//@name：text" with this
			// status's author and text, which keeps the chain. With no retweet or no user, the
			// text starts empty.
			if (weiboItem.getUser() == null
					|| weiboItem.getRetweeted_status() == null)
				intentzf.putExtra("status", "");
			else
				intentzf.putExtra(
						"status",
						"//@" + weiboItem.getUser().getScreen_name() + "："
								+ weiboItem.getText());
			startActivity(intentzf);
			break;
		case R.id.toolbar_fav:
			if (isConnectNet()) { 
				showProgress();
				// The result comes back as favo_weibo, where the progress started here is ended.
				FavWeiboAsyncTask favWeiboAsyncTask = new FavWeiboAsyncTask(this, handler, R.id.favo_weibo, weibo, weiboItem.getIdstr());
				favWeiboAsyncTask.execute();
			} else {
				showToast(R.string.common_net_null);
			}
			break;
		case R.id.toolbar_more:
			showToast("更多功能，敬请期待");
			break;
		}
		// The superclass also sees every click, after the cases above.
		super.onClick(view);
	}

	/**
	 * Comment lists arriving from weibo_get_comments are handed here and listed under the status,
	 * replacing the rows of an earlier load. A null list only ends the progress indicator.
	 */
	protected void loadComment(List<Comment> matches) {
		LinearLayout commentList = (LinearLayout) findViewById(R.id.tweet_comment_list);
		// Clearing first makes a refresh replace the rows rather than append to them.
		commentList.removeAllViews();
		for (Comment comment : matches) {
			// The row is inflated with the list as parent but not attached, so it gets its layout
			// params and is added only once, below.
			View row = getLayoutInflater().inflate(R.layout.comment_item, commentList, false);
			if (comment.getUser() != null) {
				((TextView) row.findViewById(R.id.tvItemCmtNickname)).setText(comment.getUser().getScreen_name());
			}
			((TextView) row.findViewById(R.id.tvItemCmtContent)).setText(comment.getText());
			// The time is shown only when the comment has a creation string. That string is parsed
			// by Date(String) and printed as hours and minutes.
			if (!TextUtils.isEmpty(comment.getCreated_at())) {
				((TextView) row.findViewById(R.id.tvItemCmtDate)).setText(new SimpleDateFormat("hh:mm")
						.format(new Date(comment.getCreated_at())));
			}
			commentList.addView(row);
		}
		// Ends the progress left by a refresh once the rows are in place.
		cancelProgress();
	}

	@Override
	public void loadData() {
		super.loadData();
		// Progress ends as soon as the status is drawn; the comment fetch below runs without it.
		cancelProgress();
		// Avatar, name, badge, text, picture, time and source are drawn only on the first pass,
		// from the intent's status.
		if(!isRefresh) {
			if (weiboItem.getUser() != null) {
				if(!TextUtils.isEmpty(weiboItem.getUser().getProfile_image_url())) {
					String url = weiboItem.getUser().getProfile_image_url(); 
					userIcon.setTag(url);
					imageLoaderUtil.loadImage(url, true, userIcon);
				}
				if (!TextUtils.isEmpty(weiboItem.getUser().getName()))
					nameTextView.setText(weiboItem.getUser().getName());
			
					// isVerified sets a first visibility, and the switch below overrides it for
					// every verified_type except 1.
					if (weiboItem.getUser().isVerified()) {
						verifyImageView.setVisibility(View.VISIBLE);
					} else {
						verifyImageView.setVisibility(View.INVISIBLE);
					}
	
					int typetype = weiboItem.getUser().getVerified_type();
					// Example: type 3 shows the blue badge and 220 the red one. Type 0 shows
					// whatever drawable the view already holds. Type -1 or any unlisted type
					// clears the badge and hides it.
					switch (typetype) {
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
						verifyImageView.setVisibility(View.VISIBLE);
						verifyImageView.setImageDrawable(getResources().getDrawable(R.drawable.v_red) );
						break;
					case -1:
						verifyImageView.setImageDrawable(null);
						verifyImageView.setVisibility(View.INVISIBLE);
						break;
					default:
						verifyImageView.setImageDrawable(null);
						verifyImageView.setVisibility(View.INVISIBLE);
					}
			}
			// 微博内容
			if (!TextUtils.isEmpty(weiboItem.getText())) {
				SpannableString spannabletweet = new SpannableString(weiboItem.getText());
				// The three patterns mark up the same SpannableString in turn: topics, then
				// mentions, then links.
				HighLightUtil.hightLight(Pattern.compile(TOPIC), spannabletweet, this);
				HighLightUtil.hightLight(Pattern.compile(NAME), spannabletweet, this);
				HighLightUtil.hightLight(Pattern.compile(URL), spannabletweet, this);
				
				tweetContent.setText(spannabletweet);
			} else {
				tweetContent.setText("");
			}

			// 微博图片
			if (!TextUtils.isEmpty(weiboItem.getBmiddle_pic())) {
				String url = weiboItem.getBmiddle_pic();
				
				tweetRelative.setVisibility(View.VISIBLE);
				tweetWebView.setVisibility(View.VISIBLE);
				WebSettings ws = tweetWebView.getSettings();
				// SINGLE_COLUMN fits the page content to the width of the view.
				ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				tweetWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						tweetPicProgress.setProgress(newProgress);
						// The bar stays on until the page reports 100, then goes away.
						if(newProgress != 100) {
							tweetPicProgress.setVisibility(View.VISIBLE);
						}else {
							tweetPicProgress.setVisibility(View.GONE);
						}
					}
				});
				tweetWebView.loadUrl(url);
			}
			// 微博时间
			{
				if (!TextUtils.isEmpty(weiboItem.getCreated_at())) {
					// created_at is parsed by Date(String), and only hour and minute are shown, in
					// the 12-hour hh format.
					timeTextView.setText(new SimpleDateFormat("hh:mm").format(new Date(weiboItem.getCreated_at())));
				}
			}
			// 微博来源
			if (!TextUtils.isEmpty(weiboItem.getSource())) {
				try {
					// Keeps what lies between the first tag and the last closing tag. For example,
					// '<a href="x">App</a>' gives 'App'. A source with no tags leaves fromTextView
					// unchanged.
					Pattern pattern = Pattern.compile("<[^>]*>(.*)</[^>]*>");
					Matcher matcher = pattern.matcher(weiboItem.getSource());
					if (matcher.find()) {
						fromTextView.setText("来自：" + matcher.group(1));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				
		}
			
			// 转发数跟评论数
			tweetComment.setText("评论：" + weiboItem.getComments_count());
			tweetForward.setText("转发：" + weiboItem.getReposts_count());
		
			tweetComment2.setText("评论：" + weiboItem.getComments_count());
			tweetForward2.setText("转发：" + weiboItem.getReposts_count());
		
		// The retweet text and counts are rebuilt on every pass, but its picture only on the
		// first.
		if (weiboItem.getRetweeted_status() != null) {
			reTweetParentLinear.setVisibility(View.VISIBLE);
			reTweetRelative.setVisibility(View.VISIBLE);
			// 微博的文本
			if (!TextUtils.isEmpty(weiboItem.getRetweeted_status().getText())) {
				// When the original author is known, the text gets a '@name：' prefix, so the NAME
				// pattern also highlights the author.
				if (weiboItem.getRetweeted_status().getUser() != null
						&& !TextUtils.isEmpty(weiboItem.getRetweeted_status().getUser().getScreen_name())) {
					SpannableString spannableRetweet = new SpannableString(
							"@" + weiboItem.getRetweeted_status().getUser().getScreen_name()+ "：" + weiboItem.getRetweeted_status().getText());
					HighLightUtil.hightLight(Pattern.compile(TOPIC), spannableRetweet, this);
					HighLightUtil.hightLight(Pattern.compile(NAME), spannableRetweet, this);
					HighLightUtil.hightLight(Pattern.compile(URL), spannableRetweet, this);
					reTweetContent.setText(spannableRetweet);
				} else {
					SpannableString spannableRetweet = new SpannableString(weiboItem.getRetweeted_status().getText());
					HighLightUtil.hightLight(Pattern.compile(TOPIC), spannableRetweet, this);
					HighLightUtil.hightLight(Pattern.compile(NAME), spannableRetweet, this);
					HighLightUtil.hightLight(Pattern.compile(URL), spannableRetweet, this);
					reTweetContent.setText(spannableRetweet);
				}
			} else {
				reTweetContent.setText("");
			}
			

			// 微博图片
			if(!isRefresh) {
				if (!TextUtils.isEmpty(weiboItem.getRetweeted_status().getBmiddle_pic())) {
					reTweetWebView.setVisibility(View.VISIBLE);
					String url = weiboItem.getRetweeted_status().getBmiddle_pic();
					WebSettings ws = reTweetWebView.getSettings();
					ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					reTweetWebView.setWebChromeClient(new WebChromeClient() {
						@Override
						public void onProgressChanged(WebView view, int newProgress) {
							reTweetPicProgress.setProgress(newProgress);
							if(newProgress != 100) {
								reTweetPicProgress.setVisibility(View.VISIBLE);
							}else {
								reTweetPicProgress.setVisibility(View.GONE);
							}
						}
					});
					reTweetWebView.loadUrl(url);
				} else {
					reTweetWebView.setVisibility(View.GONE);
				}
			}
			
			long reTweetedCommentsCount = weiboItem.getRetweeted_status()
					.getComments_count();
			// A zero count hides the icon and blanks the number instead of showing 0.
			if (reTweetedCommentsCount == 0) {
				reTweetCommentImage.setVisibility(View.INVISIBLE);
				reTweetComment.setText("");
			} else {
				reTweetCommentImage.setVisibility(View.VISIBLE);
				reTweetComment.setText(reTweetedCommentsCount + "");
			}

			long reTweetedForwardsCount = weiboItem.getRetweeted_status()
					.getReposts_count();
			if (reTweetedForwardsCount == 0) {
				reTweetForwardImage.setVisibility(View.INVISIBLE);
				reTweetForward.setText("");
			} else {
				reTweetForwardImage.setVisibility(View.VISIBLE);
				reTweetForward.setText(reTweetedForwardsCount + "");
			}


		} else {
			// A status without a retweet hides both retweet containers.
			reTweetParentLinear.setVisibility(View.GONE);
			reTweetRelative.setVisibility(View.GONE);
		}

		// 加载评论
		if (isConnectNet()) {
			ShowCommentAsyncTask showCommentAsyncTask = new ShowCommentAsyncTask(this,
					handler, R.id.weibo_get_comments, 1, weiboItem.getIdstr(), weibo);
			if (showCommentAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				showCommentAsyncTask.cancel(true);
				showCommentAsyncTask.execute();
			} else {
				showCommentAsyncTask.execute();
			}
		} else {
			showToast(R.string.common_net_null);
			cancelProgress();
		}

	}

}
