/*
 * Converts a time string from the server pattern into another DateStyle pattern and falls back to
 * the input when it does not parse.
 */
package com.calsavik.sx.apputils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期转换
 */
public class DateUtil {

	/**
	 * 把服务器时间转成指定格式；不是服务器格式的原样返回
	 */
	public static String StringToString(String date, DateStyle style) {
		if (date == null) {
			return null;
		}
		try {
			// New formatters are built on each call, so no SimpleDateFormat instance is shared
			// between threads.
			return new SimpleDateFormat(style.getValue())
					.format(new SimpleDateFormat(DateStyle.SERVER.getValue()).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
