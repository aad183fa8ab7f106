/*
 * Drives the status editor opened with type 1 (comment) or type 2 (repost) on status 10014,
 * toggling the same-time box. Each test then reads the server back through api to see what was
 * posted. editor builds the intent, sets the box and text, and sends through NewWeiboTest helpers.
 * commentsOnStatus lists page 1 of that status's comments.
 */
package com.weibo.fansclub;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 6 and 7: the editor as the detail screen opens it for a comment (type 1) or repost (type 2). */
public class CommentRepostTest extends AppTest {

	static final String STATUS_ID = "10014";

	/**
	 * The box is set before the text and the send, so the send sees it; both tests pass an empty
	 * status.
	 */
	static NewWeiboActivity editor(int type, String status, boolean sameTime, String text) throws Exception {
		NewWeiboActivity editor = NewWeiboTest.editor(new Intent("com.weibo.fansclub.NewWeiboActivity")
				.putExtra("type", type).putExtra("id", STATUS_ID).putExtra("status", status));
		((CheckBox) editor.findViewById(R.id.rb_comment_sametime)).setChecked(sameTime);
		NewWeiboTest.content(editor).setText(text);
		NewWeiboTest.send(editor);
		return editor;
	}

	static JSONArray commentsOnStatus() throws Exception {
		return api("comments/show.json", "id", STATUS_ID, "page", "1").getJSONArray("comments");
	}

	@Test
	public void commentsAndAlsoRepostsWhenChecked() throws Exception {
		NewWeiboActivity editor = editor(1, "", false, "说得好");
		assertEquals("同时发一条微博", text(editor, R.id.tv_extra_feature_desc));
		assertEquals("微博评论成功", toast());
		assertEquals("说得好", commentsOnStatus().getJSONObject(0).getString("text"));
		// Still 2 statuses of mine means the unchecked comment posted no status.
		assertEquals(2, api("statuses/user_timeline.json", "uid", MY_UID).getInt("total_number"));

		// With the box checked, the same comment also reposts: my newest status quotes 10014, and
		// the comment list starts with the same text.
		editor(1, "", true, "转给大家");
		JSONObject repost = NewWeiboTest.latestOfMine();
		assertEquals("转给大家", repost.getString("text"));
		assertEquals(STATUS_ID, repost.getJSONObject("retweeted_status").getString("idstr"));
		assertEquals("转给大家", commentsOnStatus().getJSONObject(0).getString("text"));
	}

	@Test
	public void repostsAndAlsoCommentsWhenChecked() throws Exception {
		NewWeiboActivity editor = editor(2, "", false, "转发一下");
		assertEquals("同时作为评论发布", text(editor, R.id.tv_extra_feature_desc));
		assertEquals("微博转发成功", toast());
		assertEquals(STATUS_ID, NewWeiboTest.latestOfMine().getJSONObject("retweeted_status").getString("idstr"));
		// Two comments after the unchecked repost means it added none.
		assertEquals(2, commentsOnStatus().length());

		editor(2, "", true, "也评论");
		assertEquals("也评论", commentsOnStatus().getJSONObject(0).getString("text"));
		// Two reposts in total: the unchecked one and this one.
		assertEquals(2, api("statuses/show.json", "id", STATUS_ID).getInt("reposts_count"));
	}
}
