/*
 * Seven profile values, each kept as text, including height. With only getters, every field is
 * null until filled by reflection, so a screen reading them must allow for null.
 */
package com.telbevel.makelove.bean;

/**
 * 我的资料
 */
public class UserBean2 {

    private String photo;
    private String nickname;
    private String sex;
    private String height;
    private String hobby;
    private String introduce;
    private String expect;

    public String getPhoto() {
        return photo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getHeight() {
        return height;
    }

    public String getHobby() {
        return hobby;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getExpect() {
        return expect;
    }
}
