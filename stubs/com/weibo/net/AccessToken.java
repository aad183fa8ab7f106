/*
 * Stand-in for the Weibo SDK's AccessToken: the signed-in user's token and its lifetime.
 */
package com.weibo.net;

public class AccessToken {

	private final String token;
	private final String secret;
	private String expiresIn;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getToken() {
		return token;
	}
}
