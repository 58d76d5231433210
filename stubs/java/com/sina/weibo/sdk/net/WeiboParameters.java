// Stand-in for the Weibo SDK's WeiboParameters: the parameters of a Weibo open API request, with the app key as "source".
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Set;

public class WeiboParameters {
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public WeiboParameters(String appKey) {
		params.put("source", appKey);
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, long value) {
		params.put(key, String.valueOf(value));
	}

	public Set<String> keySet() {
		return params.keySet();
	}

	public String get(String key) {
		return params.get(key);
	}
}
