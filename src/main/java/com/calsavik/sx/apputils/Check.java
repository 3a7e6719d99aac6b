/*
 * Provides static checks: whether a mobile or Wi-Fi network is connected or connecting, and
 * whether input text has an exact required length, showing the given message as a toast when it
 * does not.
 */
package com.calsavik.sx.apputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.widget.Toast;

/**
 * 校验工具类
 * 
 */
public class Check {
	/**
	 * 网络连接判断
	 * 
	 * @param context
	 *            上下文
	 * @return
	 */
	public static boolean checkNetworkInfo(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		State mobile = null;
		State wifi = null;
		// 数据网络连接判断
		try {
			// A network type the device lacks gives null info and leaves its state null, which
			// matches neither CONNECTED nor CONNECTING; any exception while reading the states is
			// printed and the method returns false.
			if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
				mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.getState();

			if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
				wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState();
			if (mobile == State.CONNECTED || mobile == State.CONNECTING) {

				return true;
			}

			// wifi网络连接判断
			if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
				return true;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 输入框输入内容校验
	 * 
	 * @param flag
	 *            标志 1：输入框内容长度等于length
	 * @param length
	 *            要求的内容长度
	 * @param str_content
	 *            输入框内容
	 * @param context
	 *            ..
	 * @param title
	 *            校验失败时的提示语
	 * 
	 * @return
	 */
	public static boolean checkContent(int flag, int length, String str_content,
			Context context, String title) {
		boolean isok = false;
		// Only flag 1 is checked, and any other flag returns false with no toast; e.g. flag 1,
		// length 11 and "abc" give 3 ≠ 11, so the title is toasted and false is returned.
		switch (flag) {
		case 1:
			if (str_content.length() == length) {
				isok = true;
			}else{
				Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		return isok;
	}
}
