package com.elretor.bookapp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.utils.download.DownLoadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ThreadDaoImpTest {

	@Test
	public void rowsAreStoredFoundUpdatedAndDeletedByUrlAndId() {
		ThreadDaoImp dao = new ThreadDaoImp(RuntimeEnvironment.getApplication());
		String a = "http://h/uploadfile/audio/101.mp3", b = "http://h/uploadfile/audio/201.mp3";
		dao.insertThread(new ThreadInfo(101, a, 0, 0, 0, "学而第一", DownLoadTask.INIT, "t.png", "1504224000", 1, "a.png", "论语选读"));
		dao.insertThread(new ThreadInfo(201, b, 0, 0, 0, "静夜思", DownLoadTask.INIT, "t2.png", "1506816000", 2, "b.png", "唐诗三百首"));
		assertTrue(dao.isExists(a, 101));
		assertFalse(dao.isExists(a, 201));
		assertFalse(dao.isExists(b, 101));

		dao.updateThreadEnd(a, 101, 65536);
		dao.updateThread(a, 101, 4096);
		dao.updateThreadState(a, 101, DownLoadTask.PAUSE);
		ThreadInfo r = dao.getThreads(a).get(0);
		assertEquals(Arrays.asList(101, a, 0L, 65536L, 4096L, "学而第一", DownLoadTask.PAUSE, "t.png", "1504224000", 1, "a.png", "论语选读"),
				Arrays.asList(r.getId(), r.getUrl(), r.getStart(), r.getEnd(), r.getFinished(), r.getFilename(), r.getState(),
						r.getThumb(), r.getPublishtime(), r.getAlbumId(), r.getAlbumImg(), r.getAlbumName()));
		ThreadInfo other = dao.getThreads(b).get(0);
		assertEquals(Arrays.asList(0L, 0L, DownLoadTask.INIT), Arrays.asList(other.getEnd(), other.getFinished(), other.getState()));
		assertEquals(2, dao.getAllThreasInfo().size());

		dao.deleteThread(a, 101);
		assertFalse(dao.isExists(a, 101));
		assertEquals(1, dao.getAllThreasInfo().size());
		dao.deleteAllThread();
		assertTrue(dao.getAllThreasInfo().isEmpty());
		assertTrue(dao.getThreads(b).isEmpty());
	}
}
