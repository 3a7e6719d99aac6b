/*
 * A generic answer: a numeric Code, a message and an untyped Obj payload, exposed read-only.
 */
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

    public String getMsg() {
        return Msg;
    }

    public Object getObj() {
        return Obj;
    }
}
