package com.CYNEREN.SABAH;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The stream server's address: the default preference "stream_server_address", else the string
 * resource of that name. Track addresses name the server as {stream_server}, e.g.
 * "{stream_server}/;stream.mp3".
 */
final class StreamServerSetting {
	static final String KEY = "stream_server_address";
	static final String PLACEHOLDER = "{stream_server}";

	private StreamServerSetting() {
	}

	static String getAddress(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY,
				context.getString(R.string.stream_server_address));
	}

	static String resolve(Context context, String uri) {
		return uri != null && uri.contains(PLACEHOLDER) ? uri.replace(PLACEHOLDER, getAddress(context)) : uri;
	}
}
