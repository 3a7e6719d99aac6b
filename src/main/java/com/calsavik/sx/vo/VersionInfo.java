/*
 * Models a response carrying a status code, a message and a list of version entries, each with
 * three String fields behind plain accessors and no checks.
 */
package com.calsavik.sx.vo;

import java.util.List;

public class VersionInfo {

	private int Code;
	private String Msg;
	private List<Version> Obj;

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	public List<Version> getObj() {
		return Obj;
	}

	public void setObj(List<Version> obj) {
		Obj = obj;
	}

	public class Version {

		private String VURL;

		private String VNUMBER;

		public String getVURL() {
			return VURL;
		}

		public void setVURL(String vURL) {
			VURL = vURL;
		}

		public String getVNUMBER() {
			return VNUMBER;
		}

		public void setVNUMBER(String vNUMBER) {
			VNUMBER = vNUMBER;
		}

		public String getVDES() {
			return VDES;
		}

		public void setVDES(String vDES) {
			VDES = vDES;
		}

		/**
		 * Declared after its accessors, which Java allows; it stays null until setVDES is called.
		 */
		private String VDES;
	}
}
