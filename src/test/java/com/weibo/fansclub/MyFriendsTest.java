package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weibo.sina.User;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Job 12: the users I follow, with per-row and one-click follow tools, filters and look-up. */
public class MyFriendsTest extends AppTest {

	/**
	 * This is how many users the logged-in account follows when each test starts. Later counts
	 * derive from it: one row unfollow leaves 8 - 1 = 7, and the one-click unfollow of five leaves
	 * 8 - 5 = 3.
	 */
	static final int MY_FRIENDS = 8;

	/**
	 * Opens the screen from the dashboard and scrolls until MY_FRIENDS rows are loaded, so callers
	 * start with the complete list.
	 */
	static MyFriendsActivity myFriends() throws Exception {
		MyFriendsActivity friends = fromDashboard(R.id.button_my_friends);
		scrollUntil(list(friends), MY_FRIENDS);
		return friends;
	}

	static int friendsOnServer() throws Exception {
		// total_number on page 1 of friendships/friends.json is the server's own count, whatever
		// the screen has loaded.
		return api("friendships/friends.json", "uid", MY_UID, "page", "1").getInt("total_number");
	}

	static void waitForRows(final BaseActivity screen, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Footers are subtracted because a list with footers reports them in its adapter
				// count: five users plus a loading footer give 6, which would never equal 5.
				return list(screen).getAdapter().getCount() - list(screen).getFooterViewsCount() == rows;
			}
		});
	}

	@Test
	public void listsEveryoneIFollow() throws Exception {
		MyFriendsActivity friends = myFriends();
		assertEquals("我的关注", text(friends, R.id.common_title_tv));
		ListView list = list(friends);
		assertEquals(MY_FRIENDS, list.getAdapter().getCount());
		assertTrue(((User) list.getAdapter().getItem(0)).isFollowing());
		assertEquals("取消关注", ((TextView) list.getChildAt(0).findViewById(R.id.ivAttendBtn)).getText().toString());
	}

	@Test
	public void rowButtonUnfollowsThatUser() throws Exception {
		final MyFriendsActivity friends = myFriends();
		final ListView list = list(friends);
		// Selecting row 0 and settling makes getChildAt(0) the view for item 0. The button clicked
		// below then belongs to the user captured as first.
		list.setSelection(0);
		settle();
		User first = (User) list.getAdapter().getItem(0);
		list.getChildAt(0).findViewById(R.id.ivAttendBtn).performClick();
		// The test waits on the button label because it only changes once the unfollow call has
		// returned.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "加关注".equals(((TextView) list.getChildAt(0).findViewById(R.id.ivAttendBtn)).getText().toString());
			}
		});
		assertEquals("取消关注" + first.getScreen_name() + "成功", toast());
		assertEquals(MY_FRIENDS - 1, friendsOnServer());
	}

	@Test
	public void filterResetsKeepsChoicesAndOneClickUnfollowsTheFilteredList() throws Exception {
		MyFriendsActivity friends = myFriends();
		friends.findViewById(R.id.common_title_left_square_btn).performClick();
		AlertDialog filter = (AlertDialog) latestDialog();
		CheckBox verified = (CheckBox) filter.findViewById(R.id.checkBox3);
		verified.setChecked(true);
		// Ticking the verified box writes isVerified = 1 to preferences at once, before any dialog
		// button is pressed.
		assertEquals(1, prefs().getInt("isVerified", 0));
		// The neutral button resets the filter. It unticks the box and writes 0, which is read
		// with default 1 so a removed key would fail. It also leaves the dialog showing.
		filter.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		assertFalse(verified.isChecked());
		assertEquals(0, prefs().getInt("isVerified", 1));
		assertTrue(filter.isShowing());
		// The list is scrolled to all MY_FRIENDS rows again before the filter is applied for real.
		scrollUntil(list(friends), MY_FRIENDS);

		verified.setChecked(true);
		// The positive button applies the verified filter, and five users, all verified, must
		// remain.
		filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForRows(friends, 5);
		ListView list = list(friends);
		for (int i = 0; i < 5; i++) {
			assertTrue(((User) list.getAdapter().getItem(i)).isVerified());
		}

		friends.findViewById(R.id.common_title_right_btn).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.one_click_del).performClick();
		// The one-click dialog quotes the same count of five filtered rows.
		assertEquals("确定要一键取消对当前5个筛选结果的关注？", shadowOf((AlertDialog) latestDialog()).getMessage().toString());
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return friendsOnServer() == MY_FRIENDS - 5;
			}
		});

		// A new screen's filter dialog still shows the verified box ticked, so the choice outlives
		// the activity that made it.
		MyFriendsActivity again = (MyFriendsActivity) open(new Intent("com.weibo.fansclub.MyFriendsActivity")).get();
		again.findViewById(R.id.common_title_left_square_btn).performClick();
		assertTrue(((CheckBox) latestDialog().findViewById(R.id.checkBox3)).isChecked());
	}

	@Test
	public void filteredListStopsPagingAtTheServersEnd() throws Exception {
		MyFriendsActivity friends = myFriends();
		filterBy(friends, R.id.checkBox3);
		waitForRows(friends, 5);
		settle();
		// Once the five filtered rows are in, no footer may remain and the screen must make no
		// further calls while idle.
		assertEquals(0, list(friends).getFooterViewsCount());
		assertNoCallsWhileIdle();
	}

	@Test
	public void looksUpAUserByName() throws Exception {
		MyFriendsActivity friends = myFriends();
		friends.findViewById(R.id.button_others_fans).performClick();
		// Confirming without typing a name must give the empty-name toast.
		confirm();
		assertEquals("用户名不能为空", toast());

		friends.findViewById(R.id.button_others_fans).performClick();
		find(latestDialog().getWindow().getDecorView(), EditText.class).setText("nobody");
		confirm();
		// The progress dialog is captured while the lookup runs, so the test can check it is
		// dismissed on the not-found path.
		final android.app.Dialog progress = latestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有找到您所输入的用户，请重新输入".equals(toast());
			}
		});
		assertFalse(progress.isShowing());

		friends.findViewById(R.id.button_others_friends).performClick();
		find(latestDialog().getWindow().getDecorView(), EditText.class).setText("小红");
		confirm();
		final MyFriendsActivity screen = friends;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(screen).peekNextStartedActivity();
				// The wait peeks without consuming, until the started intent carries the uid 1002
				// that this test expects for that name.
				return next != null && "1002".equals(next.getStringExtra("uid"));
			}
		});
		assertOpens("com.weibo.fansclub.OthersFriendsActivity", shadowOf(friends).getNextStartedActivity());
		// After a successful lookup, the last dialog must also be dismissed.
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void listRecoversFromOfflineAndFailedCalls() throws Exception {
		launch(ME);
		refreshCompletesOfflineAndOnFailure(pagesOnAfterOffline(new Intent("com.weibo.fansclub.MyFriendsActivity")));
	}
}
