/*
 * Reads, writes and removes values in the app's "UserInfo" shared preferences file. Each method
 * opens the file by name on every call, so no handle is kept between calls. Every write ends with
 * commit, so the change is on disk before the method returns. Values come back as the type they
 * were stored with: a value stored as an Integer reads back as an Integer, not a String.
 */
package com.brinodex.mymandirmyseva.Global;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Static helpers over the "UserInfo" preferences file, opened with MODE_PRIVATE.
 */
public class MyPreference {

	/**
	 * Finds the key by walking every entry of getAll() and returns the first match. It returns
	 * null when the key was never stored or has been removed, so callers that call toString() on
	 * the result need the key to be present.
	 */
	public static Object getPreferenceValue(Context context, String key) {
		String pref_name = "UserInfo";
		Map<String, ?> allPrefs = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE)
				.getAll();
		for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {

			if (entry.getKey().equals(key)) {
				return entry.getValue();
			}
		}
		return null;
	}

	public static void setPreferenceValue(Context context, String key,
			Object obj) {
		String pref_name = "UserInfo";
		SharedPreferences.Editor pref = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit();

		// The put method is chosen by the runtime type of obj. A null value, or a type not handled
		// here such as Double, stores nothing, but commit still runs.
		if (obj instanceof String)
			pref.putString(key, obj.toString());
		if (obj instanceof Integer)
			pref.putInt(key, (int) obj);
		if (obj instanceof Long)
			pref.putLong(key, (long) obj);
		if (obj instanceof Float)
			pref.putFloat(key, (float) obj);
		if (obj instanceof Boolean)
			pref.putBoolean(key, (boolean) obj);
		if (obj instanceof Float)
			pref.putFloat(key, (Float) obj);
		// commit writes synchronously and blocks the calling thread, often the UI thread, until
		// the file is saved.
		pref.commit();
	}

	public static void deletePreferece(Context context, String key) {
		String pref_name = "UserInfo";
		SharedPreferences.Editor pref = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit();
		// Removing a key that is not present leaves the file unchanged.
		pref.remove(key).commit();
	}

	public static void deleteAllPreference(Context context) {
		String pref_name = "UserInfo";
		SharedPreferences.Editor pref = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit();
		// Wipes every key in "UserInfo", including the stored templeId and userId read elsewhere.
		pref.clear().commit();
	}
}
