/*
 * Single-name record; its setter lets code build entries by hand.
 */
package com.weibo.sina;

/**
 * 话题（也用来承载 @ 建议里的用户昵称）。
 */
public class Trends {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
