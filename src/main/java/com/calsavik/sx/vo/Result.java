package com.calsavik.sx.vo;

/**
 * 通用返回结果
 */
public class Result {

    private int Code;
    private String Msg;
    private Object Obj;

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

    public Object getObj() {
        return Obj;
    }

    public void setObj(Object obj) {
        Obj = obj;
    }
}
