/*
 * Exercises the home timeline against the stub WeiboServer: order and paging, row and compose
 * navigation, pull-to-refresh, recovery from offline and failed calls, and a refused token. Loads
 * happen asynchronously, so each test waits on a waitFor condition before it reads the list. The
 * conditions are either an adapter count or the refresh state.
 */
package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.stay.pull.lib.PullToRefreshListView;
import com.weibo.sina.WeiboItem;
import com.weibo.stubserver.WeiboServer;

import org.junit.Test;

import java.util.concurrent.Callable;

public class HomeTimelineTest extends AppTest {

	@Test
	public void showsTheTimelineNewestFirstAndPagesOn() throws Exception {
		final WeiboHomeActivity home = fromDashboard(R.id.button_home_timeline);
		final ListView list = list(home);
		// A target of PAGE_SIZE + 1 rows is one more than a server page holds, so the list has to
		// fetch past its first page.
		scrollUntil(list, WeiboServer.PAGE_SIZE + 1);
		WeiboItem first = (WeiboItem) list.getAdapter().getItem(0);
		WeiboItem second = (WeiboItem) list.getAdapter().getItem(1);
		// Descending ids in the first two rows is what this test takes as newest-first order.
		assertTrue(first.getId() > second.getId());
		assertEquals("#美食# 甜点时间", first.getText());
	}

	@Test
	public void rowOpensDetailAndComposeButtonOpensEditor() throws Exception {
		final WeiboHomeActivity home = fromDashboard(R.id.button_home_timeline);
		final ListView list = list(home);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Without the wait above, the first page might not have arrived, and there would be no
		// child row to click.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertOpens("com.weibo.fansclub.WeiboDetailActivity", detail);
		// The detail screen must receive the clicked status itself as the "weiboitem" serializable
		// extra.
		assertEquals(list.getAdapter().getItem(0), detail.getSerializableExtra("weiboitem"));
		home.findViewById(R.id.common_title_right_btn).performClick();
		assertOpens("com.weibo.fansclub.NewWeiboActivity", shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void pullToRefreshReloadsTheFirstPage() throws Exception {
		final WeiboHomeActivity home = fromDashboard(R.id.button_home_timeline);
		final PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.weibo_timeline);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pull.getRefreshableView().getAdapter().getCount() > 0;
			}
		});
		pull(pull);
		// pull must leave the view refreshing at once. The next wait lets the reload finish before
		// the refresh_time label is read.
		assertTrue(pull.isRefreshing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pull.isRefreshing();
			}
		});
		assertTrue(text(home, R.id.refresh_time).startsWith("上次更新:"));
	}

	@Test
	public void pullAndPagingRecoverFromOfflineAndFailedCalls() throws Exception {
		launch(ME);
		// The test logs in with launch(ME) first, because it opens the timeline by intent and not
		// from the dashboard.
		Activity home = pagesOnAfterOffline(new Intent("com.weibo.fansclub.WeiboHomeActivity"));
		refreshCompletesOfflineAndOnFailure(home);
	}

	@Test
	public void refreshDuringAPageLoadKeepsNewestFirst() throws Exception {
		refreshDuringAPageLoadKeepsNewestFirst(fromDashboard(R.id.button_home_timeline));
	}

	@Test
	public void tokenErrorClearsTheLoginAndCloses() throws Exception {
		// The stored token makes the server answer with a token error. The screen must then
		// finish, blank the token and show the authorization-failed toast.
		prefs().edit().putString("uid", MY_UID).putString("token", "unknown-token").commit();
		final WeiboHomeActivity home = (WeiboHomeActivity) open(new Intent("com.weibo.fansclub.WeiboHomeActivity")).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.isFinishing();
			}
		});
		// The token is read with default "x", so this tells a blanked token ("") apart from a
		// removed key, which would return "x".
		assertEquals("", prefs().getString("token", "x"));
		assertEquals("授权失败，请重新登录", toast());
	}
}
