/*
 * Shared helpers. savaBitmap writes a bitmap as JPEG at quality 90, creating parent folders first
 * and only printing the stack trace if writing fails.
 */
package com.weibo.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 界面共用的小工具。
 */
public class Util {

	public Util(Context context) {
	}

	/**
	 * 把图片以 JPEG 格式保存到 path，所在目录不存在时先创建。
	 */
	public void savaBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
