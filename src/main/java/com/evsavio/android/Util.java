package com.evsavio.android;

import android.net.Uri;
import android.os.Bundle;

public class Util {
	/**
	 * @return The URL's query arguments, URL-decoded, as strings.
	 */
	public static Bundle parseUrl(String url) {
		Bundle args = new Bundle();
		Uri uri = Uri.parse(url);
		for (String name : uri.getQueryParameterNames()) {
			args.putString(name, uri.getQueryParameter(name));
		}
		return args;
	}

	/**
	 * @return The Android system property (as set with setprop), or null when it is unset or empty.
	 */
	public static String getSystemProperty(String name) {
		try {
			String value = (String) Class.forName("android.os.SystemProperties")
					.getMethod("get", String.class).invoke(null, name);
			return (value == null || value.length() == 0) ? null : value;
		} catch (Throwable t) {
			return null;
		}
	}
}
