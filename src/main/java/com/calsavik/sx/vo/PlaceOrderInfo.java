/*
 * Holds an integer Code, a message and a list of PlaceOrder entries, each made of eight string
 * fields, behind plain accessors that neither check nor convert values. The envelope setters use
 * lower-case parameters and assign the capitalized fields directly, while the PlaceOrder setters
 * use matching names with this.
 */
package com.calsavik.sx.vo;

import java.util.List;

/**
 * 查询下单信息
 */
public class PlaceOrderInfo {

    private int Code;
    private String Msg;
    private List<PlaceOrder> Obj;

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

    public List<PlaceOrder> getObj() {
        return Obj;
    }

    public void setObj(List<PlaceOrder> obj) {
        Obj = obj;
    }

    /**
     * PlaceOrder is non-static, so it needs a PlaceOrderInfo to create, as in info.new
     * PlaceOrder().
     */
    public class PlaceOrder {

        /**
         * LON, LAT, DISTANCE and OESTIMATEMONEY are kept as Strings, so any arithmetic on them
         * needs parsing by the caller, and a null or non-numeric value only surfaces there.
         */
        private String LON;
        private String LAT;
        private String RNUMBER;
        private String MENUMBER;
        private String RNAME;
        private String RADDRESS;
        private String DISTANCE;
        private String OESTIMATEMONEY;

        public String getLON() {
            return LON;
        }

        public void setLON(String LON) {
            this.LON = LON;
        }

        public String getLAT() {
            return LAT;
        }

        public void setLAT(String LAT) {
            this.LAT = LAT;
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

        public String getDISTANCE() {
            return DISTANCE;
        }

        public void setDISTANCE(String DISTANCE) {
            this.DISTANCE = DISTANCE;
        }

        public String getOESTIMATEMONEY() {
            return OESTIMATEMONEY;
        }

        public void setOESTIMATEMONEY(String OESTIMATEMONEY) {
            this.OESTIMATEMONEY = OESTIMATEMONEY;
        }
    }
}
