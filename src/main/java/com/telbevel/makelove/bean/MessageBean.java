/*
 * Holds one failReason string, null until filled by reflection.
 */
package com.telbevel.makelove.bean;

/**
 * 返回结果中的失败原因
 */
public class MessageBean {

    private String failReason;

    public String getFailReason() {
        return failReason;
    }
}
