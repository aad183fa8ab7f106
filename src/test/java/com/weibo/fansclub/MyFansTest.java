package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.weibo.sina.User;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Job 13: my followers, with the same tools. */
public class MyFansTest extends AppTest {

	@Test
	public void listsMyFollowersAndFollowsTheFilteredOnesBack() throws Exception {
		MyFansActivity fans = fromDashboard(R.id.button_my_fans);
		assertEquals("我的粉丝", text(fans, R.id.common_title_tv));
		scrollUntil(list(fans), 7);

		filterBy(fans, R.id.checkBox2);
		// After filtering with checkBox2, exactly five user rows must remain, not counting
		// footers, and none of them may already be followed.
		MyFriendsTest.waitForRows(fans, 5);
		ListView list = list(fans);
		for (int i = 0; i < 5; i++) {
			assertFalse(((User) list.getAdapter().getItem(i)).isFollowing());
		}

		fans.findViewById(R.id.common_title_right_btn).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.one_click_add).performClick();
		// The confirmation text must name the same five filtered users that the one-click action
		// will follow.
		assertEquals("确定要一键加当前5个筛选结果为关注？", shadowOf((AlertDialog) latestDialog()).getMessage().toString());
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Success is read from the server and not from the list: my friend total must rise
				// from MY_FRIENDS by five.
				return MyFriendsTest.friendsOnServer() == MyFriendsTest.MY_FRIENDS + 5;
			}
		});
	}

	@Test
	public void listRecoversFromOfflineAndFailedCalls() throws Exception {
		launch(ME);
		refreshCompletesOfflineAndOnFailure(pagesOnAfterOffline(new Intent("com.weibo.fansclub.MyFansActivity")));
	}
}
