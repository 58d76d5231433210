/*
 * Drives the music download path against the MusicSite stub. The player's download icon asks the
 * site, stores an INIT row through ThreadDaoImp and starts DownLoadService with ACTION_START. The
 * service then writes the track into the music folder while updating the row's end, finished and
 * state. Download work runs on ThreadPoolTool.singleThreadPool. holdDownloads parks a blocking job
 * in front of it and drain waits for everything queued, so a test can pause, break or clear a
 * download at a known point. setUp resets the site for each test.
 */
package com.elretor.bookapp.utils.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elretor.bookapp.MusicSite;
import com.elretor.bookapp.R;
import com.elretor.bookapp.Site;
import com.elretor.bookapp.db.ThreadDaoImp;
import com.elretor.bookapp.engine.ThreadPoolTool;
import com.elretor.bookapp.entities.AudioInfo;
import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.ui.activity.MusicActivity;
import com.elretor.bookapp.ui.activity.MusicListActivity;
import com.elretor.bookapp.utils.FileUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.widget.refresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private Application app;
	private ThreadDaoImp dao;

	@Before
	public void setUp() throws Exception {
		MusicSite.reset();
		app = RuntimeEnvironment.getApplication();
		dao = new ThreadDaoImp(app);
	}

	private ThreadInfo row(String url) {
		List<ThreadInfo> rows = dao.getThreads(url);
		// Returns the first stored row for the URL, or null when none exists.
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static byte[] file(AudioInfo track) throws Exception {
		// The downloaded file is named by the track title inside the music folder.
		return Files.readAllBytes(new File(new FileUtils().getMusicFilePath() + track.title).toPath());
	}

	/** Waits until every download queued so far has run. */
	private static void drain() throws Exception {
		// Relies on the pool running jobs one at a time in order: the empty job runs only after
		// all earlier ones, and get blocks until it has.
		ThreadPoolTool.singleThreadPool.submit(() -> { }).get();
	}

	private static CountDownLatch holdDownloads() {
		CountDownLatch gate = new CountDownLatch(1);
		// Occupies the pool's thread until the gate opens, so downloads queued after it wait. The
		// tests still see the row's end reach 65536 while held, so that length is read before the
		// pool job runs.
		ThreadPoolTool.singleThreadPool.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		return gate;
	}

	@Test
	public void playerDownloadsTheTrackIntoTheMusicFolder() throws Exception {
		String phone = MusicSite.signIn("2");
		AudioInfo track = MusicSite.tracks("305").get(0);
		MusicActivity player = MusicSite.player(Arrays.asList(track), 0, true);
		player.findViewById(R.id.iv_download).performClick();
		// The toast is the track title followed by the start text.
		assertEquals("学而第一开始下载", ShadowToast.getTextOfLatestToast());
		Intent[] start = new Intent[1];
		// Services started without an action are read and skipped until the download start
		// appears.
		Site.until(() -> (start[0] = shadowOf(app).getNextStartedService()) != null && start[0].getAction() != null);
		assertEquals(DownLoadService.class.getName(), start[0].getComponent().getClassName());
		assertEquals("ACTION_START", start[0].getAction());
		assertEquals(DownLoadTask.INIT, row(track.audio).getState());

		// Robolectric only records started services. The captured intent is therefore delivered to
		// a service the test builds itself.
		Robolectric.buildService(DownLoadService.class, start[0]).create().startCommand(0, 1);
		// Waits for the site to count one download for this phone and URL, and for the DOWNLOAD
		// broadcast.
		Site.until(() -> MusicSite.server.downloadCount(phone, track.audio) == 1
				&& shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "android.intent.action.DOWNLOAD".equals(i.getAction())));
		ThreadInfo done = row(track.audio);
		assertEquals(DownLoadTask.END, done.getState());
		// 65536 is the stub's track length; a finished row has end and finished equal, and the
		// file matches the server bytes exactly.
		assertEquals(65536, done.getEnd());
		assertEquals(done.getEnd(), done.getFinished());
		assertArrayEquals(MusicSite.bytes(track.audio), file(track));
	}

	@Test
	public void pausedDownloadResumesToTheServersBytesAndStatesStay() throws Exception {
		MusicSite.signIn("2");
		List<AudioInfo> tracks = MusicSite.tracks("305");
		DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();

		// a download that cannot write its file stops as paused
		AudioInfo broken = tracks.get(1);
		// Inserted as INIT with zero progress, like a row the player would create.
		dao.insertThread(new ThreadInfo(broken.id, broken.audio, 0, 0, 0, broken.title, DownLoadTask.INIT, broken.thumb, broken.publishtime, broken.albumId, broken.albumImg, broken.albumName));
		CountDownLatch gate = holdDownloads();
		service.startDownLoad(row(broken.audio));
		Site.until(() -> row(broken.audio).getEnd() == 65536);
		File target = new File(new FileUtils().getMusicFilePath() + broken.title);
		// Replacing the target file with a directory makes the write fail. The held job then runs
		// and is expected to leave the row PAUSE.
		assertTrue(target.delete() && target.mkdir());
		gate.countDown();
		drain();
		assertEquals(DownLoadTask.PAUSE, row(broken.audio).getState());

		// paused before its first bytes were written, resumed from where it stopped
		AudioInfo track = tracks.get(2);
		dao.insertThread(new ThreadInfo(track.id, track.audio, 0, 0, 0, track.title, DownLoadTask.INIT, track.thumb, track.publishtime, track.albumId, track.albumImg, track.albumName));
		gate = holdDownloads();
		service.startDownLoad(row(track.audio));
		// LOADING is set at once by startDownLoad, before the held pool job runs.
		assertEquals(DownLoadTask.LOADING, row(track.audio).getState());
		Site.until(() -> row(track.audio).getEnd() == 65536);
		// Paused while the job is still held. After release it stops partway, with the written
		// bytes matching the server's prefix.
		service.pauseDownLoad(row(track.audio));
		assertEquals(DownLoadTask.PAUSE, row(track.audio).getState());
		gate.countDown();
		drain();
		byte[] server = MusicSite.bytes(track.audio);
		int stopped = (int) row(track.audio).getFinished();
		assertTrue(stopped > 0 && stopped < server.length);
		assertArrayEquals(Arrays.copyOf(server, stopped), Arrays.copyOf(file(track), stopped));

		// Starting again resumes from finished and completes, leaving the whole file equal to the
		// server's bytes.
		service.startDownLoad(row(track.audio));
		Site.until(() -> row(track.audio).getState() == DownLoadTask.END);
		assertEquals(server.length, row(track.audio).getFinished());
		assertArrayEquals(server, file(track));

		// a file whose server ignores the Range (the site's images) is written again from its start
		AudioInfo image = tracks.get(3);
		byte[] whole = MusicSite.bytes(image.thumb);
		// The row claims 100 bytes done and the file holds them. The image server ignores Range,
		// so a correct result means the file was rewritten from the start, not appended.
		dao.insertThread(new ThreadInfo(image.id, image.thumb, 0, whole.length, 100, image.title, DownLoadTask.PAUSE, image.thumb, image.publishtime, image.albumId, image.albumImg, image.albumName));
		Files.write(new File(new FileUtils().getMusicFilePath() + image.title).toPath(), Arrays.copyOf(whole, 100));
		service.startDownLoad(row(image.thumb));
		Site.until(() -> row(image.thumb).getState() == DownLoadTask.END);
		assertArrayEquals(whole, file(image));

		// clearing the list stops what is downloading
		AudioInfo cleared = tracks.get(4);
		dao.insertThread(new ThreadInfo(cleared.id, cleared.audio, 0, 0, 0, cleared.title, DownLoadTask.INIT, cleared.thumb, cleared.publishtime, cleared.albumId, cleared.albumImg, cleared.albumName));
		gate = holdDownloads();
		service.startDownLoad(row(cleared.audio));
		Site.until(() -> row(cleared.audio).getEnd() == 65536);
		// Clearing while the job is held stops it short, so finished stays below 65536.
		service.clearMap();
		gate.countDown();
		drain();
		assertTrue(row(cleared.audio).getFinished() < 65536);
	}

	@Test
	public void siteRefusesOverTheLimitAndUnknownKeys() throws Exception {
		MusicSite.signIn("2");
		List<AudioInfo> tracks = MusicSite.tracks("305");
		AudioInfo track = tracks.get(0);
		// Three downloads recorded directly at the site use up the limit, so the icon's attempt is
		// refused with a toast and no row is stored.
		for (int i = 0; i < 3; i++) MusicSite.post("downloadadd", "uniquekey", PromptManager.getUserUniquekey(), "url", track.audio);
		MusicActivity player = MusicSite.player(tracks, 0, true);
		player.findViewById(R.id.iv_download).performClick();
		Site.until(() -> "\"学而第一\"下载次数超过3次".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dao.getThreads(track.audio).isEmpty());

		// An unknown stored key makes the site report an expired login, shown in a dialog.
		SharedPeferencesUtils.saveString("unique_key", "unknown");
		player.findViewById(R.id.iv_download).performClick();
		Site.until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("登录信息已过期，请重新登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());

		// the list's own download icon asks the same and shows the list's dialog
		ShadowDialog.reset();
		MusicSite.signIn("2");
		Intent intent = new Intent(app, MusicListActivity.class).putExtra("cat_id", "305");
		MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, intent).setup().visible().get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.prlv)).getRefreshableView();
		// The stub serves 17 tracks for category 305. populateItems then lays out rows so
		// getChildAt finds them.
		Site.until(() -> lv.getAdapter().getCount() == 17);
		shadowOf(lv).populateItems();
		SharedPeferencesUtils.saveString("unique_key", "unknown");
		lv.getChildAt(2).findViewById(R.id.iv_download).performClick();
		Site.until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("登录信息已过期，请重新登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
		// No refused attempt, from either screen, stored any row.
		assertTrue(dao.getAllThreasInfo().isEmpty());
	}
}
