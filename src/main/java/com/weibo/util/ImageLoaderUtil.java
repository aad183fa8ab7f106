/*
 * Loads an image URL into an ImageView through three layers: a process-wide memory cache, a disk
 * cache under the app cache directory, and a download on a shared pool of three threads. loadImage
 * checks memory on the calling thread and fetch runs on the pool. The result is posted back to the
 * main looper, where the view's tag is compared with the URL before the image is shown.
 */
package com.weibo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台下载图片并缓存到磁盘。列表会复用行，所以调用方先把 url 设为 ImageView 的 tag，
 * 图片到达时只有 tag 仍是这个 url 才显示。
 */
public class ImageLoaderUtil {

	/**
	 * 列表里反复出现的头像和缩略图同时留在内存里。
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		// Entries are sized by bitmap bytes, so the 8 MiB cap counts bytes. For example, a 100x100
		// ARGB_8888 bitmap counts 40,000.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * Static, so every ImageLoaderUtil shares the same three workers and at most three downloads
	 * run at once.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final File cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoaderUtil(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
	}

	/**
	 * 只缓存到磁盘，用于只看一次的大图。
	 */
	public void loadImage(String url, ImageView imageView) {
		loadImage(url, false, imageView);
	}

	/**
	 * @param keepInMemory
	 *            true 时图片也留在内存缓存里：列表的头像和缩略图传 true，查看大图时不传。
	 */
	public void loadImage(final String url, final boolean keepInMemory, final ImageView imageView) {
		// A memory hit is shown at once on the calling thread, but still only if the tag matches.
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			if (url.equals(imageView.getTag())) {
				imageView.setImageBitmap(cached);
			}
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				if (keepInMemory) {
					memoryCache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, because the row may have been reused
						// for another URL during the download.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url) {
		try {
			// URL-encoding turns the URL into one flat file name, so slashes never create
			// subdirectories.
			File file = new File(cacheDir, URLEncoder.encode(url, "UTF-8"));
			if (!file.exists()) {
				cacheDir.mkdirs();
				// The download goes to a .part file that is renamed at the end, so an interrupted
				// download never leaves a partial file under the final name.
				File part = new File(cacheDir, file.getName() + ".part");
				InputStream in = new URL(url).openStream();
				FileOutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				part.renameTo(file);
			}
			// A file that does not decode yields null, which the caller treats as a failure and
			// skips.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
