/*
 * Holds an integer Code, a message and a list of Repair entries with three string fields; the list
 * field is named Obj, but its accessors are getRepair and setRepair.
 */
package com.calsavik.sx.vo;

import java.util.List;

/**
 * 修理厂
 */
public class RepairInfo {

    private int Code;
    private String Msg;
    private List<Repair> Obj;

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

    /**
     * Unlike the other envelopes there is no getObj or setObj, so anything that looks up accessors
     * by the field name Obj will not find them here.
     */
    public List<Repair> getRepair() {
        return Obj;
    }

    public void setRepair(List<Repair> repair) {
        this.Obj = repair;
    }

    public class Repair {

        private String RREPAIRERNAME;
        private String RADDTIME;
        private String RSTATUS;

        public String getRREPAIRERNAME() {
            return RREPAIRERNAME;
        }

        public void setRREPAIRERNAME(String RREPAIRERNAME) {
            this.RREPAIRERNAME = RREPAIRERNAME;
        }

        public String getRSTATUS() {
            return RSTATUS;
        }

        public void setRSTATUS(String RSTATUS) {
            this.RSTATUS = RSTATUS;
        }

        public String getRADDTIME() {
            return RADDTIME;
        }

        public void setRADDTIME(String RADDTIME) {
            this.RADDTIME = RADDTIME;
        }
    }
}
