package com.weibo.fansclub;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;

/**
 * Not a test: starts the app under Robolectric against the in-process stand-in server and prints
 * what its first screen shows. Run it with the README's start command; -Daccount picks the
 * account the sign-in dialog is answered with.
 */
public class RunApp extends AppTest {

	@Test
	public void run() throws Exception {
		HomeActivity home = launch(null);
		AlertDialog dialog = (AlertDialog) latestDialog();
		System.out.println("Screen: " + text(home, R.id.common_title_tv));
		System.out.println("Dialog: " + Shadows.shadowOf(dialog).getTitle());
		signIn(System.getProperty("account", ME));
		System.out.println("Toast: " + toast());
		System.out.println("Stored uid: " + prefs().getString("uid", ""));
		print((ViewGroup) home.findViewById(android.R.id.content));
	}

	static void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
				System.out.println("  [" + ((TextView) child).getText() + "]");
			} else if (child instanceof ViewGroup) {
				print((ViewGroup) child);
			}
		}
	}
}
