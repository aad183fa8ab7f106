/*
 * Checks what the app does with the sign-in when it starts. A known account leaves uid, token and
 * expires_in in the preferences and shows a success toast, and a refused account leaves none of
 * them. A token the server turns down is emptied, so the sign-in dialog comes back when the start
 * screen resumes.
 */
package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void signInStoresTheLogin() throws Exception {
		launch(ME);
		assertEquals(MY_UID, prefs().getString("uid", ""));
		assertFalse(prefs().getString("token", "").isEmpty());
		assertFalse(prefs().getString("expires_in", "").isEmpty());
		assertEquals("登录成功", toast());
	}

	@Test
	public void refusedAccountStoresNothing() throws Exception {
		launch("nobody");
		assertEquals("", prefs().getString("uid", ""));
		assertEquals("", prefs().getString("token", ""));
		assertTrue(toast().startsWith("登录失败"));
	}

	@Test
	public void lostLoginSignsInAgainAtTheNextStart() throws Exception {
		prefs().edit().putString("uid", MY_UID).putString("token", "expired-demo-token").commit();
		org.robolectric.android.controller.ActivityController<HomeActivity> start = org.robolectric.Robolectric
				.buildActivity(HomeActivity.class).setup();
		// With a uid and token already stored, the start screen opens no sign-in dialog.
		assertEquals(null, latestDialog());
		start.get().findViewById(R.id.button_home_timeline).performClick();
		final WeiboHomeActivity home = next(start.get());
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return home.isFinishing();
			}
		});
		// The default "x" separates an emptied token from a removed key: the key must still be
		// there, holding "".
		assertEquals("", prefs().getString("token", "x"));
		start.pause().resume();
		assertEquals("登录微博", org.robolectric.Shadows.shadowOf((android.app.AlertDialog) latestDialog()).getTitle());
	}
}
