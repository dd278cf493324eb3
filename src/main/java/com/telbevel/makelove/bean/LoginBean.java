/*
 * Holds the userId and authority text of a login, both null until filled by reflection.
 */
package com.telbevel.makelove.bean;

/**
 * 登录结果
 */
public class LoginBean {

    private String userId;
    private String authority;

    public String getUserId() {
        return userId;
    }

    public String getAuthority() {
        return authority;
    }
}
