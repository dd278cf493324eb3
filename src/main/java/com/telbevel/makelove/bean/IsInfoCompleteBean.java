/*
 * Bean holding a single string, IsComplete, stored and returned unchanged by its accessors.
 */
package com.telbevel.makelove.bean;

/**
 * 资料是否填写完整
 */
public class IsInfoCompleteBean{

    private String IsComplete;

    public String getIsComplete() {
        return IsComplete;
    }

    public void setIsComplete(String isComplete) {
        IsComplete = isComplete;
    }
}
