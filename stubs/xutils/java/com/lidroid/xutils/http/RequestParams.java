package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for xUtils 2's RequestParams: the form fields and files of one request, in the order added.
 */
public class RequestParams {

	private final Map<String, String> stringParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		stringParams.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public Map<String, String> getStringParams() {
		return stringParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
