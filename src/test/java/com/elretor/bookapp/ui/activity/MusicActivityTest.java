/*
 * Drives MusicActivity and MusicPlayerService together in Robolectric, with ShadowMediaPlayer
 * media info registered for track URLs so that playback, seeking and track ends run on the
 * looper's clock. The first test follows one session from start to finish. The player binds to the
 * service, plays, pauses, skips and seeks, and the floating bar on MainActivity and on a later
 * WebActivity tracks the play state until its close button stops the service. The other tests
 * cover pressing play after the last track ends, and starting a track after the service was
 * stopped and given a second onStartCommand. The service's private musicPlayer field is read by
 * reflection to reach the MediaPlayer.
 */
package com.elretor.bookapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elretor.bookapp.MusicSite;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.ActionIntent;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.entities.AudioInfo;
import com.elretor.bookapp.entities.AudioListInfo;
import com.elretor.bookapp.utils.MusicControl;
import com.elretor.bookapp.widget.musicplayer.MusicPlayer;
import com.elretor.bookapp.widget.musicplayer.MusicPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

	/**
	 * The cast fails if the id names a view that is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void playerPlaysPausesSkipsSeeksAndFloats() throws Exception {
		MusicSite.reset();
		List<AudioInfo> tracks = MusicSite.tracks("305");
		// MediaInfo(30000, 0) gives each track a 30 000 ms length and no preparation delay, which
		// accounts for the 00:30 label and the 16-second advance later.
		for (AudioInfo t : tracks) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.audio), new ShadowMediaPlayer.MediaInfo(30000, 0));
		// Obtained before the activity binds, so the assertSame below can check that the activity
		// reaches this same instance.
		MusicPlayerService service = MusicSite.bindable(MusicPlayerService.class);
		// MainActivity holds the floating player bar, which the test checks throughout.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View floating = main.findViewById(R.id.music_ll_layout);

		// Playback starts at index 1 of the list, and the false extra refuses downloads.
		Intent intent = new Intent(main, MusicActivity.class).putExtra("audio_list", new AudioListInfo(tracks, 1)).putExtra("can_down_loda", false);
		// Only create runs here, so the click below lands before any service connection exists.
		ActivityController<MusicActivity> pc = Robolectric.buildActivity(MusicActivity.class, intent).create();
		pc.get().findViewById(R.id.iv_play).performClick(); // before the service is connected: nothing yet
		// The remaining lifecycle steps bind the service; idling the looper delivers the
		// connection and starts track 1.
		MusicActivity player = pc.start().postCreate(null).resume().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(service, ActionIntent.MUSIC_SERVICE);
		Field f = MusicPlayerService.class.getDeclaredField("musicPlayer");
		f.setAccessible(true);
		// Reflection returns the wrapper holding the MediaPlayer, whose data source and play state
		// the assertions read.
		MusicPlayer music = (MusicPlayer) f.get(service);
		assertEquals(DataSource.toDataSource(tracks.get(1).audio), shadowOf(music.mediaPlayer).getDataSource());
		assertTrue(music.mediaPlayer.isPlaying());
		assertEquals(tracks.get(1).title, text(player, R.id.tv_name));
		// The bar shows while playing and hides when paused, as the two clicks below toggle.
		assertEquals(View.VISIBLE, floating.getVisibility());

		player.findViewById(R.id.iv_play).performClick();
		assertFalse(music.mediaPlayer.isPlaying());
		assertEquals(View.GONE, floating.getVisibility());
		player.findViewById(R.id.iv_play).performClick();
		assertTrue(music.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, floating.getVisibility());

		player.findViewById(R.id.iv_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tracks.get(2).title, text(player, R.id.tv_name));
		assertEquals(DataSource.toDataSource(tracks.get(2).audio), shadowOf(music.mediaPlayer).getDataSource());
		// Two presses of previous go from track 2 back to track 0; a third shows the first-track
		// toast and does not move.
		player.findViewById(R.id.iv_pre).performClick();
		player.findViewById(R.id.iv_pre).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tracks.get(0).title, text(player, R.id.tv_name));
		player.findViewById(R.id.iv_pre).performClick();
		assertEquals("已到第一首", ShadowToast.getTextOfLatestToast());

		// the stream reports its progress; dragging the bar to its middle seeks there
		music.onBufferingUpdate(music.mediaPlayer, 50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:30", text(player, R.id.tv_2));
		SeekBar sb = player.findViewById(R.id.sb);
		long t = SystemClock.uptimeMillis();
		// x is the middle of the bar's track inside its padding, so pressing and releasing there
		// seeks to half of 30 000 ms, about 15 000 within 600 ms.
		float x = sb.getPaddingLeft() + (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight()) / 2f;
		sb.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, sb.getHeight() / 2f, 0));
		sb.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, sb.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15000, music.mediaPlayer.getCurrentPosition(), 600);

		// at the end of the track the next one plays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(tracks.get(1).title, text(player, R.id.tv_name));
		assertEquals(DataSource.toDataSource(tracks.get(1).audio), shadowOf(music.mediaPlayer).getDataSource());

		// With can_down_loda false, the download button only shows a refusal toast.
		player.findViewById(R.id.iv_download).performClick();
		assertEquals("您现在是试听阶段，无法下载音频，如需下载，需另付费用", ShadowToast.getTextOfLatestToast());

		// back: the floating player shows on the main screen and on a page opened next, opens the player again,
		// and its close stops playback
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		// Destroying the player must unbind its connection, while the bar on MainActivity stays
		// visible.
		pc.pause().stop().destroy();
		assertFalse(shadowOf(main.getApplication()).getBoundServiceConnections().contains(player.conn));
		assertEquals(View.VISIBLE, floating.getVisibility());
		Intent page = new Intent(main, WebActivity.class).putExtra("actionurl", WebUrls.WebHost + "/reader/book/cid/305");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		assertEquals(View.VISIBLE, web.findViewById(R.id.music_ll_layout).getVisibility());
		// music_iv_show reveals the bar's controls, and music_iv_open then starts the player again
		// with show_loda set.
		web.findViewById(R.id.music_iv_show).performClick();
		web.findViewById(R.id.music_iv_open).performClick();
		Intent again = shadowOf(web).getNextStartedActivity();
		assertTrue(again.getBooleanExtra("show_loda", false));
		// The reopened player shows the current track, and the MediaPlayer is still playing.
		MusicActivity reopened = Robolectric.buildActivity(MusicActivity.class, again).setup().get();
		assertEquals(tracks.get(1).title, text(reopened, R.id.tv_name));
		assertTrue(music.mediaPlayer.isPlaying());
		// Closing from the bar clears ActionIntent.MUSIC_SERVICE, nulls the MediaPlayer, hides the
		// bar and finishes the open player.
		main.findViewById(R.id.music_iv_close).performClick();
		assertNull(ActionIntent.MUSIC_SERVICE);
		assertNull(music.mediaPlayer);
		assertEquals(View.GONE, floating.getVisibility());
		assertTrue(reopened.isFinishing());
	}

	@Test
	public void afterTheLastTrackEndsPlayStartsItAgain() throws Exception {
		MusicSite.reset();
		// A one-track list: 31 s of looper time runs it to its end with no next track, giving the
		// last-track toast, and play then starts again.
		MusicActivity player = MusicSite.player(MusicSite.tracks("305").subList(0, 1), 0, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("已到最后一首", ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.iv_play).performClick();
		assertTrue(ActionIntent.MUSIC_SERVICE.isPlaying2());
	}

	@Test
	public void serviceStartsATrackAfterAStopAndTakesARestart() throws Exception {
		MusicSite.reset();
		List<AudioInfo> tracks = MusicSite.tracks("305");
		for (AudioInfo t : tracks) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.audio), new ShadowMediaPlayer.MediaInfo(30000, 0));
		Robolectric.buildActivity(MainActivity.class).setup();
		// startCommand(0, 1) is the first start; calling onStartCommand again with a null intent
		// is how the system restarts a sticky service, and the service must accept it.
		MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().startCommand(0, 1).get();
		service.onStartCommand(null, 0, 2); // the system starts the sticky service again
		// Starting one URL, stopping and then starting another must end with the service playing
		// the second track.
		MusicControl.startMusic(tracks.get(0).audio);
		MusicControl.stopMusic();
		MusicControl.startMusic(tracks.get(1).audio);
		// isPlaying2 is checked only after deliverStarted and a looper idle.
		MusicSite.deliverStarted(service);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isPlaying2());
	}
}
