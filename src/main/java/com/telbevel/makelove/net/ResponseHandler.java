/*
 * Typed callback pair: success data T, or an error code, message and T2.
 */
package com.telbevel.makelove.net;

public interface ResponseHandler<T, T2> {

    public void onSuccess(T data);

    public void onError(String responseCode, String message, T2 resultObject);
}
