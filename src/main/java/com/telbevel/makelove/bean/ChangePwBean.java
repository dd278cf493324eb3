/*
 * Response bean that extends MessageBean with one extra string, ifModSucc, exposed through a
 * getter and setter.
 */
package com.telbevel.makelove.bean;

public class ChangePwBean extends MessageBean {

    private String ifModSucc;

    public ChangePwBean() {
    }

    public String getIfModSucc() {
        return ifModSucc;
    }

    public void setIfModSucc(String ifModSucc) {
        this.ifModSucc = ifModSucc;
    }
}
