/*
 * Read-only record for one interface: how many calls it allows per time unit and how many remain.
 */
package com.weibo.sina;

/**
 * 单个接口的频次限制，limit_time_unit 为 HOURS 或 DAYS。
 */
public class Limits {

	private String api;
	private int limit;
	private String limit_time_unit;
	private int remaining_hits;

	public String getApi() {
		return api;
	}

	public int getLimit() {
		return limit;
	}

	public String getLimit_time_unit() {
		return limit_time_unit;
	}

	public int getRemaining_hits() {
		return remaining_hits;
	}
}
