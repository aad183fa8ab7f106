/*
 * Read-only comment record holding the text, creation time and author, with fields named as in the
 * API JSON.
 */
package com.weibo.sina;

/**
 * 一条评论，由 Gson 按 API 的字段名解析。
 */
public class Comment {

	private String created_at;
	private String text;
	private User user;

	public String getCreated_at() {
		return created_at;
	}

	public String getText() {
		return text;
	}

	public User getUser() {
		return user;
	}
}
