package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.stay.pull.lib.PullToRefreshListView;
import com.weibo.sina.WeiboItem;
import com.weibo.stubserver.WeiboServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: the stand-in server runs in-process on a free port, the "weibo.server"
 * setting points the SDK stand-in at it, and each test starts from seed data with no login.
 * Screens are reached from the launcher, by the intents the app sends, resolved through the
 * manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final String ME = "小明";
	static final String MY_UID = "1001";

	static WeiboServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new WeiboServer();
			server.start(0);
			System.setProperty("weibo.server", server.url());
		}
		server.reset();
		com.weibo.net.Weibo.SERVER = server.url();
	}

	/** Takes the device off the network, or puts it back on its mobile connection. */
	static void network(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Points the app at a port nobody listens on, so each call fails; the next test's setup undoes it. */
	static void serverUnreachable() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		com.weibo.net.Weibo.SERVER = "http://localhost:" + socket.getLocalPort() + "/2/";
	}

	/** Pulls the list down past its header and lets go, as a user refreshing does. */
	static void pull(PullToRefreshListView pull) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/**
	 * Opens a paged list with its first page held back until the network is off, so the scroll at
	 * that page's end finds no network; back online, scrolling pages on. Returns the screen.
	 */
	static Activity pagesOnAfterOffline(Intent intent) throws Exception {
		Activity screen;
		synchronized (server) {
			screen = open(intent).get();
			network(false);
		}
		final ListView list = list(screen);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				list.scrollListBy(10000);
				return app().getString(R.string.common_net_null).equals(toast());
			}
		});
		network(true);
		list.setSelection(0);
		scrollUntil(list, WeiboServer.PAGE_SIZE + 1);
		return screen;
	}

	/**
	 * Pulls to refresh while the page that scrolling asked for is still on its way (the server is
	 * held); once both answers are in, the list holds each status once, newest first.
	 */
	static void refreshDuringAPageLoadKeepsNewestFirst(Activity screen) throws Exception {
		final PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.weibo_timeline);
		final ListView list = pull.getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() >= WeiboServer.PAGE_SIZE;
			}
		});
		synchronized (server) {
			list.scrollListBy(10000);
			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			pull(pull);
			assertTrue(pull.isRefreshing());
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pull.isRefreshing();
			}
		});
		settle();
		long previous = Long.MAX_VALUE;
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			long id = ((WeiboItem) list.getAdapter().getItem(i)).getId();
			assertTrue("row " + i + " is not older than the one above it", id < previous);
			previous = id;
		}
	}

	/** Pulls to refresh offline, then with the server unreachable: each time the header completes. */
	static void refreshCompletesOfflineAndOnFailure(Activity screen) throws Exception {
		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.weibo_timeline);
		list.getRefreshableView().setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		network(false);
		ShadowToast.reset();
		pull(list);
		assertEquals(app().getString(R.string.common_net_null), toast());
		assertFalse(list.isRefreshing());
		network(true);
		serverUnreachable();
		pull(list);
		assertTrue(list.isRefreshing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !list.isRefreshing();
			}
		});
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("com.fansclub.version_preferences", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds, letting background work finish. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting");
	}

	static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	/** Starts the launcher; with no stored login, answers its sign-in dialog with the account, if any. */
	static HomeActivity launch(String account) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		if (account != null && prefs().getString("token", "").isEmpty()) {
			signIn(account);
		}
		return home;
	}

	static void signIn(final String account) throws Exception {
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(account);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String toast = ShadowToast.getTextOfLatestToast();
				return !prefs().getString("token", "").isEmpty() || (toast != null && toast.startsWith("登录失败"));
			}
		});
	}

	/** Signs in as ME and opens the screen behind the dashboard button. */
	static <T extends Activity> T fromDashboard(int button) throws Exception {
		HomeActivity home = launch(ME);
		home.findViewById(button).performClick();
		return next(home);
	}

	/** Creates the activity that the last intent started from the given one resolves to. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		return (T) open(intent).get();
	}

	static ActivityController<? extends Activity> open(Intent intent) throws Exception {
		String name = app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(name).asSubclass(Activity.class), intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Asks the stand-in server, as the signed-in user, through the SDK stand-in. */
	static org.json.JSONObject api(String call, String... params) throws Exception {
		com.weibo.net.WeiboParameters parameters = new com.weibo.net.WeiboParameters();
		parameters.add("source", com.weibo.net.Weibo.getAppKey());
		for (int i = 0; i < params.length; i += 2) {
			parameters.add(params[i], params[i + 1]);
		}
		return new org.json.JSONObject(com.weibo.net.Weibo.getInstance().request(app(),
				com.weibo.net.Weibo.SERVER + call, parameters, "GET", prefs().getString("token", "")));
	}

	/** Fails if any call reaches the server from me while the app sits; asking costs one call. */
	static void assertNoCallsWhileIdle() throws Exception {
		int remaining = api("account/rate_limit_status.json").getInt("remaining_user_hits");
		settle();
		assertEquals("calls sent while the app sat", remaining - 1,
				api("account/rate_limit_status.json").getInt("remaining_user_hits"));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static ListView list(Activity activity) {
		return ((com.stay.pull.lib.PullToRefreshListView) activity.findViewById(R.id.weibo_timeline))
				.getRefreshableView();
	}

	/** Scrolls the list to its end until it holds at least n rows, as a user paging on would. */
	static void scrollUntil(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				list.scrollListBy(10000);
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() >= n;
			}
		});
	}

	/** Opens the home timeline from the dashboard and pages in all 16 statuses I can see. */
	static ListView fullHomeTimeline() throws Exception {
		ListView list = list(AppTest.<WeiboHomeActivity> fromDashboard(R.id.button_home_timeline));
		scrollUntil(list, 16);
		return list;
	}

	/** Checks one box of a list screen's filter dialog and confirms it. */
	static void filterBy(Activity screen, int checkBox) {
		screen.findViewById(R.id.common_title_left_square_btn).performClick();
		AlertDialog filter = (AlertDialog) latestDialog();
		((android.widget.CheckBox) filter.findViewById(checkBox)).setChecked(true);
		filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Presses the positive button of the dialog on screen. */
	static void confirm() throws Exception {
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void assertOpens(String className, Intent intent) {
		assertEquals(className, app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
	}
}
