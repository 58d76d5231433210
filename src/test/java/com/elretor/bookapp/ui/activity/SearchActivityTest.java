/*
 * Tests SearchActivity: typing a keyword and pressing search loads the site's search url for the
 * category given by "search_tag", and records the keyword in a history list. The history is stored
 * as JSON under "near_search", holds at most ten words with the newest first, and survives
 * reopening the screen. Other tests cover blank input, the refresh button after a load error,
 * clearing and deleting history, and how AutoLineFeedLayout wraps the hot words onto new lines.
 */
package com.elretor.bookapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.widget.AutoLineFeedLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() {
		SharedPeferencesUtils.clear();
	}

	private SearchActivity open(String tag) {
		Intent intent = new Intent().putExtra("search_tag", tag);
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	/**
	 * Fires the keyboard's search action just as the IME would, after setting the text.
	 */
	private void search(SearchActivity activity, String keyword) {
		EditText et = (EditText) activity.findViewById(R.id.et_search);
		et.setText(keyword);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private String loaded(SearchActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** The keywords the history list shows, footer left out. */
	private List<String> shown(SearchActivity activity) {
		ListView lv = (ListView) activity.findViewById(R.id.lv_near_search);
		List<String> words = new ArrayList<>();
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			words.add((String) lv.getItemAtPosition(i));
		}
		return words;
	}

	@Test
	public void keywordLoadsTheSearchPageOfTheTabsCategory() {
		SearchActivity ke = open("2");
		search(ke, "论语");
		assertTrue(ke.findViewById(R.id.rl_webview).isShown());
		// The keyword is URI-encoded and followed by the tag's category: tag "2" gives cid 325 and
		// tag "1" gives 305.
		assertEquals(WebUrls.SEARCH + Uri.encode("论语") + "/cid/325", loaded(ke));

		// Whitespace-only input is refused with a toast, and neither the page nor the history
		// changes.
		search(ke, "  ");
		assertEquals("输入内容为空", ShadowToast.getTextOfLatestToast());
		assertEquals(WebUrls.SEARCH + Uri.encode("论语") + "/cid/325", loaded(ke));
		assertEquals(List.of("论语"), shown(ke));

		SearchActivity hiddle = open("1");
		search(hiddle, "诗经");
		assertEquals(WebUrls.SEARCH + Uri.encode("诗经") + "/cid/305", loaded(hiddle));
	}

	@Test
	public void failedSearchPageRefreshesFromItsErrorView() {
		SearchActivity activity = open("1");
		search(activity, "论语");
		WebView web = activity.findViewById(R.id.webview);
		// Error code -2 with a refused connection makes the page show its refresh button.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", loaded(activity));
		View refresh = activity.findViewById(R.id.btn_refresh);
		assertTrue(refresh.isShown());
		refresh.performClick();
		// Refresh reloads the WebView once and hides the error view again.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertFalse(refresh.isShown());
	}

	@Test
	public void historyKeepsTheLastTenMostRecentFirstWithoutRepeats() {
		SearchActivity activity = open("1");
		// Eleven searches leave w11..w2; w1 drops out as the oldest.
		for (int i = 1; i <= 11; i++) {
			search(activity, "w" + i);
		}
		// Searching w5 again moves it to the front instead of adding a copy, so there are still
		// ten words.
		search(activity, "w5");
		List<String> expected = List.of("w5", "w11", "w10", "w9", "w8", "w7", "w6", "w4", "w3", "w2");
		assertEquals(expected, shown(activity));
		assertEquals("{\"strs\":[\"w5\",\"w11\",\"w10\",\"w9\",\"w8\",\"w7\",\"w6\",\"w4\",\"w3\",\"w2\"]}",
				SharedPeferencesUtils.getString("near_search", ""));
	}

	@Test
	public void historyShowsOnOpeningAndClearingEmptiesIt() {
		SharedPeferencesUtils.saveString("near_search", "{\"strs\":[\"诗经\",\"论语\"]}");
		SearchActivity activity = open("1");
		assertEquals(List.of("诗经", "论语"), shown(activity));

		ListView lv = (ListView) activity.findViewById(R.id.lv_near_search);
		// With two words the footer sits at adapter position 2, and its first child is the clear
		// control.
		View footer = lv.getAdapter().getView(2, null, lv);
		((android.view.ViewGroup) footer).getChildAt(0).performClick();
		assertEquals(List.of(), shown(activity));
		// Clearing removes the footer as well as the words, and stores "" instead of an empty JSON
		// list.
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals("", SharedPeferencesUtils.getString("near_search", ""));
	}

	@Test
	public void deletedHistoryEntryStaysDeletedOnReopening() {
		SharedPeferencesUtils.saveString("near_search", "{\"strs\":[\"诗经\",\"论语\"]}");
		SearchActivity activity = open("1");
		ListView lv = (ListView) activity.findViewById(R.id.lv_near_search);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ib_delete_item).performClick();
		assertEquals(List.of("论语"), shown(activity));
		// Opening a new screen reads the history back from preferences, which shows the deletion
		// was saved.
		assertEquals(List.of("论语"), shown(open("1")));
	}

	@Test
	public void hotWordsLayoutCountsAWrappedLastLine() {
		AutoLineFeedLayout words = open("1").findViewById(R.id.alfl_hot_search);
		for (int i = 0; i < 2; i++) {
			View word = new View(words.getContext());
			word.setMinimumWidth(300);
			word.setMinimumHeight(40);
			// Two 300-wide children cannot share a 400-wide row (300 + 300 = 600), so the second
			// one must wrap.
			words.addView(word, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		words.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		words.layout(0, 0, 400, words.getMeasuredHeight());
		assertTrue(words.getChildAt(1).getTop() > words.getChildAt(0).getBottom());
		// The measured height has to take in the wrapped line as well, or its child would be cut
		// off.
		assertTrue(words.getChildAt(1).getBottom() <= words.getMeasuredHeight());
	}
}
