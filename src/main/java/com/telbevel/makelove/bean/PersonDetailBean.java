/*
 * Read-only bundle of seventeen profile values, each kept as text, including values that look
 * numeric such as height, so a caller parses them itself. There are no setters or constructor, so
 * every field stays null unless filled by reflection.
 */
package com.telbevel.makelove.bean;

/**
 * 用户详细资料
 */
public class PersonDetailBean {

    private String photo;
    private String nickname;
    /**
     * Named birth here but birthday in Person, so the two classes don't share a key for this
     * value.
     */
    private String birth;
    private String sex;
    private String xueli;
    private String height;
    private String beixuan;
    private String job;
    private String shouru;
    private String hunyin;
    private String address;
    /**
     * Text, not a boolean, so callers compare it as a string.
     */
    private String ifagree;
    private String phone;
    private String hobby;
    private String charactor;
    private String introduce;
    private String expect;

    public String getPhoto() {
        return photo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getBirth() {
        return birth;
    }

    public String getSex() {
        return sex;
    }

    public String getXueli() {
        return xueli;
    }

    public String getHeight() {
        return height;
    }

    public String getBeixuan() {
        return beixuan;
    }

    public String getJob() {
        return job;
    }

    public String getShouru() {
        return shouru;
    }

    public String getHunyin() {
        return hunyin;
    }

    public String getAddress() {
        return address;
    }

    public String getIfagree() {
        return ifagree;
    }

    public String getPhone() {
        return phone;
    }

    public String getHobby() {
        return hobby;
    }

    public String getCharactor() {
        return charactor;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getExpect() {
        return expect;
    }
}
