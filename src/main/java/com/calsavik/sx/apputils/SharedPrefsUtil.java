/*
 * Reads and writes string and boolean values in one private SharedPreferences file shared across
 * the app. Each write commits synchronously before returning, so a value read right after a put
 * always sees it.
 */
package com.calsavik.sx.apputils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（一个 SharedPreferences 文件）
 */
public class SharedPrefsUtil {

	/**
	 * Every key used through this class lives in this one file, for example "Host" and "BindTag".
	 */
	private static final String NAME = "sx_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean getValue(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putValue(Context context, String key, String value) {
		// commit() writes to disk on the calling thread and returns only after the write.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void putValue(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}
}
