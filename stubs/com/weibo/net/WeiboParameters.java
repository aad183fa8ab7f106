/*
 * Stand-in for the Weibo SDK's WeiboParameters: the ordered key/value pairs of one API call.
 */
package com.weibo.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {

	private final List<String> keys = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	void addAll(WeiboParameters other) {
		keys.addAll(other.keys);
		values.addAll(other.values);
	}

	int size() {
		return keys.size();
	}

	String getKey(int i) {
		return keys.get(i);
	}

	String getValue(int i) {
		return values.get(i);
	}

	String getValue(String key) {
		int i = keys.indexOf(key);
		return i < 0 ? null : values.get(i);
	}

	/** The pairs as a query string or urlencoded form body. */
	String encode() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(values.get(i) == null ? "" : values.get(i), "UTF-8"));
		}
		return sb.toString();
	}
}
