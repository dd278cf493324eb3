/*
 * Fetches a user's information under "HLW004" and maps the decrypted reply onto UserBean2. The
 * user id must be set before sendRequest, because the inherited params map is serialized through
 * toJsonString() when the request is sent.
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.google.gson.Gson;
import com.telbevel.makelove.bean.UserBean2;
import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

public class UserInfoRequest extends ApiRequest {

    public UserInfoRequest(Context context) {
        super(context);
        setFunctionId("HLW004");
    }
    public void setUserId(String useId) {
        // The value is stored under the key "userId"; calling again replaces it.
        params.put("userId", useId);
    }
    public void sendRequest(final ResponseHandler<UserBean2,Object> handler){
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // Gson fills UserBean2 by field name, so missing fields stay at their Java
                        // defaults.
                        UserBean2 fromJson = new Gson().fromJson(response,UserBean2.class);
                        if (handler!=null)
                            handler.onSuccess(fromJson);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        // Errors reach the handler with their original code, message and data.
                        if (handler!=null)
                            handler.onError(code, errMsg, data);
                    }
                });

    }
}
