/*
 * The shape of an answer listing new evaluations: a Code, a message and a list of entries whose
 * field names match the answer's keys. It exposes getters only.
 */
package com.calsavik.sx.vo;

import java.util.List;

/**
 * 最新评价
 */
public class NewEvalutionInfo {

    private int Code;
    private String Msg;
    private List<NewEvalution> Obj;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public List<NewEvalution> getObj() {
        return Obj;
    }

    /**
     * A non-static inner class; each entry carries five String fields, EVALUATIONCOUNT included,
     * exposed read-only.
     */
    public class NewEvalution {

        private String MNAME;
        private String RNAME;
        private String EVALUATIONCOUNT;
        private String EMESSAGE;
        private String EADDTIME;

        public String getMNAME() {
            return MNAME;
        }

        public String getRNAME() {
            return RNAME;
        }

        public String getEVALUATIONCOUNT() {
            return EVALUATIONCOUNT;
        }

        public String getEMESSAGE() {
            return EMESSAGE;
        }

        public String getEADDTIME() {
            return EADDTIME;
        }
    }
}
