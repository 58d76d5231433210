package com.elretor.bookapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elretor.bookapp.server.SiteServer;

import java.net.URI;
import java.util.function.BooleanSupplier;

/** Test helpers: the site stand-in on the port of bookapp.host, and waiting for answers from worker threads. */
public final class Site {

	private Site() {
	}

	public static SiteServer server() {
		return SiteServer.start(URI.create(System.getProperty("bookapp.host")).getPort());
	}

	/** Idles the main looper until the condition holds, as answers arrive from worker threads. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
