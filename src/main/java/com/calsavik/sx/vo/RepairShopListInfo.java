/*
 * Models a response whose status code and message sit beside a list of shop entries, each entry a
 * set of String fields behind plain accessors.
 */
package com.calsavik.sx.vo;

import java.util.List;

public class RepairShopListInfo {

	private int Code;
	private String Msg;
	/**
	 * setObj keeps the given list reference itself, with no copy, and it stays null until set.
	 */
	private List<RepairShopList> Obj;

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

	public List<RepairShopList> getObj() {
		return Obj;
	}

	public void setObj(List<RepairShopList> obj) {
		Obj = obj;
	}

	/**
	 * A non-static inner class, so direct construction needs an enclosing RepairShopListInfo;
	 * DISTANCE and the counts are raw Strings with no conversion or range check.
	 */
	public class RepairShopList {

		private String RNUMBER;

		private String MENUMBER;

		private String RSMALLPICTURE;
		private String RNAME;
		private String RADDRESS;
		private String EVALUATIONCOUNT;
		private String ORDERCOUNT;
		private String DISTANCE;

		public String getRNUMBER() {
			return RNUMBER;
		}

		public void setRNUMBER(String rNUMBER) {
			RNUMBER = rNUMBER;
		}

		public String getMENUMBER() {
			return MENUMBER;
		}

		public void setMENUMBER(String mENUMBER) {
			MENUMBER = mENUMBER;
		}

		public String getRSMALLPICTURE() {
			return RSMALLPICTURE;
		}

		public void setRSMALLPICTURE(String rSMALLPICTURE) {
			RSMALLPICTURE = rSMALLPICTURE;
		}

		public String getRNAME() {
			return RNAME;
		}

		public void setRNAME(String rNAME) {
			RNAME = rNAME;
		}

		public String getRADDRESS() {
			return RADDRESS;
		}

		public void setRADDRESS(String rADDRESS) {
			RADDRESS = rADDRESS;
		}

		public String getEVALUATIONCOUNT() {
			return EVALUATIONCOUNT;
		}

		public void setEVALUATIONCOUNT(String eVALUATIONCOUNT) {
			EVALUATIONCOUNT = eVALUATIONCOUNT;
		}

		public String getORDERCOUNT() {
			return ORDERCOUNT;
		}

		public void setORDERCOUNT(String oRDERCOUNT) {
			ORDERCOUNT = oRDERCOUNT;
		}

		public String getDISTANCE() {
			return DISTANCE;
		}

		public void setDISTANCE(String dISTANCE) {
			DISTANCE = dISTANCE;
		}
	}
}
