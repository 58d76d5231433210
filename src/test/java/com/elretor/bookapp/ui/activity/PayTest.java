/*
 * Drives the membership screen and the WeChat pay screens against the test site server, one
 * signed-in account per test. Each test builds PayActivity (from a membership choice or from a web
 * order), then opens WXPayEntryActivity with the intent the pay screen started, just as WeChat
 * would answer. The static WXAPIFactory.payAnswer chooses WeChat's reply: 0 paid, -1 failed, -2
 * cancelled. That reply is shared by every test, so it is put back after each one. The server's
 * user fields and the stored "ordersn" show what the app did with each answer.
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
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.Site;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.server.SiteServer;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.WebViewUtils;
import com.elretor.bookapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Membership (UserStateActivity) and WeChat pay (PayActivity, WXPayEntryActivity). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * The site server the app talks to; tests set and read user fields on it directly.
	 */
	private final SiteServer server = Site.server();
	private String phone;

	/**
	 * Runs before each test: it starts from empty preferences, then registers a fresh account and
	 * signs it in, so every test has its own phone number.
	 */
	@Before
	public void signIn() {
		SharedPeferencesUtils.clear();
		phone = Accounts.register("secret1", "小明");
		Accounts.signIn(phone, "secret1");
	}

	/**
	 * payAnswer is static and lives across tests, so a test that set 0 or -1 must not leak it. The
	 * cancelled web-order test never sets it and counts on -2.
	 */
	@After
	public void unpaidAgain() {
		WXAPIFactory.payAnswer = -2;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** WeChat's answer to the screen's pay request, opened as WeChat opens it. */
	private static WXPayEntryActivity wechatAnswers(PayActivity pay) {
		Site.until(() -> shadowOf(pay).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
	}

	/**
	 * Opens the pay screen the way the membership screen does, with only the "pay_mode" extra.
	 */
	private static PayActivity payFromMembership(int payMode) {
		return Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("pay_mode", payMode)).setup().get();
	}

	@Test
	public void membershipCardThenPlanAndPayMethod() {
		// Membership times are in seconds, so the end is one year (86400 * 365 seconds) after the
		// start.
		long now = System.currentTimeMillis() / 1000;
		server.setUserField(phone, "levelid", "2");
		server.setUserField(phone, "starttime", String.valueOf(now));
		server.setUserField(phone, "endtime", String.valueOf(now + 86400 * 365));
		ActivityController<UserStateActivity> screen = Robolectric.buildActivity(UserStateActivity.class).create();
		UserStateActivity state = screen.get();
		assertEquals("小明", text(state, R.id.tv_username));
		// At create time the screen still shows the stored level, so tv_no is visible until the
		// server's answer arrives.
		assertEquals(View.VISIBLE, visibility(state, R.id.tv_no)); // stored: levelid, groupid, studyid all "1"
		screen.start().resume();
		// Resuming fetches the user's state from the server; the test waits until the fetched
		// level "2" has reached PromptManager before it checks the card.
		Site.until(() -> "2".equals(PromptManager.getLevelid()));
		assertEquals(View.INVISIBLE, visibility(state, R.id.tv_no));
		assertTrue(text(state, R.id.tv_vip_ts).startsWith("听书会员 • "));
		assertEquals("非巅峰会员", text(state, R.id.tv_vip_df));

		click(state, R.id.rl_hy3);
		click(state, R.id.btn_vip); // Alipay by default
		// With Alipay the button opens the web pay page, and the plan's type goes in the query,
		// here "?type=3".
		assertEquals(WebViewUtils.switchUrl(WebUrls.PAY) + "?type=3", shadowOf(state).getNextStartedActivity().getStringExtra("actionurl"));
		// Returns to the screen through pause and resume before choosing the second plan.
		screen.pause().resume();
		click(state, R.id.rl_hy2);
		click(state, R.id.rl_wxpay);
		click(state, R.id.btn_vip);
		Intent pay = shadowOf(state).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// Choosing WeChat instead of the web page opens PayActivity, and the plan goes along as
		// the pay_mode number.
		assertEquals(34674321, pay.getIntExtra("pay_mode", 0));
	}

	@Test
	public void wechatPayFromMembershipPaid() throws Exception {
		PayActivity pay = payFromMembership(34674321);
		// rb_tk is checked first, and its yearly price is the one shown.
		assertTrue(((RadioButton) pay.findViewById(R.id.rb_tk)).isChecked());
		assertEquals("收费标准：2380元/年", text(pay, R.id.tv_price));
		click(pay, R.id.rb_sanji);
		type(pay, R.id.et_years, "2");
		// Two years of the 三级 choice come to 5960, so it is billed 2980 a year.
		assertEquals("5960元", text(pay, R.id.tv_money));
		WXAPIFactory.payAnswer = 0;
		click(pay, R.id.btn_pay);
		// The order number is stored only once the request has gone out. Marking it paid on the
		// server before WeChat's answer opens is what lets the site check find a paid order.
		Site.until(() -> shadowOf(pay).peekNextStartedActivity() != null);
		server.markPaid(SharedPeferencesUtils.getString("ordersn", ""));
		WXPayEntryActivity answer = wechatAnswers(pay);
		toast("支付成功");
		assertTrue(Accounts.sent(Accounts.LOGIN_STATE_CHANGE));
		assertTrue(answer.isFinishing());
		assertTrue(pay.isFinishing());
		// Divides the bought span in seconds by one year of seconds; a 730-day span gives 2.
		long years = (Long.parseLong(server.user(phone).get("g_thendtime")) - Long.parseLong(server.user(phone).get("g_thstarttime"))) / (365 * 86400);
		assertEquals(2, years); // bought: 2 years of 进阶三级 (buytype 2, groupid 5)
		assertEquals("2", server.user(phone).get("groupid"));

		// A fresh screen starts again from its default choice, so it bills 2380 and not the 5960
		// just paid.
		PayActivity next = payFromMembership(34674321); // a new screen bills the 二级 it shows
		assertEquals("2380元", text(next, R.id.tv_money));
		click(next, R.id.btn_pay);
		Site.until(() -> shadowOf(next).peekNextStartedActivity() != null);
		// The site's order page must list both orders: the paid one and the new one still waiting.
		try (InputStream orders = new URL(WebViewUtils.switchUrl(WebUrls.MY_ORDER)).openStream()) {
			String page = new String(orders.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("¥5960.0 已支付") && page.contains("¥2380.0 待支付"));
		}
	}

	@Test
	public void wechatPayFromAWebOrderCancelled() {
		// The web page passes its order as JSON, and the screen places it at once without any
		// button, so only WeChat's cancel answer is awaited.
		String order = "{\"price\":\"388\",\"buynum\":\"2\",\"buytype\":\"1\",\"groupid\":\"\",\"type\":\"vip\",\"submit\":\"\\u652f\\u4ed8\"}";
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("order_from", order)).setup().get();
		WXPayEntryActivity answer = wechatAnswers(pay); // ordered at once (pay2)
		assertEquals("微信支付取消", ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());
		assertTrue(pay.isFinishing());
		// The order number is kept even though the pay was cancelled, and the level stays at "1".
		assertFalse(SharedPeferencesUtils.getString("ordersn", "").isEmpty());
		assertEquals("1", server.user(phone).get("levelid"));
	}

	@Test
	public void payAnswers() {
		WXAPIFactory.payAnswer = -1; // WeChat: failed
		PayActivity pay = payFromMembership(34674322);
		click(pay, R.id.btn_pay);
		wechatAnswers(pay);
		assertEquals("微信支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());

		WXAPIFactory.payAnswer = 0; // WeChat says paid, the site's order stays unpaid: re-checked 5 times
		PayActivity again = payFromMembership(34674322);
		// The +1 counts the "获取订单中..." toast shown when the order is placed, so the loop counts
		// only the "支付中" toasts after it.
		int before = ShadowToast.shownToastCount() + 1; // and "获取订单中..."
		click(again, R.id.btn_pay);
		wechatAnswers(again);
		// Each pass waits for one more "支付中" toast, then moves the main looper one second on to
		// the next check. After six of these the screen gives up with "支付异常" and finishes.
		for (int i = 1; i <= 6; i++) {
			int shown = before + i;
			Site.until(() -> ShadowToast.shownToastCount() == shown);
			assertEquals("支付中", ShadowToast.getTextOfLatestToast());
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals("支付异常", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
		assertEquals("1", server.user(phone).get("levelid"));

		PromptManager.setUserUniquekey("expired"); // the order: code 2
		PayActivity stale = payFromMembership(34674322);
		click(stale, R.id.btn_pay);
		// An expired key makes the order request fail with a dialog, and nothing is sent to
		// WeChat.
		Site.until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("登录信息已过期，请重新登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
		assertNull(shadowOf(stale).getNextStartedActivity());
	}
}
