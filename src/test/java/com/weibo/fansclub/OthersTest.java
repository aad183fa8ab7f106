package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.weibo.sina.User;

import org.junit.Test;

/** Jobs 14 and 15: another user's fans and friends, with the "I follow" filter and the switch. */
public class OthersTest extends AppTest {

	static Intent othersIntent(String screen, String uid) {
		// The name extra feeds the titles checked below, such as "小红的粉丝"; the uid is what the
		// switch buttons pass on.
		return new Intent("com.weibo.fansclub." + screen).putExtra("uid", uid).putExtra("userName", "小红");
	}

	static BaseActivity others(String screen) throws Exception {
		launch(ME);
		return (BaseActivity) open(othersIntent(screen, "1002")).get();
	}

	@Test
	public void othersFansFilterByWhomIFollowAndSwitchToFriends() throws Exception {
		BaseActivity fans = others("OthersFansActivity");
		assertEquals("小红的粉丝", text(fans, R.id.common_title_tv));
		scrollUntil(list(fans), 6);

		filterBy(fans, R.id.checkBox9);
		MyFriendsTest.waitForRows(fans, 2);
		ListView list = list(fans);
		assertTrue(((User) list.getAdapter().getItem(0)).isFollowing());
		assertTrue(((User) list.getAdapter().getItem(1)).isFollowing());

		fans.findViewById(R.id.button_others_friends).performClick();
		Intent intent = shadowOf(fans).getNextStartedActivity();
		assertOpens("com.weibo.fansclub.OthersFriendsActivity", intent);
		assertEquals("1002", intent.getStringExtra("uid"));
		// Switching to the friends list hands over the same uid and finishes the fans screen.
		assertTrue(fans.isFinishing());
	}

	@Test
	public void othersFansRecoverFromOfflineAndFailedCalls() throws Exception {
		launch(ME);
		refreshCompletesOfflineAndOnFailure(pagesOnAfterOffline(othersIntent("OthersFansActivity", "1002")));
	}

	@Test
	public void othersFriendsRecoverFromOfflineAndFailedCalls() throws Exception {
		launch(ME);
		// This recovery run passes MY_UID as the uid, where the other tests use 1002.
		refreshCompletesOfflineAndOnFailure(pagesOnAfterOffline(othersIntent("OthersFriendsActivity", MY_UID)));
	}

	@Test
	public void othersFriendsKeepTheFollowerCountFilter() throws Exception {
		BaseActivity friends = others("OthersFriendsActivity");
		friends.findViewById(R.id.common_title_left_square_btn).performClick();
		Spinner fans = (Spinner) latestDialog().findViewById(R.id.spinner3);
		fans.setSelection(2);
		// Spinner selection callbacks are posted to the main looper, so it is idled before the
		// stored value is read. The test expects position 2 to be saved as -300 under spinnerFans.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-300, prefs().getInt("spinnerFans", 0));
		confirm();

		BaseActivity again = (BaseActivity) open(othersIntent("OthersFriendsActivity", "1002")).get();
		again.findViewById(R.id.common_title_left_square_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A new screen restores position 2 from the saved -300, and opening the dialog leaves the
		// stored value unchanged.
		assertEquals(2, ((Spinner) latestDialog().findViewById(R.id.spinner3)).getSelectedItemPosition());
		assertEquals(-300, prefs().getInt("spinnerFans", 0));
	}

	@Test
	public void othersFriendsListAndSwitchToFans() throws Exception {
		BaseActivity friends = others("OthersFriendsActivity");
		assertEquals("小红的关注", text(friends, R.id.common_title_tv));
		scrollUntil(list(friends), 5);
		// Exactly five rows, so the list stops once the user's friends run out.
		assertEquals(5, list(friends).getAdapter().getCount());

		friends.findViewById(R.id.button_others_fans).performClick();
		Intent intent = shadowOf(friends).getNextStartedActivity();
		assertOpens("com.weibo.fansclub.OthersFansActivity", intent);
		// Switching to fans passes the user name along.
		assertEquals("小红", intent.getStringExtra("userName"));
	}
}
