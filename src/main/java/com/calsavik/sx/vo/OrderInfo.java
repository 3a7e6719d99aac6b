/*
 * Holds an integer Code, a message and a list of Order records, each of ten string fields, behind
 * plain get and set pairs. Unlike several sibling envelopes, the setters here take lower-cased
 * parameter names such as code and rPHONE, so they assign the capitalized field directly without a
 * this prefix. No value is checked or converted, and setObj stores the caller's list itself.
 */
package com.calsavik.sx.vo;

import java.util.List;

/**
 * 查询订单
 */
public class OrderInfo {

    /**
     * With no setter call, Code reads 0 while Msg and Obj read null.
     */
    private int Code;
    private String Msg;
    private List<Order> Obj;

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

    public List<Order> getObj() {
        return Obj;
    }

    public void setObj(List<Order> obj) {
        Obj = obj;
    }

    /**
     * Order is an inner, non-static class, so it is created from an OrderInfo instance, as in
     * info.new Order().
     */
    public class Order {

        private String ONUMBER;
        private String RNAME;
        private String RPHONE;
        private String RNUMBER;
        private String MENUMBER;
        private String OBESPEAK;
        private String ONOWADDRESS;
        private String OCARINFO;
        private String RADDRESS;
        private String OSTATUS;

        public String getRPHONE() {
            return RPHONE;
        }

        /**
         * This works only because the parameter differs from RPHONE in case; renaming it to match
         * the field would turn the line into a self-assignment of the parameter.
         */
        public void setRPHONE(String rPHONE) {
            RPHONE = rPHONE;
        }

        public String getONUMBER() {
            return ONUMBER;
        }

        public void setONUMBER(String oNUMBER) {
            ONUMBER = oNUMBER;
        }

        public String getRNAME() {
            return RNAME;
        }

        public void setRNAME(String rNAME) {
            RNAME = rNAME;
        }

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

        public String getOBESPEAK() {
            return OBESPEAK;
        }

        public void setOBESPEAK(String oBESPEAK) {
            OBESPEAK = oBESPEAK;
        }

        public String getONOWADDRESS() {
            return ONOWADDRESS;
        }

        public void setONOWADDRESS(String oNOWADDRESS) {
            ONOWADDRESS = oNOWADDRESS;
        }

        public String getOCARINFO() {
            return OCARINFO;
        }

        public void setOCARINFO(String oCARINFO) {
            OCARINFO = oCARINFO;
        }

        public String getRADDRESS() {
            return RADDRESS;
        }

        public void setRADDRESS(String rADDRESS) {
            RADDRESS = rADDRESS;
        }

        public String getOSTATUS() {
            return OSTATUS;
        }

        public void setOSTATUS(String oSTATUS) {
            OSTATUS = oSTATUS;
        }
    }
}
