/*
 * Wraps one favorite; getStatus gives the WeiboItem that UserFavoAdapter draws.
 */
package com.weibo.sina;

/**
 * 一条收藏，status 是被收藏的微博。
 */
public class Favorites {

	private WeiboItem status;

	public WeiboItem getStatus() {
		return status;
	}
}
