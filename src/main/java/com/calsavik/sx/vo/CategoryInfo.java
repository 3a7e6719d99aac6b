/*
 * Wraps an integer Code, a message and a list of Category entries, each with four string fields,
 * and the outer and inner accessors only pass references in and out. The setters use parameter
 * names equal to the field names, so the this prefix is what makes them assign the field; without
 * it the parameter would be assigned to itself.
 */
package com.calsavik.sx.vo;

import java.util.List;

/**
 * 车系
 */
public class CategoryInfo {

    private int Code;
    private String Msg;
    private List<Category> Obj;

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

    public List<Category> getObj() {
        return Obj;
    }

    public void setObj(List<Category> Obj) {
        this.Obj = Obj;
    }

    /**
     * Being a non-static inner class, Category can only be built through an existing CategoryInfo,
     * for example info.new Category().
     */
    public class Category {

        private String PCATEGORYFIRM;
        private String PCATEGORYLETTER;
        private String PCATEGORYNAME;
        private String PCATEGORYID;

        public String getPCATEGORYID() {
            return PCATEGORYID;
        }

        public void setPCATEGORYID(String PCATEGORYID) {
            this.PCATEGORYID = PCATEGORYID;
        }

        public String getPCATEGORYNAME() {
            return PCATEGORYNAME;
        }

        public void setPCATEGORYNAME(String PCATEGORYNAME) {
            this.PCATEGORYNAME = PCATEGORYNAME;
        }

        public String getPCATEGORYLETTER() {
            return PCATEGORYLETTER;
        }

        public void setPCATEGORYLETTER(String PCATEGORYLETTER) {
            this.PCATEGORYLETTER = PCATEGORYLETTER;
        }

        public String getPCATEGORYFIRM() {
            return PCATEGORYFIRM;
        }

        public void setPCATEGORYFIRM(String PCATEGORYFIRM) {
            this.PCATEGORYFIRM = PCATEGORYFIRM;
        }
    }
}
