/*
 * String callback pair through which ApiRequest delivers beans text or errors.
 */
package com.telbevel.makelove.net;

public interface ResponseListener {

    public void onSuccess(String response);

    public void onError(String responseCode, String message, String beans);
}
