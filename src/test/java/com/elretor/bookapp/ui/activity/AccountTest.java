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

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.Site;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.engine.IThirdLogoutCallBack;
import com.elretor.bookapp.engine.ThirdLoginHelper;
import com.elretor.bookapp.entities.OtherLoginEntity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Login, third-party login, bind phone, register, forget and modify password, each from its screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final SiteServer server = Site.server();

	@Before
	public void clearPrefs() {
		SharedPeferencesUtils.clear();
	}

	@Test
	public void loginWithPhoneAndPassword() {
		String phone = Accounts.register("secret1", "小明");
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		type(login, R.id.et_phone, "123");
		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.btn_login);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_phone, phone);
		click(login, R.id.btn_login);
		Site.until(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(WXEntryActivity.LOGIN_CHANGE, shadowOf(login).getResultCode());
		assertTrue(Accounts.sent(Accounts.LOGIN_STATE_CHANGE));
		assertTrue(PromptManager.isLogined());
		assertEquals(server.user(phone).get("uniquekey"), PromptManager.getUserUniquekey());
		assertEquals("小明", PromptManager.getUserNickname());
	}

	@Test
	public void loginAnswersMarkThePhoneOrThePassword() {
		String phone = Accounts.register("secret1", "n");
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		type(login, R.id.et_pwd, "secret1");
		assertFalse(login.findViewById(R.id.btn_login).isEnabled()); // no phone: the button stays off
		type(login, R.id.et_phone, Accounts.phone());
		click(login, R.id.btn_login);
		toast("该手机号未注册"); // code 2
		assertEquals(View.VISIBLE, visibility(login, R.id.iv_phone_right_hint));
		assertEquals(View.INVISIBLE, visibility(login, R.id.iv_pwd_right_hint));
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, "wrong12");
		click(login, R.id.btn_login);
		toast("密码错误"); // code 3
		assertEquals(View.INVISIBLE, visibility(login, R.id.iv_phone_right_hint));
		assertEquals(View.VISIBLE, visibility(login, R.id.iv_pwd_right_hint));
		assertFalse(login.isFinishing());
		assertFalse(PromptManager.isLogined());
	}

	@Test
	public void thirdPartyLoginCancelledGivesTheButtonsBack() {
		ActivityController<WXEntryActivity> screen = Robolectric.buildActivity(WXEntryActivity.class).setup();
		WXEntryActivity login = screen.get();
		click(login, R.id.iv_qq);
		assertEquals("QQ登录失败", ShadowToast.getTextOfLatestToast());
		click(login, R.id.iv_weibo);
		assertEquals("微博登录失败", ShadowToast.getTextOfLatestToast());
		click(login, R.id.iv_wechat);
		assertFalse(login.findViewById(R.id.iv_wechat).isEnabled());
		Intent answer = shadowOf(login).getNextStartedActivity(); // WeChat opens .wxapi.WXEntryActivity with its answer
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		screen.pause().stop();
		WXEntryActivity wechat = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertTrue(wechat.isFinishing()); // onResp: 微信授权取消
		screen.restart().resume();
		for (int id : new int[] { R.id.iv_qq, R.id.iv_wechat, R.id.iv_weibo }) {
			assertTrue(login.findViewById(id).isEnabled());
		}
		assertFalse(PromptManager.isLogined());
	}

	@Test
	public void weiboLogoutWithoutATokenAnswersFailed() {
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		int[] answer = { -1 };
		new ThirdLoginHelper(login).WeiboLogout(new IThirdLogoutCallBack() {
			@Override
			public void onLogoutSuccessed(int type) {
				answer[0] = 1;
			}

			@Override
			public void onLogoutFailed(int type) {
				answer[0] = 0;
			}
		});
		assertEquals(0, answer[0]);
	}

	@Test
	public void bindPhoneAfterAQqLoginWithoutOne() {
		String openId = "qq-" + Accounts.phone(), phone = Accounts.phone();
		OtherLoginEntity other = Accounts.answer(l -> API.otherLogin(openId, "2", "QQ用户", "http://q.example/h.png", l, 0, OtherLoginEntity.class));
		other.result.openId = openId; // as WXEntryActivity.checkBind hands it on
		Intent open = new Intent().putExtra("user_info", other.result).putExtra("type", "2");
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, open).setup().get();
		type(bind, R.id.et_phone, phone);
		click(bind, R.id.btn_code);
		toast("验证码获取成功");
		type(bind, R.id.et_code, server.lastCode(phone));
		click(bind, R.id.btn_bind);
		Site.until(bind::isFinishing);
		assertEquals("绑定手机号成功", ShadowToast.getTextOfLatestToast());
		Intent main = shadowOf(bind).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(12303, main.getIntExtra("whichpage", 0));
		assertEquals(openId, server.user(phone).get("openId"));
		assertTrue(PromptManager.isLogined());
		assertEquals(server.user(phone).get("uniquekey"), PromptManager.getUserUniquekey());
		assertEquals("QQ用户", PromptManager.getUserNickname());
	}

	@Test
	public void registerThenLogsInToTheMyTab() {
		String phone = Accounts.phone();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TextView code = reg.findViewById(R.id.btn_code);
		type(reg, R.id.et_phone, phone);
		click(reg, R.id.btn_code);
		Site.until(() -> "验证码获取成功".equals(ShadowToast.getTextOfLatestToast()) && code.getText().toString().startsWith("重新发送("));
		assertEquals("重新发送(60)", code.getText().toString());
		assertFalse(code.isEnabled());
		type(reg, R.id.et_code, server.lastCode(phone));
		type(reg, R.id.et_nick, "小红");
		type(reg, R.id.et_pwd, "secret1");
		assertTrue(reg.findViewById(R.id.btn_register).isEnabled());
		click(reg, R.id.btn_register);
		Site.until(reg::isFinishing);
		assertTrue(ShadowToast.showedToast("注册成功,正在登录"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(12303, shadowOf(reg).getNextStartedActivity().getIntExtra("whichpage", 0));
		assertEquals("secret1", server.user(phone).get("password"));
		assertEquals("小红", server.user(phone).get("nickname"));
		assertTrue(PromptManager.isLogined());
		assertEquals(server.user(phone).get("uniquekey"), PromptManager.getUserUniquekey());
	}

	@Test
	public void registerAnswersMarkThePhoneOrTheCode() {
		String taken = Accounts.register("secret1", "n"), phone = Accounts.phone();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TextView code = reg.findViewById(R.id.btn_code);
		type(reg, R.id.et_phone, taken);
		click(reg, R.id.btn_code);
		toast("该手机号已注册"); // code 2
		assertEquals(View.VISIBLE, visibility(reg, R.id.iv_phone_right_hint));
		Site.until(() -> reg.handler.hasMessages(RegisterActivity.TIME) || "重新发送".equals(code.getText().toString())); // its thread has posted the next tick
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the countdown stops
		assertEquals("重新发送", code.getText().toString());
		assertTrue(code.isEnabled());
		type(reg, R.id.et_phone, phone);
		click(reg, R.id.btn_code);
		toast("验证码获取成功");
		type(reg, R.id.et_code, "abcdef");
		type(reg, R.id.et_nick, "n");
		type(reg, R.id.et_pwd, "12345");
		click(reg, R.id.btn_register);
		assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, visibility(reg, R.id.iv_pwd_right_hint));
		type(reg, R.id.et_pwd, "secret1");
		click(reg, R.id.btn_register);
		toast("验证码错误"); // code 4
		assertEquals(View.VISIBLE, visibility(reg, R.id.iv_code_right_hint));
		assertNull(server.user(phone));
	}

	@Test
	public void forgetPasswordSetsANewOne() {
		String phone = Accounts.register("secret1", "n");
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		type(forget, R.id.et_phone, phone);
		click(forget, R.id.btn_code);
		toast("验证码获取成功");
		type(forget, R.id.et_code, server.lastCode(phone));
		type(forget, R.id.et_pwd, "newpass1");
		type(forget, R.id.et_pwd_confirm, "newpass2");
		click(forget, R.id.btn_find);
		assertEquals("密码不一致!", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_pwd_confirm, "newpass1");
		click(forget, R.id.btn_find);
		Site.until(forget::isFinishing);
		assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Accounts.login(phone, "newpass1").code);
		assertEquals(3, Accounts.login(phone, "secret1").code);
	}

	@Test
	public void forgetAnswersMarkThePhoneOrTheCode() {
		String phone = Accounts.register("secret1", "n");
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		int red = forget.getResources().getColor(R.color.red_pressed);
		type(forget, R.id.et_phone, Accounts.phone());
		click(forget, R.id.btn_code);
		toast("该手机号未注册"); // code 2
		assertEquals(red, ((TextView) forget.findViewById(R.id.et_phone)).getCurrentTextColor());
		type(forget, R.id.et_phone, phone);
		type(forget, R.id.et_code, "abcdef");
		type(forget, R.id.et_pwd, "newpass1");
		type(forget, R.id.et_pwd_confirm, "newpass1");
		click(forget, R.id.btn_find);
		Site.until(() -> forget.findViewById(R.id.btn_find).isEnabled()); // code 5: no code was sent
		assertEquals(red, ((TextView) forget.findViewById(R.id.et_code)).getCurrentTextColor());
		assertFalse(forget.isFinishing());
		assertEquals("secret1", server.user(phone).get("password"));
	}

	@Test
	public void modifyPasswordThenLogsInWithIt() {
		String phone = Accounts.register("secret1", "n");
		Accounts.signIn(phone, "secret1");
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		type(modify, R.id.et_pwd_old, "secret1");
		type(modify, R.id.et_pwd_new, "newpass1");
		type(modify, R.id.et_pwd_confirm, "newpass1");
		click(modify, R.id.btn_modify);
		Site.until(modify::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Accounts.login(phone, "newpass1").code);
	}

	@Test
	public void modifyPasswordAnswers() {
		String phone = Accounts.register("secret1", "n");
		Accounts.signIn(phone, "secret1");
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		type(modify, R.id.et_pwd_old, "wrong12");
		type(modify, R.id.et_pwd_new, "newpass1");
		type(modify, R.id.et_pwd_confirm, "newpass1");
		click(modify, R.id.btn_modify);
		toast("原密码错误"); // code 3
		assertEquals(View.VISIBLE, visibility(modify, R.id.iv_pwd_old_right_hint));
		PromptManager.setUserUniquekey("expired");
		type(modify, R.id.et_pwd_old, "secret1");
		click(modify, R.id.btn_modify);
		Site.until(() -> ShadowDialog.getLatestDialog() != null); // code 2
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("登录信息已过期，请重新登录", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
		dialog.findViewById(R.id.btn_sure).performClick();
		assertFalse(PromptManager.isLogined());
		assertEquals("secret1", server.user(phone).get("password"));
	}
}
