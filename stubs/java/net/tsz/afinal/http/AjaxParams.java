// Stand-in for afinal's AjaxParams: the form fields of a FinalHttp post, sent urlencoded in UTF-8.
package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// A null value is kept and sent as "key="; afinal's put drops it.
		params.put(key, value);
	}

	/** 表单内容 key=value&... */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
