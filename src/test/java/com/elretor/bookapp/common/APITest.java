package com.elretor.bookapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elretor.bookapp.Site;
import com.elretor.bookapp.entities.CommonEntity;
import com.elretor.bookapp.entities.LoginEntity;
import com.elretor.bookapp.server.SiteServer;
import com.elretor.bookapp.utils.SharedPeferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APITest {

	/** What the API called back. */
	static class Answer implements API.ApiListener<Object> {
		Integer code;
		Object data;
		String bak;
		boolean failed;

		@Override
		public void onApiSuccess(int requestCode, Object data, String bak) {
			this.code = requestCode;
			this.data = data;
			this.bak = bak;
		}

		@Override
		public void onApiFail(int requestCode, String bak) {
			this.code = requestCode;
			this.bak = bak;
			this.failed = true;
		}
	}

	private SiteServer server;

	@Before
	public void setUp() {
		server = Site.server();
		SharedPeferencesUtils.clear();
	}

	private Answer await(Answer a) {
		Site.until(() -> a.code != null);
		return a;
	}

	@Test
	public void callsReachTheSiteOfTheHostSetting() {
		Answer sent = new Answer();
		API.getCode_register("13609209201", sent, 1, CommonEntity.class);
		assertEquals(1, (int) await(sent).code);
		assertEquals(0, ((CommonEntity) sent.data).code);
		assertTrue(sent.bak.contains("验证码已发送"));
		assertNotNull(server.lastCode("13609209201"));

		Answer unknown = new Answer();
		API.getUserInfo("no-such-key", unknown, 2, LoginEntity.class);
		assertEquals(2, ((LoginEntity) await(unknown).data).code);
	}

	@Test
	public void aReplyTheClassCannotHoldReachesOnApiFail() {
		Answer unparseable = new Answer();
		API.getUserInfo("no-such-key", unparseable, 3, String.class);
		assertEquals(3, (int) await(unparseable).code);
		assertTrue(unparseable.failed);
		assertTrue(unparseable.bak.contains("\"code\":2"));
	}
}
