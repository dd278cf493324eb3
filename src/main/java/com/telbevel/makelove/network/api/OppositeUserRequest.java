/*
 * Sends a user id together with an opposite user's id under "HLW007" and returns the decrypted
 * reply to the handler as a raw String. Both ids are placed in the inherited params map before
 * sendRequest serializes it through toJsonString().
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

public class OppositeUserRequest extends ApiRequest {

    public OppositeUserRequest(Context context) {
        super(context);
        setFunctionId("HLW007");
    }
    public void setUserAndOpposite(String userId, String oppositeUserId) {
        // Repeated calls overwrite both entries, because the keys stay the same.
        params.put("userId", userId);
        params.put("oppositeUserId", oppositeUserId);
    }
    public void sendRequest(final ResponseHandler<String,Object> handler){
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply is not parsed, so any body, empty ones included, reaches
                        // onSuccess as is.
                        if (handler!=null)
                            handler.onSuccess(response);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        // Error details are forwarded unchanged.
                        if (handler!=null)
                            handler.onError(code, errMsg, data);
                    }
                });

    }
}
