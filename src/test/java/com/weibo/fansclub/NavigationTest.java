package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** Job 16: the navigation bar opens its screens and marks the current one. */
public class NavigationTest extends AppTest {

	static int background(Activity screen, int button) {
		return shadowOf(screen.findViewById(button).getBackground()).getCreatedFromResId();
	}

	@Test
	public void opensItsScreensAndMarksTheCurrentOne() throws Exception {
		MyFriendsActivity friends = fromDashboard(R.id.button_my_friends);
		assertEquals(R.drawable.navigation_select, background(friends, R.id.button_my_friends));
		assertNotEquals(R.drawable.navigation_select, background(friends, R.id.button_my_fans));

		friends.findViewById(R.id.button_my_fans).performClick();
		Intent fans = shadowOf(friends).getNextStartedActivity();
		assertOpens("com.weibo.fansclub.MyFansActivity", fans);
		assertEquals(MY_UID, fans.getStringExtra("uid"));
		assertTrue(friends.isFinishing());

		MyFansActivity myFans = (MyFansActivity) open(fans).get();
		assertEquals(R.drawable.navigation_select, background(myFans, R.id.button_my_fans));
		myFans.findViewById(R.id.button_my_at).performClick();
		FansManageActivity roster = next(myFans);
		assertEquals("花名册管理", text(roster, R.id.common_title_tv));
		assertEquals(R.drawable.navigation_select, background(roster, R.id.button_my_at));
		roster.findViewById(R.id.button_my_friends).performClick();
		assertOpens("com.weibo.fansclub.MyFriendsActivity", shadowOf(roster).getNextStartedActivity());
	}
}
