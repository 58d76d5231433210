package com.elretor.bookapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.elretor.bookapp.Site;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.entities.CommonEntity;
import com.elretor.bookapp.entities.LoginEntity;
import com.elretor.bookapp.utils.PromptManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** Set-up and small steps for the account and pay tests: users made on the site stand-in through the app's API. */
final class Accounts {

	static final String LOGIN_STATE_CHANGE = "android.intent.action.login_state_change";
	/**
	 * Seeded from the clock so that separate test runs are unlikely to start at the same number;
	 * the remainder keeps it within seven digits.
	 */
	private static int next = (int) (System.nanoTime() % 10000000);

	private Accounts() {
	}

	/** A phone number not used before in this JVM. */
	static synchronized String phone() {
		// Always eleven digits: "1397" and seven more. After 9999999 the counter wraps to 0000000,
		// giving 13970000000.
		return String.format("1397%07d", next++ % 10000000);
	}

	/** Waits for one API answer: the entity, or "fail ..." on failure. */
	@SuppressWarnings("unchecked")
	static <T> T answer(Consumer<API.ApiListener> call) {
		// A one-slot array because the listener cannot assign a local; null means no answer yet.
		Object[] box = new Object[1];
		call.accept(new API.ApiListener() {
			@Override
			public void onApiSuccess(int requestCode, Object data, String bak) {
				box[0] = data;
			}

			@Override
			public void onApiFail(int requestCode, String bak) {
				// Failure also fills the box, so the wait ends. The unchecked cast then fails only
				// where the caller uses the text as an entity.
				box[0] = "fail " + bak;
			}
		});
		Site.until(() -> box[0] != null);
		return (T) box[0];
	}

	/** Registers a new user on the site with the code it sends; returns the phone. */
	static String register(String pwd, String nick) {
		String phone = phone();
		answer(l -> API.getCode_register(phone, l, 0, CommonEntity.class));
		// The site records the code for this phone only after the code request above has been
		// answered.
		CommonEntity reg = answer(l -> API.register(phone, Site.server().lastCode(phone), pwd, nick, l, 0, CommonEntity.class));
		assertEquals(0, reg.code);
		return phone;
	}

	static LoginEntity login(String phone, String pwd) {
		return answer(l -> API.login(phone, pwd, l, 0, LoginEntity.class));
	}

	/** Logs in and keeps the login as the login screen does. */
	static void signIn(String phone, String pwd) {
		PromptManager.saveLoginInfo(login(phone, pwd));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static void toast(String text) {
		Site.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static boolean sent(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}
}
