/*
 * Checks the web page's file input in WebActivity from request to answer. choose passes
 * onShowFileChooser a callback that appends each answer to answers, clicks a button in the
 * FileChooserDialog that opens, and returns the activity it started. The test then delivers that
 * activity's result and reads the Uri array the callback got. A photo answers with the camera's
 * output Uri and its bytes, a gallery pick answers with the picked Uri, and a cancelled pick
 * answers with null.
 */
package com.elretor.bookapp.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Button;

import com.elretor.bookapp.R;
import com.elretor.bookapp.Site;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.ui.dialog.FileChooserDialog;
import com.elretor.bookapp.utils.SharedPeferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebUploadTest {

	/**
	 * One entry per answered chooser, in order; a null entry records a cancelled choice.
	 */
	private final List<Uri[]> answers = new ArrayList<>();

	@Test
	public void fileInputTakesPhotoOrGalleryPickAndNullWhenBackedOut() throws Exception {
		Site.server();
		SharedPeferencesUtils.clear();
		// Both upload callbacks are static, so they are reset first so that a callback left by
		// another test cannot take this test's results.
		WebActivity.mUploadMessage = null;
		WebActivity.mUploadMessageAbove = null;
		String url = WebUrls.FEEK_BACK;
		WebActivity a = Robolectric.buildActivity(WebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("actionurl", url)).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		WebView web = a.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		Intent camera = choose(a, web, R.id.btn_one, "拍照");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera gets a content Uri to write into, plus the write-permission grant it needs to
		// do so.
		assertEquals("content", photo.getScheme());
		assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		// Any bytes would do; the test only checks that the same bytes come back through the
		// answered Uri.
		byte[] picture = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		try (OutputStream out = a.getContentResolver().openOutputStream(photo)) { // the camera writes its picture
			out.write(picture);
		}
		// No data intent is returned, so the answer must come from the output Uri handed to the
		// camera.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, answers.get(0).length);
		try (InputStream in = a.getContentResolver().openInputStream(answers.get(0)[0])) {
			assertArrayEquals(picture, in.readAllBytes());
		}

		Intent gallery = choose(a, web, R.id.btn_two, "相册");
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// For a gallery pick, the answer is the Uri carried in the result's data.
		assertArrayEquals(new Uri[] { picked }, answers.get(1));

		// A cancelled pick still answers, with null. There must be exactly three answers, so no
		// chooser was answered twice.
		shadowOf(a).receiveResult(choose(a, web, R.id.btn_two, "相册"), Activity.RESULT_CANCELED, null);
		assertNull(answers.get(2));
		assertEquals(3, answers.size());
	}

	/** The page's file input, as the web view hands it to its chrome client; clicks a button of the dialog it opens. */
	private Intent choose(Activity a, WebView web, int button, String text) {
		// True means the activity took charge of the chooser and will answer through the callback
		// later.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FileChooserDialog);
		Button b = dialog.findViewById(button);
		assertEquals(text, b.getText().toString());
		b.performClick();
		return shadowOf(a).getNextStartedActivity();
	}
}
