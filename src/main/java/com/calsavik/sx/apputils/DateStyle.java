/*
 * Date patterns used to parse server times (SERVER) and to display them (YYYY_MM_DD_HH_MM).
 */
package com.calsavik.sx.apputils;

/**
 * 日期格式
 */
public enum DateStyle {

	/** 服务器返回的时间格式 */
	SERVER("yyyy/MM/dd HH:mm:ss"),
	YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm");

	private final String value;

	DateStyle(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
