/*
 * Models a response holding a status code, a message and a payload that pairs a list of repair
 * shop records with a list of evaluation records. Every field is set and read through plain
 * accessors with no checks, and each nested class is a non-static inner class, so creating one
 * directly needs an enclosing RepairShopInfo instance.
 */
package com.calsavik.sx.vo;

import java.util.List;

/**
 * Holds a status code, a message and one RepairShopEvaluation payload. Code stays 0 and Msg and
 * Obj stay null until they are set.
 */
public class RepairShopInfo {

	private int Code;
	private String Msg;
	private RepairShopEvaluation Obj;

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

	public RepairShopEvaluation getObj() {
		return Obj;
	}

	public void setObj(RepairShopEvaluation obj) {
		Obj = obj;
	}

	/**
	 * Counts, the amount and the name are all kept as Strings, so nothing here parses numbers; a
	 * caller needing arithmetic must convert and handle null or non-numeric text itself.
	 */
	public class RepairShop {

		private String EVALUATIONCOUNT;
		private String ODELIST;
		private String OPAYMONEY;
		private String ORDERCOUNT;
		private String RNAME;

		public String getODELIST() {
			return ODELIST;
		}

		public void setODELIST(String oDELIST) {
			ODELIST = oDELIST;
		}

		public String getOPAYMONEY() {
			return OPAYMONEY;
		}

		public void setOPAYMONEY(String oPAYMONEY) {
			OPAYMONEY = oPAYMONEY;
		}

		public String getRPHONE() {
			return RPHONE;
		}

		public void setRPHONE(String rPHONE) {
			RPHONE = rPHONE;
		}

		/**
		 * Declared after its accessors, which Java allows; like the other fields it stays null
		 * until its setter runs.
		 */
		private String RPHONE;

		public String getRNAME() {
			return RNAME;
		}

		public void setRNAME(String rNAME) {
			RNAME = rNAME;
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

	}

	/**
	 * All six values are Strings held exactly as set; none is derived from another.
	 */
	public class EvaluationSum {

		private String EATTITUDE;
		private String ECOMPLAIN;
		private String EMESSAGE;
		private String EPRICE;
		private String EQUALITY;
		private String ESPEED;

		public String getEQUALITY() {
			return EQUALITY;
		}

		public void setEQUALITY(String eQUALITY) {
			EQUALITY = eQUALITY;
		}

		public String getEPRICE() {
			return EPRICE;
		}

		public void setEPRICE(String ePRICE) {
			EPRICE = ePRICE;
		}

		public String getEATTITUDE() {
			return EATTITUDE;
		}

		public void setEATTITUDE(String eATTITUDE) {
			EATTITUDE = eATTITUDE;
		}

		public String getESPEED() {
			return ESPEED;
		}

		public void setESPEED(String eSPEED) {
			ESPEED = eSPEED;
		}

		public String getECOMPLAIN() {
			return ECOMPLAIN;
		}

		public void setECOMPLAIN(String eCOMPLAIN) {
			ECOMPLAIN = eCOMPLAIN;
		}

		public String getEMESSAGE() {
			return EMESSAGE;
		}

		public void setEMESSAGE(String eMESSAGE) {
			EMESSAGE = eMESSAGE;
		}

	}

	public class RepairShopEvaluation {

		/**
		 * Each setter keeps the very list reference it is given and each getter returns it, so
		 * later changes to that list show through this object; either list may be null.
		 */
		private List<RepairShop> RepairShop;
		private List<EvaluationSum> Evaluation;

		public List<RepairShop> getRepairShop() {
			return RepairShop;
		}

		public void setRepairShop(List<RepairShop> repairShop) {
			RepairShop = repairShop;
		}

		public List<EvaluationSum> getEvaluation() {
			return Evaluation;
		}

		public void setEvaluation(List<EvaluationSum> evaluation) {
			Evaluation = evaluation;
		}

	}
}
