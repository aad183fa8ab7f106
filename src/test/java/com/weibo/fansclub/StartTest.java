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
}
