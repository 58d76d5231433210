/*
 * Tests MusicListActivity against the local MusicSite: paging and refreshing the pull-to-refresh
 * list, the cached list JSON, selection and batch download, and how a tapped track is routed by
 * the signed-in user's membership. MusicSite.reset runs before each test. The helpers open the
 * list for a cat_id, count track rows without headers and footer, drag touch events over the list
 * to load more or refresh, and redraw it through a broadcast. Site.until waits on conditions while
 * requests to the site complete.
 */
package com.elretor.bookapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elretor.bookapp.MusicSite;
import com.elretor.bookapp.R;
import com.elretor.bookapp.Site;
import com.elretor.bookapp.db.ThreadDaoImp;
import com.elretor.bookapp.entities.AudioListInfo;
import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.download.DownLoadTask;
import com.elretor.bookapp.widget.refresh.PullToRefreshBase;
import com.elretor.bookapp.widget.refresh.PullToRefreshListView;
import com.elretor.bookapp.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

	@Before
	public void setUp() throws Exception {
		MusicSite.reset();
	}

	private static MusicListActivity open(String catId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicListActivity.class).putExtra("cat_id", catId);
		// visible attaches the window, so the list lays out and touch events reach it.
		return Robolectric.buildActivity(MusicListActivity.class, intent).setup().visible().get();
	}

	private static ListView list(MusicListActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.prlv)).getRefreshableView();
	}

	/** Tracks shown: the list's rows less its two header rows and its footer. */
	private static int rows(MusicListActivity a) {
		// With 15 tracks, two headers and one footer, the adapter counts 18, giving 15.
		return list(a).getAdapter().getCount() - 2 - list(a).getFooterViewsCount();
	}

	/** The list drawn again, as a finished download has it. */
	private static void redraw(MusicListActivity a) {
		// Sends the DOWNLOAD action, idles so the activity's receiver runs, and then lays the rows
		// out again.
		a.sendBroadcast(new Intent("android.intent.action.DOWNLOAD"));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list(a)).populateItems();
	}

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Down, a midway move, the target move and up, all at x 10 with the same timestamp.
		// Dragging up from 300 to 20 at the list's end loads more; dragging down from 20 to 400 at
		// its top refreshes.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, fromY }, { MotionEvent.ACTION_MOVE, (fromY + toY) / 2 },
				{ MotionEvent.ACTION_MOVE, toY }, { MotionEvent.ACTION_UP, toY } }) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, e[1], 0));
		}
	}

	private static Intent tap(MusicListActivity a, int position) {
		shadowOf(list(a)).performItemClick(position);
		return shadowOf(a).getNextStartedActivity();
	}

	private static MusicListActivity opened(String catId) {
		MusicListActivity a = open(catId);
		// Waits until at least one track row shows, whatever the page size.
		Site.until(() -> rows(a) > 0);
		return a;
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
	}

	@Test
	public void listCachesPagesAndPlaysTheTappedTrack() throws Exception {
		MusicSite.signIn("2");
		ThreadDaoImp dao = new ThreadDaoImp(RuntimeEnvironment.getApplication());
		MusicListActivity a = open("305");
		// The first page holds 15 tracks; the fetched JSON is also kept in preferences under
		// MUSIC_LIST_JSON.
		Site.until(() -> rows(a) == 15);
		assertEquals("批量下载", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(SharedPeferencesUtils.getString("MUSIC_LIST_JSON", "").contains("学而第一"));

		ListView lv = list(a);
		// Scrolling to the last row before the upward drag puts the list at its end, so the drag
		// loads the next page and 15 rows become 17.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(lv).populateItems();
		drag(a.findViewById(R.id.prlv), 300, 20);
		Site.until(() -> rows(a) == 17);
		// At the top, a downward drag refreshes, which replaces both pages with the first 15 rows
		// again.
		lv.setSelection(0);
		shadowOf(lv).populateItems();
		drag(a.findViewById(R.id.prlv), 20, 400);
		Site.until(() -> rows(a) == 15);

		// selection mode: 选择, check a track, 下载
		Button top = a.findViewById(R.id.btn_top);
		// Entering selection mode changes the top button's text to 取消 and shows the select-all
		// control.
		top.performClick();
		assertEquals("取消", top.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_all).getVisibility());
		shadowOf(lv).populateItems();
		// all, then one unchecked: it stays unchecked when the list is drawn again
		a.findViewById(R.id.tv_all).performClick();
		shadowOf(lv).populateItems();
		// getChildAt counts only laid-out rows, so the child index is position 3 minus the first
		// visible position; position 3 is track index 1, after the two headers.
		lv.getChildAt(3 - lv.getFirstVisiblePosition()).findViewById(R.id.cb).performClick();
		redraw(a);
		ImageView cb = lv.getChildAt(3 - lv.getFirstVisiblePosition()).findViewById(R.id.cb);
		// icon_select marks the unchecked state here, so the row stayed unchecked through the
		// redraw.
		assertEquals(R.mipmap.icon_select, shadowOf(cb.getDrawable()).getCreatedFromResId());
		// Select-all is toggled again before position 3 is checked, and the dao count below
		// confirms that exactly one track ends up selected.
		a.findViewById(R.id.tv_all).performClick();
		shadowOf(lv).populateItems();
		lv.getChildAt(3 - lv.getFirstVisiblePosition()).findViewById(R.id.cb).performClick();
		assertEquals("下载", top.getText().toString());
		// Downloading writes an INIT row for the selected track, starts the service with
		// ACTION_START and that ThreadInfo, and leaves selection mode.
		top.performClick();
		shadowOf(lv).populateItems();
		String url = MusicSite.tracks("305").get(1).audio;
		Site.until(() -> !dao.getThreads(url).isEmpty());
		assertEquals(1, dao.getAllThreasInfo().size());
		assertEquals(DownLoadTask.INIT, dao.getThreads(url).get(0).getState());
		Intent start = shadowOf(a.getApplication()).getNextStartedService();
		assertEquals("ACTION_START", start.getAction());
		assertEquals(url, ((ThreadInfo) start.getSerializableExtra("fileinfo")).getUrl());
		assertEquals("选择", top.getText().toString());
		// drawn again, as when a download finishes: nothing more is downloaded
		redraw(a);
		// Waits a real second after the redraw, so a second start for the same track would have
		// been recorded.
		long later = System.currentTimeMillis() + 1000;
		Site.until(() -> System.currentTimeMillis() > later);
		assertNull(shadowOf(a.getApplication()).getNextStartedService());

		// Position 3 is track index 1, so the player opens at its title, with downloads allowed
		// for this user.
		Intent played = tap(a, 3);
		assertEquals(MusicActivity.class.getName(), played.getComponent().getClassName());
		AudioListInfo info = played.getParcelableExtra("audio_list");
		assertEquals("为政第二", info.lists.get(info.position).title);
		assertTrue(played.getBooleanExtra("can_down_loda", false));

		// the next opening shows the kept list, even when the site no longer knows the key
		SharedPeferencesUtils.saveString("unique_key", "stale");
		MusicListActivity again = open("305");
		Site.until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(15, rows(again));
	}

	@Test
	public void aFailedRefreshEndsTheRefresh() throws Exception {
		MusicListActivity a = opened("305");
		PullToRefreshListView prlv = a.findViewById(R.id.prlv);
		shadowOf(list(a)).populateItems();
		// The flag makes the fake site fail; the finally block clears it even if an assertion
		// fails.
		MusicSite.server.down = true;
		try {
			drag(prlv, 20, 400);
			// Right after the drag the view is refreshing; the failure toast must come with a
			// return to RESET.
			assertEquals(PullToRefreshBase.State.REFRESHING, prlv.getState());
			Site.until(() -> "音频列表获取失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			MusicSite.server.down = false;
		}
		assertEquals(PullToRefreshBase.State.RESET, prlv.getState());
	}

	@Test
	public void aTapFollowsTheMembership() throws Exception {
		// With no signIn after reset, a tap on the first track opens WXEntryActivity instead of
		// the player.
		assertEquals(WXEntryActivity.class.getName(), tap(opened("305"), 2).getComponent().getClassName());

		MusicSite.reset();
		MusicSite.signIn("3");
		// After signIn("3") the tap opens the player but without downloads.
		assertFalse(tap(opened("305"), 2).getBooleanExtra("can_down_loda", true));

		MusicSite.reset();
		MusicSite.signIn("1");
		// Under cat_id 311 the title changes, and with signIn("1") a tap starts nothing and shows
		// vip_no_tk in a dialog.
		MusicListActivity course = opened("311");
		assertEquals("专业课程列表", ((TextView) course.findViewById(R.id.tv_title)).getText().toString());
		assertNull(tap(course, 2));
		assertEquals(course.getString(R.string.vip_no_tk), dialogText());

		MusicSite.reset();
		// The returned phone is needed to change this user's groupid later.
		String phone = MusicSite.signIn("1");
		ActivityController<MusicListActivity> c = Robolectric.buildActivity(MusicListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MusicListActivity.class).putExtra("cat_id", "305")).setup().visible();
		MusicListActivity a = c.get();
		Site.until(() -> rows(a) == 15);
		assertNull(tap(a, 2));
		assertEquals(a.getString(R.string.vip_no_ts), dialogText());
		// The dialog's right-hand button opens UserStateActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals(UserStateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// back after buying: the user info read on resume lets a tap play with downloads
		MusicSite.server.setUserField(phone, "groupid", "2");
		// Pause and resume make the activity read the user info again; Site.until repeats the tap
		// until that read has taken effect.
		c.pause().resume();
		// A one-element array lets the lambda keep the last intent it received.
		Intent[] played = new Intent[1];
		Site.until(() -> (played[0] = tap(a, 2)) != null);
		assertTrue(played[0].getBooleanExtra("can_down_loda", false));
	}
}
