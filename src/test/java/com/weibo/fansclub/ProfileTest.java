/*
 * Checks my own profile screen and another user's. For mine it checks the counts, follow limits
 * and row navigation, and that the rows still work after the server refuses the token. For the
 * other user it toggles following and checks that each row opens that user's screens. profileOf
 * finds the user in the loaded home timeline and opens their profile with that User object, so
 * those tests start from data the server sent.
 */
package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.weibo.sina.User;
import com.weibo.sina.WeiboItem;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Jobs 8 and 9: my own profile, and another user's with the follow toggle. */
public class ProfileTest extends AppTest {

	@Test
	public void myInfoShowsProfileAndFollowLimits() throws Exception {
		final MyInfoActivity info = fromDashboard(R.id.button_my_info);
		// The test waits for the hourly limit text before reading any other field.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.user_limit_hour_content).length() > 0;
			}
		});
		assertEquals(ME, text(info, R.id.tvNick));
		assertEquals("8", text(info, R.id.tvAttention_count));
		assertEquals("7", text(info, R.id.tvFans_count));
		assertEquals("2", text(info, R.id.tvWeibo_count));
		assertEquals("2", text(info, R.id.tvTopic_count));
		// Both limits are untouched: 60 per hour and 240 per day, with all of them left.
		assertEquals("总共60次，还剩60次", text(info, R.id.create_hours_content));
		assertEquals("总共240次，还剩240次", text(info, R.id.user_limits_day_content));
		assertEquals("未认证", text(info, R.id.tvSinaVip_content));

		info.findViewById(R.id.bnEdit).performClick();
		assertEquals("暂不支持该功能，请期待下一版本", toast());
		// The rows and screens arrays are parallel, and each click starts one of my own screens.
		int[] rows = { R.id.llAttention, R.id.rlWeibo, R.id.llFans, R.id.llTopic };
		String[] screens = { "MyFriendsActivity", "UserTimeLineActivity", "MyFansActivity", "UserFavoActivity" };
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(info).getNextStartedActivity();
			assertOpens("com.weibo.fansclub." + screens[i], intent);
		}
	}

	@Test
	public void myInfoWithARefusedLoginStillOpensItsRows() throws Exception {
		// The server refuses this stored token. The screen must toast the generic error and blank
		// the token, read with default "x" as before, yet its rows must still start their screens.
		prefs().edit().putString("uid", MY_UID).putString("token", "unknown-token").commit();
		MyInfoActivity info = (MyInfoActivity) open(new Intent("com.weibo.fansclub.MyInfoActivity")).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "发生未知错误，请重试".equals(toast());
			}
		});
		assertEquals("", prefs().getString("token", "x"));
		info.findViewById(R.id.rlWeibo).performClick();
		assertOpens("com.weibo.fansclub.UserTimeLineActivity", shadowOf(info).getNextStartedActivity());
		info.findViewById(R.id.llTopic).performClick();
		assertOpens("com.weibo.fansclub.UserFavoActivity", shadowOf(info).getNextStartedActivity());
	}

	/** Opens the profile of the first status's author on the home timeline, as tapping the avatar does. */
	static UserInfoActivity profileOf(String screenName) throws Exception {
		// The loop scans every loaded row and opens the profile of the first whose author has this
		// screen name, passing the User under "userInfo". It throws an AssertionError naming the
		// user if none matches.
		ListView list = fullHomeTimeline();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			User user = ((WeiboItem) list.getAdapter().getItem(i)).getUser();
			if (user.getScreen_name().equals(screenName)) {
				Bundle extras = new Bundle();
				extras.putSerializable("userInfo", user);
				return (UserInfoActivity) open(new Intent("com.weibo.fansclub.UserInfoActivity").putExtras(extras)).get();
			}
		}
		throw new AssertionError(screenName);
	}

	@Test
	public void userInfoTogglesFollowing() throws Exception {
		final UserInfoActivity info = profileOf("小红");
		// The profile starts followed, so its button offers to unfollow; the verified text is the
		// user's description.
		assertEquals("取消关注", text(info, R.id.bnEdit));
		assertEquals("知名生活博主", text(info, R.id.tvSinaVip_content));
		info.findViewById(R.id.bnEdit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "加关注".equals(text(info, R.id.bnEdit));
			}
		});
		assertEquals("取消关注小红成功", toast());
		// The second click follows again, so the test leaves the server's following state as it
		// found it.
		info.findViewById(R.id.bnEdit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "取消关注".equals(text(info, R.id.bnEdit));
			}
		});
		assertEquals("关注小红成功", toast());

		int[] rows = { R.id.llAttention, R.id.rlWeibo, R.id.llFans, R.id.llTopic };
		String[] screens = { "OthersFriendsActivity", "UserTimeLineActivity", "OthersFansActivity", "UserFavoActivity" };
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(info).getNextStartedActivity();
			assertOpens("com.weibo.fansclub." + screens[i], intent);
			// Every row passes the viewed user's uid 1002 on to the screen it opens.
			assertEquals("1002", intent.getStringExtra("uid"));
		}
	}
}
