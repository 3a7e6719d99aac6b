/*
 * A plain holder of an id and a display name for one drop-down item, set and read through
 * accessors.
 */
package com.calsavik.sx.vo;

/**
 * 发现页下拉菜单项
 */
public class DicCategory {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
