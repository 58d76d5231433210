/*
 * Drives the download list screen through Robolectric, using rows and files seeded by downloaded:
 * three tracks from one list, one still loading and two finished, show as two rows. The test
 * pauses and resumes the unfinished track with its switch icon and waits on the database until
 * that download ends. It then opens an album into BookListActivity, checks which local file a
 * tapped track plays, and clears first the album and then the whole list. Every step shares the
 * dao and the music directory, so the row counts and leftover files asserted later depend on the
 * steps running in this order.
 */
package com.elretor.bookapp.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elretor.bookapp.MusicSite;
import com.elretor.bookapp.R;
import com.elretor.bookapp.Site;
import com.elretor.bookapp.db.ThreadDaoImp;
import com.elretor.bookapp.engine.ThreadPoolTool;
import com.elretor.bookapp.entities.AudioInfo;
import com.elretor.bookapp.entities.AudioListInfo;
import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.utils.FileUtils;
import com.elretor.bookapp.utils.download.DownLoadService;
import com.elretor.bookapp.utils.download.DownLoadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownLoadListActivityTest {

	/**
	 * Seeds rows before the screen opens and reads their state back later, so the assertions see
	 * what the screen and the download wrote.
	 */
	private final ThreadDaoImp dao = new ThreadDaoImp(org.robolectric.RuntimeEnvironment.getApplication());
	/**
	 * Base path for track files; each path in this class is this string with the track title
	 * appended directly.
	 */
	private final String dir = new FileUtils().getMusicFilePath();

	/** A row and its file as a download leaves them: the first `finished` bytes written into a file of full length. */
	private void downloaded(AudioInfo t, int state, int finished) throws Exception {
		// The full content the site serves for the track; its length becomes the row's total size.
		byte[] all = MusicSite.bytes(t.audio);
		// The row records the full length and the finished count beside the track's metadata, in
		// the given state.
		dao.insertThread(new ThreadInfo(t.id, t.audio, 0, all.length, finished, t.title, state, t.thumb, t.publishtime, t.albumId, t.albumImg, t.albumName));
		new File(dir).mkdirs();
		// Pads the first finished bytes with zeros up to the full length. For 20000 finished bytes
		// of a longer track, the file has the right size but only its head matches, so the later
		// full comparison passes only if the resumed download writes the tail.
		Files.write(new File(dir + t.title).toPath(), Arrays.copyOf(Arrays.copyOf(all, finished), all.length));
	}

	/**
	 * The cast fails if the id names a view that is not a TextView.
	 */
	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The clear buttons here open a dialog and act only once its right-hand button is pressed.
	 */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
	}

	@Test
	public void listPausesResumesOpensAnAlbumAndClears() throws Exception {
		// Resets the fake site and signs in before fetching tracks, so the list and the downloads
		// start from a known state.
		MusicSite.reset();
		MusicSite.signIn("2");
		List<AudioInfo> tracks = MusicSite.tracks("305");
		// Tracks 9 and 10 end up grouped under one album row, which is why three seeded rows give
		// a count of two.
		AudioInfo loading = tracks.get(2), jing = tracks.get(9), chun = tracks.get(10);
		downloaded(loading, DownLoadTask.LOADING, 20000);
		downloaded(jing, DownLoadTask.END, 65536);
		downloaded(chun, DownLoadTask.END, 65536);
		DownLoadService service = MusicSite.bindable(DownLoadService.class);

		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DownLoadListActivity.class).putExtra("whichpage", 12303);
		DownLoadListActivity a = Robolectric.buildActivity(DownLoadListActivity.class, intent).setup().visible().get();
		ListView lv = a.findViewById(R.id.lv);
		// populateItems lays out the ListView's children; without it getChildAt has no rows to
		// return.
		shadowOf(lv).populateItems();
		assertEquals(2, lv.getCount());
		// The unfinished track's row comes first and shows its title, while the finished tracks
		// show as one row carrying their album name.
		assertEquals("八佾第三", text(lv.getChildAt(0), R.id.tv));
		assertEquals("唐诗三百首", text(lv.getChildAt(1), R.id.tv_bookName));

		// The first click pauses the running download, and the dao row already holds PAUSE when
		// the click returns.
		lv.getChildAt(0).findViewById(R.id.iv_switch).performClick();
		assertEquals(DownLoadTask.PAUSE, dao.getThreads(loading.audio).get(0).getState());
		lv.getChildAt(0).findViewById(R.id.iv_switch).performClick();
		// The second click resumes the download; Site.until waits until the row reaches END.
		Site.until(() -> dao.getThreads(loading.audio).get(0).getState() == DownLoadTask.END);
		// The whole file must now equal the site content, so the zero tail written by downloaded
		// was overwritten.
		assertArrayEquals(MusicSite.bytes(loading.audio), Files.readAllBytes(new File(dir + loading.title).toPath()));
		ThreadPoolTool.singleThreadPool.submit(() -> { }).get(); // the download has told the list
		// Runs the messages the finished download posted to the main looper, so the list redraws
		// before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(lv).populateItems();
		assertEquals(2, lv.getCount());
		// Once finished, the former loading track is grouped like the others, so row 0 now shows
		// its album name instead of its title.
		assertEquals("论语选读", text(lv.getChildAt(0), R.id.tv_bookName));

		// an album lists its tracks, which play from the local files; its clear removes them
		shadowOf(lv).performItemClick(1);
		Intent album = shadowOf(a).getNextStartedActivity();
		BookListActivity book = Robolectric.buildActivity(BookListActivity.class, album).setup().get();
		assertEquals("唐诗三百首", ((TextView) book.findViewById(R.id.booklist_tv_title)).getText().toString());
		ListView tracksView = book.findViewById(R.id.booklist_lv);
		// The tapped entry must point to the local file under dir, not to the site URL.
		shadowOf(tracksView).performItemClick(1);
		AudioListInfo played = shadowOf(book).getNextStartedActivity().getParcelableExtra("audio_list");
		assertEquals(dir + chun.title, played.lists.get(played.position).audio);
		File jingFile = new File(dir + jing.title);
		// The file is renamed rather than deleted so it can be put back before the album's clear,
		// which must then remove it.
		assertTrue(jingFile.renameTo(new File(dir + "moved")));
		shadowOf(tracksView).performItemClick(1); // with the album's first file gone, the tapped one still plays
		played = shadowOf(book).getNextStartedActivity().getParcelableExtra("audio_list");
		assertEquals(dir + chun.title, played.lists.get(played.position).audio);
		assertTrue(new File(dir + "moved").renameTo(jingFile));
		// Confirming the album's clear deletes its files and rows and finishes the album screen.
		book.findViewById(R.id.booklist_btn_clear).performClick();
		confirm();
		assertTrue(book.isFinishing());
		assertFalse(new File(dir + chun.title).exists());
		assertTrue(new File(dir + loading.title).exists()); // the other album's file stays
		// Of the three seeded rows, only the loading track's row remains.
		assertEquals(1, dao.getAllThreasInfo().size());

		// The list's own clear empties the dao and the whole directory, including the file moved
		// back earlier.
		a.findViewById(R.id.btn_clear).performClick();
		confirm();
		assertTrue(a.isFinishing());
		assertTrue(dao.getAllThreasInfo().isEmpty());
		assertEquals(0, new File(dir).list().length);
	}
}
