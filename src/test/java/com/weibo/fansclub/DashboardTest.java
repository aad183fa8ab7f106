/*
 * Drives the dashboard through Robolectric and checks three things: which screen each button
 * starts, that a stored login opens without any dialog, and how the featured-apps screen behaves.
 * Each test gets its activity from AppTest helpers, then reads started intents or views from that
 * activity's shadow.
 */
package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DashboardTest extends AppTest {

	@Test
	public void opensEachScreen() throws Exception {
		HomeActivity home = launch(ME);
		int[] buttons = { R.id.button_home_timeline, R.id.button_my_info, R.id.button_my_friends,
				R.id.button_my_fans, R.id.button_app_store };
		String[] screens = { "WeiboHomeActivity", "MyInfoActivity", "MyFriendsActivity", "MyFansActivity",
				"AppStoreActivity" };
		// The two arrays are parallel: button i must start screen i, so a new button needs its
		// class name at the same index.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass only sees the
			// activity started by its own click.
			assertOpens("com.weibo.fansclub." + screens[i], shadowOf(home).getNextStartedActivity());
		}
	}

	@Test
	public void storedLoginGoesStraightToTheDashboard() throws Exception {
		prefs().edit().putString("uid", MY_UID).putString("token", "t").commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Since uid and token are in preferences before setup, any dialog here would mean the
		// login was not picked up.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void featuredAppsOpensWithTheExchangeList() throws Exception {
		AppStoreActivity store = fromDashboard(R.id.button_app_store);
		assertEquals("精品应用", text(store, R.id.common_title_tv));
		store.findViewById(R.id.common_title_left_btn).performClick();
		assertTrue(store.isFinishing());
		// After the back button finishes the store, its exchange list is expected to hold no rows.
		assertEquals(0, ((android.widget.ListView) store.findViewById(R.id.list_union)).getAdapter().getCount());
	}
}
