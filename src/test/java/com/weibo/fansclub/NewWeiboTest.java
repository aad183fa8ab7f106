/*
 * Tests the status editor end to end. This covers unit counting and limits, clearing the text,
 * inserting a location, and attaching a picture from the camera, a file or a content provider. It
 * also covers @-mention and topic suggestions. Each test opens the editor logged in, and send
 * waits for the editor to finish. latestOfMine then reads the user's newest status from the stub
 * API to check what the server stored. Gallery and writeJpeg supply real JPEG data so the upload
 * path has an image to read.
 */
package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

public class NewWeiboTest extends AppTest {

	/** Opens the editor as the home timeline's "发微博" does, or with extras for type 1 and 2. */
	static NewWeiboActivity editor(Intent intent) throws Exception {
		// The editor is opened by intent, so the login is set up first.
		launch(ME);
		return (NewWeiboActivity) open(intent).get();
	}

	static NewWeiboActivity compose() throws Exception {
		return editor(new Intent("com.weibo.fansclub.NewWeiboActivity"));
	}

	static EditText content(Activity editor) {
		return (EditText) editor.findViewById(R.id.etIntro);
	}

	/**
	 * Finishing is taken as the sign that sending completed. Reading latestOfMine before that
	 * could return an older status.
	 */
	static void send(final NewWeiboActivity editor) throws Exception {
		editor.findViewById(R.id.common_title_right_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
	}

	static JSONObject latestOfMine() throws Exception {
		// These tests take entry 0 of my user_timeline as the status just sent.
		return api("statuses/user_timeline.json", "uid", MY_UID).getJSONArray("statuses").getJSONObject(0);
	}

	@Test
	public void sendsTextAndCountsUnits() throws Exception {
		NewWeiboActivity editor = compose();
		content(editor).setText("abc中文");
		// Worked count: 140 - 136 = 4 units used. Each Chinese character is one unit, as the
		// 141-character case below shows, so the two Chinese characters use 2 and the three Latin
		// letters share the other 2.
		assertEquals("136", text(editor, R.id.tv_text_limit));
		send(editor);
		assertEquals("微博发送成功", toast());
		assertEquals("abc中文", latestOfMine().getString("text"));
	}

	@Test
	public void emptyAndOverLongTextAreRefused() throws Exception {
		NewWeiboActivity editor = compose();
		editor.findViewById(R.id.common_title_right_btn).performClick();
		assertEquals("微博内容不能为空！", toast());
		StringBuilder text = new StringBuilder();
		// 141 one-unit characters overshoot the 140 limit by one, so the counter must read -1 and
		// the send button be disabled.
		for (int i = 0; i < 141; i++) {
			text.append('字');
		}
		content(editor).setText(text);
		assertEquals("-1", text(editor, R.id.tv_text_limit));
		assertFalse(editor.findViewById(R.id.common_title_right_btn).isEnabled());
		// performClick runs the click listener even on a disabled view, so this checks the
		// editor's own length rule. It must toast and keep the editor open.
		editor.findViewById(R.id.common_title_right_btn).performClick();
		assertEquals("输入文字超过140字限制，请重新编辑！", toast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void clearsTheTextAfterConfirming() throws Exception {
		NewWeiboActivity editor = compose();
		content(editor).setText("要删掉");
		// Tapping the counter area only asks for confirmation; the text is cleared after confirm.
		editor.findViewById(R.id.ll_text_limit_unit).performClick();
		confirm();
		assertEquals("", content(editor).getText().toString());
	}

	@Test
	public void insertsTheLocationAndSendsItsCoordinates() throws Exception {
		// Permission, an enabled GPS provider and a last known fix are all set before the editor
		// opens, so its location lookup can be answered by the shadow LocationManager.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.9);
		location.setLongitude(116.4);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "北京市海淀区");
		final NewWeiboActivity editor = compose();
		// The editor's geocoder is read by reflection so its shadow can return the single address.
		// The editor then inserts "我在：" followed by that address line.
		Geocoder geocoder = ReflectionHelpers.getField(editor.locationUtil, "geocoder");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
		editor.findViewById(R.id.ib_insert_location).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content(editor).getText().toString().equals("我在：北京市海淀区");
			}
		});
		assertEquals("北京市海淀区", text(editor, R.id.tv_location));
		send(editor);
		JSONObject geo = latestOfMine().getJSONObject("geo");
		// The sent status stores latitude first and longitude second, each matched within 0.001.
		assertEquals(39.9, geo.getJSONArray("coordinates").getDouble(0), 0.001);
		assertEquals(116.4, geo.getJSONArray("coordinates").getDouble(1), 0.001);
	}

	@Test
	public void uploadsAPictureFromTheCamera() throws Exception {
		final NewWeiboActivity editor = compose();
		// Storage is mounted and PHOTO_DIR created before the camera is chosen. writeJpeg below
		// can only open its file if that file's directory exists.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((File) ReflectionHelpers.getStaticField(NewWeiboActivity.class, "PHOTO_DIR")).mkdirs();
		editor.findViewById(R.id.ib_insert_pic).performClick();
		AlertDialog choice = (AlertDialog) latestDialog();
		// Position 0 in the picture chooser is the camera; the gallery tests use position 1.
		choice.getListView().performItemClick(null, 0, 0);
		Intent camera = shadowOf(editor).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera: it writes a JPEG to the output path the editor asked for. It
		// then returns RESULT_OK with an empty intent, because the path already travelled in
		// EXTRA_OUTPUT.
		writeJpeg(new File(output.getPath()));
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// With no text typed, attaching a picture fills in "分享图片".
		assertEquals("分享图片", content(editor).getText().toString());
		send(editor);
		JSONObject status = latestOfMine();
		assertEquals("分享图片", status.getString("text"));
		assertTrue(status.getString("thumbnail_pic").startsWith("http://"));
	}

	@Test
	public void uploadsAPictureFromTheGallery() throws Exception {
		final NewWeiboActivity editor = compose();
		content(editor).setText("相册里的图");
		editor.findViewById(R.id.ib_insert_pic).performClick();
		((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
		Intent gallery = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picture = new File(app().getCacheDir(), "gallery.jpg");
		writeJpeg(picture);
		// The gallery result carries a file: URI. The text typed before choosing the picture is
		// kept.
		shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		send(editor);
		JSONObject status = latestOfMine();
		assertEquals("相册里的图", status.getString("text"));
		// bmiddle_pic on the stored status shows that the server received the picture.
		assertTrue(status.has("bmiddle_pic"));
	}

	/** A gallery whose rows hold an id and a name before the path, so only the path column is the path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Path of the JPEG that the single row points to; it must be set before the provider is
		 * queried.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection
					: new String[] { "_id", "_display_name", MediaStore.Images.Media.DATA });
			MatrixCursor.RowBuilder row = cursor.newRow();
			// RowBuilder.add by column name skips columns missing from the projection. A caller
			// asking only for DATA therefore gets a one-column row holding the path.
			row.add("_id", 1).add("_display_name", new File(path).getName()).add(MediaStore.Images.Media.DATA, path);
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Only query and getType take part in these tests; the write methods change nothing.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void uploadsAPictureFromAGalleryProvider() throws Exception {
		final NewWeiboActivity editor = compose();
		File picture = new File(app().getCacheDir(), "provided.jpg");
		writeJpeg(picture);
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		editor.findViewById(R.id.ib_insert_pic).performClick();
		((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
		Intent gallery = shadowOf(editor).getNextStartedActivity();
		shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/images/1")));
		assertEquals("分享图片", content(editor).getText().toString());
		send(editor);
		assertTrue(latestOfMine().has("bmiddle_pic"));
	}

	static void writeJpeg(File file) throws Exception {
		// A 40x30 bitmap of one colour, compressed at quality 90, gives a small but valid JPEG for
		// the upload paths.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void suggestsFriendsForAtAndTopicsForHash() throws Exception {
		final NewWeiboActivity editor = compose();
		final ListView suggestions = (ListView) editor.findViewById(R.id.lvSuggestionRecent);
		editor.findViewById(R.id.ib_insert_at).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return suggestions.getAdapter().getCount() > 0;
			}
		});
		// Row 0's view is built through getView and read as a TextView to get the suggestion's
		// displayed name.
		String name = ((TextView) suggestions.getAdapter().getView(0, null, suggestions)).getText().toString();
		assertEquals("摄影师K", name);
		suggestions.performItemClick(null, 0, 0);
		// Picking a friend inserts "@", the name and a trailing space.
		assertEquals("@摄影师K ", content(editor).getText().toString());

		editor.findViewById(R.id.ib_insert_topic).performClick();
		// This waits on visibility because the adapter already held mention rows, so a count check
		// could pass before the topics arrive.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return suggestions.getVisibility() == android.view.View.VISIBLE;
			}
		});
		String topic = ((TextView) suggestions.getAdapter().getView(0, null, suggestions)).getText().toString();
		suggestions.performItemClick(null, 0, 0);
		// The chosen topic is wrapped in "#" and appended right after the mention's trailing
		// space.
		assertEquals("@摄影师K #" + topic + "#", content(editor).getText().toString());
	}
}
