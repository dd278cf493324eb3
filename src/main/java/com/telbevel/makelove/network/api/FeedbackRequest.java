/*
 * Submits a user's feedback text under "HLW015" and passes the decrypted reply to the handler as a
 * raw String. No parsing is done, so a reply in any format reaches onSuccess unchanged.
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

public class FeedbackRequest extends ApiRequest {

    public FeedbackRequest(Context context) {
        super(context);
        setFunctionId("HLW015");
    }

    /**
     * Both values are stored as given; an empty or null content string is not rejected here.
     */
    public void setUserAndContent(String userId, String content) {
        params.put("userId", userId);
        params.put("content", content);
    }

    public void sendRequest(final ResponseHandler<String, Object> handler) {
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // With no Gson step there is nothing that can throw between the listener
                        // and the handler.
                        if (handler != null)
                            handler.onSuccess(response);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        // Error details pass through exactly as received.
                        if (handler != null)
                            handler.onError(code, errMsg, data);
                    }
                });

    }
}
