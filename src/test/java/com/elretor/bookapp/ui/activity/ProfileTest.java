/*
 * Tests the profile screens (avatar, nickname, logout) and the My tab of MainActivity against the
 * test site server. Each test starts from cleared preferences, and most of them register and sign
 * in a fresh account first. The camera and crop apps are played by the test: it writes a JPEG to
 * the content uri each intent hands out, then feeds back the activity result. Each outcome is
 * checked in three places: the server's user record, the values PromptManager keeps, and the
 * views.
 */
package com.elretor.bookapp.ui.activity;

import static com.elretor.bookapp.ui.activity.Accounts.click;
import static com.elretor.bookapp.ui.activity.Accounts.toast;
import static com.elretor.bookapp.ui.activity.Accounts.type;
import static com.elretor.bookapp.ui.activity.Accounts.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.Site;
import com.elretor.bookapp.server.SiteServer;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/** The profile screens (avatar, nickname, logout) and the My tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private final SiteServer server = Site.server();

	@Before
	public void clearPrefs() {
		SharedPeferencesUtils.clear();
	}

	/**
	 * Registers with the given nickname and signs in, and returns the new phone number that server
	 * lookups need.
	 */
	private static String signedIn(String nick) {
		String phone = Accounts.register("secret1", nick);
		Accounts.signIn(phone, "secret1");
		return phone;
	}

	/**
	 * Takes the next started intent off the queue, so two calls in a row see two different
	 * launches.
	 */
	private static String nextClass(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
		String phone = signedIn("小明");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("小明", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
		click(info, R.id.rl_photo);
		// btn_one in the chooser dialog is the camera choice.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick(); // 拍照
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes an 80x60 photo where the camera intent says to, before the result is delivered,
		// because the screen reads that file when the result arrives.
		writeJpeg(info, camera.intent, 80, 60); // the camera's photo
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop must read the very uri the camera wrote to.
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
		writeJpeg(info, crop.intent, 50, 50); // the crop
		// A crop result of RESULT_OK with an empty intent is enough; the cropped picture is read
		// from the uri and not from the result.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		toast("头像修改成功");
		// After the upload the server and the stored login hold the same head url.
		assertTrue(server.user(phone).get("headurl").contains("/uploadfile/head/"));
		assertEquals(server.user(phone).get("headurl"), PromptManager.getUserHeadurl());

		click(info, R.id.rl_photo); // again, and the user backs out of the camera
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
		// A cancelled camera result must not start a crop of the previous photo.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(info).getNextStartedActivityForResult()); // the last photo is not cropped again
	}

	/** What the camera or the crop does with the content uri it is handed to write. */
	private static void writeJpeg(Activity a, Intent writer, int width, int height) throws Exception {
		Uri out = writer.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", out.getScheme());
		assertTrue((writer.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		try (OutputStream stream = a.getContentResolver().openOutputStream(out)) {
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", stream);
		}
	}

	@Test
	public void nicknameChangesOnItsScreen() {
		String phone = signedIn("小明");
		ActivityController<UserInfoActivity> infoScreen = Robolectric.buildActivity(UserInfoActivity.class).setup();
		click(infoScreen.get(), R.id.rl_name);
		Intent open = shadowOf(infoScreen.get()).getNextStartedActivity();
		ModifyUserInfoActivity edit = Robolectric.buildActivity(ModifyUserInfoActivity.class, open).setup().get();
		assertEquals("小明", ((TextView) edit.findViewById(R.id.et)).getText().toString());
		// Saving the unchanged name is refused before any request is sent.
		click(edit, R.id.btn_save);
		assertEquals("昵称未更改", ShadowToast.getTextOfLatestToast());
		// A single space counts as empty, so the text must be trimmed before the check.
		type(edit, R.id.et, " ");
		click(edit, R.id.btn_save);
		assertEquals("内容为空！", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et, "小刚");
		click(edit, R.id.btn_save);
		// The save is asynchronous; the screen finishes only after the server accepted it.
		Site.until(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小刚", PromptManager.getUserNickname());
		assertEquals("小刚", server.user(phone).get("nickname"));
		// The info screen picks up the new name on resume, from the stored login.
		infoScreen.pause().resume();
		assertEquals("小刚", ((TextView) infoScreen.get().findViewById(R.id.tv_name)).getText().toString());
		click(infoScreen.get(), R.id.rl_name); // again: the new name is the one to change
		edit = Robolectric.buildActivity(ModifyUserInfoActivity.class, shadowOf(infoScreen.get()).getNextStartedActivity()).setup().get();
		assertEquals("小刚", ((TextView) edit.findViewById(R.id.et)).getText().toString());
		type(edit, R.id.et, "小明");
		click(edit, R.id.btn_save);
		Site.until(edit::isFinishing);
		assertEquals("小明", server.user(phone).get("nickname"));
	}

	@Test
	public void logoutClearsTheStoredLoginButTheVersion() {
		String phone = signedIn("小明");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// Logout is sent to the server, and the screen finishes only when it succeeds.
		click(info, R.id.btn_logout);
		Site.until(info::isFinishing);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(PromptManager.isLogined());
		assertEquals("", PromptManager.getUserUniquekey());
		assertEquals("", PromptManager.getUserNickname());
		// Every stored login value is cleared except "version".
		assertEquals("2.1.0", SharedPeferencesUtils.getString("version", ""));
		// The server drops the key too, so it no longer signs anything in.
		assertEquals("", server.user(phone).get("uniquekey"));
		assertTrue(Accounts.sent(Accounts.LOGIN_STATE_CHANGE));
		Intent main = shadowOf(info).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// After logout MainActivity opens with whichpage 12301.
		assertEquals(12301, main.getIntExtra("whichpage", 0));
	}

	@Test
	public void logoutThatFailsTakesTheLoadingDialogDown() {
		signedIn("小明");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// While down is set the server fails each request. The finally block clears it even when
		// an assertion fails, so later requests are not refused.
		server.down = true;
		try {
			click(info, R.id.btn_logout);
			// The loading dialog is up while the failing request is in flight.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			toast("退出失败");
		} finally {
			server.down = false;
		}
		// After the failure the dialog is gone and the button works again, and the user is still
		// logged in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(info.findViewById(R.id.btn_logout).isEnabled());
		assertTrue(PromptManager.isLogined());
	}

	@Test
	public void myTabShowsTheLoginButtonThenTheStoredLogin() {
		// whichpage 12303 opens MainActivity on the tab under test here.
		ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("whichpage", 12303)).setup();
		MainActivity main = tab.get();
		assertEquals(View.VISIBLE, visibility(main, R.id.btn_login));
		assertEquals(View.INVISIBLE, visibility(main, R.id.tv_name));
		click(main, R.id.tv_state);
		// When no one is logged in, tv_state leads to WXEntryActivity.
		assertEquals(WXEntryActivity.class.getName(), nextClass(main));

		String phone = Accounts.register("secret1", "小明");
		// Level "2" is set on the server before signing in, so the sign-in stores it.
		server.setUserField(phone, "levelid", "2");
		Accounts.signIn(phone, "secret1");
		tab.pause().resume();
		assertEquals(View.INVISIBLE, visibility(main, R.id.btn_login));
		assertEquals("小明", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		ImageView ts = main.findViewById(R.id.iv_vip_ts), tk = main.findViewById(R.id.iv_vip_tk);
		// Level 2 shows the 听书 badge and the disabled 课程 badge.
		assertEquals(R.mipmap.icon_vip_ts, shadowOf(ts.getDrawable()).getCreatedFromResId());
		assertEquals(R.mipmap.icon_vip_kc_disabled, shadowOf(tk.getDrawable()).getCreatedFromResId());
		click(main, R.id.tv_state);
		assertEquals(UserStateActivity.class.getName(), nextClass(main));
	}

	@Test
	public void myTabExpiredKeyBringsTheDialogAndALocalLogout() {
		// The login is written straight into preferences, with a key the server treats as expired.
		SharedPeferencesUtils.saveBoolean("isLogined", true);
		SharedPeferencesUtils.saveString("unique_key", "expired");
		SharedPeferencesUtils.saveString("nick_name", "小明");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("whichpage", 12303)).setup().get();
		// The stored nickname is shown at once, before the server answers.
		assertEquals(View.VISIBLE, visibility(main, R.id.tv_name));
		Site.until(() -> ShadowDialog.getLatestDialog() != null); // getUserInfo: code 2
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("登录信息已过期，请重新登录", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
		// Confirming the dialog logs out locally: the stored login is cleared except "version",
		// the change is broadcast, and the tab flips back to the login button.
		dialog.findViewById(R.id.btn_sure).performClick();
		assertFalse(PromptManager.isLogined());
		assertEquals("", PromptManager.getUserUniquekey());
		assertEquals("2.1.0", SharedPeferencesUtils.getString("version", ""));
		assertTrue(Accounts.sent(Accounts.LOGIN_STATE_CHANGE));
		assertEquals(View.VISIBLE, visibility(main, R.id.btn_login));
		assertEquals(View.INVISIBLE, visibility(main, R.id.tv_name));
	}
}
