/*
 * One user entry. ReceiveInvitingRequest and SendInvitingRequest build lists of it with Gson,
 * which fills each private field from the JSON key of the same name. Keys the class lacks are
 * skipped, and a missing key leaves its field null.
 */
package com.telbevel.makelove.bean;

/**
 * 列表中的一个用户
 */
public class Person {

    private String userId;
    private String photo;
    private String nickname;
    private String address;
    private String education;
    private String birthday;
    private String expect;
    private String introduce;
    private String status;

    public String getUserId() {
        return userId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAddress() {
        return address;
    }

    public String getEducation() {
        return education;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getExpect() {
        return expect;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getStatus() {
        return status;
    }
}
