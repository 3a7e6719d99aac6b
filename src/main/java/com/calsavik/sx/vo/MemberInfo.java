/*
 * Carries an integer Code, a message and a list of Member records of thirteen string fields, with
 * plain get and set pairs on both levels. Every field is a String, so no numeric or date parsing
 * happens here and callers must convert values themselves. No accessor validates or copies: setObj
 * keeps the caller's list, so later changes to that list are visible through getObj.
 */
package com.calsavik.sx.vo;

import java.util.List;

/**
 * 个人信息
 */
public class MemberInfo {

    private int Code;
    private String Msg;
    private List<Member> Obj;

    /**
     * Code is an int, so an instance that never had setCode called reports 0, while Msg and Obj
     * stay null.
     */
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

    public List<Member> getObj() {
        return Obj;
    }

    public void setObj(List<Member> Obj) {
        this.Obj = Obj;
    }

    /**
     * Non-static inner class: instances need an enclosing MemberInfo, as in info.new Member(), and
     * keep a reference to it.
     */
    public class Member {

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

        public String getMID() {
            return MID;
        }

        /**
         * Parameters share the field names exactly, so the this qualifier is required; dropping it
         * would make each setter assign the parameter to itself and leave the field null.
         */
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
