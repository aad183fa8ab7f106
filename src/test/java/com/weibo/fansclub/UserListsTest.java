/*
 * Opens the user timeline and favourites screens by their intent actions, with uid and optional
 * type and userName extras. Each test scrolls until rows arrive, then checks titles, row contents
 * and that a row click starts the detail screen. The paged-timeline cases first post extra
 * statuses straight through Weibo.request. They then hand the opened screen to the shared checks
 * for refreshing offline, refreshing after a failed call and refreshing during a page load.
 */
package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;
import com.weibo.sina.Favorites;
import com.weibo.sina.WeiboItem;

import org.junit.Test;

/** Jobs 10 and 11: a user's timeline and favourites, paged, rows opening the detail. */
public class UserListsTest extends AppTest {

	@Test
	public void userTimelinePagesAndOpensDetail() throws Exception {
		launch(ME);
		// Type 1 with a userName makes the title "<userName>的微博", so "小红" gives "小红的微博".
		UserTimeLineActivity timeline = (UserTimeLineActivity) open(new Intent("com.weibo.fansclub.UserTimeLineActivity")
				.putExtra("uid", "1002").putExtra("userName", "小红").putExtra("type", 1)).get();
		assertEquals("小红的微博", text(timeline, R.id.common_title_tv));
		ListView list = list(timeline);
		scrollUntil(list, 2);
		// Row order is whatever order the server answers with for uid 1002.
		assertEquals("好消息", ((WeiboItem) list.getAdapter().getItem(0)).getText());
		assertEquals("周末愉快 #周末#", ((WeiboItem) list.getAdapter().getItem(1)).getText());
		// The click starts the detail screen rather than changing this one, so the test reads the
		// intent from the shadow's queue of started activities.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(timeline).getNextStartedActivity();
		assertOpens("com.weibo.fansclub.WeiboDetailActivity", detail);
	}

	@Test
	public void userTimelineStopsAtTheServersTotal() throws Exception {
		launch(ME);
		ListView list = list(open(new Intent("com.weibo.fansclub.UserTimeLineActivity").putExtra("uid", "1002")).get());
		// Two rows are already this user's whole total, so the screen must toast 加载完成, drop its
		// loading footer and send no further calls while idle.
		scrollUntil(list, 2);
		settle();
		assertEquals("加载完成", toast());
		assertEquals(0, list.getFooterViewsCount());
		assertNoCallsWhileIdle();
	}

	/** Opens my timeline after posting n more statuses, so that it runs to more than one page. */
	static Intent myTimelineAfterPosting(int n) throws Exception {
		// Signing in first puts the token in the preferences that the posts below are sent with.
		launch(ME);
		for (int i = 0; i < n; i++) {
			WeiboParameters parameters = new WeiboParameters();
			parameters.add("source", Weibo.getAppKey());
			parameters.add("status", "第" + i + "条");
			// These calls run synchronously on the test thread, so every post exists before the
			// screen opens; with n = 4 they carry the texts 第0条 to 第3条.
			Weibo.getInstance().request(app(), Weibo.SERVER + "statuses/update.json", parameters, "POST",
					prefs().getString("token", ""));
		}
		return new Intent("com.weibo.fansclub.UserTimeLineActivity").putExtra("uid", MY_UID);
	}

	@Test
	public void userTimelineRecoversFromOfflineAndFailedCalls() throws Exception {
		refreshCompletesOfflineAndOnFailure(pagesOnAfterOffline(myTimelineAfterPosting(4)));
	}

	@Test
	public void userTimelineRefreshDuringAPageLoadKeepsNewestFirst() throws Exception {
		refreshDuringAPageLoadKeepsNewestFirst(open(myTimelineAfterPosting(4)).get());
	}

	@Test
	public void favouritesRefreshCompletesOfflineAndOnFailure() throws Exception {
		launch(ME);
		// Only uid is passed here; with no type extra the title is not checked.
		Activity favourites = open(new Intent("com.weibo.fansclub.UserFavoActivity").putExtra("uid", MY_UID)).get();
		scrollUntil(list(favourites), 2);
		refreshCompletesOfflineAndOnFailure(favourites);
	}

	@Test
	public void favouritesPageAndOpenDetail() throws Exception {
		launch(ME);
		UserFavoActivity favourites = (UserFavoActivity) open(new Intent("com.weibo.fansclub.UserFavoActivity")
				.putExtra("uid", MY_UID).putExtra("type", 0)).get();
		assertEquals("我的收藏", text(favourites, R.id.common_title_tv));
		ListView list = list(favourites);
		scrollUntil(list, 2);
		// Each favourites row is a Favorites wrapper, so the shown text comes from its inner
		// status.
		assertEquals("#摄影# 夕阳", ((Favorites) list.getAdapter().getItem(0)).getStatus().getText());
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(favourites).getNextStartedActivity();
		assertOpens("com.weibo.fansclub.WeiboDetailActivity", detail);
		// The detail receives the inner status as the serializable "weiboitem" extra, not the
		// Favorites row.
		assertEquals("#摄影# 夕阳", ((WeiboItem) detail.getSerializableExtra("weiboitem")).getText());
	}
}
