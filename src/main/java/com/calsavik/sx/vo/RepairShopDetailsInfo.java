/*
 * Holds an integer Code, a message and one RepairShopDetailsList as Obj, rather than a list as the
 * other envelopes do. That single object groups four lists, of RepairShop, RService, RServiceCate
 * and Evaluation entries, whose element classes are all inner classes of the outer type, not of
 * RepairShopDetailsList. Every leaf value is a String, and no accessor checks, converts or copies
 * anything.
 */
package com.calsavik.sx.vo;

import java.util.List;

/**
 * 展示信息
 */
public class RepairShopDetailsInfo {

    private int Code;
    /**
     * The message field is lower-case msg, while Code and Obj are capitalized; its accessors are
     * still getMsg and setMsg, so code reading the field directly rather than through them must
     * use this spelling.
     */
    private String msg;
    /**
     * Obj holds a single object, so an empty result is either null here or a RepairShopDetailsList
     * whose lists are null or empty; callers need to check both levels.
     */
    private RepairShopDetailsList Obj;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public RepairShopDetailsList getObj() {
        return Obj;
    }

    public void setObj(RepairShopDetailsList obj) {
        Obj = obj;
    }

    /**
     * Non-static inner class, created as info.new RepairShopDetailsList(); the four element types
     * it lists are siblings under RepairShopDetailsInfo, so they also need an outer instance.
     */
    public class RepairShopDetailsList {
        /**
         * Each field has the same name as its element type; Java keeps type and variable names
         * apart, so List<RepairShop> still resolves to the class, while RepairShop used as an
         * expression means the field.
         */
        private List<RepairShop> RepairShop;
        private List<RService> RService;
        private List<RServiceCate> RServiceCate;
        private List<Evaluation> Evaluation;

        public List<RepairShop> getRepairShop() {
            return RepairShop;
        }

        /**
         * The parameter is lower-case repairShop, so the assignment reaches the field without
         * this; setRService and setRServiceCate use identical names and rely on this instead.
         */
        public void setRepairShop(List<RepairShop> repairShop) {
            RepairShop = repairShop;
        }

        public List<RService> getRService() {
            return RService;
        }

        public void setRService(List<RService> RService) {
            this.RService = RService;
        }

        public List<RServiceCate> getRServiceCate() {
            return RServiceCate;
        }

        public void setRServiceCate(List<RServiceCate> RServiceCate) {
            this.RServiceCate = RServiceCate;
        }

        public List<Evaluation> getEvaluation() {
            return Evaluation;
        }

        public void setEvaluation(List<Evaluation> evaluation) {
            Evaluation = evaluation;
        }
    }

    public class RepairShop {

        private String RNUMBER;
        private String MENUMBER;
        private String RNAME;
        private String RADDRESS;
        /**
         * EVALUATIONCOUNT appears both here and in Evaluation as separate Strings; nothing copies
         * or compares one against the other.
         */
        private String EVALUATIONCOUNT;
        /**
         * ORDERCOUNT, COLLECTIONCOUNT and EVALUATIONCOUNT are text, not numbers, so a caller that
         * sorts or sums them has to parse them first.
         */
        private String ORDERCOUNT;
        private String ISCOLLECTION;
        private String RPHONE;
        private String RSERVICETYPENAME;
        private String RSERVICECATENAME;
        private String COLLECTIONCOUNT;

        /**
         * These two fields are declared apart from the others and their accessors come first in
         * the class, but they are ordinary String properties like the rest.
         */
        private String RBIGPICTURE;
        private String RTYPENAME;

        public String getRBIGPICTURE() {
            return RBIGPICTURE;
        }

        public void setRBIGPICTURE(String RBIGPICTURE) {
            this.RBIGPICTURE = RBIGPICTURE;
        }

        public String getRTYPENAME() {
            return RTYPENAME;
        }

        public void setRTYPENAME(String RTYPENAME) {
            this.RTYPENAME = RTYPENAME;
        }

        public String getCOLLECTIONCOUNT() {
            return COLLECTIONCOUNT;
        }

        public void setCOLLECTIONCOUNT(String COLLECTIONCOUNT) {
            this.COLLECTIONCOUNT = COLLECTIONCOUNT;
        }

        public String getRNUMBER() {
            return RNUMBER;
        }

        public void setRNUMBER(String RNUMBER) {
            this.RNUMBER = RNUMBER;
        }

        public String getMENUMBER() {
            return MENUMBER;
        }

        public void setMENUMBER(String MENUMBER) {
            this.MENUMBER = MENUMBER;
        }

        public String getRNAME() {
            return RNAME;
        }

        public void setRNAME(String RNAME) {
            this.RNAME = RNAME;
        }

        public String getRADDRESS() {
            return RADDRESS;
        }

        public void setRADDRESS(String RADDRESS) {
            this.RADDRESS = RADDRESS;
        }

        public String getEVALUATIONCOUNT() {
            return EVALUATIONCOUNT;
        }

        public void setEVALUATIONCOUNT(String EVALUATIONCOUNT) {
            this.EVALUATIONCOUNT = EVALUATIONCOUNT;
        }

        public String getORDERCOUNT() {
            return ORDERCOUNT;
        }

        public void setORDERCOUNT(String ORDERCOUNT) {
            this.ORDERCOUNT = ORDERCOUNT;
        }

        public String getISCOLLECTION() {
            return ISCOLLECTION;
        }

        public void setISCOLLECTION(String ISCOLLECTION) {
            this.ISCOLLECTION = ISCOLLECTION;
        }

        public String getRPHONE() {
            return RPHONE;
        }

        public void setRPHONE(String RPHONE) {
            this.RPHONE = RPHONE;
        }

        public String getRSERVICETYPENAME() {
            return RSERVICETYPENAME;
        }

        public void setRSERVICETYPENAME(String RSERVICETYPENAME) {
            this.RSERVICETYPENAME = RSERVICETYPENAME;
        }

        public String getRSERVICECATENAME() {
            return RSERVICECATENAME;
        }

        public void setRSERVICECATENAME(String RSERVICECATENAME) {
            this.RSERVICECATENAME = RSERVICECATENAME;
        }
    }

    public class RService {

        /**
         * RServiceId and RServiceName use mixed case, unlike the upper-case fields of RepairShop
         * and Evaluation, and the getters and setters follow that spelling.
         */
        private String RServiceId;
        private String RServiceName;

        public String getRServiceId() {
            return RServiceId;
        }

        public void setRServiceId(String RServiceId) {
            this.RServiceId = RServiceId;
        }

        public String getRServiceName() {
            return RServiceName;
        }

        public void setRServiceName(String RServiceName) {
            this.RServiceName = RServiceName;
        }
    }

    public class RServiceCate {

        private String RServiceCateId;
        private String RServiceCateName;

        public String getRServiceCateId() {
            return RServiceCateId;
        }

        public void setRServiceCateId(String RServiceCateId) {
            this.RServiceCateId = RServiceCateId;
        }

        public String getRServiceCateName() {
            return RServiceCateName;
        }

        public void setRServiceCateName(String RServiceCateName) {
            this.RServiceCateName = RServiceCateName;
        }
    }

    public class Evaluation {

        private String EADDTIME;
        private String EMESSAGE;
        private String EVALUATIONCOUNT;

        public String getEADDTIME() {
            return EADDTIME;
        }

        public void setEADDTIME(String EADDTIME) {
            this.EADDTIME = EADDTIME;
        }

        public String getEMESSAGE() {
            return EMESSAGE;
        }

        public void setEMESSAGE(String EMESSAGE) {
            this.EMESSAGE = EMESSAGE;
        }

        public String getEVALUATIONCOUNT() {
            return EVALUATIONCOUNT;
        }

        public void setEVALUATIONCOUNT(String EVALUATIONCOUNT) {
            this.EVALUATIONCOUNT = EVALUATIONCOUNT;
        }
    }
}
