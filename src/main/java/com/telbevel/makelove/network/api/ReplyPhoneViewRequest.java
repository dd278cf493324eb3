/*
 * Sends a user's reply about an opposite user's phone number under "HLW010", with an isAgree
 * value. It logs the decrypted reply and passes it to the handler as a raw String. All three
 * params must be set before sendRequest serializes them through toJsonString().
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.telbevel.makelove.common.Logger;
import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

public class ReplyPhoneViewRequest extends ApiRequest {

    public ReplyPhoneViewRequest(Context context) {
        super(context);
        setFunctionId("HLW010");
    }
    public void setReplyParams(String userId, String oppositeUserId, String isAgree) {
        // isAgree is a String here and is sent exactly as given, so the caller decides its format.
        params.put("userId", userId);
        params.put("oppositeUserId", oppositeUserId);
        params.put("isAgree", isAgree);
    }
    public void sendRequest(final ResponseHandler<String,Object> handler){
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply is logged before delivery; because it is not parsed, nothing
                        // between this log and the handler can throw.
                        Logger.log("同意/拒绝对方查看对方电话:"+response);
                        if (handler!=null)
                            handler.onSuccess(response);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        // Failures are relayed unchanged.
                        if (handler!=null)
                            handler.onError(code, errMsg, data);
                    }
                });

    }
}
