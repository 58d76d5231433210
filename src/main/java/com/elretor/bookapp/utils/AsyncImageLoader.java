/*
 * Downloads an image on the shared network thread pool, then posts the decoded bitmap back to the
 * main thread with the view it was requested for. Any error delivers null instead of a bitmap.
 */
package com.elretor.bookapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elretor.bookapp.engine.ThreadPoolTool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片异步加载：在线程池中下载，在主线程回调
 */
public class AsyncImageLoader {

	private static AsyncImageLoader instance;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread called
	 * loadBitmep.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public static AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * 加载图片，完成后在主线程调用callback.imageLoaded(view, bitmap)，失败时bitmap为null
	 */
	public void loadBitmep(final View view, final String imageUrl, final ImageCallback callback) {
		ThreadPoolTool.netThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view passed in comes back as is, so one callback can serve many
						// views.
						callback.imageLoaded(view, bitmap);
					}
				});
			}
		});
	}

	private Bitmap loadImageFromUrl(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			// 5 s to connect and 10 s to read; exceeding either throws, and the callback gets
			// null.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 1000);
			InputStream in = conn.getInputStream();
			// decodeStream returns null for data that is not an image, which also reaches the
			// callback as null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// The connection is released on every path, success or failure.
				conn.disconnect();
			}
		}
	}

	public interface ImageCallback {
		void imageLoaded(View view, Bitmap bitmap);
	}
}
