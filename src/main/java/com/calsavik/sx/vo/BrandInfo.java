/*
 * Holds a result envelope of an integer Code, a message string and a list of Brand entries, each
 * entry carrying three string fields. Every accessor just reads or writes its field with no
 * checks, so nulls and empty lists pass through unchanged.
 */
package com.calsavik.sx.vo;

import java.util.List;

/**
 * 品牌
 *
 */
public class BrandInfo {

    private int Code;
    private String Msg;
    private List<Brand> Obj;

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

    public List<Brand> getObj() {
        return Obj;
    }

    public void setObj(List<Brand> Obj) {
        this.Obj = Obj;
    }

    /**
     * Brand is a non-static inner class, so creating one needs a BrandInfo instance, as in
     * info.new Brand().
     */
    public class Brand {

        private String PFID;
        private String PBRANDID;
        private String PFNAME;

        public String getPFID() {
            return PFID;
        }

        public void setPFID(String PFID) {
            this.PFID = PFID;
        }

        public String getPBRANDID() {
            return PBRANDID;
        }

        public void setPBRANDID(String PBRANDID) {
            this.PBRANDID = PBRANDID;
        }

        public String getPFNAME() {
            return PFNAME;
        }

        public void setPFNAME(String PFNAME) {
            this.PFNAME = PFNAME;
        }
    }
}
