/*
 * One loader per process keeps drawables in a map keyed by URL, holding soft references so the
 * garbage collector may drop them under memory pressure. loadDrawable answers from the map at once
 * on a hit; on a miss a new thread downloads and decodes the picture, stores it and posts the
 * callback to the main looper. Every read and write of the map locks it, since loader threads and
 * callers use it together.
 */
package com.dalnobex.ad.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads pictures from URLs on a background thread and keeps them in a memory cache.
 */
public class AsyncImageLoader {
	private static AsyncImageLoader instance;
	private Context context;
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	private AsyncImageLoader(Context context) {
		this.context = context;
	}

	public static synchronized AsyncImageLoader getImgInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, not the caller's, because the singleton outlives any
			// activity or service passed in.
			instance = new AsyncImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the cached drawable, or null and starts loading it; once loaded, the callback runs
	 * on the main thread. A failed load never calls back.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			// A reference whose drawable was collected counts as a miss, so the picture is fetched
			// again.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread() {
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private Drawable loadImageFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap != null) {
				return new BitmapDrawable(context.getResources(), bitmap);
			}
		} catch (Exception e) {
			System.out.println("hel: image load failed: " + url + " " + e);
		}
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
