/*
 * Collects helpers used across the app: the server base address with a stored override, MD5 hex
 * digests, toasts, a connectivity check, activity launch, the version name, strict date
 * validation, and Gson parsing that reports malformed replies with a toast and returns null.
 */
package com.calsavik.sx.apputils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.calsavik.sx.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 常用工具类
 */
public class Utils {

	/** 服务器地址的默认值，可由 SharedPrefsUtil 的 "Host" 改写 */
	public static final String DEFAULT_HOST = "http://203.0.113.22:8080";

	/**
	 * 服务器地址（不带末尾的 /）
	 */
	public static String getHost(Context context) {
		// A "Host" value saved through SharedPrefsUtil replaces the default, and callers append
		// paths that start with "/".
		return SharedPrefsUtil.getValue(context, "Host", DEFAULT_HOST);
	}

	/**
	 * MD5 加密，小写十六进制
	 */
	public static String getMD5(String str) {
		try {
			// The string is hashed as UTF-8 bytes, so the same text gives the same digest on every
			// device.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff avoids sign extension and %02x pads each byte, so the result
				// is always 32 lowercase characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Failures are rethrown unchecked, so callers get no null digest.
			throw new IllegalStateException(e);
		}
	}

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void start_Activity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/**
	 * 当前版本名（versionName）
	 */
	public static String getVersion(Context context) {
		try {
			// Reads this package's own PackageInfo; if that lookup fails, the result is "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 字符串是否是该格式的日期
	 */
	public static boolean isDate(String str, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
		// them over; parse(String) only has to match a prefix, so trailing text still passes.
		format.setLenient(false);
		try {
			format.parse(str);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 解析服务器的应答；不是 JSON（如网关的错误页）时提示数据错误，返回 null
	 */
	public static <T> T fromJson(Context context, Gson gson, String json, Class<T> type) {
		try {
			// Gson returns null for empty input as well, so callers must check for null either
			// way.
			return gson.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			showShortToast(context, context.getResources().getString(R.string.dataerror));
			return null;
		}
	}
}
