/*
 * Tests SettingActivity's entries: the account entry (whose target depends on the stored login),
 * clearing the cache after a confirm dialog, help, and about with its back button.
 */
package com.elretor.bookapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() {
		SharedPeferencesUtils.clear();
	}

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Clicks the view and returns the class of the screen it started, taking that intent off the
	 * queue.
	 */
	private String clickAndGetNext(SettingActivity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void infoNeedsLoginElseOpensTheLoginScreen() {
		SettingActivity out = open();
		assertTrue(out.findViewById(R.id.tv_no).isShown());
		assertEquals(WXEntryActivity.class.getName(), clickAndGetNext(out, R.id.rl_info));

		// Being logged in here means only the isLogined flag and a key in preferences; the server
		// is not asked.
		SharedPeferencesUtils.saveBoolean("isLogined", true);
		PromptManager.setUserUniquekey("k5");
		SettingActivity in = open();
		assertEquals(View.INVISIBLE, in.findViewById(R.id.tv_no).getVisibility());
		assertEquals(UserInfoActivity.class.getName(), clickAndGetNext(in, R.id.rl_info));
	}

	@Test
	public void clearCacheEmptiesTheCacheFolderAfterTheDialog() throws Exception {
		SettingActivity activity = open();
		File cache = activity.getExternalCacheDir();
		// Puts a subfolder with a file and a loose file in the cache, so the top level holds two
		// entries.
		new File(cache, "img").mkdirs();
		new FileOutputStream(new File(cache, "img/a.jpg")).close();
		new FileOutputStream(new File(cache, "b.mp3")).close();

		activity.findViewById(R.id.rl_clear).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否清除缓存?", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
		// Only showing the dialog deletes nothing; the files go only on confirm.
		assertEquals(2, cache.list().length);
		dialog.findViewById(R.id.btn_right).performClick();
		// The folder and its subfolder are both removed, not just emptied.
		assertEquals(0, cache.list().length);
	}

	@Test
	public void helpOpensTheHelpPage() {
		SettingActivity activity = open();
		activity.findViewById(R.id.rl_help).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(WebUrls.HELP, intent.getStringExtra("actionurl"));
	}

	@Test
	public void aboutOpensAndItsBackCloses() {
		assertEquals(AboutActivity.class.getName(), clickAndGetNext(open(), R.id.rl_about));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.ib_back).performClick();
		assertTrue(about.isFinishing());
	}
}
