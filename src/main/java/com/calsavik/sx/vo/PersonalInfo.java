/*
 * Holds an integer Code, a message and a list of Personal records behind plain accessors. Each
 * Personal has the same thirteen member fields as MemberInfo.Member plus five more (CBRANDID,
 * CBRANDNAME, CCATEGORYID, CCATEGORYNAME, CPLATENUMBER), but the two classes share no type, so
 * values have to be copied field by field to move between them. All eighteen fields are Strings
 * with no parsing or validation, and setObj keeps the caller's list by reference.
 */
package com.calsavik.sx.vo;

import java.util.List;

/**
 * 个人信息
 */
public class PersonalInfo {

    /**
     * Code defaults to 0, and Msg and Obj to null, when the setters are never called.
     */
    private int Code;
    private String Msg;
    private List<Personal> Obj;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public List<Personal> getObj() {
        return Obj;
    }

    public void setObj(List<Personal> Obj) {
        this.Obj = Obj;
    }

    /**
     * As a non-static inner class, Personal needs an enclosing PersonalInfo to be constructed,
     * such as info.new Personal().
     */
    public class Personal {

        /**
         * CBRANDID and CBRANDNAME sit beside CCATEGORYID and CCATEGORYNAME as plain strings;
         * nothing ties them to BrandInfo.Brand or CategoryInfo.Category entries, so keeping each
         * id and name pair consistent is up to whoever fills them.
         */
        private String CBRANDID;
        private String CBRANDNAME;
        private String CCATEGORYID;
        private String CCATEGORYNAME;
        private String CPLATENUMBER;
        /**
         * From MID onward the fields repeat MemberInfo.Member in the same order, so adding or
         * renaming a member field in one class is not reflected in the other.
         */
        private String MID;
        private String MNUMBER;
        private String MNAME;
        private String MSEX;
        private String MPHONE;
        private String MPASSWORD;
        private String MAGE;
        private String MHEADIMG;
        private String MREGISTRATIONTIME;
        private String MISCANCELLATION;
        private String MGRADENAME;
        private String MGRADEID;
        private String MORDER;

        /**
         * Setters use the exact field names as parameters, so the this prefix is what reaches the
         * field; without it each call would assign the parameter to itself.
         */
        public String getCPLATENUMBER() {
            return CPLATENUMBER;
        }

        public void setCPLATENUMBER(String CPLATENUMBER) {
            this.CPLATENUMBER = CPLATENUMBER;
        }

        public String getCCATEGORYNAME() {
            return CCATEGORYNAME;
        }

        public void setCCATEGORYNAME(String CCATEGORYNAME) {
            this.CCATEGORYNAME = CCATEGORYNAME;
        }

        public String getCCATEGORYID() {
            return CCATEGORYID;
        }

        public void setCCATEGORYID(String CCATEGORYID) {
            this.CCATEGORYID = CCATEGORYID;
        }

        public String getCBRANDNAME() {
            return CBRANDNAME;
        }

        public void setCBRANDNAME(String CBRANDNAME) {
            this.CBRANDNAME = CBRANDNAME;
        }

        public String getCBRANDID() {
            return CBRANDID;
        }

        public void setCBRANDID(String CBRANDID) {
            this.CBRANDID = CBRANDID;
        }

        public String getMID() {
            return MID;
        }

        public void setMID(String MID) {
            this.MID = MID;
        }

        public String getMNUMBER() {
            return MNUMBER;
        }

        public void setMNUMBER(String MNUMBER) {
            this.MNUMBER = MNUMBER;
        }

        public String getMNAME() {
            return MNAME;
        }

        public void setMNAME(String MNAME) {
            this.MNAME = MNAME;
        }

        public String getMSEX() {
            return MSEX;
        }

        public void setMSEX(String MSEX) {
            this.MSEX = MSEX;
        }

        public String getMPHONE() {
            return MPHONE;
        }

        public void setMPHONE(String MPHONE) {
            this.MPHONE = MPHONE;
        }

        public String getMPASSWORD() {
            return MPASSWORD;
        }

        public void setMPASSWORD(String MPASSWORD) {
            this.MPASSWORD = MPASSWORD;
        }

        public String getMAGE() {
            return MAGE;
        }

        public void setMAGE(String MAGE) {
            this.MAGE = MAGE;
        }

        public String getMHEADIMG() {
            return MHEADIMG;
        }

        public void setMHEADIMG(String MHEADIMG) {
            this.MHEADIMG = MHEADIMG;
        }

        public String getMREGISTRATIONTIME() {
            return MREGISTRATIONTIME;
        }

        public void setMREGISTRATIONTIME(String MREGISTRATIONTIME) {
            this.MREGISTRATIONTIME = MREGISTRATIONTIME;
        }

        public String getMISCANCELLATION() {
            return MISCANCELLATION;
        }

        public void setMISCANCELLATION(String MISCANCELLATION) {
            this.MISCANCELLATION = MISCANCELLATION;
        }

        public String getMGRADENAME() {
            return MGRADENAME;
        }

        public void setMGRADENAME(String MGRADENAME) {
            this.MGRADENAME = MGRADENAME;
        }

        public String getMGRADEID() {
            return MGRADEID;
        }

        public void setMGRADEID(String MGRADEID) {
            this.MGRADEID = MGRADEID;
        }

        public String getMORDER() {
            return MORDER;
        }

        public void setMORDER(String MORDER) {
            this.MORDER = MORDER;
        }
    }
}
