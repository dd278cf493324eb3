/*
 * Carries one status string, null until filled by reflection.
 */
package com.telbevel.makelove.bean;

/**
 * 手机号是否注册
 */
public class CheckPhoneRegisteredBean {

    private String status;

    public String getStatus() {
        return status;
    }
}
