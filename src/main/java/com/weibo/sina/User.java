/*
 * Read-only user record filled from API JSON. It is Serializable, so it can be put into Intents or
 * Bundles. Counts are ints that default to 0, and status nests a WeiboItem.
 */
package com.weibo.sina;

import java.io.Serializable;

/**
 * 微博用户，由 Gson 按 API 的字段名解析。following 与 follow_me 是相对于当前登录用户的关系。
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idstr;
	private String screen_name;
	private String name;
	private String location;
	private String description;
	private String profile_image_url;
	private String avatar_large;
	private String gender;
	private int followers_count;
	private int friends_count;
	private int statuses_count;
	private int favourites_count;
	private boolean verified;
	/**
	 * Starts at -1, not 0, so a user whose data sets no verified_type reads as -1.
	 */
	private int verified_type = -1;
	private String verified_reason;
	private int online_status;
	private boolean following;
	private boolean follow_me;
	/**
	 * WeiboItem also holds a User, so both types must stay Serializable for either to serialize
	 * without error.
	 */
	private WeiboItem status;

	public String getIdstr() {
		return idstr;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public String getGender() {
		return gender;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	public int getFriends_count() {
		return friends_count;
	}

	public int getStatuses_count() {
		return statuses_count;
	}

	public int getFavourites_count() {
		return favourites_count;
	}

	public boolean isVerified() {
		return verified;
	}

	public int getVerified_type() {
		return verified_type;
	}

	public String getVerified_reason() {
		return verified_reason;
	}

	public int getOnline_status() {
		return online_status;
	}

	public boolean isFollowing() {
		return following;
	}

	/**
	 * The only setter on the class; every other field changes only when the object is filled.
	 */
	public void setFollowing(boolean following) {
		this.following = following;
	}

	public boolean isFollow_me() {
		return follow_me;
	}

	public WeiboItem getStatus() {
		return status;
	}
}
