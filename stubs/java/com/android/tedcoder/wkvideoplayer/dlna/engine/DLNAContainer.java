// Stand-in for wkvideoplayer's DLNAContainer: the list of DLNA renderers found, always empty here.
package com.android.tedcoder.wkvideoplayer.dlna.engine;

import java.util.ArrayList;
import java.util.List;

public class DLNAContainer {
	private static final DLNAContainer instance = new DLNAContainer();

	private final List<Object> devices = new ArrayList<Object>();

	private DLNAContainer() {
	}

	public static DLNAContainer getInstance() {
		return instance;
	}

	public List<Object> getDevices() {
		return devices;
	}

	public void clear() {
		devices.clear();
	}
}
