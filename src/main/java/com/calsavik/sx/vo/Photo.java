/*
 * Holds a picked photo's name and URL; the name can only be set, and only the URL is read back.
 */
package com.calsavik.sx.vo;

/**
 * 选择的照片
 */
public class Photo {

    private String name;
    private String url;

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
