/*
 * Every method opens the named file in private mode through prefs. Saves turn the JSON into text
 * and pass it to save, which removes the key when that text is null. Loads parse the stored text
 * back, or an empty default when nothing is stored.
 */
package com.dravibex.vtcmobileapp;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps JSON values in a named SharedPreferences file, each as its JSON text under its key. Loading
 * a key with nothing stored gives an empty object or array, so a getter on it throws
 * JSONException. Writes are committed at once and may come from any thread.
 */
public final class JSONSharedPreferences {

	private JSONSharedPreferences() {
	}

	public static void saveJSONObject(Context c, String prefName, String key, JSONObject object) {
		save(c, prefName, key, object == null ? null : object.toString());
	}

	public static void saveJSONArray(Context c, String prefName, String key, JSONArray array) {
		save(c, prefName, key, array == null ? null : array.toString());
	}

	public static JSONObject loadJSONObject(Context c, String prefName, String key) throws JSONException {
		// Text that is not a JSON object makes the constructor throw JSONException, so an array
		// stored under the key and loaded as an object throws too.
		return new JSONObject(prefs(c, prefName).getString(key, "{}"));
	}

	public static JSONArray loadJSONArray(Context c, String prefName, String key) throws JSONException {
		return new JSONArray(prefs(c, prefName).getString(key, "[]"));
	}

	public static void remove(Context c, String prefName, String key) {
		save(c, prefName, key, null);
	}

	// A null value removes the key.
	private static void save(Context c, String prefName, String key, String json) {
		SharedPreferences.Editor editor = prefs(c, prefName).edit();
		if (json == null) editor.remove(key);
		else editor.putString(key, json);
		// commit writes before returning, so a load straight after reads the new text.
		editor.commit();
	}

	private static SharedPreferences prefs(Context c, String prefName) {
		return c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
}
