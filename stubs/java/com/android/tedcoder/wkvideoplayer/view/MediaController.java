// Stand-in for wkvideoplayer's MediaController: only its page type (shrunk in the page or expanded full screen).
package com.android.tedcoder.wkvideoplayer.view;

public class MediaController {

	public enum PageType {
		EXPAND, SHRINK
	}
}
