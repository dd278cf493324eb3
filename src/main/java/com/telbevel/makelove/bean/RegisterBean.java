/*
 * Holds the userId text of a result, null until filled by reflection.
 */
package com.telbevel.makelove.bean;

/**
 * 注册（或重设密码）结果
 */
public class RegisterBean {

    private String userId;

    public String getUserId() {
        return userId;
    }
}
