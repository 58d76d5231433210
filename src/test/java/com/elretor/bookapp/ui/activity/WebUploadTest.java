package com.elretor.bookapp.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Button;

import com.elretor.bookapp.R;
import com.elretor.bookapp.Site;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.ui.dialog.FileChooserDialog;
import com.elretor.bookapp.utils.PhotoUtils;
import com.elretor.bookapp.utils.SharedPeferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebUploadTest {

	private final List<Uri[]> answers = new ArrayList<>();

	@Test
	public void fileInputTakesPhotoOrGalleryPickAndNullWhenBackedOut() {
		Site.server();
		SharedPeferencesUtils.clear();
		WebActivity.mUploadMessage = null;
		WebActivity.mUploadMessageAbove = null;
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		String url = WebUrls.FEEK_BACK;
		WebActivity a = Robolectric.buildActivity(WebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("actionurl", url)).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		WebView web = a.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		Intent camera = choose(a, web, R.id.btn_one, "拍照");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("file", photo.getScheme());
		assertEquals(PhotoUtils.getInstance(a).getUri(), photo);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertArrayEquals(new Uri[] { photo }, answers.get(0));

		Intent gallery = choose(a, web, R.id.btn_two, "相册");
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[] { picked }, answers.get(1));

		shadowOf(a).receiveResult(choose(a, web, R.id.btn_two, "相册"), Activity.RESULT_CANCELED, null);
		assertNull(answers.get(2));
		assertEquals(3, answers.size());
	}

	/**
	 * The phone's media provider, which the platform (SDK 30+, app target below 30) asks to scan a camera file Uri:
	 * it hands the Uri back, so the camera gets the file Uri as on the phones of the app's era.
	 */
	public static class Media extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The page's file input, as the web view hands it to its chrome client; clicks a button of the dialog it opens. */
	private Intent choose(Activity a, WebView web, int button, String text) {
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FileChooserDialog);
		Button b = dialog.findViewById(button);
		assertEquals(text, b.getText().toString());
		b.performClick();
		return shadowOf(a).getNextStartedActivity();
	}
}
