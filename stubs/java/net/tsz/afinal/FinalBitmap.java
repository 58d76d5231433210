// Stand-in for afinal's FinalBitmap: loads an image URL on a worker thread and shows it in the view on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalBitmap");
			thread.setDaemon(true);
			return thread;
		}
	});

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(final View view, final String url) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					return;
				}
				if (bitmap == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(bitmap);
						} else {
							view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
						}
					}
				});
			}
		});
	}
}
