/*
 * Stand-in for the Weibo SDK's Utility: holds the Authorization header the requests carry.
 */
package com.weibo.net;

public class Utility {

	private static Oauth2AccessTokenHeader authorization;

	public static void setAuthorization(Oauth2AccessTokenHeader auth) {
		authorization = auth;
	}

	static Oauth2AccessTokenHeader getAuthorization() {
		return authorization;
	}
}
