// Stand-in for afinal's FinalHttp: GET and form POST over HttpURLConnection on a worker thread, answered on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalHttp");
			thread.setDaemon(true);
			return thread;
		}
	});

	public void get(String url, AjaxCallBack<String> callBack) {
		request(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		request(url, params.toString(), callBack);
	}

	private void request(final String url, final String form, final AjaxCallBack<String> callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String text = null;
				IOException error = null;
				String message = null;
				// Each request is tried once in this stub, and any IOException goes straight to
				// onFailure with code -1, unlike afinal's FinalHttp, which retries a failed
				// request before reporting the failure.
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						if (form != null) {
							conn.setRequestMethod("POST");
							conn.setDoOutput(true);
							conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
							OutputStream out = conn.getOutputStream();
							out.write(form.getBytes("UTF-8"));
							out.close();
						}
						code = conn.getResponseCode();
						message = conn.getResponseMessage();
						if (code >= 200 && code < 300) {
							text = readText(conn.getInputStream());
						}
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					error = e;
					code = -1;
					message = e.toString();
				}
				final int errorNo = code;
				final String body = text;
				final Throwable t = error;
				final String strMsg = message;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (body != null) {
							callBack.onSuccess(body);
						} else {
							callBack.onFailure(t, errorNo, strMsg);
						}
					}
				});
			}
		});
	}

	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
