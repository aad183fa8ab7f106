/*
 * Stand-in for the Weibo SDK's Weibo class (the real SDK is not available here). It sends the
 * app's calls over real HTTP to the server that the "weibo.server" setting names (the stand-in
 * server in stubs/com/weibo/stubserver on this machine), and plays the sign-in service with a
 * plain dialog that asks that server for a token for an account name.
 */
package com.weibo.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Weibo {

	/** API root, ending with "/2/", from the "weibo.server" setting. */
	public static String SERVER = System.getProperty("weibo.server", "http://localhost:8080/2/");

	private static final String APP_KEY = "fansclub";
	private static final String APP_SECRET = "fansclub-secret";

	private static Weibo instance;

	private AccessToken accessToken;
	private String appKey = APP_KEY;
	private String appSecret = APP_SECRET;
	private String redirectUrl;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	/**
	 * This always gives the fixed "fansclub", even after setupConsumerConfig, which in this stub
	 * only changes the instance's appKey and appSecret. In the SDK, setupConsumerConfig sets the
	 * key that getAppKey returns.
	 */
	public static String getAppKey() {
		return APP_KEY;
	}

	public static String getAppSecret() {
		return APP_SECRET;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** The token string, or null before a token is set. */
	public String getAccessToken() {
		return accessToken == null ? null : accessToken.getToken();
	}

	public void setupConsumerConfig(String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	/**
	 * Sends one API call and returns the answer's body. An error answer, or no answer at all,
	 * throws WeiboException carrying the server's error_code (-1 when there was no answer).
	 */
	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			String token) throws WeiboException {
		try {
			return send(url, params, httpMethod, token);
		} catch (IOException e) {
			throw new WeiboException(String.valueOf(e.getMessage()), -1);
		}
	}

	String send(String url, WeiboParameters params, String httpMethod, String token)
			throws IOException, WeiboException {
		WeiboParameters sent = new WeiboParameters();
		sent.addAll(params);
		String authorization = null;
		if (token != null && Utility.getAuthorization() != null) {
			authorization = Utility.getAuthorization().getHeader(token);
		} else if (token != null) {
			sent.add("access_token", token);
		}
		HttpURLConnection conn;
		if ("GET".equals(httpMethod)) {
			conn = (HttpURLConnection) new URL(url + "?" + sent.encode()).openConnection();
		} else {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
		}
		if (authorization != null) {
			conn.setRequestProperty("Authorization", authorization);
		}
		if (!"GET".equals(httpMethod)) {
			String pic = sent.getValue("pic");
			if (pic != null) {
				String boundary = "----weibo" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				writeMultipart(conn.getOutputStream(), sent, boundary);
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(sent.encode().getBytes("UTF-8"));
				out.close();
			}
		}
		int code = conn.getResponseCode();
		String body = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
		if (code != 200) {
			try {
				JSONObject error = new JSONObject(body);
				throw new WeiboException(error.optString("error"), error.optInt("error_code", code));
			} catch (JSONException e) {
				throw new WeiboException(body, code);
			}
		}
		return body;
	}

	private static void writeMultipart(OutputStream out, WeiboParameters params, String boundary)
			throws IOException {
		for (int i = 0; i < params.size(); i++) {
			String key = params.getKey(i);
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
			if ("pic".equals(key)) {
				File file = new File(params.getValue(i));
				head.append("Content-Disposition: form-data; name=\"pic\"; filename=\"")
						.append(file.getName()).append("\"\r\nContent-Type: image/jpeg\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				FileInputStream in = new FileInputStream(file);
				out.write(readBytes(in));
				in.close();
			} else {
				head.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n")
						.append(params.getValue(i));
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		String text = new String(readBytes(in), "UTF-8");
		in.close();
		return text;
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/**
	 * The sign-in service's stand-in: a dialog asks for the account name, the server gives a token
	 * for a known account, and the listener gets access_token, expires_in and uid, or the refusal.
	 */
	public void authorize(Activity activity, final WeiboDialogListener listener) {
		final EditText account = new EditText(activity);
		account.setHint("帐号");
		final Handler main = new Handler(Looper.getMainLooper());
		new AlertDialog.Builder(activity).setTitle("登录微博").setView(account).setCancelable(false)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final WeiboParameters params = new WeiboParameters();
						params.add("source", appKey);
						params.add("account", account.getText().toString());
						new Thread(new Runnable() {
							@Override
							public void run() {
								Runnable result;
								try {
									JSONObject json = new JSONObject(send(SERVER + "oauth2/access_token",
											params, "POST", null));
									final Bundle values = new Bundle();
									values.putString("access_token", json.getString("access_token"));
									values.putString("expires_in", json.getString("expires_in"));
									values.putString("uid", json.getString("uid"));
									result = new Runnable() {
										@Override
										public void run() {
											listener.onComplete(values);
										}
									};
								} catch (final Exception e) {
									result = new Runnable() {
										@Override
										public void run() {
											listener.onWeiboException(e instanceof WeiboException ? (WeiboException) e
													: new WeiboException(String.valueOf(e.getMessage()), -1));
										}
									};
								}
								main.post(result);
							}
						}).start();
					}
				}).show();
	}
}
