/*
 * Walks the navigation bar from my friends to my fans to the roster screen and back. Each screen
 * must mark its own button with the navigation_select background. The roster's lookup buttons must
 * handle an empty name, an unknown name and a known one. Three helpers support this: one reads a
 * button's background resource, one fills and confirms the name dialog, and one waits for and
 * takes the next started intent.
 */
package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Job 16: the navigation bar opens its screens and marks the current one. */
public class NavigationTest extends AppTest {

	static int background(Activity screen, int button) {
		// The shadow of the background drawable reports the resource id it was created from, which
		// tests compare with R.drawable.navigation_select.
		return shadowOf(screen.findViewById(button).getBackground()).getCreatedFromResId();
	}

	/** Answers the user-name dialog behind the button with the name. */
	static void lookUp(Activity screen, int button, String name) throws Exception {
		screen.findViewById(button).performClick();
		find(latestDialog().getWindow().getDecorView(), EditText.class).setText(name);
		confirm();
	}

	static Intent started(final Activity screen) throws Exception {
		// The wait only peeks, so the intent is still queued when getNextStartedActivity takes it
		// below.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(screen).getNextStartedActivity();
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
		// Switching tabs must also finish the screen being left.
		assertTrue(friends.isFinishing());

		// The fans screen is opened from the exact intent the friends screen started, with its uid
		// extra.
		MyFansActivity myFans = (MyFansActivity) open(fans).get();
		assertEquals(R.drawable.navigation_select, background(myFans, R.id.button_my_fans));
		myFans.findViewById(R.id.button_my_at).performClick();
		FansManageActivity roster = next(myFans);
		assertEquals("花名册管理", text(roster, R.id.common_title_tv));
		assertEquals(R.drawable.navigation_select, background(roster, R.id.button_my_at));

		// An empty name is refused with a toast at once; no wait is needed.
		lookUp(roster, R.id.button_others_friends, "");
		assertEquals("用户名不能为空", toast());
		lookUp(roster, R.id.button_others_fans, "nobody");
		// The not-found answer comes back asynchronously, so the toast is awaited.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有找到您所输入的用户，请重新输入".equals(toast());
			}
		});
		lookUp(roster, R.id.button_others_friends, "小红");
		Intent othersFriends = started(roster);
		assertOpens("com.weibo.fansclub.OthersFriendsActivity", othersFriends);
		// A friends lookup hands over the found user's uid.
		assertEquals("1002", othersFriends.getStringExtra("uid"));
		lookUp(roster, R.id.button_others_fans, "小红");
		Intent othersFans = started(roster);
		assertOpens("com.weibo.fansclub.OthersFansActivity", othersFans);
		// A fans lookup hands over the user name instead.
		assertEquals("小红", othersFans.getStringExtra("userName"));
		roster.findViewById(R.id.button_my_friends).performClick();
		assertOpens("com.weibo.fansclub.MyFriendsActivity", shadowOf(roster).getNextStartedActivity());
	}
}
