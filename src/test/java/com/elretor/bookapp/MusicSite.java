package com.elretor.bookapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.elretor.bookapp.common.ActionIntent;
import com.elretor.bookapp.entities.AudioEntity;
import com.elretor.bookapp.entities.AudioInfo;
import com.elretor.bookapp.entities.AudioListInfo;
import com.elretor.bookapp.server.SiteServer;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.activity.MainActivity;
import com.elretor.bookapp.ui.activity.MusicActivity;
import com.elretor.bookapp.utils.DownLoadUtils;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.widget.musicplayer.MusicPlayerService;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Helpers for the listening tests: a signed-in member on the stand-in, its tracks and files, services bound as the host binds them. */
public final class MusicSite {

	private static final AtomicInteger phones = new AtomicInteger();
	public static final SiteServer server = Site.server();

	private MusicSite() {
	}

	/** Fresh prefs and player/download statics, as a newly started app has them. */
	public static void reset() throws Exception {
		SharedPeferencesUtils.clear();
		ActionIntent.MUSIC_SERVICE = null;
		BaseActivity.IS_SHOW_LL = false;
		java.lang.reflect.Field f = DownLoadUtils.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null); // its DAO belongs to the last test's application
	}

	/** Registers a new user with this membership value for every category, signs the app in; returns the phone. */
	public static String signIn(String member) throws Exception {
		String phone = String.format("1379995%04d", phones.incrementAndGet());
		post("mobile", "mobile", phone, "type", "register");
		Map<?, ?> reply = new Gson().fromJson(post("reg", "mobile", phone, "code", server.lastCode(phone), "password", "123456"), Map.class);
		for (String field : new String[] { "groupid", "levelid", "studyid" }) server.setUserField(phone, field, member);
		SharedPeferencesUtils.saveBoolean("isLogined", true);
		SharedPeferencesUtils.saveString("unique_key", (String) ((Map<?, ?>) reply.get("result")).get("uniquekey"));
		return phone;
	}

	/** POSTs a form to /api/api/NAME and returns the body. */
	public static String post(String name, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) form.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bookapp.host") + "/api/api/" + name).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		return new String(read(c.getInputStream()), "UTF-8");
	}

	/** The first page of a category, as the site lists it. */
	public static List<AudioInfo> tracks(String catId) throws Exception {
		URL url = new URL(System.getProperty("bookapp.host") + "/reader/book?catid=" + catId + "&pagesize=15&page=1");
		return new Gson().fromJson(new String(read(url.openStream()), "UTF-8"), AudioEntity.class).result.list;
	}

	/** The file as the site serves it. */
	public static byte[] bytes(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	private static byte[] read(InputStream in) throws Exception {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	/** Creates the service and lets bindService to it connect with its binder, as the host would. */
	public static <T extends Service> T bindable(Class<T> cls) {
		T service = Robolectric.buildService(cls).create().get();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), service.onBind(null));
		return service;
	}

	/** The player as the audio list opens it, over the main screen, its service bound and the tracks playable. */
	public static MusicActivity player(List<AudioInfo> tracks, int position, boolean canDownload) {
		for (AudioInfo t : tracks) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.audio), new ShadowMediaPlayer.MediaInfo(30000, 0));
		bindable(MusicPlayerService.class);
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class)
				.putExtra("audio_list", new AudioListInfo(tracks, position)).putExtra("can_down_loda", canDownload);
		return Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
	}

	/** Hands every Intent the app started since the last call to this service, as the host would. */
	public static void deliverStarted(Service service) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service.onStartCommand(intent, 0, 1);
		}
	}
}
