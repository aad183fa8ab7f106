/*
 * Tests three helpers under Robolectric. ImageLoaderUtil may only put an image on a view whose tag
 * still names that URL, and it keeps a loaded image in memory for the next view. LocationUtil with
 * no fix gives null and an empty place. HighLightUtil.hightLight colours each match of a pattern.
 */
package com.weibo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/**
	 * Writes a PNG, 10 pixels high and of the given width, into the cache dir and returns its
	 * file: URI. The widths, 11 and 22, later show which picture reached a view.
	 */
	static String picture(String name, int width) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.toURI().toString();
	}

	static int shownWidth(ImageView view) {
		// Gives -1 when no image is set, otherwise the shown bitmap's width.
		return view.getDrawable() == null ? -1 : ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Loads finish on other threads and post their results to the main looper, which Robolectric
	 * only runs when told to. The loop advances it in 20 ms steps and sleeps 10 ms of real time
	 * between them, until the given real time is over.
	 */
	static void idle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	@Test
	public void imageReachesARecycledViewOnlyForItsCurrentUrl() throws Exception {
		String first = picture("first.png", 11);
		String second = picture("second.png", 22);
		ImageLoaderUtil loader = new ImageLoaderUtil(RuntimeEnvironment.getApplication());
		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		row.setTag(first);
		loader.loadImage(first, true, row);
		// The tag is the view's current URL; changing it before the first load ends means the
		// first picture must not be set, so the view stays empty.
		row.setTag(second);
		idle(1000);
		assertNull(row.getDrawable());
		loader.loadImage(second, row);
		idle(1000);
		assertEquals(22, shownWidth(row));

		ImageView other = new ImageView(RuntimeEnvironment.getApplication());
		other.setTag(first);
		// No idling follows, so width 11 can only come from the copy kept by the first load even
		// though it was never shown.
		loader.loadImage(first, true, other);
		assertEquals("kept in memory, shown at once", 11, shownWidth(other));
	}

	@Test
	public void noLocationFixGivesNoLocationAndNoPlace() {
		LocationUtil location = new LocationUtil(RuntimeEnvironment.getApplication());
		// Robolectric provides no location fix, so there is no location, and the place is ""
		// rather than null.
		assertNull(location.getLocation());
		assertEquals("", location.getPlace());
	}

	@Test
	public void highlightsEachMatch() {
		SpannableString text = new SpannableString("#话题# 和 @小明 还有 @小红");
		// The pattern matches "@" plus CJK characters, letters, digits, "_" or "-", stopping at
		// the space. "#话题#" is not matched, which leaves two spans: "@小明" and "@小红".
		HighLightUtil.hightLight(Pattern.compile("@([\u4e00-\u9fa5A-Za-z0-9_-]*)"), text, null);
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(2, spans.length);
		assertEquals("@小明", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
	}
}
