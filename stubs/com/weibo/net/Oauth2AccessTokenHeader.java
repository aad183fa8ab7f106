/*
 * Stand-in for the Weibo SDK's Oauth2AccessTokenHeader: the "OAuth2 <token>" Authorization header.
 */
package com.weibo.net;

public class Oauth2AccessTokenHeader {

	public String getHeader(String token) {
		return "OAuth2 " + token;
	}
}
