/*
 * Read-only status record filled from API JSON, holding the text, counts, picture URLs and author.
 * For a repost it also holds the reposted status as another WeiboItem. It is Serializable like
 * User, which it references both ways. WeiboItemWrap carries a background task's outcome.
 */
package com.weibo.sina;

import java.io.Serializable;

/**
 * 一条微博，由 Gson 按 API 的字段名解析；retweeted_status 是它转发的原微博。
 */
public class WeiboItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String idstr;
	private String created_at;
	private String text;
	private String source;
	private User user;
	private int reposts_count;
	private int comments_count;
	private String thumbnail_pic;
	private String bmiddle_pic;
	/**
	 * Recursive field: a repost holds the reposted WeiboItem here.
	 */
	private WeiboItem retweeted_status;

	public long getId() {
		return id;
	}

	public String getIdstr() {
		return idstr;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getText() {
		return text;
	}

	public String getSource() {
		return source;
	}

	public User getUser() {
		return user;
	}

	public int getReposts_count() {
		return reposts_count;
	}

	public int getComments_count() {
		return comments_count;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public WeiboItem getRetweeted_status() {
		return retweeted_status;
	}

	/**
	 * 后台任务的结果：成功时 statusCode 为 -1 且 weiboItem 为返回的微博，服务器报错时 statusCode 为错误码。
	 */
	public static class WeiboItemWrap {
		public WeiboItem weiboItem;
		public int statusCode;
	}
}
