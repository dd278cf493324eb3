/*
 * Holds four text values for one banner; with no setters or constructor, its private fields stay
 * null unless filled by reflection.
 */
package com.telbevel.makelove.bean;

/**
 * 首页横幅
 */
public class Banner {

    private String ifshow;
    private String imgurl;
    private String weburl;
    private String title;

    public String getIfshow() {
        return ifshow;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getWeburl() {
        return weburl;
    }

    public String getTitle() {
        return title;
    }
}
