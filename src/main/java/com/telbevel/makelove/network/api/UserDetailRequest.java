/*
 * Fetches detail for a target user, as seen by the requesting user, under "HLW017". It logs the
 * decrypted reply and maps it onto PersonDetailBean. Both ids must be set before sendRequest
 * serializes the params map through toJsonString().
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.google.gson.Gson;
import com.telbevel.makelove.bean.PersonDetailBean;
import com.telbevel.makelove.common.Logger;
import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

public class UserDetailRequest extends ApiRequest {

    public UserDetailRequest(Context context) {
        super(context);
        setFunctionId("HLW017");
    }
    public void setUserAndTarget(String userId, String tarId) {
        params.put("userId", userId);
        // The target id goes out under the key "tarId", exactly as the server call expects it
        // here.
        params.put("tarId", tarId);
    }
    public void sendRequest(final ResponseHandler<PersonDetailBean,Object> handler){
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // Logging the whole reply before parsing shows exactly what Gson receives
                        // if the bean comes back incomplete.
                        Logger.log("用户详情 :"+response);
                        // A reply that is not valid JSON throws from Gson before the handler null
                        // check.
                        PersonDetailBean fromJson = new Gson().fromJson(response,PersonDetailBean.class);
                        if (handler!=null)
                            handler.onSuccess(fromJson);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        // Errors are forwarded unchanged.
                        if (handler!=null)
                            handler.onError(code, errMsg, data);
                    }
                });

    }
}
