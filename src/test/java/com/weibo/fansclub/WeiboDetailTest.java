/*
 * Drives the status detail screen, reached by clicking a home-timeline row. It checks the status
 * text and author, and the comment rows that load later into a LinearLayout. It also covers the
 * offline toast, a comment written in NewWeiboActivity that appears only after a refresh, and the
 * prefilled forward text. Favouriting the same status twice, the "more" button and the author link
 * are checked last.
 */
package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weibo.sina.WeiboItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class WeiboDetailTest extends AppTest {

	/** Opens the detail of the home timeline's row whose text is the given one. */
	static WeiboDetailActivity openDetail(String text) throws Exception {
		// Scans the loaded home timeline for the first row whose text matches exactly and clicks
		// it; with no match it fails with the text as the message.
		ListView list = fullHomeTimeline();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((WeiboItem) list.getAdapter().getItem(i)).getText().equals(text)) {
				list.performItemClick(null, i, i);
				// The list's context is its hosting screen, which is the activity that started the
				// detail.
				return next((Activity) list.getContext());
			}
		}
		throw new AssertionError(text);
	}

	static LinearLayout comments(WeiboDetailActivity detail) {
		// The comments are plain children of a LinearLayout rather than adapter rows, so they are
		// counted with getChildCount and read by child index.
		return (LinearLayout) detail.findViewById(R.id.tweet_comment_list);
	}

	static String commentText(WeiboDetailActivity detail, int row) {
		return ((TextView) comments(detail).getChildAt(row).findViewById(R.id.tvItemCmtContent)).getText().toString();
	}

	@Test
	public void showsTheStatusAndItsComments() throws Exception {
		final WeiboDetailActivity detail = openDetail("今天天气不错 #周末#");
		assertEquals("今天天气不错 #周末#", text(detail, R.id.tweet_message));
		assertEquals(ME, text(detail, R.id.tweet_profile_name));
		// The comments arrive after the screen opens, so the test polls until both rows exist.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments(detail).getChildCount() == 2;
			}
		});
		assertEquals("一起去公园吧", commentText(detail, 0));
		assertEquals("阿花", ((TextView) comments(detail).getChildAt(0).findViewById(R.id.tvItemCmtNickname)).getText()
				.toString());
		// The count label uses a full-width colon: "评论：" followed by the number.
		assertEquals("评论：2", text(detail, R.id.tv_comment_count));
	}

	@Test
	public void offlineDetailSaysTheNetworkIsDown() throws Exception {
		ListView list = fullHomeTimeline();
		// The network goes off only after the timeline has loaded, so the row data is already in
		// hand while the detail's own calls fail.
		network(false);
		list.performItemClick(null, 0, 0);
		WeiboDetailActivity detail = next((Activity) list.getContext());
		assertEquals(((WeiboItem) list.getAdapter().getItem(0)).getText(), text(detail, R.id.tweet_message));
		assertEquals(app().getString(R.string.common_net_null), toast());
		// The offline case must show no toast with empty text.
		assertFalse(ShadowToast.showedToast(""));
	}

	@Test
	public void newCommentShowsAfterRefresh() throws Exception {
		final WeiboDetailActivity detail = openDetail("今天天气不错 #周末#");
		detail.findViewById(R.id.toolbar_comment).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// Type 1 opens the editor for a comment; the forward below uses type 2.
		assertEquals(1, intent.getIntExtra("type", 0));
		final NewWeiboActivity editor = (NewWeiboActivity) open(intent).get();
		((TextView) editor.findViewById(R.id.etIntro)).setText("我也去");
		// The right title button sends the comment, and the editor finishing marks the send as
		// done.
		editor.findViewById(R.id.common_title_right_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		// The detail does not reload on its own when the editor closes, so the refresh button is
		// needed. The new comment then comes first, at row 0.
		detail.findViewById(R.id.toolbar_refresh).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments(detail).getChildCount() == 3;
			}
		});
		assertEquals("我也去", commentText(detail, 0));
		assertEquals("评论：3", text(detail, R.id.tv_comment_count));
	}

	@Test
	public void forwardQuotesARetweetAndFavouriteAnswers() throws Exception {
		final WeiboDetailActivity detail = openDetail("好消息");
		// A retweet's quoted status is shown as "@author：text".
		assertEquals("@tech_news：新手机发布了 http://example.com/news #科技#", text(detail, R.id.tweet_oriTxt));
		detail.findViewById(R.id.toolbar_forward).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("type", 0));
		// The forward is prefilled as "//@<author>：<text>" from the status being forwarded.
		assertEquals("//@小红：好消息", intent.getStringExtra("status"));
		detail.findViewById(R.id.toolbar_fav).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "微博收藏成功".equals(toast());
			}
		});
		// A second favourite of the same status must be answered with 微博收藏失败.
		detail.findViewById(R.id.toolbar_fav).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "微博收藏失败".equals(toast());
			}
		});
		detail.findViewById(R.id.toolbar_more).performClick();
		assertEquals("更多功能，敬请期待", toast());
		detail.findViewById(R.id.tweet_profile).performClick();
		Intent profile = shadowOf(detail).getNextStartedActivity();
		assertOpens("com.weibo.fansclub.UserInfoActivity", profile);
	}
}
