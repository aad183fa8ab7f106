/*
 * Plain holder with getters only; no code here sets its fields, so they are filled from JSON by
 * field name.
 */
package com.weibo.sina;

import java.util.ArrayList;
import java.util.List;

/**
 * account/rate_limit_status 的结果：各接口的频次限制和用户整体的剩余次数。
 */
public class ApiRate {

	/**
	 * Starts as an empty list, so it reads empty rather than null when no value replaces it.
	 */
	private List<Limits> api_rate_limits = new ArrayList<Limits>();
	private int user_limit;
	private int remaining_user_hits;

	public List<Limits> getApi_rate_limits() {
		return api_rate_limits;
	}

	public int getUser_limit() {
		return user_limit;
	}

	public int getRemaining_user_hits() {
		return remaining_user_hits;
	}
}
