/*
 * Serializable bean carrying two string flags, hasComplete and hasUserId, so it can be written
 * into Java serialization streams such as Android Intent extras.
 */
package com.telbevel.makelove.bean;

import java.io.Serializable;

public class UserIdAndCompleteBean implements Serializable {

    private String hasComplete;
    private String hasUserId;

    public String getHasComplete() {
        return hasComplete;
    }

    public void setHasComplete(String hasComplete) {
        this.hasComplete = hasComplete;
    }

    public String getHasUserId() {
        return hasUserId;
    }

    public void setHasUserId(String hasUserId) {
        this.hasUserId = hasUserId;
    }
}
