/*
 * Sends phone, password and the isForget value under "HLW002" and maps the decrypted reply onto
 * RegisterBean. The same call shape serves whatever the isForget value selects on the server. All
 * three values must be set before sendRequest serializes the params map through toJsonString().
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.google.gson.Gson;
import com.telbevel.makelove.bean.RegisterBean;
import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

public class RegisterRequest extends ApiRequest {

    public RegisterRequest(Context context) {
        super(context);
        setFunctionId("HLW002");
    }
    public void setRegisterParams(String phone, String password, String isForget) {
        // Values are stored unvalidated and as strings; isForget is passed through exactly as the
        // caller supplies it.
        params.put("phone", phone);
        params.put("password", password);
        params.put("isForget", isForget);
    }
    public void sendRequest(final ResponseHandler<RegisterBean,Object> handler){
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // Gson fills RegisterBean by field name, and a reply that is not JSON
                        // throws before the handler is reached.
                        RegisterBean fromJson = new Gson().fromJson(response,RegisterBean.class);
                        if (handler!=null)
                            handler.onSuccess(fromJson);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        // Errors go to the handler with the original code, message and data.
                        if (handler!=null)
                            handler.onError(code, errMsg, data);
                    }
                });

    }
}
