/*
 * Drives VideoActivity under Robolectric. Each test opens the screen on a site page URL. It then
 * hands the web view the page finish so that page's media is given to a shadowed MediaPlayer, and
 * checks the resulting playback. setUp clears preferences and seeds a saved progress for video 1
 * only. It also registers a create listener, so every shadow player the screen makes is collected
 * in creation order. The tests check the resume position, the player's background, full-screen
 * toggling, the confirm-on-back dialog, and the DLNAService start and stop. The last check is that
 * the progress written on destroy is kept for the next visit.
 */
package com.elretor.bookapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.dlna.service.DLNAService;
import com.android.tedcoder.wkvideoplayer.model.VideoCacheEntity;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.elretor.bookapp.SitePages;
import com.elretor.bookapp.R;
import com.elretor.bookapp.Site;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	/**
	 * Used to read which services the screen started and stopped.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled only by the create listener registered in setUp. Index 0 is taken as the page's
	 * player, so the checks rely on the screen creating its player before any other.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	/**
	 * Media URL of page id 1. It equals the URL in the seeded cache entry, so only this video has
	 * a saved position to resume.
	 */
	private final String video1 = WebUrls.WebHost + "/uploadfile/video/1.mp4";

	@Before
	public void setUp() {
		Site.server();
		// Cleared before the entry below is saved, so that entry is the only stored progress and
		// nothing carries over from earlier tests.
		SharedPeferencesUtils.clear();
		// Registered before any activity is built, so the player created while opening the screen
		// is already captured.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// progress saved when video 1 was left at 5 s
		SharedPeferencesUtils.saveString("cache_video", new Gson().toJson(new VideoCacheEntity(video1, 5000, 60000)));
	}

	@Test
	public void playsPageVideoFromSavedProgressTurnsAndLeavesOnBack() {
		String url = WebUrls.WebHost + "/content/index/type/2/action/video/id/1";
		ActivityController<VideoActivity> screen = open(url, video1);
		VideoActivity a = screen.get();
		// Opening the screen is expected to start DLNAService. getNextStartedService consumes that
		// record, which is why the stop is checked separately later.
		assertEquals(DLNAService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ShadowMediaPlayer played = players.get(0);
		// The raw position is 5000 rather than 0 because the seeded entry names this same URL, so
		// playback resumes at the saved point.
		assertEquals(5000, played.getCurrentPositionRaw());
		SuperVideoPlayer player = a.findViewById(R.id.video_player);
		// A colour of 0 is a fully transparent background on the player's first child. The
		// listening page checks the tingbg image in the same place instead.
		assertEquals(0, ((ColorDrawable) player.getChildAt(0).getBackground()).getColor());

		// The same call toggles: the first turn is expected to request landscape, and the second
		// returns to portrait.
		player.onPageTurn(); // the player's full-screen button
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		player.onPageTurn();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

		// Advancing the main looper 3000 ms moves the shadow player on from 5000 to about 8000.
		// The saved progress is checked against that value below.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS); // 3 s played
		// Back does not leave at once. It shows a confirmation dialog, and only its right-hand
		// button is expected to finish the screen.
		a.findViewById(R.id.ib_back).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("退出后停止播放", ((TextView) ask.findViewById(R.id.tv_msg)).getText().toString());
		TextView ok = ask.findViewById(R.id.btn_right);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		assertTrue(a.isFinishing());
		// The service stop and the saved progress are only checked after the lifecycle has been
		// driven through to destroy.
		screen.pause().stop().destroy();
		assertEquals(DLNAService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		VideoCacheEntity saved = new Gson().fromJson(SharedPeferencesUtils.getString("cache_video", ""), VideoCacheEntity.class);
		assertEquals(video1, saved.cacheVideoUrl);
		// The saved start of 5000 plus the 3000 ms played gives the lower bound of 8000.
		assertTrue(saved.curentProgress >= 8000); // kept for next time
	}

	@Test
	public void playsListeningPageFromStartOnListeningBackground() {
		String audio = WebUrls.WebHost + "/uploadfile/audio/101.mp3";
		SuperVideoPlayer player = open(WebUrls.WebHost + "/content/index/type/3/action/video/id/101", audio).get()
				.findViewById(R.id.video_player);
		// Starts at 0 because the seeded cache entry is for video1, not this audio URL.
		assertEquals(0, players.get(0).getCurrentPositionRaw());
		assertEquals(R.mipmap.tingbg, shadowOf(player.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	/** Opens the screen as HomeFragment does, hands it the page finish, and checks the page's media plays. */
	private ActivityController<VideoActivity> open(String url, String media) {
		// Gives the shadow player 60000 ms of media info for this source so it can prepare and
		// start; without an entry the shadow has nothing to play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class,
				new Intent(app, VideoActivity.class).putExtra("actionurl", url)).setup();
		// Runs the work posted during setup so the web view's first load has been recorded before
		// it is asserted.
		ShadowLooper.idleMainLooper();
		WebView web = screen.get().findViewById(R.id.webvew);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The media source only reaches the player after the page finish, so the data source and
		// STARTED checks must come after this call.
		SitePages.finish(web, url);
		assertEquals(DataSource.toDataSource(media), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		return screen;
	}
}
