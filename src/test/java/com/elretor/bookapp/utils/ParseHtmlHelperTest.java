/*
 * Checks ParseHtmlHelper against pages served after Site.server() in setUp. The listener records
 * each onShare call as title|image|content|url and each onVideo call as the bare URL, and ignores
 * onTitle, so answers lists the callbacks in the order they arrived.
 */
package com.elretor.bookapp.utils;

import static org.junit.Assert.assertEquals;

import com.elretor.bookapp.SitePages;
import com.elretor.bookapp.Site;
import com.elretor.bookapp.common.WebUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ParseHtmlHelperTest {

	private final String host = WebUrls.WebHost;
	private final List<String> answers = new CopyOnWriteArrayList<>();
	private final ParseHtmlHelper helper = new ParseHtmlHelper(new ParseHtmlHelper.ParseHtmlListener() {
		@Override
		public void onShare(String title, String image, String content, String url) {
			answers.add(title + "|" + image + "|" + content + "|" + url);
		}

		@Override
		public void onTitle(String title) {
		}

		@Override
		public void onVideo(String videoUrl) {
			answers.add(videoUrl);
		}
	});

	@Before
	public void setUp() {
		Site.server();
	}

	@Test
	public void readsTheFourShareFieldsAndTheVideoElement() {
		String page = host + "/category/category/list/cid/311";
		SitePages.read(() -> helper.parseHtmlShare(page));
		// A list page's share is its title, its image URL, the title prefixed with the site name
		// as content, and the page URL itself.
		assertEquals(Collections.singletonList("专业课程|" + host + "/uploadfile/img/3.png|晨光读书会 · 专业课程|" + page), answers);

		answers.clear();
		String video = host + "/content/index/type/2/action/video/id/1";
		SitePages.read(() -> helper.parseHtmlAll(video));
		// parseHtmlAll is expected to answer the share first and then the video URL, in that
		// order.
		assertEquals(Arrays.asList("读书会开讲|" + host + "/uploadfile/img/1.png|晨光读书会 · 读书会开讲|" + video,
				host + "/uploadfile/video/1.mp4"), answers);
	}

	@Test
	public void aMissingElementLosesOnlyItsOwnField() {
		// a page without #video_view: parseHtmlAll answers its share fields and no video
		String page = host + "/category/category/list/cid/311";
		SitePages.read(() -> helper.parseHtmlAll(page));
		// not a page (404): no share fields, answered empty so the last page's are not kept
		SitePages.read(() -> helper.parseHtmlShare(host + "/uploadfile/none.html"));
		// A page lacking the video element still gives its share and no video. The 404 page's
		// answer "|||" is four empty fields joined, so it replaces the earlier share rather than
		// being skipped.
		assertEquals(Arrays.asList("专业课程|" + host + "/uploadfile/img/3.png|晨光读书会 · 专业课程|" + page, "|||"), answers);
	}
}
