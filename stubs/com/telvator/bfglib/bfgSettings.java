// Stand-in for the Big Fish SDK's settings (an outside SDK, not rebuilt). Defaults come from the
// class-path resource bfg_default_settings.json; set() values win over them, and write() keeps
// them in the parent activity's SharedPreferences, so that they are there after a restart.
package com.telvator.bfglib;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class bfgSettings {
	private static final String PREFS_NAME = "bfg_settings";
	private static JSONObject defaults;
	private static final Map<String, String> unwritten = new HashMap<String, String>();

	public static synchronized String getString(String key, String defaultValue) {
		if (unwritten.containsKey(key)) {
			return unwritten.get(key);
		}
		SharedPreferences written = prefs();
		if (written != null && written.contains(key)) {
			return written.getString(key, defaultValue);
		}
		return defaults().optString(key, defaultValue);
	}

	public static synchronized void set(String key, String value) {
		unwritten.put(key, value);
	}

	public static synchronized void write() {
		SharedPreferences written = prefs();
		if (written == null) {
			return;
		}
		SharedPreferences.Editor editor = written.edit();
		for (Map.Entry<String, String> entry : unwritten.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
		unwritten.clear();
	}

	private static SharedPreferences prefs() {
		Context parent = bfgManager.getParentViewController();
		return parent == null ? null : parent.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static JSONObject defaults() {
		if (defaults == null) {
			try (InputStream in = bfgSettings.class.getResourceAsStream("/bfg_default_settings.json")) {
				if (in == null) {
					throw new IllegalStateException("bfg_default_settings.json is not on the class path");
				}
				defaults = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("bfg_default_settings.json is unreadable", e);
			}
		}
		return defaults;
	}
}
